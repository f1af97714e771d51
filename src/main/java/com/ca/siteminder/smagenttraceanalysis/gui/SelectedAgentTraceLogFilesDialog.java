/*
 * A modal dialog that edits the list of trace log files held in a TraceReportData. showDialog
 * builds the dialog, and showData loads the data's file list into the list model and blocks while
 * the dialog is visible. Add merges files picked in a lazily built file chooser into that list and
 * re-sorts it, Delete removes the selected entries, and OK hides the dialog so showDialog can
 * dispose it. Edits change the data's list at once rather than when OK is pressed.
 */
package com.ca.siteminder.smagenttraceanalysis.gui;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.gui.ArrayListModel;
import com.ca.siteminder.policytraceanalysis.gui.FileListCellRenderer;
import com.ca.siteminder.policytraceanalysis.gui.gen.SelectedFilesDialogBase;
import com.ca.siteminder.util.ExampleFileFilter;
import com.ca.siteminder.util.GuiUtil;
import com.ca.siteminder.util.ReportErrorDialog;

import darrylbu.util.SwingUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public class SelectedAgentTraceLogFilesDialog extends SelectedFilesDialogBase implements ActionListener
{

    //-----------------------------------------------------------------------------------------------------------------
    // Main entry to display the selected files dialog
    //-----------------------------------------------------------------------------------------------------------------
    public static void showDialog(TraceReportData traceData, JComponent parent)
    {
        // The dialog is modal, so showData blocks inside setVisible(true) until OK hides it; only
        // then is it disposed.
        SelectedAgentTraceLogFilesDialog dialog = new SelectedAgentTraceLogFilesDialog(GuiUtil.getParentFrame(parent));
        dialog.showData(traceData);
        dialog.dispose();

    }

    //-----------------------------------------------------------------------------------------------------------------
    //	Constructor
    //-----------------------------------------------------------------------------------------------------------------
    public SelectedAgentTraceLogFilesDialog(JFrame parent)
    {
        super(parent, true);
        init();
    }


    /**
     * doAdd and doRemove change traceData's file list and then call fireUpdate on this model so
     * the list view refreshes.
     */
    ArrayListModel<File> model = new ArrayListModel<File>();


    // init java components and listeners
    void init()
    {
        // Called from the constructor; all three buttons report to actionPerformed, which tells
        // them apart by event source.
        filesList.setModel(model);
        filesList.setCellRenderer(new FileListCellRenderer());

        addButton   .addActionListener(this);
        deleteButton.addActionListener(this);
        okButton    .addActionListener(this);
    }


    /**
     * Set by showData; it must be set before Add is used, because getFileChooser and doAdd both
     * read it.
     */
    TraceReportData traceData = null;

    void showData(TraceReportData traceData)
    {
        this.traceData = traceData;
        showData();
    }


    void showData()
    {
        model.setList(traceData.getTraceFiles());

        // Only the first call packs, centers and shows the dialog; a call while it is already
        // visible just reloads the list.
        if(!isVisible())
        {
            pack();

            GuiUtil.moveToCenterOfParent(this);

            setVisible(true);
        }
    }


    class VersionStampedLogNameFilter implements FilenameFilter
    {
        @Override
        public boolean accept(File dir, String name)
        {
            // matches() must cover the whole name, so "watrace.log.3" passes but
            // "watrace.log.3.bak" fails; \d* also lets a name with no digits after the last dot
            // through.
            if(name.matches("WebAgentTrace.log\\.\\d*")) return true;
            if(name.matches("watrace.log\\.\\d*"))       return true;

            return false;
        }
    }


    static FileFilter chooserLogVersionFileFilter = new FileFilter()
    {
        @Override
        public boolean accept(File pathname)
        {
            // Directories always pass, so the user can browse into them while this filter is
            // active.
            if(pathname.isDirectory()) return true;
            String name = pathname.getName();
            if(name.endsWith(".log"))
            {
                return true;
            }
            // Numbered rotations pass, e.g. "app.log.12"; "app.log.old" fails both tests.
            if(name.matches(".*\\.log\\.\\d*$"))
            {
                return true;
            }
            return false;
        }
    
        @Override
        public String getDescription()
        {
            return "log and log.<n> files";
        }
    };

    static FileFilter chooserStdAgentLogVersionFileFilter = new FileFilter()
    {
        @Override
        public boolean accept(File pathname)
        {
            if(pathname.isDirectory()) return true;
            String name = pathname.getName();
            // endsWith accepts any prefix, e.g. "myWebAgentTrace.log"; the numbered forms below
            // need the exact base name and at least one digit, so "watrace.log.7" passes but
            // "watrace.log." fails.
            if(name.endsWith("WebAgentTrace.log"))
            {
                return true;
            }
            if(name.endsWith("watrace.log"))
            {
                return true;
            }
            if(name.matches("WebAgentTrace\\.log\\.\\d+$"))
            {
                return true;
            }
            if(name.matches("watrace\\.log\\.\\d+$"))
            {
                return true;
            }
            return false;
        }
    
        @Override
        public String getDescription()
        {
            return "WebAgentTrace.log and .log.<n> files";
        }
    };
    


    JFileChooser fileChooser = null;

    JFileChooser getFileChooser()
    {
        // Built once and reused, so the directory and filter last used carry over between Add
        // clicks; it starts in the data's input directory.
        if(fileChooser == null)
        {
            // Put before the chooser is constructed because its UI reads this default then; the
            // setting lives in the global UIManager defaults, so later choosers get it too.
            UIManager.put("FileChooser.readOnly", Boolean.TRUE);
            fileChooser = new JFileChooser(traceData.getInputDir());

            fileChooser.setMultiSelectionEnabled(true);

            fileChooser.addChoosableFileFilter(new ExampleFileFilter("log", "Log Files"));
            fileChooser.addChoosableFileFilter(chooserLogVersionFileFilter);
            fileChooser.addChoosableFileFilter(chooserStdAgentLogVersionFileFilter);


            // set list details view rather than default columns view.
            AbstractButton button = SwingUtils.getDescendantOfType(AbstractButton.class, fileChooser, "Icon", UIManager.getIcon("FileChooser.detailsViewIcon"));
            // Clicking the details-view toggle switches the chooser from its list view to the
            // details table.
            button.doClick();
        }

        return fileChooser;
    }

    void doAdd()
    {
        JFileChooser chooser = getFileChooser();

        int retval = chooser.showDialog(this, "Select trace log file(s)");
        // Cancel or closing the chooser leaves the list unchanged.
        if (retval != JFileChooser.APPROVE_OPTION)
        {
            return;
        }

        // add selected items to selected files list.
        ArrayList<File> traceFiles = traceData.getTraceFiles();

        File[] files = chooser.getSelectedFiles();
        for(File file:Arrays.asList(files))
        {
            // The contains check skips files that are already listed, so adding the same file
            // twice keeps one entry.
            if(!traceFiles.contains(file)) traceFiles.add(file);
        }

        // Re-sorting after the merge keeps the list in the order the agent log name comparator
        // defines, whatever order the files were picked in.
        Collections.sort(traceFiles, SmTraceLine.getAgentLogFileNameComparator());

        model.fireUpdate();
    }

    void doRemove()
    {
        Object[] files = filesList.getSelectedValues();
        // removeAll drops every entry equal to a selected file; with nothing selected the list is
        // unchanged.
        traceData.getTraceFiles().removeAll(Arrays.asList(files));
        model.fireUpdate();
    }


    void doClose()
    {
        // Hiding the dialog releases the modal setVisible call in showData.
        setVisible(false);
    }


    @Override
    public void actionPerformed(ActionEvent ae)
    {
        try
        {
            if(ae.getSource()==addButton)
            {
                doAdd();
            }
            else
            if(ae.getSource()==deleteButton)
            {
                doRemove();
            }
            else
            if(ae.getSource()==okButton)
            {
                doClose();
            }
        }
        catch(Exception e)
        {
            // An exception from any handler is shown in an error dialog instead of escaping to the
            // event thread.
            ReportErrorDialog.showDialog(e, this);
        }
    }



}
