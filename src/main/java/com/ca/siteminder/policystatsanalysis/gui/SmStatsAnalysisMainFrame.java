/*
 * Swing window that lets a user pick a directory of smps log files, set run options, run the
 * analysis in the background and open the resulting reports. Every registered control ends in
 * actionPerformed, which dispatches on the event source and shows any exception in an error
 * dialog, so handlers may simply throw. State lives in the run data object shared with
 * SmPolicyStatsMain: handlers write to it, and showData copies it back into the fields. init
 * disables the run controls, so buildReportFromDir has to run before they become usable.
 */
package com.ca.siteminder.policystatsanalysis.gui;

import com.ca.siteminder.policystatsanalysis.cmd.SmPolicyStatsMain;
import com.ca.siteminder.policystatsanalysis.data.TraceReportData;
import com.ca.siteminder.policystatsanalysis.gui.gen.SmStatsAnalysisMainFrameBase;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.gui.FocusGrabber;
import com.ca.siteminder.policytraceanalysis.gui.SelectedSmPsFilesDialog;
import com.ca.siteminder.policytraceanalysis.gui.TraceLogAnalysisMainPanel_Abstract;
import com.ca.siteminder.smanalysismain.cmd.Config;
import com.ca.siteminder.util.ExampleFileFilter;
import com.ca.siteminder.util.GuiUtil;
import com.ca.siteminder.util.NormalTaskFailedException;
import com.ca.siteminder.util.ProgressTracker;
import com.ca.siteminder.util.ProgressTracker_Impl;
import com.ca.siteminder.util.ReportErrorDialog;
import com.ca.siteminder.util.TaskAndMemProgressMonitor_GuiImpl;
import com.ca.siteminder.util.TaskProgressMonitor;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class SmStatsAnalysisMainFrame extends SmStatsAnalysisMainFrameBase implements ActionListener
{
	static SmStatsAnalysisMainFrame frame = null;
	SmPolicyStatsMain traceMain = null;  
	TraceReportData traceData = null; 
	
	public SmStatsAnalysisMainFrame()
	{
		init(); 
	}
	
	void init()
	{
		// Both come from static accessors on SmPolicyStatsMain, so this frame and the processing
		// code work on the same run data.
		traceMain = SmPolicyStatsMain.getStatsMain(); 
		traceData = SmPolicyStatsMain.getStatsData(); 
		
		ImageIcon icon = GuiUtil.getImageIcon("CA/CA_r_Secondary_Yellows_RGB_web_99x88.png");
		logoLabel.setIcon(icon);
		
		GuiUtil.setEditable(inputDirTextField, false);
		GuiUtil.setEditable(inputFilesTextField, false);
		
		GuiUtil.setEditable(outputDirTextField, false);
		GuiUtil.setEditable(reportDirTextField, false);
		
		makeLocalCopyButton.addActionListener(this);
		editAnalysisTypeButton.addActionListener(this);
		editAnalysisTypeButton.setText(EDITPROPSFile_View);
		analysisComboBox.addItem(TraceReportData.traceItemName);
		
		 runMultiPolicyServerReportCheckBox.setEnabled(false);
		multiReportPanel.setVisible(false);
		
	    selectInputDirButton.addActionListener(this); 
	    selectInputFilesButton.addActionListener(this); 

	    selectOutputDirButton.addActionListener(this); 
	    reportDirButton.addActionListener(this); 
	    runMultiPolicyServerReportCheckBox.addActionListener(this); 
	    
	    selectInputDirButton.setToolTipText(		 "<html>Select the directory that contains<br>your smtracedefault.log files"); 
	    selectInputFilesButton.setToolTipText(		 "<html>Edit which smtracedefault.log files are to be used in the run");
	    selectOutputDirButton.setToolTipText( 		 "Open Explorer window in Thread output directory");
	    reportDirButton.setToolTipText( 			 "Open  Explorer window in Report directory");
	    graphTimeStepTextField.setToolTipText(		 "<html>Incremental Step Time in ms used to calculate the incremental step in the graph reports"); 
	    
		saveButton.setVisible(false);
		runButton.addActionListener(this);
		closeButton.addActionListener(this);
		closeButton.setVisible(false);
		
		// Commits the time step only when the field loses focus for good; temporary losses, such
		// as switching windows, are ignored. On a bad number it beeps and reports the error, then
		// pulls focus back to the field through invokeLater, so the grab happens after the current
		// focus change has finished.
		graphTimeStepTextField.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent evt)
			{
				if (evt.isTemporary())
					return;
				if (!isEnabled())
					return;
				try
				{
					updateGraphTimeStepTime();
				}
				catch (Exception e)
				{
					Toolkit.getDefaultToolkit().beep();
					ReportErrorDialog.showDialog(e, SmStatsAnalysisMainFrame.this);
					SwingUtilities.invokeLater(new FocusGrabber(graphTimeStepTextField));
				}
			}

		});

		enableViewReportButtons(false);
	}
	
	boolean exists(File file)
	{
		if (file == null)
			return false;
		return file.exists();
	}
	/**
	 * Controls that need loaded input follow the flag. The output and report directory buttons
	 * also need their directory to exist on disk, so they stay off until something has created it.
	 */
	void enableViewReportButtons(boolean isEnabled)
	{
		selectInputFilesButton.setEnabled(isEnabled);
		runMultiPolicyServerReportCheckBox.setEnabled(isEnabled);
		graphTimeStepTextField.setEnabled(isEnabled);

		boolean enable = isEnabled && exists(traceData.getOutputDir());
		selectOutputDirButton.setEnabled(enable);
		enable = isEnabled && exists(traceData.getReportDir());
		reportDirButton.setEnabled(enable);
		analysisComboBox.setEnabled(isEnabled);
		
		makeLocalCopyButton.setEnabled(isEnabled);
		editAnalysisTypeButton.setEnabled(isEnabled);
		
		runButton.setEnabled(isEnabled);
	}
	
	String toString(File file)
	{
		if (file == null)
			return "";
		return file.getPath();
	}
	String toNameString(File file)
	{
		if (file == null)
			return "";
		return file.getName();
	}
	/**
	 * Directories are shown by name only and the input directory by its full path; the
	 * null-tolerant helpers turn an unset directory into an empty field.
	 */
	void showData()
	{
		inputDirTextField.setText(toString(traceData.getInputDir()));
		inputFilesTextField.setText(traceData.getTraceFilesAsString());

		outputDirTextField.setText(toNameString(traceData.getOutputDir()));
		reportDirTextField.setText(toNameString(traceData.getReportDir()));

		setRunMultiPolicyServerReportCheckBox(traceData.isSplitThreadsIntoFiles());
		graphTimeStepTextField.setText(Long.toString(traceData.getDefaultTimeStepTime()));
	
		checkForLocalReportFile();

	}


	/**
	 * Detaches this frame while the box is set, so a value copied from traceData is not treated as
	 * a user change by doChangeRunMultiPolicyServerReport.
	 */
	void setRunMultiPolicyServerReportCheckBox(boolean newValue)
	{
		runMultiPolicyServerReportCheckBox.removeActionListener(this);
		runMultiPolicyServerReportCheckBox.setSelected(newValue);
		runMultiPolicyServerReportCheckBox.addActionListener(this);
	}
	static JFileChooser mapFileChooser = null;
	/**
	 * Built lazily and shared across frames, starting in the working directory with a .txt filter;
	 * the readOnly UIManager key is set before construction so that it is in effect for this
	 * chooser.
	 */
	public static JFileChooser getMapFileChooser()
	{
		if (mapFileChooser == null)
		{
			UIManager.put("FileChooser.readOnly", Boolean.TRUE);
			mapFileChooser = new JFileChooser(new File("."));
			mapFileChooser.addChoosableFileFilter(new ExampleFileFilter("txt","Map Files"));
		}
		return mapFileChooser; 
	}
	static JFileChooser fileChooser = null;
	public static JFileChooser getFileChooser()
	{
		if (fileChooser == null)
		{
			UIManager.put("FileChooser.readOnly", Boolean.TRUE);
			fileChooser = new JFileChooser(new File("."));
			fileChooser.addChoosableFileFilter(new ExampleFileFilter("log","Log Files"));
		}
		return fileChooser; 
	}
	public static JFileChooser getDirChooser() 
	{
		return TraceLogAnalysisMainPanel_Abstract.getDirChooser();
	}
	void doSelectInputDir()
	{
		JFileChooser chooser = getDirChooser();
		int retval = chooser.showDialog(this,"Select Directory with smps.log files");
		if (retval != JFileChooser.APPROVE_OPTION)
			return;
		
		File chosenFile = chooser.getSelectedFile().getAbsoluteFile();

		Config.saveLastFileSelectDir(chosenFile);
		
		buildReportFromDir(chosenFile);
	}
	class TimeStampedLogNameFilter implements FilenameFilter
	{
		public boolean accept(File dir, String name)
		{
			// A regular expression: the unescaped dot before log matches any character.
			if (name.matches("smps_.*.log"))
				return true;
			return false;
		}
	}

	public static String defaultStatsLogFileName = "smps.log";
	class BaseLogNameFilter implements FilenameFilter
	{
		public boolean accept(File dir, String name)
		{
			if (name.equals(defaultStatsLogFileName))
				return true;
			return false;
		}
	}

	public static Comparator<File> getLogFileNameComparator()
	{
		return logFileNameComparer;
	}
	/**
	 * Sorts by name, with the base smps.log compared as smps_9999999.log. smps_1234.log therefore
	 * sorts before smps.log, because 1 is lower than 9 at the first differing character.
	 */
	static Comparator<File> logFileNameComparer = new Comparator<File>()
	{
		public int compare(File o1, File o2)
		{
			String name1 = o1.getName();
			String name2 = o2.getName();
			if (name1.equals(defaultStatsLogFileName))
				name1 = "smps_9999999.log";
			if (name2.equals(defaultStatsLogFileName))
				name2 = "smps_9999999.log";
			return name1.compareTo(name2);
		}
	};
	
	TimeStampedLogNameFilter timeStampedLogNameFilter = new TimeStampedLogNameFilter();
	BaseLogNameFilter baseLogNameFilter = new BaseLogNameFilter();
	
	/**
	 * The button labels double as state: the current text of makeLocalCopyButton and
	 * editAnalysisTypeButton decides what their next click does, and checkForLocalReportFile keeps
	 * both in step with the properties file.
	 */
	final static String MAKELOCAL_MakeLocalCopy = "Make Local Copy";
	final static String MAKELOCAL_RemoveLocalCopy = "Remove Local Copy";
	final static String EDITPROPSFile_View = "View";
	final static String EDITPROPSFile_Edit = "Edit";
	final static String MAKEMapFile_Create = "Create";
	final static String MAKEMapFile_Delete = "Delete";

	/**
	 * Loads a new input directory. It collects the timestamped and base logs, sorts them so the
	 * base log comes last, turns off split-thread mode and points the output and report
	 * directories at thread_split and SMStatsReport under the input. checkForLocalReportFile runs
	 * before enableViewReportButtons because looking up the properties file creates the report
	 * directory, and that is what lets the report directory button enable.
	 */
	void buildReportFromDir(File parent)
	{		
		traceData.setInputDir(parent);
		ArrayList<File> filelist = new ArrayList<File>(); 
		filelist.addAll(Arrays.asList(parent.listFiles( timeStampedLogNameFilter )));
		filelist.addAll(Arrays.asList(parent.listFiles( baseLogNameFilter )));

		Collections.sort(filelist,getLogFileNameComparator() );
		
		traceData.setTraceFiles(filelist);
	
		boolean runMultiReport = false;
		traceData.setSplitThreadsIntoFiles(runMultiReport);
		
		File outputDir = new File(parent,"thread_split");
		traceData.setOutputDir(outputDir);
		
		File reportDir = new File(parent,"SMStatsReport");
		traceData.setReportDir(reportDir);

		checkForLocalReportFile();
		
		enableViewReportButtons(true);
		
		checkInputFiles();
			
		showData();
	}

	void checkForLocalReportFile()
	{
		File reportPropsFile = traceData.getReportPropertiesFile();
		
		if (reportPropsFile.exists())
		{
			editAnalysisTypeButton.setText(EDITPROPSFile_Edit);
			makeLocalCopyButton.setText(MAKELOCAL_RemoveLocalCopy);
		}
		else
		{
			editAnalysisTypeButton.setText(EDITPROPSFile_View);
			makeLocalCopyButton.setText(MAKELOCAL_MakeLocalCopy);
		}
	}
	
	/**
	 * Only warns on an empty list; hasInputFiles blocks the run itself later.
	 */
	void checkInputFiles()
	{
		ArrayList<File> filelist = traceData.getTraceFiles(); 
		if (filelist.size() == 0)
		{
			GuiUtil.showMessage(this, "No smps.log files found in directory");
			return;
		}
		File file = filelist.get(0);
	
	}

	boolean hasInputFiles()
	{
		ArrayList<File> filelist = traceData.getTraceFiles(); 
		if (filelist.size() == 0)
		{
			GuiUtil.showMessage(this, "No smps.log files found in directory");
			return false;
		}
		File file = filelist.get(0);
	
		return true;
    }

	/**
	 * Writes the map file into the input directory from the reference log, and records it in
	 * traceData only if the file exists afterwards.
	 */
	void generateMapFile(File refFile)
	{
		File mapFile = new File(traceData.getInputDir(),SmTraceLineFmt.getMapFileName());
		SmTraceLineFmt.genFmtFromPolicyLogRefFile(mapFile, refFile);
		if (mapFile.exists())
			traceData.setMapFile(mapFile);
	}
	void doSelectInputFiles()
	{
		SelectedSmPsFilesDialog.showDialog(traceData, this);
		checkInputFiles();
		showData();
	}
	/**
	 * Accepts any value Long.parseLong takes, including zero and negatives. A non-number becomes
	 * NormalTaskFailedException and leaves the previous step in traceData.
	 */
	void updateGraphTimeStepTime()
	{
		String value = graphTimeStepTextField.getText();
		try
		{
			long newTime = Long.parseLong(value);
			traceData.setDefaultTimeStep(newTime);
		}
		catch (NumberFormatException e)
		{
			throw new NormalTaskFailedException("Unable to parse number from :"+value);
		}
	}

	/**
	 * Stops when the file list is empty, and asks before continuing when the output directory
	 * already exists, because the run overwrites it.
	 */
	boolean checkOkToProceedWithRun()
	{
		// check that the input files are valid
		if (!hasInputFiles())
			return false;
		
		// check that the output directory is ok if it exists ask if it should be replaced
		File outDir = traceData.getOutputDir();
		if (outDir.exists())
		{
			if (!GuiUtil.AskQuestion(this,"Directory : "+outDir.getName()+" already exists" +
					"\nproceeding will overwrite prior extracted data" +
					"\nDo you wan to continue?", "Delete old run"))
				return false;
		}
		return true;
	}
	/**
	 * Starts the background processing through the progress monitor and shows its dialog; reports
	 * appear only when the monitor's done method sees a completed run.
	 */
	void doRun()
	{
		if (!checkOkToProceedWithRun())
			return;
		SplitTraceFilesMonitor monitor = new SplitTraceFilesMonitor(getRootPane());
		monitor.execute();
		monitor.showDialog();
	}
	/**
	 * Lends the monitor to the shared SmPolicyStatsMain for the length of processFiles; the
	 * finally block detaches it even when processing throws.
	 */
	void processTraceFiles(TaskProgressMonitor monitor)
	{
		ProgressTracker tracker = new ProgressTracker_Impl(monitor);
		traceMain.setProgressMonitor(tracker);
		try {
		traceMain.processFiles();
		} finally {
		traceMain.setProgressMonitor(null);
		}
	}
	class SplitTraceFilesMonitor extends TaskAndMemProgressMonitor_GuiImpl
	{
		public SplitTraceFilesMonitor(JComponent parent)
		{
			String title = "<html>Please Wait - Processing Policy Server Log Files : <br>" +
							"(or press cancel to abort run)"+
							"<font color=red></font><br></html>";
			String dlgTitle = "Processing Log Files";
			init(parent, title, dlgTitle);
		}
		/**
		 * Runs at minimum thread priority and marks completion only if the run was not cancelled.
		 * Any Throwable is caught and shown over the progress dialog, and an OutOfMemoryError is
		 * first wrapped with a hint to use a larger graph time step.
		 */
		public Void doInBackground()
		{
			try
			{
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
				setProgressMessageTemplate("smtracedefault_20100219_131751.log");
				processTraceFiles(this);
				if (!isCancelled())
					setCompleted(true); 
			}
			catch (Throwable e)
			{
				if (e  instanceof java.lang.OutOfMemoryError)
				{
					e = new RuntimeException("OutOfMemoryError - to reduce memory, try using larger graph-time-step value (eg 60000 ms)",e);
				}
				 
				ReportErrorDialog.showDialog(e, getProgressDialog());
			}
			return null;
		}
		public void done()
		{
			if (isCompleted())
			{
				showReport();
			}

		}
	}
	/**
	 * Re-enables the controls so the directory buttons pick up directories created by the run. The
	 * index follows the JOptionPane constants: 0 (YES) opens the PDF, 1 (NO) opens the grace-time
	 * log file, and 2 or closing the dialog (-1) opens the report directory.
	 */
	void showReport()
	{
	    enableViewReportButtons(true);

		Object[] options = {"PDF Report",
                "Text Report",
                "Open Rpt Dir"};
		int n = JOptionPane.showOptionDialog(frame,
			   "Would you like to view the: ",
			   "Stats Report",
			   JOptionPane.YES_NO_CANCEL_OPTION,
			   JOptionPane.QUESTION_MESSAGE,
			   null,
			   options,
			   options[2]);
		if (n == JOptionPane.YES_OPTION)
		{
			launchFile(traceData.getPDFReportFile());
		}
		else if (n == JOptionPane.NO_OPTION)
		{
			launchFile(traceData.getExceedGraceTimeReportFile());
		}
		else
		{
			launchFile(traceData.getReportDir());
		}
	}
	void doOpenOutputDir()
	{
		File file = traceData.getOutputDir();
		if (file != null)
			launchFile(file);
	}
	void doOpenReportDir()
	{
		File file = traceData.getReportDir();
		if (file != null)
			launchFile(file);
	}
	void doEditMapFile()
	{
		File file = traceData.getMapFile();
		if (file != null)
			launchFile(file);
	}



	/**
	 * Opens the file or directory with the desktop's default application; any failure, including a
	 * missing file, is rethrown as RuntimeException naming the path.
	 */
	public static void launchFile(File file)
	{
	    try
	    {
	    	Desktop.getDesktop().open(file);
	    }
	    catch (Exception e)
	    {
	        throw new RuntimeException("Cannot launch file: " + file, e);
	    }
	}

	/**
	 * On Make Local Copy, asks SmPolicyStatsMain to copy the properties into place; otherwise
	 * deletes the local file after confirmation. In both cases checkForLocalReportFile then resets
	 * both labels from whether the file exists.
	 */
	void doChangeLocalReportProperties()
	{
	    if (makeLocalCopyButton.getText().equals(MAKELOCAL_MakeLocalCopy))
	    {
	    	SmPolicyStatsMain statsMain = SmPolicyStatsMain.getStatsMain();
	    	
	    	statsMain.copyReportPropeties();
	    	
	    	checkForLocalReportFile();
	    }
	    else
	    {
			File file = traceData.getReportPropertiesFile();
			if (file.exists() && GuiUtil.AskQuestion(this,"a local report properties file\n"+file.getName()+"\nexists - are you sure you want to delete it?"))
			{
				file.delete();
			}
			checkForLocalReportFile();
	    }
		
	}
	void doChangeRunMultiPolicyServerReport()
	{
		traceData.setSplitThreadsIntoFiles(runMultiPolicyServerReportCheckBox.isSelected());
	}
	/**
	 * Edit opens the local properties file. View writes the default properties to a temp file,
	 * marks it read-only and schedules its deletion at JVM exit before opening it. An IOException
	 * from temp file creation is rethrown unchecked for actionPerformed to report.
	 */
	void doEditLocalReportProperties()
	{
		try {
			
			if (editAnalysisTypeButton.getText().equals(EDITPROPSFile_Edit))
			{
				File file = traceData.getReportPropertiesFile();
				if (file.exists())
					launchFile(file);
			}
			else
			{
				File tmpFile = File.createTempFile("statsItem" ,"properties.txt");
		    	SmPolicyStatsMain.getStatsMain().copyReportPropeties(tmpFile); 
		    	tmpFile.setReadOnly();
		    	tmpFile.deleteOnExit();
		    	if (tmpFile.exists())
		    		launchFile(tmpFile);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	void doSave()
	{
	
	}
	void doClose()
	{
		
	}
	/**
	 * An event from an unmatched source does nothing.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			if (ae.getSource() == selectInputDirButton)
				doSelectInputDir();
			else if (ae.getSource() == selectInputFilesButton)
				doSelectInputFiles();
			else if (ae.getSource() == runMultiPolicyServerReportCheckBox)
				doChangeRunMultiPolicyServerReport();
			else if (ae.getSource() == selectOutputDirButton)
				doOpenOutputDir();
			else if (ae.getSource() == reportDirButton)
				doOpenReportDir();
			else if (ae.getSource() == runButton)
				doRun();
			else if (ae.getSource() == makeLocalCopyButton)
				doChangeLocalReportProperties();
			else if (ae.getSource() == editAnalysisTypeButton)
				doEditLocalReportProperties();
			else if (ae.getSource() == saveButton)
				doSave();
			else if (ae.getSource() == closeButton)
				doClose();
		}
		catch(Exception e)
		{
			ReportErrorDialog.showDialog(e, this);
		}
	}

}
