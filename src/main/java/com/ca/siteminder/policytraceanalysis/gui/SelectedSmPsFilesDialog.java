/*
 * Shows the trace log files held by a TraceReportData in a list dialog and lets the user add files
 * through a file chooser or remove the selected ones. showDialog builds the dialog, binds the data
 * and shows it, then disposes it once showData returns. Add and remove change the list returned by
 * traceData.getTraceFiles() in place, then call model.fireUpdate so the list redraws. Every button
 * click goes through actionPerformed, which reports any exception in an error dialog.
 */
package com.ca.siteminder.policytraceanalysis.gui;

import com.ca.siteminder.policystatsanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.gui.gen.SelectedFilesDialogBase;
import com.ca.siteminder.util.ExampleFileFilter;
import com.ca.siteminder.util.GuiUtil;
import com.ca.siteminder.util.ReportErrorDialog;

import darrylbu.util.SwingUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.UIManager;

public class SelectedSmPsFilesDialog extends SelectedFilesDialogBase implements ActionListener {
    /**
     * Edits made in the dialog go straight into traceData's file list; nothing is copied back when
     * it closes.
     */
    public static void showDialog(TraceReportData traceData, JComponent parent) {
        SelectedSmPsFilesDialog dialog = new SelectedSmPsFilesDialog(GuiUtil.getParentFrame(parent));
        dialog.showData(traceData);
        dialog.dispose();
    }

    public SelectedSmPsFilesDialog(JFrame parent) {
        super(parent, true);
        init();
    }

    /**
     * Backs filesList; showData loads the trace file list into it, and add and remove refresh it
     * with fireUpdate.
     */
    ArrayListModel<File> model = new ArrayListModel<File>();

    /**
     * Called once from the constructor, so each button gets exactly one listener and one click
     * runs one action.
     */
    void init() {
        filesList.setModel(model);
        filesList.setCellRenderer(new FileListCellRenderer());

        // setup listeners
        addButton.addActionListener(this);
        deleteButton.addActionListener(this);
        okButton.addActionListener(this);
    }

    // trace data whose files are shown
    TraceReportData traceData = null;

    /**
     * setup data to be shown
     * 
     * @param traceData
     *            the trace report data holding the trace files
     */
    void showData(TraceReportData traceData) {
        this.traceData = traceData;
        showData();
    }

    /**
     * Needs traceData set first, or getTraceFiles fails. Packing, centring and showing happen only
     * when the dialog is hidden, so a second call while it is open just reloads the list without
     * moving the window.
     */
    void showData() {
        model.setList(traceData.getTraceFiles());
        if (!isVisible()) {
            pack();
            GuiUtil.moveToCenterOfParent(this);
            setVisible(true);
        }
    }

    JFileChooser fileChooser = null;

    /**
     * The chooser is built on first use and then reused, so it keeps its last directory and view.
     * Its starting folder comes from traceData, so showData must have run first.
     */
    JFileChooser getFileChooser() {
        if (fileChooser == null) {
            // use readonly icons for buttons
            UIManager.put("FileChooser.readOnly", Boolean.TRUE);

            fileChooser = new JFileChooser(traceData.getInputDir());
            fileChooser.setMultiSelectionEnabled(true);

            // Adding a filter keeps the chooser's accept-all filter, so other file types can still
            // be picked.
            ExampleFileFilter filter = new ExampleFileFilter("log", "Log Files");
            fileChooser.addChoosableFileFilter(filter);

            // force the chooser to use Details View
            AbstractButton button = SwingUtils.getDescendantOfType(AbstractButton.class, fileChooser, "Icon",
                    UIManager.getIcon("FileChooser.detailsViewIcon"));
            // Clicking the view button found by its icon switches the chooser's view before it is
            // first shown.
            button.doClick();
        }
        return fileChooser;
    }

    void doAdd() {
        JFileChooser chooser = getFileChooser();
        int retval = chooser.showDialog(this, "Select trace log file(s)");
        // Cancel or an error leaves the file list unchanged.
        if (retval != JFileChooser.APPROVE_OPTION)
            return;

        ArrayList<File> traceFiles = traceData.getTraceFiles();
        File[] files = chooser.getSelectedFiles();
        // contains compares by File.equals, so a file already listed is skipped rather than added
        // twice.
        for (File file : Arrays.asList(files)) {
            if (!traceFiles.contains(file))
                traceFiles.add(file);
        }
        // resort and update the display
        Collections.sort(traceFiles, SmTraceLine.getLogFileNameComparator());
        model.fireUpdate();
    }

    void doRemove() {
        Object files[] = filesList.getSelectedValues();
        // An empty selection removes nothing, but the model still fires an update.
        traceData.getTraceFiles().removeAll(Arrays.asList(files));
        model.fireUpdate();
    }

    void doClose() {
        // Only hides the dialog; disposal is left to showDialog.
        setVisible(false);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Each button maps to one action; any exception is shown to the user rather than being
        // thrown on the event thread.
        try {
            if (ae.getSource() == addButton)
                doAdd();
            else if (ae.getSource() == deleteButton)
                doRemove();
            else if (ae.getSource() == okButton)
                doClose();
        } catch (Exception e) {
            ReportErrorDialog.showDialog(e, this);
        }
    }
}
