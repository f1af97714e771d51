/*
 * Swing controller for a trace-log analysis window: the user picks a directory of policy server
 * trace logs, confirms the file set, tunes the grace time and graph time step, validates the
 * files, runs the extract in a background worker and then opens the generated reports. All
 * selections, derived directories and the current AnalysisState live in traceData, and traceMain
 * performs the extraction and report printing. The state only moves forward through
 * checkInputFiles (FilesSelected, then FmtLineFound, then FilesChecked) and the worker's done()
 * (ExtractRun). checkButtons turns that state into the enabled set of check, run and report
 * buttons. Every button event goes through actionPerformed, which shows any exception in an error
 * dialog.
 */
package com.ca.siteminder.policytraceanalysis.gui;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceMainInterface;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData.AnalysisState;
import com.ca.siteminder.policytraceanalysis.gui.gen.TraceLogAnalysisMainFrameBase;
import com.ca.siteminder.smanalysismain.cmd.Config;
import com.ca.siteminder.smanalysismain.gui.MainFrame;
import com.ca.siteminder.util.ExampleFileFilter;
import com.ca.siteminder.util.GuiUtil;
import com.ca.siteminder.util.NormalTaskFailedException;
import com.ca.siteminder.util.ProgressTracker;
import com.ca.siteminder.util.ProgressTracker_Impl;
import com.ca.siteminder.util.ReportErrorDialog;
import com.ca.siteminder.util.TaskAndMemProgressMonitor_GuiImpl;
import com.ca.siteminder.util.TaskProgressMonitor;
import com.ca.siteminder.util.Utils;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Widgets come from the generated base frame, and this class supplies their behaviour. It
 * registers itself as the single ActionListener for every button.
 */
public class TraceLogAnalysisMainPanel_Abstract extends TraceLogAnalysisMainFrameBase implements ActionListener {
	/**
	 * Static, so every instance shares it; used only as the parent component of the option dialog
	 * in showReportX.
	 */
	static TraceLogAnalysisMainPanel_Abstract frame = null;
	
	/**
	 * Runs the extract and prints the reports. Called on the event thread and also from
	 * processTraceFiles on the worker thread.
	 */
	protected SmTraceMainInterface traceMain = null;
	/**
	 * Holds the selected files, directories, time settings and the AnalysisState that checkButtons
	 * reads. Most methods here dereference it without a null check.
	 */
	protected TraceReportData traceData = null;
	/**
	 * Choosers are created lazily and cached in static fields, so one instance per JVM keeps its
	 * last folder between dialogs.
	 */
	static JFileChooser mapFileChooser = null;
	static JFileChooser fileChooser = null;
	static JFileChooser dirChooser = null;
	
	/**
	 * Matched exactly, case-sensitively, by BaseLogNameFilter.
	 */
	public static String defaultTraceLogFileName = "smtracedefault.log"; 
	
	/**
	 * Per-instance name filters for the plain and the time-stamped trace log names; see the nested
	 * classes at the end.
	 */
	TimeStampedLogNameFilter timeStampedLogNameFilter = new TimeStampedLogNameFilter();
	BaseLogNameFilter baseLogNameFilter = new BaseLogNameFilter();
 

	/**
	 * init is protected and overridable. Because the constructor calls it, an override runs before
	 * the subclass's own field initializers.
	 */
	public TraceLogAnalysisMainPanel_Abstract() {
		init();		
	}
    

	/**
	 * Wires listeners, makes the display fields read-only, sets tooltips and hidden buttons, then
	 * leaves the window in the Start state with the input-dependent controls disabled.
	 */
	protected void init() {
		
		String imageName = "CA/CA_r_Secondary_Yellows_RGB_web_99x88.png";
		ImageIcon image = GuiUtil.getImageIcon(imageName);
		logoLabel.setIcon(image);
		
		// These fields only display values. They change through buttons, dialogs and showData,
		// never by typing.
		GuiUtil.setEditable(inputDirTextField, false);
		GuiUtil.setEditable(inputFilesTextField,false);
		GuiUtil.setEditable(outputDirTextField,false);
		GuiUtil.setEditable(reportDirTextField,false);
		GuiUtil.setEditable(mapFileTextField,false);
		GuiUtil.setEditable(fromTimeTextField,false);
		GuiUtil.setEditable(toTimeTextField,false);

		
		makeLocalCopyButton.addActionListener(this);
		editAnalysisTypeButton.addActionListener(this);
		editReportOptionsButton.addActionListener(this);
		
		editAnalysisTypeButton.setText(EDITPROPSFile_View);
		analysisComboBox.addItem(traceData.getTraceItemName());
		
		// Commits the grace time when the field loses focus permanently. Temporary losses, such as
		// switching to another window, and a disabled panel are ignored, so no question dialog
		// pops up at the wrong time.
		graceTimeTextField.addFocusListener(new FocusAdapter() {
	         public void focusLost(FocusEvent evt) {
	        	 if ( !evt.isTemporary() && TraceLogAnalysisMainPanel_Abstract.this.isEnabled() ) {
	        		 try {
		        	    updateGraceTime();
	        		 } catch(Exception e) {
		        		  Toolkit.getDefaultToolkit().beep(); 
		        	      ReportErrorDialog.showDialog(e,TraceLogAnalysisMainPanel_Abstract.this);
		        	      // Focus is grabbed back later, after the current focus transfer
		        	      // finishes, so the user lands in the field with the bad value instead of
		        	      // the next component.
		        	      SwingUtilities.invokeLater( new FocusGrabber(graceTimeTextField) );
		        	 }
	        	 }
	          } // end of  focusLost() 
	      });
		
		// Same commit-on-blur handling as the grace time field, but for the graph time step.
		graphTimeStepTextField.addFocusListener(new FocusAdapter() {
	         public void focusLost(FocusEvent evt) {
	        	 if ( !evt.isTemporary() && TraceLogAnalysisMainPanel_Abstract.this.isEnabled() ) {
	        		 try {
		        	    updateGraphTimeStepTime();
	        		 } catch(Exception e) {
		        		  Toolkit.getDefaultToolkit().beep(); 
		        	      ReportErrorDialog.showDialog(e,TraceLogAnalysisMainPanel_Abstract.this);
		        	      SwingUtilities.invokeLater( new FocusGrabber(graphTimeStepTextField) );
		        	 }
	        	 }
	          } // end of  focusLost() 
	      });
		
		
		selectInputDirButton.addActionListener(this);
		selectInputFilesButton.addActionListener(this);
		selectOutputDirButton.addActionListener(this);
		reportDirButton.addActionListener(this);
		splitThreadsIntoFilesCheckBox.addActionListener(this);
		createMapFileButton.addActionListener(this);
		editMapFileButton.addActionListener(this);	
		selectMapFileButton.addActionListener(this);
		// Hidden, but still wired. The map file is normally found automatically in
		// buildReportFromDir or made through the create button.
		selectMapFileButton.setVisible(false);

		selectInputDirButton.setToolTipText("<html>Select the directory that contains<br>your smtracedefault.log files");
		selectInputFilesButton.setToolTipText("<html>Edit which smtracedefault.log files are to be used in the run");
		selectOutputDirButton.setToolTipText("Open Explorer window in Thread output directory");
		reportDirButton.setToolTipText("Open  Explorer window in Report directory");
		selectMapFileButton.setToolTipText("<html>If the first trace file in your set does not start with a header line then you will need<br>a map file with the header line in it");
		editMapFileButton.setToolTipText("<html>Edit map file");
		createMapFileButton.setToolTipText("<html>Create new map.txt file which identified the header fields for the trace");
		graceTimeTextField.setToolTipText("<html>Grace time in ms<br>any transactions taking longer than this time are added<br>to the report");
		graphTimeStepTextField.setToolTipText("<html>Incremental Step Time in ms used to calculate the incremental step in the graph reports");				
		editReportOptionsButton.setToolTipText("<html>Edit additional report options");
		
		saveButton.setVisible(false);
		
		checkButton.addActionListener(this);
		genReportButton.addActionListener(this);
		runButton.addActionListener(this);
		closeButton.addActionListener(this);

		closeButton.setVisible(false);
		checkButton.setVisible(false);
		// Nothing can be edited or run until an input directory is chosen. This call also ends
		// with checkButtons.
		enableViewReportButtons(false);
		
		// No case in checkButtons matches Start, so check, run and report buttons stay disabled.
		setAnalysisState(AnalysisState.ANALYSIS_Start);
	}
	
	
	 
	
	/**
	 * Background worker for both run modes. doInBackground runs on a worker thread and done() runs
	 * on the event dispatch thread. The completed flag carries the result from one to the other.
	 */
	class SplitTraceFilesMonitor extends TaskAndMemProgressMonitor_GuiImpl {
		
		public SplitTraceFilesMonitor(JComponent parent) {
			String title = "<html>Please Wait - Processing Policy Server Trace Files : <br>(or press cancel to abort run)<font color=red></font><br></html>";
			String  dlgTitle = "Processing Trace Files";
			init(parent,title,dlgTitle);
		}

	    public Void doInBackground() {
	        try {
	        	// Low priority keeps the Swing event thread responsive while large trace files are
	        	// parsed.
	        	Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	        	setProgressMessageTemplate("smtracedefault_20100219_131751.log ");
	        	processTraceFiles(this);
		    	// A cancelled run leaves completed false, so done() treats it like a failure.
		    	if ( !isCancelled() ) {
		    		 setCompleted(true);
		    	}
	        } catch(Throwable e) {
	        	String msg = null;
	        	if ( e instanceof OutOfMemoryError ) {
	        		msg = "To reduce memory usage, try using larger graph-time-step value (eg 60000 ms)"; 
	        	}
	        	ReportErrorDialog.showDialog(e,msg, getProgressDialog() );
	        }
	        return null;
	    }

	    /*
	     * Executed in event dispatching thread
	     */
	    public void done() {
	    	// Success moves to ExtractRun and offers the reports. Cancel or failure falls back to
	    	// FilesChecked, which keeps the Run button enabled for a retry.
	    	if ( isCompleted() ) {
	    		setAnalysisState(AnalysisState.ANALYSIS_ExtractRun);
	    		showReport();
	    	} else {
	    		setAnalysisState(AnalysisState.ANALYSIS_FilesChecked);
	    	}
	    }	    
	}
	
	
	/**
	 * Null-safe wrapper; a directory not set yet counts as not existing.
	 */
	boolean exists(File file) {
		if ( file == null ) {
			return false;
		}
		return file.exists();
	}
	
	 
	/**
	 * Toggles every input-dependent control. The final checkButtons call then sets check, run and
	 * report buttons again from the analysis state, so those three setEnabled calls above do not
	 * decide their final value.
	 */
	void enableViewReportButtons(boolean isEnabled) {
		selectInputFilesButton.setEnabled(isEnabled);
		selectMapFileButton.setEnabled(isEnabled);
		editMapFileButton.setEnabled(isEnabled);
		createMapFileButton.setEnabled(isEnabled);
		splitThreadsIntoFilesCheckBox.setEnabled(isEnabled);
		graceTimeTextField.setEnabled(isEnabled);
		graphTimeStepTextField.setEnabled(isEnabled); 
		 
		// The open-directory buttons also need the folder on disk. For example, a freshly chosen
		// input dir whose thread_split subfolder was never extracted leaves this button disabled
		// even when isEnabled is true.
		boolean enable = isEnabled && exists(traceData.getOutputDir());
		selectOutputDirButton.setEnabled(enable);
		
		enable = isEnabled && exists(traceData.getReportDir());
		reportDirButton.setEnabled(enable);

		analysisComboBox.setEnabled(isEnabled);
		makeLocalCopyButton.setEnabled(isEnabled);
		editAnalysisTypeButton.setEnabled(isEnabled);
		
		checkButton.setEnabled(isEnabled);
		genReportButton.setEnabled(isEnabled);

		enable = isEnabled && exists(traceData.getReportDir());
		runButton.setEnabled(isEnabled);
		editReportOptionsButton.setEnabled(isEnabled);
		checkButtons();
	} // end of  enableViewReportButtons() ;
	
	
	
	
	/**
	 * All three buttons are disabled first, so states without a case (such as Start) leave them
	 * off. File states allow only Run, and after an extract Check, Run and Generate Report are all
	 * available.
	 */
	void checkButtons() {
		checkButton.setEnabled(false);
		runButton.setEnabled(false);
		genReportButton.setEnabled(false);
		switch ( traceData.getAnalysisState() ) {
		 	case ANALYSIS_FilesSelected:
		 	case ANALYSIS_FmtLineFound:
		 	case ANALYSIS_FilesChecked:
		 		checkButton.setEnabled(false);
		 		runButton.setEnabled(true);
		 		break;
			case ANALYSIS_ExtractRun:
			case ANALYSIS_ReportGenerated:
				checkButton.setEnabled(true);
				runButton.setEnabled(true);
				genReportButton.setEnabled(true);
		 		break;
		} // end of switch  - one of data set flags;
	} // end of  checkButtons() ;
	
	
	public AnalysisState getAnalysisState() {
		return traceData.getAnalysisState();
	}
	
	
	/**
	 * The buttons are refreshed only when traceData reports that the transition took place, so a
	 * non-matching fromState changes nothing on screen.
	 */
	void changeAnalysisState(AnalysisState fromState, AnalysisState toState) {
		if ( traceData.changeAnalysisState(fromState, toState) ) {
			checkButtons();
		}
	} // end of  changeAnalysisState() ;
	
	
	
	/**
	 * Unconditional state change, followed by a button refresh.
	 */
	public void setAnalysisState(AnalysisState analysisState) {
		traceData.setAnalysisState(analysisState);
		checkButtons();
	}
	
	
	
	/**
	 * Full path, or "" for null, so setText never receives null.
	 */
	String toString(File file) {
		if ( file == null ) {
			return "";
		}
		return file.getPath();
	}
	
	
	/**
	 * Last path element only, or "" for null; used for the derived output and report folders.
	 */
	String toNameString(File file) {
		if ( file == null ) {
			return "";
		}
		return file.getName();
	}
	
	
	/**
	 * Copies every traceData value into the widgets and then refreshes the labels and buttons that
	 * depend on local files and state. Call it after any change to traceData.
	 */
	void showData() {
		inputDirTextField.setText(toString(traceData.getInputDir()));
		inputFilesTextField.setText(traceData.getTraceFilesAsString());
		
		outputDirTextField.setText(toNameString(traceData.getOutputDir()));
		
		reportDirTextField.setText(toNameString(traceData.getReportDir()));
		mapFileTextField.setText(toString(traceData.getMapFile()));
		 
		setSplitThreadsIntoFilesCheckBox( traceData.isSplitThreadsIntoFiles() );

		graceTimeTextField.setText( Integer.toString(traceData.getGraceTime()) );
		// The step is a long while the grace time is an int, matching the two update methods'
		// parse calls.
		graphTimeStepTextField.setText( Long.toString(traceData.getTimeStepTime()) );
		
		SimpleDateFormat dateFmt = traceData.getMainTimeFormat(); 

		Date date = traceData.getSelectStartTime();
		// A missing selection time shows as an empty field instead of a formatted null.
		fromTimeTextField.setText( date==null ? "" : dateFmt.format(date) );

		date = traceData.getSelectEndTime();
		toTimeTextField.setText( date==null ? "" : dateFmt.format(date) );
		
		// Must run after the directories are shown because the button labels depend on which local
		// files exist.
		checkForLocalReportFile();
		checkForLocalMapFile();
 
		checkButtons();
	} // end of  showData() ;
	
	
	
	
	/**
	 * When the set doing programatical change to checkbox then we use this
	 * So we remove the listener
	 */
	void setSplitThreadsIntoFilesCheckBox(boolean newValue) {
		// The listener is detached during the programmatic change so actionPerformed cannot route
		// it to doChangeSplitThreadsIntoFiles and write the value back into traceData.
		splitThreadsIntoFilesCheckBox.removeActionListener(this);
		splitThreadsIntoFilesCheckBox.setSelected(newValue);
		splitThreadsIntoFilesCheckBox.addActionListener(this);
	} // end of  setSplitThreadsIntoFilesCheckBox() 
	
	
	
	/**
	 * Starts in the working directory and offers a .txt filter. The readOnly UI property is set
	 * globally before the chooser is built.
	 */
	public static JFileChooser getMapFileChooser() {
		if ( mapFileChooser == null ) {
        	UIManager.put("FileChooser.readOnly", Boolean.TRUE);
			mapFileChooser = new JFileChooser(new File("."));
	 		mapFileChooser.addChoosableFileFilter(new ExampleFileFilter("txt", "Map Files"));
		}
	    return mapFileChooser;
	} // end of  getMapFileChooser()  
	
	
	public static JFileChooser getFileChooser() {
		if ( fileChooser == null ) {
        	UIManager.put("FileChooser.readOnly", Boolean.TRUE);
        	// The start folder is tried in order: the MainFrame parameter directory, then the
        	// Config default, then the working directory.
        	String dirName = MainFrame.getParamDirName();
        	if ( dirName == null ) {
        		dirName = Config.getDefaultFileSelectDir();
        	}
        	if ( dirName == null ) {
        		dirName = ".";
        	}
			fileChooser = new JFileChooser(new File(dirName));
	 		fileChooser.addChoosableFileFilter(new ExampleFileFilter("log", "Log Files"));
		}
	    return fileChooser;
	} // end of  getFileChooser()  
	
	
	/**
	 * Same start-folder lookup as getFileChooser, restricted to selecting directories.
	 */
	public static JFileChooser getDirChooser() {
		if ( dirChooser == null ) {
        	UIManager.put("FileChooser.readOnly", Boolean.TRUE);
        	String dirName = MainFrame.getParamDirName();
        	if ( dirName == null ) {
        		dirName = Config.getDefaultFileSelectDir();
        	}
        	if ( dirName == null ) {
        		dirName = ".";
        	}
			dirChooser = new JFileChooser(new File(dirName));
			dirChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
		}
	    return dirChooser;
	} // end of  getDirChooser()  
	
	
	
	void doSelectInputDir() {
		JFileChooser chooser = getDirChooser();
 		// Any result other than approve (cancel, close, error) leaves the current selection
 		// untouched.
 		int retval = chooser.showDialog(this,"Select Dir with trace logs");
 		if ( retval != JFileChooser.APPROVE_OPTION ) {
	        return;
		}
		
 		File file = chooser.getSelectedFile().getAbsoluteFile();
 		// Remembered through Config so later sessions can start here.
 		Config.saveLastFileSelectDir(file);
 		buildReportFromDir(file);
	} // end of  doSelectInputDir()  
	
	

	/**
	 * Initialise default settings for input file parameters
	 * @param file
	 */
	void buildReportFromDir(File file) {
		// Everything from the previous selection is cleared and the state returns to Start before
		// the new directory is applied.
		traceData.resetData();
		setAnalysisState(AnalysisState.ANALYSIS_Start);
 
		traceData.setInputDir(file);

		 
		// A map file is adopted only if one with the configured name already exists in the chosen
		// directory.
		File mapFile = new File(file, SmTraceLineFmt.getMapFileName() );
		if ( mapFile.exists() ) {
			traceData.setMapFile(mapFile);
		} else { 
			traceData.setMapFile(null);
		}
		 
		// Output locations are derived, not created. For input C:\logs they become
		// C:\logs\thread_split and C:\logs\reports.
		File threadDataDir = new File(file, "thread_split");
		traceData.setOutputDir(threadDataDir);

		File reportDir = new File(file, "reports");
		traceData.setReportDir(reportDir);
		
		checkForLocalReportFile();
		
		checkForLocalMapFile();
		// If the file dialog is cancelled, traceData stays reset in Start and the controls are not
		// re-enabled.
		boolean result = SelectedFilesDialog.showInitialDialog(traceData, this);
 		if ( result ) {
 			// Thread splitting is switched off for every new directory and must be chosen again.
 			traceData.setSplitThreadsIntoFiles(false);
 			// Results of an earlier extract are discarded without a prompt.
 			if ( this.traceMain.isDataExtractComplete() ) {
 				// should ask if want to save results
 				traceMain.clearPreviousRun();
 			}
 			// The directories are set by now, so the open-directory buttons reflect whether they
 			// exist.
 			enableViewReportButtons(true);
		    showData();
		}
	} // end of  buildReportFromDir() ;
	
	
	
	
	
	
	/**
	 * Label pair toggles with the local report properties file: Edit/Remove when it exists,
	 * View/Make when it does not. getReportPropertiesFile must not return null here.
	 */
	void checkForLocalReportFile() {
		File reportPropsFile = traceData.getReportPropertiesFile();
		if ( reportPropsFile.exists() ) {
			editAnalysisTypeButton.setText(EDITPROPSFile_Edit);
			makeLocalCopyButton.setText(MAKELOCAL_RemoveLocalCopy);
		} else {
			editAnalysisTypeButton.setText(EDITPROPSFile_View);
			makeLocalCopyButton.setText(MAKELOCAL_MakeLocalCopy);
		}
	} // end of  checkForLocalReportFile() ;
	
	
	/**
	 * Edit is possible only with an existing map file. The create button's label doubles as the
	 * mode switch that doCreateMapFile reads.
	 */
	void checkForLocalMapFile() {
		File mapFile = traceData.getMapFile();
		boolean exists = mapFile != null && mapFile.exists();
		if ( exists ) {
			editMapFileButton.setEnabled(true);
			createMapFileButton.setText(MAKEMapFile_Delete);
		} else {
			editMapFileButton.setEnabled(false);
			createMapFileButton.setText(MAKEMapFile_Create);
		}
		
	} // end of  checkForLocalMapFile() ;
	
	
	
	void OldcheckFileTimeStampOrder(ArrayList<File> filelist ) {
		TraceLogReader logReader = traceMain.getBufferedReader();
		Date globalStartTime = null;
		Date globalEndTime = null;
		Date prevEndTime = null;
		Date prevStartTime = null;
		File prevFile = null;
				
		for ( File file : filelist ) {
			Date fileStartTime = logReader.getFirstTimeStampFromFile(file);
			Date fileEndTime = logReader.getLastTimeStampFromFile(file);
			if ( fileStartTime == null ) {
				String errMsg = "Unable to read first trace line from : " + file.getName();
				continue;
			}
			if ( fileEndTime == null ) {
				String errMsg ="Unable to read last trace line from : " + file.getName();
				continue;
			}
			
			if ( globalStartTime== null || globalStartTime.after(fileStartTime) ) {
				globalStartTime = fileStartTime;
			}
			if ( globalEndTime== null || globalEndTime.before(fileEndTime) ) {
				globalEndTime = fileEndTime;
			}
			
			if ( prevEndTime != null ) {
				boolean okOrder = prevEndTime.before(globalStartTime); // ignore overlaps within the file set
				long gapTime = globalStartTime.getTime() - prevEndTime.getTime();
				// need to allow some forwd jitter time for next file
				long backwardTolerance = traceData.getTimeStepTime() * 2;
				long forwardTolerance = traceData.getTimeStepTime() * 20;
				if ( gapTime < 0 && Math.abs(gapTime) > backwardTolerance ) { // we allow a fair amount of backward check
					String msg = "Files not in time order : Input file " + file.getName() + " starts at " + globalStartTime;
					msg += " before last entry in previous file " + prevFile.getName() + " of " + prevEndTime;
				} 

				if ( gapTime > forwardTolerance ) { // we allow a fair amount of forward check
					String msg = "There is a " + Utils.convertMilliToHuman(gapTime) + " gap in time between " + prevFile.getName() + " to " + file.getName();
				} 
			} 
			prevStartTime = fileStartTime;
			prevEndTime = fileEndTime;
			prevFile = file;
		} 
	} // end of  OldcheckFileTimeStampOrder() ;
	
	
	
	/**
	 * showData runs whether the check passed or not, so the buttons show whatever state the check
	 * reached.
	 */
	void doCheckInputFiles() {
		checkInputFiles();
 		showData();
	}
	
	
	/**
	 * Only the first selected file is inspected; an empty selection returns false.
	 */
	boolean hasFirstFileGotFmtLine() {
		ArrayList<File> filelist = traceData.getTraceFiles(); 
	 	if ( filelist.size() == 0 ) {
	 		return false;
	 	}
	 	File file = filelist.get(0);
	 	// check if file has titles - if so then we can generate one from that
		TraceLogReader logReader = traceData.getTraceLogReader();
		return logReader.checkFileForFmtLine(file);
	}
	

	boolean checkInputFiles() {
		return checkInputFiles( traceData.getTraceFiles() );
	}
	

	
	
	/**
	 * Runs the full validation pipeline. It resets file-derived data, finds the line format,
	 * checks required attributes on the first file, checks the date range of all files, reconciles
	 * the graph step and checks the time format. On any failure or refusal it returns false and
	 * leaves the state where it stopped. For example, a missing format stays at FilesSelected and
	 * an attribute error stays at FmtLineFound.
	 */
	boolean checkInputFiles(ArrayList<File> filelist) {
		traceData.resetDataForNewFileSelection();
 		// Set directly, with no button refresh. Callers follow up with showData.
 		traceData.setAnalysisState(AnalysisState.ANALYSIS_FilesSelected);
 		// Clears the fixed-format flag so the format is found again from the files or the map
 		// file.
 		SmTraceLineFmt.setFixedFormat(false); 
	 	if ( filelist.size() == 0 ) {
	 		GuiUtil.showMessage( this, "No trace files selected" );
	 		return false;
	 	}
	 	
    	SmTraceLineFmt fmt = findOrCreateFmt(filelist) ;
    	if ( fmt == null ) {
     		return false;
     	}
 		// Only advances when still in FilesSelected, so the order of these transitions matters.
 		traceData.changeAnalysisState(AnalysisState.ANALYSIS_FilesSelected, AnalysisState.ANALYSIS_FmtLineFound);
     	traceData.setTraceLineFmt(fmt);
	 	
	 	
	 	// check attributes
	 	TraceLogReader logReader = traceData.getTraceLogReader();
	 	File file = filelist.get(0);
    	AttributeCheckListener attributeChecker = new AttributeCheckListener();
		// Attribute checks read only the first file; the listener collects errors and warnings.
		logReader.checkForReqdAttributes(file,attributeChecker);
		// An error blocks the run, while a warning lets the user choose to continue.
		if ( attributeChecker.isFoundError() ) {
	    	String errMsg = attributeChecker.getErrMessage();
	    	GuiUtil.showMessage( this, "<html>For the input file : <i><font color=blue>"
 					+ file.getName() + "</font></i> we have :<p><br>" 
					+ errMsg + "<br><br>The errors will need to be fixed before being able to proceed" ); 
 			return false;
       	} else if ( attributeChecker.isFoundWarning() ) {
	       	String errMsg = attributeChecker.getErrMessage();
	       	if ( !GuiUtil.AskQuestion(this, "<html>For the input file : <i><font color=blue>" + file.getName() + "</font></i> we have :<p><br>" 
	    				+ errMsg + "<br><br>Do you want to proceed ?")) {
	           	return false;
	        }
		}

		
		// check the range
	 	LogFileRangeCheckListener rangeListener = new LogFileRangeCheckListener();
 		// The range check spans every selected file and also supplies the overall start and end
 		// times.
 		logReader.checkDateRange(filelist,rangeListener);
 		if ( rangeListener.isFoundError() ) {
 			String errMsg = rangeListener.getErrMessage();
 	 		GuiUtil.showMessage(this, "<html>For the input files we have :<p><br>" 
					+ errMsg + "<br><br>The errors will need to be fixed before being able to proceed" ); 
 			return false;
 		} else if ( rangeListener.isFoundWarning() ) {
 	       	String errMsg = rangeListener.getErrMessage();
 	       	if ( !GuiUtil.AskQuestion( this,"<html>For the input files we have :<p><br>" 
	    				+ errMsg + "<br><br>Do you want to proceed ?")) {
	           	return false;
	        }
 		}
 		
 		
 		// Stored before the step check because the prompt below reads them back from traceData.
 		traceData.setTraceStartTime( rangeListener.getTraceStartTime()); 
 	    traceData.setTraceEndTime( rangeListener.getTraceEndTime()); 
 	    
 	   long timeStep = traceData.getTimeStepTime(); 
	   if ( rangeListener.isGraphStepOk( timeStep )) {
		   // ok, we can carry on  
	   } else {
		   long newTimeStep = rangeListener.getRecommendedStepTime();
		   
			Date startTime = traceData.getTraceStartTime();
			Date endTime = traceData.getTraceEndTime();
			SimpleDateFormat timeFormat = Utils.getTimeFormatForDelta(startTime, endTime);
			// Span shown to the user. For example, 10:00:00 to 12:00:00 gives 7,200,000 ms,
			// printed in human form.
			long timelength = endTime.getTime() - startTime.getTime();
			
	 		String msg = "<html>The selected trace files cover time range :<br>";
	 		msg += "&nbsp;&nbsp;&nbsp; <i><b><font color=orange>"
				+ " From: " + timeFormat.format(startTime) 
				+ "  to :" + timeFormat.format(endTime) 
				+ " ( length: "+ Utils.convertMilliToHuman(timelength) +")" + "</font></b></i><br><br>";

			msg += "The current graph time step  : <i><b><font color=orange>" + timeStep 
				+ " ms" + "</font></b></i> will result in too many graph points ( greater than " 
				+ rangeListener.getMaxGraphPoints()
				+ ")<br><br> ";
			
			msg += "For this data date range we would recommended time step of : <i><b><font color=orange>"
				+ newTimeStep + " ms" + "</font></b></i><br>";
			msg += "<i>(generally a smaller timestep implies more graph points, which use more memory)</i><br><br>";

			msg += "Do you want to change to recommended graph timestep value?";

			// Declining keeps the current step and the check still continues to FilesChecked.
			if ( GuiUtil.AskQuestion(this,msg)) {
				traceData.setTimeStep(newTimeStep);
			}
	   }
	   
	 	// Checked on the first file only.
	 	logReader.checkForPreciseTimeFmtBug( file );
	    
		traceData.changeAnalysisState(AnalysisState.ANALYSIS_FmtLineFound, AnalysisState.ANALYSIS_FilesChecked);
	    return true;
	} // end of  checkInputFiles() ;
	
	
	
	
	 
	
	
	/**
	 * Returns the detected format, or null after telling the user. With no header line anywhere it
	 * offers to generate a map file from the first file and open it in an editor, but it still
	 * returns null, so the check must be run again after editing.
	 */
	SmTraceLineFmt findOrCreateFmt(ArrayList<File>  filelist) {
	 	if ( filelist.size() == 0 ) {
	 		GuiUtil.showMessage( this, "No trace files selected" );
	 		return null;
	 	}
	 	
		SmTraceLineFmt fmt = findFmt(filelist);
		if ( fmt == null ) {
			 if ( GuiUtil.AskQuestion(
					    this
					    ,"Unable to find titles in any of the files as first line\n" +
					    "so you will need to create a map file\n\n" + 
					    "Would you like us to generate one now?"
					    ,"SMPolicyTraceAnalysis" ) ) {
				 File file = filelist.get(0);	
				
				 generateMapFile(file);
				 
				doEditMapFile();
			 }
			return null;
		}
		return fmt;
	} // end of  findOrCreateFmt() ;
	
	
	
	/**
	 * A format already held by traceData, for example from a map file, wins. Otherwise each file's
	 * header is read and files without one are skipped. The result is the format of the last file
	 * that has a header: headers A, A, B give B. If no file has a header, the result is null.
	 */
	SmTraceLineFmt findFmt(ArrayList<File>  filelist) {
      	SmTraceLineFmt fmtLine = traceData.getTraceLineFmt();
      	if ( fmtLine != null ) {
      		return fmtLine; // already have been set perhaps through a map.txt  file (validated by user)
      	}
	      
      	TraceLogReader logReader = traceData.getTraceLogReader();
      	 
		ArrayList<SmTraceLineFmt>fmtList = new ArrayList<SmTraceLineFmt>();
		for ( File file : filelist ) {
			SmTraceLineFmt fmt = logReader.getFileFmtLine(file);
			if ( fmt != null ) {
				if ( fmtLine == null  ) {
					fmtList.add(fmt); // there is only one file list so keep this one
					fmtLine = fmt;
				} else if ( fmtLine.equals(fmt) ) {
					// keep this fmt
				} else {
					fmtLine = fmt;
					fmtList.add(fmt); // keep the 1st and any other that difffer from the 1st
				}
			}
		} // end of  foreach inut file;

		if ( fmtLine == null ) {
			return null;
		}
		return fmtLine;  								
    }  // end of  findFmt() ;
	
	
	
	/**
	 * traceData builds the format and map file from the given file's header.
	 */
	void generateMapFile(File refFile) {
	    traceData.genFmtFromRefFile(refFile);
    } // end of  generateMapFile() ;
	
	
	
	 
	
	
	
	void doSelectInputFiles() {
    	// Only a confirmed dialog restarts the run data; cancel leaves everything as it was.
    	if ( SelectedFilesDialog.showDialog(traceData, this) ) {
    		traceData.initRun();
   		    showData();
		} 	
	} // end of  doSelectInputFiles() ;
	
	
	
	
	/**
	 * Only validates the field. Unparseable text throws NormalTaskFailedException, which stops
	 * checkOkToProceedWithRun before any files are checked.
	 */
	void checkGraceTimeChange() {
		String value = graceTimeTextField.getText();
		try {
			int newGraceTime = Integer.parseInt(value);
			if ( newGraceTime == traceData.getGraceTime() ) {
				return;
			}
			 
			
		}catch( NumberFormatException e) {
			throw new NormalTaskFailedException("Unable to parse number from :" + value);
		}
	} // end of  checkGraceTimeChange() ;
	
	
	 
	 
	/**
	 * Unchanged text is a no-op. A new value after an extract needs confirmation because it
	 * changes results. For example, "abc" throws NormalTaskFailedException, which the focus
	 * handler reports before grabbing focus back.
	 */
	void updateGraceTime() {
		String value = graceTimeTextField.getText();
		try {
			int newGraceTime = Integer.parseInt(value);
			if ( newGraceTime == traceData.getGraceTime() ) {
				return;
			} else if ( !checkIfWantToProceed() ) {
				return;
			}
			 
			traceData.setGraceTime(newGraceTime);
	  		showData();
		}catch( NumberFormatException e) {
			throw new NormalTaskFailedException("Unable to parse number from :" + value);
		}
	} // end of  updateGraceTime() ;
	
	
	
	
	
	/**
	 * Parse-only check of the step field, with the same exception behaviour as
	 * checkGraceTimeChange.
	 */
	void checkGraphTimeStepTime() {
		String value = graphTimeStepTextField.getText();
		try {
			long newTime = Long.parseLong(value);
			if ( newTime == traceData.getTimeStepTime() ) {
				return;
			}
			
		}catch( NumberFormatException e) {
			throw new NormalTaskFailedException("Unable to parse number from :" + value);
		}
	} // end of  checkGraphTimeStepTime() ;	
	
	
	/**
	 * Same flow as updateGraceTime, parsed as a long and stored through setTimeStep.
	 */
	void updateGraphTimeStepTime() {
		String value = graphTimeStepTextField.getText();
		try {
			long newTime = Long.parseLong(value);
			if ( newTime == traceData.getTimeStepTime() ) {
				return;
			} else if ( !checkIfWantToProceed() ) {
				return;
			}
			
			traceData.setTimeStep(newTime);
	  		showData();
		}catch( NumberFormatException e) {
			throw new NormalTaskFailedException("Unable to parse number from :" + value);
		}
	} // end of  updateGraphTimeStepTime() ;	
	
	
	
	/**
	 * The user is asked only once results exist. Of the two transitions, only the one matching the
	 * current state takes effect, dropping it to FilesChecked so the extract has to be run again.
	 */
	boolean checkIfWantToProceed() {
		if ( traceData.getAnalysisState() == AnalysisState.ANALYSIS_ExtractRun 
			|| traceData.getAnalysisState() == AnalysisState.ANALYSIS_ReportGenerated) {
			if ( !GuiUtil.AskQuestion(this,"<html>This will require rerun of the extract<br><br>Do you want to continue? ") ) {
				return false;
			}
			traceData.changeAnalysisState(AnalysisState.ANALYSIS_ExtractRun, AnalysisState.ANALYSIS_FilesChecked);
			traceData.changeAnalysisState(AnalysisState.ANALYSIS_ReportGenerated, AnalysisState.ANALYSIS_FilesChecked);
		}
		return true;
	} // end of  checkIfWantToProceed() ;
   
	
	
	
	
	
	void doCreateMapFile() {
		// Create mode acts only when the first file already has a header line and the user
		// insists. Without a header, the map is offered during the file check instead.
		if ( createMapFileButton.getText().equals(MAKEMapFile_Create) ) {
			boolean result = hasFirstFileGotFmtLine();
			if ( result ) { // well why create one 
				ArrayList<File> filelist = traceData.getTraceFiles(); 
			 	if ( filelist.size() > 0 ) {
			 		File file = filelist.get(0);
			 		if( GuiUtil.AskQuestion(this
				    ,"You do not need a map file, as the first file :" 
			 		+ file.getName() + " has titles as the first line\n\n"
				    + "Are you really sure you want to generate one?"
				    ,"SMPolicyTraceAnalysis" ) ) {
			 		generateMapFile(file);
			 		doEditMapFile();
			 		}
			 	}
			}
		} else {
			// let's _check existence of a local file and ask for deletion 
			File file = traceData.getMapFile();
			// In Delete mode the map file was known to exist at the last label refresh; existence
			// is checked again before deleting.
			if ( file.exists() ) {
				if( GuiUtil.AskQuestion(this
					    ,"a local map file\n" 
				 		+ file.getName() + "\nexists - are you sure you want to delete it?") ) {
					file.delete();
					// Cleared so the next format search does not read the deleted file.
					traceData.setMapFile(null);
				}
			}
		}
		
		// Runs in every branch so the Create/Delete label and edit button follow the new map file
		// state.
		showData();
	} // end of  doCreateMapFile() ;
	
	
	
	/**
	 * Reachable only if the hidden select-map button is shown; the chosen map replaces any
	 * detected one.
	 */
	void doSelectMapFile() {
		JFileChooser chooser = getMapFileChooser();
 		int retval = chooser.showDialog(this,"Select Trace Map file");
 		if ( retval != JFileChooser.APPROVE_OPTION ) {
	        return;
		}
 		
 		File file = chooser.getSelectedFile().getAbsoluteFile();
 		if ( file != null ) {
	 		traceData.setMapFile(file);
 			showData();
 		}
	} // end of  doSelectMapFile() ;
	
	
	
	/**
	 * Validates the number fields, then runs the full file check with its prompts, then asks
	 * before overwriting an existing thread output folder. Returns false on any refusal, and each
	 * failure has already been shown to the user.
	 */
	boolean checkOkToProceedWithRun() {
		checkGraceTimeChange();
		checkGraphTimeStepTime();
		if ( !checkInputFiles() ) {
			return false; // error gi=iven to user if any 
		}
		if ( traceData.isSplitThreadsIntoFiles() ) {
	 		 // check if output directory already exists
	 		File outDir = traceData.getOutputDir();
			if ( outDir.exists()) {
				if( !GuiUtil.AskQuestion(this
					    ,"Directory : " 
				 		+ outDir.getName() + " already exists\n"
				    	+ "proceeding will overwrite prior extracted data\n"
				    	+ "Do you wan to continue?"
				    	,"Delete old run" ) )  
						return false;
			}
		}
		return true; // ok
	} // end of  checkOkToProceedWithRun() ;
	
  
	
	/**
	 * Chooses between extract plus reports (doRun) and reports only (doGenerateReports). Set on
	 * the event thread just before the worker starts and read inside processTraceFiles.
	 */
	boolean runExtract = true;
	
	
    /**
     * Asks before repeating a finished extract and validates everything before starting the
     * worker, which is parented on the root pane.
     */
    void doRun() {

	 	// ask before re-running an extract that is already complete
		if ( this.traceMain.isDataExtractComplete() &&
	 			!GuiUtil.AskQuestion(this,"Data already extracted, are you sure you want to re-run the extract ?") ) {
		 		GuiUtil.showInfoMessage(this, "Data Extract Run Cancelled");
		 		return;
		 } 
		 
		 if ( !checkOkToProceedWithRun() ) {
			 return; // error message is provided for cancelled or failues
		 }
		 
  	     runExtract = true;
  	     SplitTraceFilesMonitor monitor = new SplitTraceFilesMonitor(this.getRootPane());
  	     monitor.execute(); 
	}
	
    
    /**
     * Skips every check and reuses the existing extract; reports are printed only if traceMain
     * says extraction is complete.
     */
    void doGenerateReports() {
  	     runExtract = false;
  	     SplitTraceFilesMonitor monitor = new SplitTraceFilesMonitor(this.getRootPane());
  	     monitor.execute(); 
	}
    
    
    
    /*
     * This will be run in background thread
     */
    void processTraceFiles(TaskProgressMonitor monitor) {
    	// Progress goes from traceMain through the tracker into the worker's dialog.
    	ProgressTracker tracker = new ProgressTracker_Impl(monitor);
 
    	this.traceMain.setProgressMonitor(tracker);
    	try {
	    if ( runExtract ) {
	    	this.traceMain.processTraceFiles();
	    }
    	if ( this.traceMain.isDataExtractComplete() ) {
    	    this.traceMain.printReports();
    	}
    	} finally {
    	// The finally block detaches the monitor even when extraction throws, so traceMain keeps
    	// no link to this run's dialog.
    	this.traceMain.setProgressMonitor(null);
    	}
   	} // end of  processTraceFiles() ;
	
    
    
    /**
     * The dialog writes its choices into traceData, and showData then displays them.
     */
    void doEditReportOptions() {
    	SelectReportOptionDialog.showSelectDialog(this, traceData);
    	showData();
	} // end of  doEditReportOptions() ;
  
    
    
    
    /**
     * Called from done() after a successful run. Controls are re-enabled and the report folders
     * now exist, so their buttons light up. Choice index -1 means cancel, and 0, 1 and 2 pick PDF,
     * text or folder.
     */
    void showReport() {
    	enableViewReportButtons(true);
    	
    	ArrayList<String> options = new ArrayList<String>();
    	options.add( "PDF Report");
    	options.add( "Text Report");
    	options.add( "Open Rpt Dir");
    	int n = SelectionOptionDialog.showSelectDialog(this, "Would you like to view the: ", options);
    	if ( n == -1) { // Cancel
    		return;
    	} else if ( n == 0 ) { // open pdf report
    		launchFile( traceData.getPDFReportFile() );
    	} else if ( n == 1 ) { // open text report
    		launchFile(traceData.getTextTimesLogFile());  
    	} else if ( n == 2 ) { // open rpot dir
    		launchFile(traceData.getReportDir());  
    	} 
	} // end of  showReport() ;
  
    
    
    
    
    /**
     * A JOptionPane variant with the folder as default. Closing the dialog returns -1, which falls
     * into the last branch and opens the report folder.
     */
    void showReportX() {
    	Object [] options = {"PDF Report", "Text Report", "Open Rpt Dir"};
    	int n = JOptionPane.showOptionDialog(frame,
    		    "Would you like to view the: ",
    		    "Trace Analysis Report",
    		    JOptionPane.YES_NO_CANCEL_OPTION,
    		    JOptionPane.PLAIN_MESSAGE,
    		    null,
    		    options,
    		    options[2]);
    	if ( n == 0) { // pdf
    		launchFile( traceData.getPDFReportFile() );
    	} else if ( n == 1 ) { // text
    		launchFile(traceData.getExceedGraceTimeReportFile());  
    	} else { // open rpot dir
    		launchFile(traceData.getReportDir());  
    	}
	} // end of  showReportX() ;
  
    
    
    
    
    void doOpenOutputDir() {
    	File file = traceData.getOutputDir();
    	// A null directory is silently ignored instead of passed to Desktop.
    	if ( file != null ) {
    		launchFile(file);
    	}
	} // end of  doOpenOutputDir() ;
    
    
    void doOpenReportDir() {
    	File file = traceData.getReportDir();
    	if ( file != null ) {
    		launchFile(file);
    	}
	} // end of  doOpenReportDir() ;
    
    
     
    /**
     * Opens the map file in the system's default application for its type; nothing happens without
     * one.
     */
    void doEditMapFile() {
    	File file = traceData.getMapFile();
    	if ( file != null ) {
    		launchFile(file);
    	}
    }
    
    
    /**
     * Any failure, including no Desktop support, is rethrown as a RuntimeException that
     * actionPerformed shows in the error dialog.
     */
    public static void launchFile(File file) {
        try {
        	Desktop.getDesktop().open ( file );
        } catch (Exception e) {
            throw new RuntimeException("Cannot launch file: "+file, e);
        }
    }
    
  
    
    
    /**
     * Button labels double as mode flags: handlers compare getText() against these constants, so
     * labels must only ever be set from them.
     */
    static final String MAKELOCAL_MakeLocalCopy = "Make Local Copy";
    static final String MAKELOCAL_RemoveLocalCopy = "Remove Local Copy";
    
    static final String EDITPROPSFile_View = "View";
    static final String EDITPROPSFile_Edit = "Edit";
    
    static final String MAKEMapFile_Create = "Create";
    static final String MAKEMapFile_Delete = "Delete";
    
    
    
    void doChangeLocalReportProperties() {
    	// Make mode copies the default properties through traceMain. Remove mode deletes the local
    	// copy after confirmation, and both paths refresh the labels.
    	if ( makeLocalCopyButton.getText().equals(MAKELOCAL_MakeLocalCopy)) {
    		//
    		// Lets create the default one
    		traceMain.copyReportPropeties();
    		checkForLocalReportFile();
    	} else {
    		// let's _check existence and ask for deletion 
			File file = traceData.getReportPropertiesFile();
			if ( file.exists()) {
				if( GuiUtil.AskQuestion(this
					    ,"a local report properties file\n" 
				 		+ file.getName() + "\nexists - are you sure you want to delete it?")) {
					file.delete();
				}
			}
			checkForLocalReportFile();
    	}
    } // end of  doChangeLocalReportProperties() ;
    
    
    
    
    /**
     * This is called when any change to the checkbox
     */
    void doChangeSplitThreadsIntoFiles() {
   	 	// Reads the checkbox directly, so it stays in step with user clicks only; programmatic
   	 	// changes go through setSplitThreadsIntoFilesCheckBox.
   	 	traceData.setSplitThreadsIntoFiles(splitThreadsIntoFilesCheckBox.isSelected());
    }
    
    

    
    void doEditLocalReportProperties() {
    	try {
	    	// Edit opens the local copy. View writes the built-in properties to a read-only temp
	    	// file deleted on JVM exit, so edits cannot be saved.
	    	if ( editAnalysisTypeButton.getText().equals(EDITPROPSFile_Edit)) {
	    		// open the local copy if it exists
				File file = traceData.getReportPropertiesFile();
				if ( file.exists( )) {
					launchFile(file);
				}
	    	} else {
				String baseName = traceData.getTraceItemName(); 
				// For example, "foo.properties" gives prefix "foo" and a temp name like
				// foo<random>properties.txt. File.createTempFile rejects prefixes shorter than
				// three characters with IllegalArgumentException.
				baseName = baseName.replace(".properties","");
				File tmpFile = File.createTempFile(baseName, "properties.txt");
		   		traceMain.copyReportPropeties(tmpFile);
		   		tmpFile.setReadOnly();
		   		tmpFile.deleteOnExit();
	    		if ( tmpFile.exists() ) {
					launchFile(tmpFile);
				}
	    	}
    	} catch(IOException e) {
    		throw new RuntimeException(e);
    	}
    }
    
    
    
    
	
    void doSave() {
	}
	
	
	void doClose() {
	}
	
	
	
   
	/**
	 * Routes by comparing event source identity. Any Exception from a handler goes to the error
	 * dialog, so handlers may simply throw.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			 if ( ae.getSource() == selectInputDirButton ) {
				 doSelectInputDir();
			} else if ( ae.getSource() == selectInputFilesButton ) {
				 doSelectInputFiles();
			} else if ( ae.getSource() == splitThreadsIntoFilesCheckBox ) {
				 doChangeSplitThreadsIntoFiles();
			} else if ( ae.getSource() == selectOutputDirButton ) {
				doOpenOutputDir();
			} else if ( ae.getSource() == reportDirButton ) {
				doOpenReportDir();
			} else if ( ae.getSource() == selectMapFileButton ) {
				doSelectMapFile();
			} else if ( ae.getSource() == editMapFileButton ) {
				doEditMapFile();
			} else if ( ae.getSource() == createMapFileButton ) {
				doCreateMapFile();
			} else if ( ae.getSource() == checkButton ) {
				doCheckInputFiles();
			} else if ( ae.getSource() == runButton ) {
				doRun();
			} else if ( ae.getSource() == genReportButton ) {
				doGenerateReports();
			} else if ( ae.getSource() == makeLocalCopyButton ) {
				doChangeLocalReportProperties();
			} else if ( ae.getSource() == editAnalysisTypeButton ) {
				doEditLocalReportProperties();
			} else if ( ae.getSource() == editReportOptionsButton ) {
				doEditReportOptions();
			} else if ( ae.getSource() == saveButton ) {
				doSave();
			} else if ( ae.getSource() == closeButton ) {
				doClose();
			}
		} catch(Exception e) {
			ReportErrorDialog.showDialog(e,TraceLogAnalysisMainPanel_Abstract.this);
		}
	}

	
	class BaseLogNameFilter implements FilenameFilter { 
		public boolean accept(File dir, String name) { 
			// Exact, case-sensitive match against the default trace log name.
			if ( name.equals( defaultTraceLogFileName ) ) { 
				return true;
			} else {
				return false;
			}
		} 
	} 

	
	class TimeStampedLogNameFilter implements FilenameFilter { 
		public boolean accept(File dir, String name) { 
			// String.matches must match the whole name: smtracedefault_20100219_131751.log passes,
			// while the plain smtracedefault.log fails because the underscore is required.
			if ( name.matches("smtracedefault_.*.log") ) { 
				return true;
			} else {
				return false;
			}
		} 
	}
    
}
