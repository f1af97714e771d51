/*
 * Lets the user build, order and validate the list of trace log files to analyse, inside a modal
 * dialog. The static entry points open the dialog on a working copy of the caller's
 * TraceReportData, and the list shown on screen is the file list of that copy. Add, remove, sort
 * and the four toolbar move actions change that list in place and then refresh the list model. On
 * OK the files are checked (line format, required attributes, time range, graph time step), and
 * only when every check passes is the working copy written back into the caller's data. Cancel
 * leaves the caller's data untouched.
 */
package com.ca.siteminder.policytraceanalysis.gui;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader_Abstract;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData.AnalysisState;
import com.ca.siteminder.policytraceanalysis.gui.gen.SelectedFilesDialogBase;
import com.ca.siteminder.util.ExampleFileFilter;
import com.ca.siteminder.util.GuiUtil;
import com.ca.siteminder.util.ReportErrorDialog;
import com.ca.siteminder.util.Utils;

import darrylbu.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public class SelectedFilesDialog extends SelectedFilesDialogBase implements ActionListener
{
	/**
	 * Backs filesList. It is given the same ArrayList that the edit methods change, so each change
	 * must be followed by model.fireUpdate() for the screen to show it.
	 */
	ArrayListModel<File> model = new ArrayListModel();

    JToolBar toolBar                      = null;
    JButton  findPrevButton               = null;
    JButton  findNextButton               = null;
    JButton  findFirstButton              = null;
    JButton  findLastButton               = null;
    JButton  newSearchButton              = null;

    /**
     * Action commands tie the four toolbar buttons to actionPerformed, which dispatches them by
     * command string rather than by source.
     */
    static String ACTIONCMD_Navigate_Top = "cmd-nav-top";
    static String ACTIONCMD_Navigate_Prev = "cmd-nav-prev";
    static String ACTIONCMD_Navigate_Next = "cmd-nav-next";
    static String ACTIONCMD_Navigate_End = "cmd-nav-end";

    /**
     * traceData is the caller's object and is only written in doOk; editTraceData is the working
     * copy that every action in the dialog reads and changes.
     */
    TraceReportData traceData       = null;
    TraceReportData editTraceData   = null;
    
    ArrayList<File> fileList = null;
    JFileChooser fileChooser = null;

    
    /**
     * Set only by doCancel; the static entry points read it after the modal dialog returns.
     */
    boolean        cancelled  = false;

    /**
     * Returns true unless the user cancelled. Because the dialog is modal, showData blocks inside
     * setVisible(true) until doOk or doCancel hides it, so dispose and the cancelled check run
     * only after the user has finished.
     */
    public static boolean showDialog(TraceReportData traceData, JComponent parent)
    {
    	SelectedFilesDialog dialog  = new SelectedFilesDialog(GuiUtil.getParentFrame(parent));
    	dialog.showData(traceData);
    	dialog.dispose();
    	if(dialog.isCancelled())
    	{
    		return false;
    	}
    	
    	return(true);

    }
    
    /**
     * Same flow as showDialog, but the list is first filled automatically from the input directory
     * via showInitialData.
     */
    public static boolean showInitialDialog(TraceReportData traceData, JComponent parent)
    {
    	SelectedFilesDialog dialog  = new SelectedFilesDialog(GuiUtil.getParentFrame(parent));
    	dialog.showInitialData(traceData);
    	dialog.dispose();
    	if(dialog.isCancelled())
    	{
    		return false;
    	}
    	return(true);
    }
    
    public SelectedFilesDialog(JFrame parent)
    {
    	// The second argument makes the dialog modal, which the blocking behaviour of the static
    	// entry points depends on.
    	super(parent,true);
    	init();
    }
    
    void init()
    {
    	this.setTitle("Select Log Files");

    	filesList.setModel(model);
    	filesList.setCellRenderer(new FileListCellRenderer());
    	filesList.setVisibleRowCount(10);
    	// A prototype value lets the list size every cell from this one string instead of
    	// measuring each file name; its length sets the list's preferred width.
    	filesList.setPrototypeCellValue("smtracedefault_20100219_131751.log                        ");

        checkButton.addActionListener(this);
        addButton.addActionListener(this);
        deleteButton.addActionListener(this);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        sortButton.addActionListener(this);
        sortButton.setToolTipText("<html>This will sort the input files, based on the [PreciseTime] or [Time] attribute");

        adjToolBarPanel();
        // The sort-order combo and the check button are hidden; sorting is done by the sort
        // button, and checking is done as part of OK.
        sortOrderComboBox.setVisible(false);
        checkButton.setVisible(false);

    }

    /**
     * Sort choices shown in the sort-order combo. getSortTypeFromMethod maps a comparator to one
     * of these, and getFileSortMethod maps back; PolicySmPsLog and Manual both map to no
     * comparator.
     */
    enum AutoSortType
    {
    	Manual,
    	PolicyTraceLog,
    	PolicySmPsLog,
    	AgentTraceLog,
    	TraceLineTimeStamp;
    	
    }
    
    void initSortBar()
    {
    	// The prototype value sets the combo's width from this string rather than from its items.
    	sortOrderComboBox.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        List<AutoSortType> list = Arrays.asList(AutoSortType.values());
        for(AutoSortType sortType: list)
        {
        	sortOrderComboBox.addItem(sortType);
        }
    }
    
    /**
     * Fills toolBarPanel with a vertical, non-floatable toolbar on its west side holding the top,
     * up, down and bottom buttons that move the selected files.
     */
    public void adjToolBarPanel() 
    {
        JPanel panel = toolBarPanel ;
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder());
        toolBar = new JToolBar();
        toolBar.setOrientation(JToolBar.VERTICAL);
        toolBar.setRollover(true);
        toolBar.setFloatable(false);
        panel.add(toolBar, BorderLayout.WEST);
        	
        findFirstButton = makeNavigationButton("navigation/UpTop24.gif", ACTIONCMD_Navigate_Top, "Find First");
        toolBar.add(findFirstButton);

        findPrevButton = makeNavigationButton("navigation/Up24.gif", ACTIONCMD_Navigate_Prev, "Find Prev");
        toolBar.add(findPrevButton);

        findNextButton = makeNavigationButton("navigation/Down24.gif", ACTIONCMD_Navigate_Next, "Find Next");
        toolBar.add(findNextButton);
        
        findLastButton = makeNavigationButton("navigation/DownEnd24.gif", ACTIONCMD_Navigate_End, "Find Last");
        toolBar.add(findLastButton);
        
    }

    /**
     * Each button reports its command to this dialog's actionPerformed. When the icon resource
     * cannot be loaded, the tooltip text is used as the button label so the button is still
     * visible.
     */
    protected JButton makeNavigationButton(String imageName,String actionCommand, String toolTipText)
    {
       ImageIcon image = GuiUtil.getImageIcon(imageName);            
       
       JButton button = new JButton();
       button.setActionCommand(actionCommand);
       button.setToolTipText(toolTipText);
       button.addActionListener(this);

       if (image != null) 		
       {
           button.setIcon(image);
       } 
       else 					//Icon undefined - text instead
       { 
           button.setText(toolTipText);
       }
       return button;
    }
    
    /**
     * The copy made by newInstance plus init is what the dialog edits, so the caller's data stays
     * as it was until OK succeeds. doAutoAdd then replaces the list with the valid files found in
     * the input directory, before the dialog is shown.
     */
    void showInitialData(TraceReportData traceData)
    {
    	this.traceData = traceData;
    	
    	editTraceData = traceData.newInstance();
    	editTraceData.init(traceData);
    	
    	Comparator<File> defaultSorter = traceData.getDefaultFileSortMethod();
    	this.setSortMethod(defaultSorter);
    	
    	// fileList and the model share one list object; every later edit goes through fileList.
    	fileList = editTraceData.getTraceFiles();
    	model.setList(fileList);
    	
    	doAutoAdd();
    	showData();
    	
    	
    }

    /**
     * Same working-copy setup as showInitialData, but the file list already held by the data is
     * kept as it is.
     */
    void showData(TraceReportData traceData)
    {
    	this.traceData = traceData;
    	
    	editTraceData = traceData.newInstance();
    	editTraceData.init(traceData);
    	
    	Comparator<File> defaultSorter = editTraceData.getDefaultFileSortMethod();
    	this.setSortMethod(defaultSorter);
    	
    	fileList = editTraceData.getTraceFiles();
    	model.setList(fileList);
    	
    	showData();
    	
    }
    
    void showData()
    {
		// Packs, centres and shows the dialog only when it is not already visible, so a second
		// call while it is open does nothing.
		if(!isVisible())
		{
			this.pack();
			GuiUtil.moveToCenterOfParent(this);
			this.setVisible(true);
			
		}
    	
    }
    
    /**
     * The chooser is built on first use and then reused, so later Add clicks open in the last
     * directory with the same filters. It starts in the working copy's input directory and allows
     * multiple selection.
     */
    JFileChooser getFileChooser()
    {
    	if(fileChooser == null)
    	{
            // This UIManager setting is put before the chooser is constructed so that the new
            // chooser picks it up.
            UIManager.put("FileChooser.readOnly", Boolean.TRUE);
            
            fileChooser = new JFileChooser(editTraceData.getInputDir());
            
            fileChooser.setMultiSelectionEnabled(true);

            // The data's own filters come first, and a generic ".log" filter is added after them.
            for(FileFilter filter : editTraceData.getDefaultJFileChooserFilters())
            {
            	fileChooser.addChoosableFileFilter(filter);
            }

            ExampleFileFilter filter = new ExampleFileFilter("log", "Log Files");
            fileChooser.addChoosableFileFilter(filter);
            
            // switch the chooser to its details view
            AbstractButton btn = SwingUtils.getDescendantOfType(AbstractButton.class, fileChooser, "Icon", UIManager.getIcon("FileChooser.detailsViewIcon"));
            // The details-view toggle is found by its icon and clicked programmatically, so the
            // chooser opens in the details view.
            btn.doClick();
    	}
    	
    	return (fileChooser);

    }

    /**
     * Rebuilds the list from scratch with every file in the input directory that the current
     * reader accepts. The state becomes FilesSelected only when at least one file is added.
     * Analysis results tied to the old selection are reset, and the list is then sorted by the
     * data's default comparator.
     */
    void doAutoAdd()
    {
    	File dir = editTraceData.getInputDir();

        fileList.clear();
        TraceLogReader traceReader = editTraceData.getTraceLogReader();
        FilenameFilter filter = new LogNameFilter();
   	
        for(File file : dir.listFiles())
        {
        	if(editTraceData.isValidFileForThisReader(file))
        	{
        		fileList.add(file);
        		editTraceData.setAnalysisState(AnalysisState.ANALYSIS_FilesSelected);
        	}
        }

    	editTraceData.resetDataForNewFileSelection();

        sortFilesViaName();
     }
    
    /**
     * Does nothing when the data has no default comparator, which leaves the directory-listing
     * order in place.
     */
    void sortFilesViaName()
    {
    	Comparator<File> fileSorter = editTraceData.getDefaultFileSortMethod();
    	
    	if(fileSorter == null)
    	{
    		return;
    	}
    	
    	Collections.sort(fileList,fileSorter);

    	model.fireUpdate();
    }

    
    /**
     * Fills the list with the files matched by each of the data's default name filters, then sorts
     * them by trace-line timestamp.
     */
    void XdoAutoAdd()
    {
    	File dir = editTraceData.getInputDir();

        fileList.clear();
        
        for(FilenameFilter filter : editTraceData.getDefaultFileNameFilters())
        {
        	fileList.addAll(Arrays.asList(dir.listFiles(filter)));
        }
        
        doSort();

     }

    
    /**
     * Returns without changes unless the chooser is approved. Files already in the list (compared
     * with File.equals) are skipped, so selecting the same file twice adds it once, and analysis
     * data is reset only when something new was added.
     */
    void doAdd()
    {
    	JFileChooser chooser = getFileChooser();
	   
    	int retval = chooser.showDialog(this,"Select trace log file(s)");

    	if(retval != JFileChooser.APPROVE_OPTION)
    	{
    		return;
    	}
 	   
        File files[] = chooser.getSelectedFiles();
        for(File file : Arrays.asList(files))
        {
        	if(!fileList.contains(file))
        	{
        		fileList.add(file);
        		editTraceData.resetDataForNewFileSelection();
        	}
        }

    	model.fireUpdate();


     }

    /**
     * Removes every list entry equal to a selected value and clears the selection so that no stale
     * indices remain; analysis data is always reset afterwards.
     */
    void doRemove()
    {
    	Object files[] = filesList.getSelectedValues();
    	fileList.removeAll(Arrays.asList(files));
    	filesList.clearSelection();
    	
    	editTraceData.resetDataForNewFileSelection();
    	
    	model.fireUpdate();
    }
    
    boolean isCancelled()
    {
    	return(cancelled);
    }
    
    void setCancelled(boolean status)
    {
    	cancelled = status;
    }
    
    /**
     * Copies the working data back and hides the dialog only when all checks pass; on failure the
     * dialog stays open so the user can change the list.
     */
    void doOk()
    {
    	if(checkInputFiles(fileList))
    	{
    		traceData.init(editTraceData);
    		this.setVisible(false);
    	}
 
    }
    
    void doCancel()
    {
    	this.setCancelled(true);
    	this.setVisible(false);
    }
 
     /**
      * Shifts every selected row up by the first selected row's index, so the first one lands at
      * index 0 and the gaps between selected rows are kept. For example, rows [2,5] give an offset
      * of -2: row 2 moves to 0, then row 5 moves to 3. Rows are handled in ascending order, so
      * each earlier move does not change the index of a row handled later.
      */
     void doMoveFirst()
    {
 	   int[] rows =  filesList.getSelectedIndices(); 
 	   if(rows.length <= 0)
 	   {
 		   return;
 	   }
 	   // A selection that already starts at the top leaves the list as it is.
 	   if(rows[0] <= 0)
 	   {
 		   return;
 	   }

 	   int minRow  = -1;
 	   int maxRow  = -1;
 	   int offset = -1;
 	   
 	   for(int i=0; i<rows.length; i++)
 	   {
 		   int modelRow = rows[i];
 		   
 		   if(offset == -1)
 		   {
 			   offset = 0 - modelRow;
 		   }
 		   
 		   int newModelRow = modelRow + offset;
 		   
 		   if(minRow == -1)
 		   {
 			   minRow = modelRow;
 			   maxRow = modelRow;
 		   }
 		   if(modelRow < minRow)
 		   {
 			   minRow = modelRow;
 		   }
 		   if(modelRow > maxRow)
 		   {
 			   maxRow = modelRow;
 		   }
 		   File file = fileList.remove(modelRow);
 		   fileList.add(newModelRow, file);

 	   }
	   //
	   //Make sure selection is correct after shift complete
	   //
	   filesList.getSelectionModel().clearSelection();
	   // The selection is rebuilt at the moved positions, so the same files stay selected for
	   // repeated clicks.
	   for(int i=0; i<rows.length; i++)
	   {
		   int modelRow = rows[i];
		   int newModelRow = modelRow + offset;
		   filesList.getSelectionModel().addSelectionInterval(newModelRow, newModelRow);
		   
	   }
	   
	   model.fireUpdate();
	   filesList.ensureIndexIsVisible(0);

    }

     /**
      * Moves each selected row up by one by removing it and reinserting it one index higher.
      * Ascending order matters: with rows [1,2], row 1 goes to 0 and then row 2 goes to 1, keeping
      * the block together.
      */
     void doMovePrev()
    {
    	   int[] rows =  filesList.getSelectedIndices(); 
    	   if(rows.length <= 0)
    	   {
    		   return;
    	   }
    	   // When the first selected row is already at index 0, nothing moves, so the selection
    	   // block never breaks apart.
    	   if(rows[0] <= 0)
    	   {
    		   return;
    	   }

    	   int minRow  = -1;
    	   int maxRow  = -1;
    	   
    	   for(int i=0; i<rows.length; i++)
    	   {
    		   int modelRow = rows[i];
    		   int newModelRow = modelRow - 1;
    		   if(minRow == -1)
    		   {
    			   minRow = modelRow;
    			   maxRow = modelRow;
    		   }
    		   if(modelRow < minRow)
    		   {
    			   minRow = modelRow;
    		   }
    		   if(modelRow > maxRow)
    		   {
    			   maxRow = modelRow;
    		   }
    		   File file = fileList.remove(modelRow);
    		   fileList.add(newModelRow, file);

    	   }
    		   
		   //
		   //Make sure selection is correct after shift complete
		   //
		   filesList.getSelectionModel().clearSelection();
		   for(int i=0; i<rows.length; i++)
		   {
			   int modelRow = rows[i];
			   int newModelRow = modelRow - 1;
			   filesList.getSelectionModel().addSelectionInterval(newModelRow, newModelRow);
			   
		   }
		   
		   model.fireUpdate();
		   // Scrolls so that the row just above the moved block stays in view.
		   filesList.ensureIndexIsVisible(minRow-1);

    }

    /**
     * Moves each selected row down by one. Rows are handled from the bottom up, so with rows [1,3]
     * in a list of 5, row 3 moves to 4 first and then row 1 moves to 2, without one move shifting
     * another row's index.
     */
    void doMoveNext()
    {
   	   int[] rows  =  filesList.getSelectedIndices(); 
   	   int rowCount = fileList.size();
   	   int lastRowNum = rowCount - 1;
   	   
   	   if(rows.length <= 0)
   	   {
   		   return;
   	   }
   	   
   	   // When the last selected row is already the last list row, nothing moves.
   	   if(rows[rows.length-1] == lastRowNum)
	   {
		   return;
	   }

   	   int minRow  = -1;
   	   int maxRow  = -1;
   	   
   	   for(int i=rows.length-1; i >= 0; i--)
   	   {
   		   int modelRow = rows[i];
   		   int newModelRow = modelRow + 1;
		   if(minRow == -1)
		   {
			   minRow = modelRow;
			   maxRow = modelRow;
		   }
		   if(modelRow < minRow)
		   {
			   minRow = modelRow;
		   }
		   if(modelRow > maxRow)
		   {
			   maxRow = modelRow;
		   }
    	   
   		   File file = fileList.remove(modelRow);
   		   fileList.add(newModelRow, file);
   	   }

	   //
	   //Make sure selection is correct after shift complete
	   //
	   filesList.getSelectionModel().clearSelection();
	   for(int i=rows.length-1; i >= 0; i--)
	   {
		   int modelRow = rows[i];
		   int newModelRow = modelRow + 1;
		   filesList.getSelectionModel().addSelectionInterval(newModelRow, newModelRow);
		   
	   }
	   
	   model.fireUpdate();
	   // Scrolls so that the row just below the moved block stays in view.
	   filesList.ensureIndexIsVisible(maxRow+1);

    }
    
    /**
     * Shifts every selected row down by the distance between the last selected row and the end of
     * the list. For example, with 6 rows and selection [1,3], the offset is 5-3=2: row 3 moves to
     * 5, then row 1 moves to 3. Working bottom-up keeps the indices of rows not yet moved valid.
     */
    void doMoveLast()
    {
 	   int[] rows =  filesList.getSelectedIndices(); 
   	   int rowCount = fileList.size();
   	   int lastRowNum = rowCount - 1;

 	   if(rows.length <= 0)
 	   {
 		   return;
 	   }
 	   
 	   if(rows[rows.length-1] == lastRowNum)
	   {
		   return;
	   }

 	   int minRow  = -1;
 	   int maxRow  = -1;
 	   int offset = -1;

 	   for(int i=rows.length-1; i>=0; i--)
 	   {
 		   int modelRow = rows[i];
 		   if(offset == -1)
 		   {
 			   offset = lastRowNum - modelRow;
 		   }
 		   int newModelRow = modelRow + offset;
		   if(minRow == -1)
		   {
			   minRow = modelRow;
			   maxRow = modelRow;
		   }
		   if(modelRow < minRow)
		   {
			   minRow = modelRow;
		   }
		   if(modelRow > maxRow)
		   {
			   maxRow = modelRow;
		   }
 		   File file = fileList.remove(modelRow);
 		   fileList.add(newModelRow, file);
 	   }
	   //
	   //Make sure selection is correct after shift complete
	   //
	   filesList.getSelectionModel().clearSelection();
	   for(int i=rows.length-1; i>=0; i--)
	   {
		   int modelRow = rows[i];
		   int newModelRow = modelRow + offset;
		   filesList.getSelectionModel().addSelectionInterval(newModelRow, newModelRow);
		   
	   }
 		   
   	   
	   model.fireUpdate();
	   filesList.ensureIndexIsVisible(lastRowNum);

    }

    /**
     * Shows the comparator's matching sort type in the combo; any comparator that is not
     * recognised appears as Manual.
     */
    void setSortMethod(Comparator<File> method)
    {
    	AutoSortType methodName = this.getSortTypeFromMethod(method);
    	sortOrderComboBox.setSelectedItem(methodName);
    }
    
    /**
     * Recognises the two file-name comparators by equals and the timestamp comparator by its
     * class. A null or unknown comparator falls back to Manual, and PolicySmPsLog is never
     * returned.
     */
    AutoSortType getSortTypeFromMethod(Comparator<File> method)
    {
    	if(method == null)
    	{
    		return(AutoSortType.Manual);
    	}
    	if(method.equals(SmTraceLine.getLogFileNameComparator()))
    	{
    		return(AutoSortType.PolicyTraceLog);
    	}
    	if(method.equals(SmTraceLine.getAgentLogFileNameComparator()))
    	{
    		return(AutoSortType.AgentTraceLog);
    	}

    	if(method instanceof TraceLogReader_Abstract.LogTimeStampComparator)
    	{
    		return(AutoSortType.TraceLineTimeStamp);
    	}
    	
    	return(AutoSortType.Manual);
    }
    
    /**
     * Converts the combo's choice into a comparator, or null where no automatic order exists. For
     * TraceLineTimeStamp, a line format must be found and set on the reader first, because that
     * comparator reads timestamps using it; if no format is found, null is returned.
     */
    Comparator<File> getFileSortMethod()
    {
    	AutoSortType sortType = (AutoSortType)sortOrderComboBox.getSelectedItem();
    	
        switch(sortType)
        {
        	case Manual:
        		return(null);
        		
        	case PolicyTraceLog:
        		return(SmTraceLine.getLogFileNameComparator());
        		
        	case PolicySmPsLog:
        		return(null);
        	
        	case AgentTraceLog:
        		return(SmTraceLine.getAgentLogFileNameComparator());
        		
        	case TraceLineTimeStamp:
            	TraceLogReader logReader = editTraceData.getTraceLogReader();

        		//find a fmt to use
        		SmTraceLineFmt fmt = findOrCreateFmt(fileList);
        		if(fmt == null)
        		{
        			return(null);
        		}
        		logReader.setFmt(fmt);
        		return(logReader.getTraceLogTimeStampComparator());
        		
        	default:
        		return(null);
        }
    }
    
    /**
     * The reader needs a line format before its timestamp comparator can read the lines, so no
     * format means the list is left as it is. findOrCreateFmt may already have shown a message or
     * offered to create a map file.
     */
    void sortFileByTraceLineTimeStamp()
    {
		//find a fmt to use
		SmTraceLineFmt fmt = findOrCreateFmt(fileList);
		if(fmt == null)
		{
			return;
		}
    	TraceLogReader logReader = editTraceData.getTraceLogReader();
		logReader.setFmt(fmt);
		
		Comparator<File> fileSorter = logReader.getTraceLogTimeStampComparator();
    	
    	Collections.sort(fileList,fileSorter);
    	model.fireUpdate();

    }

    /**
     * The sort button always sorts by trace-line timestamp, whatever the combo shows.
     */
    void doSort()
    {
    	sortFileByTraceLineTimeStamp();
    	return;

    }
 
    /**
     * Sorts by the comparator chosen in the combo; a null comparator (Manual or PolicySmPsLog)
     * leaves the order unchanged.
     */
    void XdoSort()
    {
    	Comparator<File> fileSorter = getFileSortMethod();
    	
    	if(fileSorter == null)
    	{
    		return;
    	}
    	
    	Collections.sort(fileList,fileSorter);

    	model.fireUpdate();

    }
    
    void doCheck()
    {
    	checkInputFiles(fileList);
    	
    }
    
    /**
     * Asks the working data to derive a line format from the given reference file.
     */
    void generateMapFile(File refFile)
    {
    	editTraceData.genFmtFromRefFile(refFile);
    }

    void XgenerateMapFile(File refFile)
    {
    	// Writes a map file into the input directory built from the reference file, and records it
    	// on the data only if the file now exists.
    	File mapFile = new File(editTraceData.getInputDir(), SmTraceLineFmt.getMapFileName());
    	SmTraceLineFmt.genFmtFromPolicyTraceRefFile(mapFile,refFile);
    	if(mapFile.exists())
    	{
    		editTraceData.setMapFile(mapFile);
    	}
    }

    /**
     * Opens the map file with the desktop's associated application, if a map file is recorded.
     */
    void doEditMapFile()
    {
    	File file = editTraceData.getMapFile();
    	if(file != null)
    	{
    		launchFile(file);
    	}
    }
    
    public static void launchFile(File file)
    {
        try 
        {
        	// Any failure to open the file, including a desktop that is not supported, is rethrown
        	// unchecked. When the call starts from a button, actionPerformed catches it and shows
        	// it in the error dialog.
        	java.awt.Desktop.getDesktop().open(file);
        } 
        catch (Exception e) 
        {
            throw new RuntimeException ("Cannot launch file: " + file, e);
        }
    }

 
   /**
    * Runs the checks in a fixed order, and each step needs the one before it to have succeeded.
    * The checks are: a non-empty list, then a line format, then required attributes (first file
    * only), then the time range over all files, then the graph step, then the precise-time check.
    * Errors stop the check. Warnings ask the user, and a "no" also stops it. The analysis state
    * moves FilesSelected → FmtLineFound → FilesChecked only along this path, so an early return
    * leaves it at the step reached.
    */
   boolean checkInputFiles(ArrayList<File> filelist)
   {
 	   //
 	   //Some basic checks
 	   //
 	   
 	   editTraceData.resetDataForNewFileSelection();
 	   editTraceData.setAnalysisState(AnalysisState.ANALYSIS_FilesSelected);
 	   // Clears the fixed-format flag so that the format search below starts from the file
 	   // contents.
 	   SmTraceLineFmt.setFixedFormat(false);
 	   
 	   if(filelist.size() == 0)
 	   {
 		   GuiUtil.showMessage(this, "No trace files selected");
 		   return(false);
 	   }
 	   
 	   SmTraceLineFmt fmt = findOrCreateFmt(filelist);
 	   if(fmt == null)
 	   {
 		   return(false);
 	   }
 	   editTraceData.changeAnalysisState(AnalysisState.ANALYSIS_FilesSelected, AnalysisState.ANALYSIS_FmtLineFound);
 	   editTraceData.setTraceLineFmt(fmt);
 	   
 	   TraceLogReader traceReader = editTraceData.getTraceLogReader();
 	   File file = filelist.get(0);
 	   
 	   //
 	   //Check for required attributes
 	   //
 	   AttributeCheckListener attributeChecker = new AttributeCheckListener();

 	   traceReader.checkForReqdAttributes(file, attributeChecker);
 	   if(attributeChecker.isFoundError())
 	   {
 		   String errMsg = attributeChecker.getErrMessage();
 		   GuiUtil.showMessage(this,"<html>For the input file : <i><font color=blue>" +file.getName()+ "</font></i>"+
 				   " we have :<p><br>" +errMsg+ "<br><br>The errors will need to be fixed before being able to proceed");
 		   return(false);
 	   }
 	   if(attributeChecker.isFoundWarning())
 	   {
 		   String errMsg = attributeChecker.getErrMessage();
 		   if(!GuiUtil.AskQuestion(this,"<html>For the input file : <i><font color=blue>" +file.getName()+ "</font></i>"+
 				   " we have :<p><br>" +errMsg+ "<br><br>Do you want to proceed ?"))
 		   {
 			   return(false);
 		   }
 	   }

 	   //
 	   //Check for out of time order files and out of time range
 	   //
 	   LogFileRangeCheckListener rangeListener = new LogFileRangeCheckListener();
 	   
 	   traceReader.checkDateRange(filelist,rangeListener);
 	   
 	   if(rangeListener.isFoundError())
 	   {
 		   String errMsg = rangeListener.getErrMessage();
 		   GuiUtil.showMessage(this,"<html>For the input files we have :<p><br>" +errMsg+ "<br><br>The errors will need to be fixed before being able to proceed");
 		   return(false);
 	   }

 	   if(rangeListener.isFoundWarning())
 	   {
 		   String errMsg = rangeListener.getErrMessage();
 		   if(!GuiUtil.AskQuestion(this,"<html>For the input files we have :<p><br>" +errMsg+ "<br><br>Do you want to proceed ?"))
 		   {
 			   return(false);
 		   }
 	   }

 	   // Start and end times are stored before the step check because the message below reads them
 	   // back from the data.
 	   editTraceData.setTraceStartTime(rangeListener.getTraceStartTime());
 	   editTraceData.setTraceEndTime(rangeListener.getTraceEndTime());
 	   
 	   //check graphTimeStepOK
 	   long timeStep = editTraceData.getTimeStepTime();
 	   // When the current graph step would exceed the listener's maximum number of graph points,
 	   // the recommended step is offered together with the covered range. Declining keeps the old
 	   // step and still lets the check pass.
 	   if(!rangeListener.isGraphStepOk(timeStep))
 	   {
 		   long newTimeStep =  rangeListener.getRecommendedStepTime();
 		   Date startTime = editTraceData.getTraceStartTime();
 		   Date endTime =   editTraceData.getTraceEndTime();
 		   SimpleDateFormat timeFormat = Utils.getTimeFormatForDelta(startTime, endTime);
 		   // The time range length in milliseconds is shown in readable form next to the start and
 		   // end times formatted for the size of the range.
 		   long timelength = endTime.getTime() - startTime.getTime();
 		   
 		   String msg = "<html>The selected trace files cover time range :<br>";
 		   msg+= "&nbsp;&nbsp;&nbsp; <i><b><font color=orange> From: " + timeFormat.format(startTime) + "  to :" +timeFormat.format(endTime) + " ( length: " + Utils.convertMilliToHuman(timelength) + ")</font></b></i><br><br>";
 		   msg+= "The current graph time step  : <i><b><font color=orange>"+timeStep+" ms</font></b></i> will result in too many graph points ( greater than "+rangeListener.getMaxGraphPoints()+")<br><br> ";
 		   msg+= "For this data date range we would recommended time step of : <i><b><font color=orange>"+newTimeStep+" ms</font></b></i><br>";
 		   msg+= "<i>(generally a smaller timestep implies more graph points, which use more memory)</i><br><br>";
 		   msg+= "Do you want to change to recommended graph timestep value?";
 		   	
 		   if(GuiUtil.AskQuestion(this,msg))
 		   {
 			   editTraceData.setTimeStep(newTimeStep);
 		   }
 	   }

 	   //
 	   //and check for the precise time format bug
 	   //
 	   
	   traceReader.checkForPreciseTimeFmtBug(file);

 	   //all ok
 	   editTraceData.changeAnalysisState(AnalysisState.ANALYSIS_FmtLineFound, AnalysisState.ANALYSIS_FilesChecked);
 	   return(true);
   }
   
   
   /**
    * When no file yields a format line, the user may have a map file generated from the first file
    * and opened for editing. null is returned either way, so the caller stops and the user can
    * retry after editing.
    */
   SmTraceLineFmt findOrCreateFmt(ArrayList<File> filelist)
   {
	   if(filelist.size() == 0)
	   {
		   GuiUtil.showMessage(this, "No trace files selected");
		   return(null);
	   }
	   
	   SmTraceLineFmt fmt = findFmt(filelist);
	   if(fmt == null)
	   {
		 if(GuiUtil.AskQuestion(this, "Unable to find titles in any of the files as first line\n"+
				 "so you will need to create a map file\n\nWould you like us to generate one now?","SMPolicyTraceAnalysis")) 
		 {
				File file = filelist.get(0);
				generateMapFile(file);
				this.doEditMapFile();
		 }
		 return(null);
	   }

	   return(fmt);
   }

   /**
    * A format already held by the working data wins without reading any file. Otherwise each
    * file's format line is read, and the result is the format of the last file that has one. For
    * example, with files A(f1), B(none), C(f2), f2 is returned.
    */
   SmTraceLineFmt findFmt(ArrayList<File> filelist)
   {
	   SmTraceLineFmt fmtLine = editTraceData.getTraceLineFmt();
	   if(fmtLine != null)
	   {
		   return(fmtLine);
		   
	   }
	   
   	   TraceLogReader traceReader = editTraceData.getTraceLogReader();
   	   
   	   ArrayList<SmTraceLineFmt> fmtList = new ArrayList();
   	 	 	   
   	   for(File file : filelist)
 	   {
   		   SmTraceLineFmt fmt = traceReader.getFileFmtLine(file);
   		   if(fmt != null)
   		   {
   			   if(fmtLine == null)
   			   {
   				   fmtList.add(fmt);
   				   fmtLine = fmt;
   			   }
   			   else
   			   {
   				   if(!fmtLine.equals(fmt))
				   {
					   fmtLine = fmt;
					   fmtList.add(fmt);
				   }
   			   }
   		   }
 		   
 	   }
 	   if(fmtLine == null)
 	   {
 		   return(null);
 	   }
 	   
 	   return(fmtLine);

   }

   /**
    * The dialog's own buttons are matched by source object, and the toolbar buttons by action
    * command. Any exception from an action is shown in the error dialog rather than passed on to
    * the Swing event thread.
    */
   public void actionPerformed(ActionEvent ae)
   {
 	   try
 	   {
 		   String cmd = ae.getActionCommand();
 		   
	       if(ae.getSource()  == checkButton)
	       {
		         doCheck();
	       } 
	       else if(ae.getSource()  == addButton)
	       {
		         doAdd();
	       } 
	       else if(ae.getSource()  == deleteButton)
	       {
		         doRemove();
	       } 
	       else if(ae.getSource()  == sortButton)
	       {
		         doSort();
	       }
	       else if(ae.getSource()  == okButton)
	       {
		         doOk();
	       }
	       else if(ae.getSource()  == cancelButton)
	       {
		         doCancel();
	       }
		    else if(cmd.equals(ACTIONCMD_Navigate_Prev))
		    {
		    	doMovePrev();
		    }
		    else if(cmd.equals(ACTIONCMD_Navigate_Next))
		    {
		    	doMoveNext();
		    }
		    else if(cmd.equals(ACTIONCMD_Navigate_Top))
		    {
		    	doMoveFirst();
		    }
		    else if(cmd.equals(ACTIONCMD_Navigate_End))
		    {
		    	doMoveLast();
		    }
       	} 
 	   catch(Exception e) 
 	   {	
	           ReportErrorDialog.showDialog(e, this);
 	   }
    }

   /**
    * The pattern must match the whole name, so "trace.log" is accepted and "trace.log.1" is not.
    */
   static class LogNameFilter implements FilenameFilter
   {
	   public boolean accept(File dir,String name)
	   {
     	   if(name.matches(".*.log"))
     	   {
     		   return(true);
     	   }
     	   return(false);
		   
	   }
   }


}
