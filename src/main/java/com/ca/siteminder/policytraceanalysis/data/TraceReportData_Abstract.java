/*
 * Holds the shared settings and state for one trace-analysis report: the input, output and report
 * directories, the chosen trace files, the line format used to parse them, the analysis state and
 * a lazily built RuntimeProperties of trace-item settings. Subclasses supply the TraceLogReader
 * and the names of the properties files, and the reader getters here give that reader the format
 * built from the map file. Trace-item properties load on first use, child TransItem entries then
 * copy settings from their parents, and report options from Config switch items on or off. Trace
 * and selection times are stored as epoch-millisecond entries in those properties, and the
 * selection times are also cached in fields.
 */
package com.ca.siteminder.policytraceanalysis.data;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.smanalysismain.cmd.Config;
import com.ca.siteminder.util.GuiUtil;
import com.ca.siteminder.util.RuntimeProperties;
import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TraceReportData_Abstract implements TraceReportData {

	
	File inputDir;
	File outputDir;
	File reportDir;
	File mapFile;
	/**
	 * Grace period in milliseconds; it also becomes part of the name of the report file that
	 * getExceedGraceTimeReportFile returns.
	 */
	int graceTime = 10000;
	/**
	 * The default comes from the overridable getDefaultTimeStepTime, which returns 1000 here, and
	 * getTraceItemProperties publishes it as Default_TimeTickLen.
	 */
	long timeStep = getDefaultTimeStepTime();
	
	/**
	 * Copies the directories, map file, trace files, analysis state and time step from another
	 * instance, which must be a TraceReportData_Abstract because of the cast. graceTime,
	 * splitThreadsIntoFiles, the cached formats and the selection fields keep their current
	 * values.
	 */
	public void init(TraceReportData newData) {
		TraceReportData_Abstract newDataAb = (TraceReportData_Abstract)newData;
		inputDir = new File(newData.getInputDir().getAbsolutePath());
		outputDir = new File(newData.getOutputDir().getAbsolutePath());
		reportDir = new File(newData.getReportDir().getAbsolutePath());
		// Builds a fresh RuntimeProperties and loads the other instance's properties into it, so
		// the field here is not the other instance's RuntimeProperties object.
		traceItemProperties = new RuntimeProperties();
		this.traceItemProperties.setProperties(newData.getTraceItemProperties().getProperties());
		// Reads the field directly rather than calling getMapFile. A null map file therefore
		// leaves this instance's mapFile unchanged.
		if (newDataAb.mapFile != null) {
			mapFile = new File(newData.getMapFile().getAbsolutePath());
		}
		ArrayList<File> files = newData.getTraceFiles();
		// Clears and refills the existing list, so any caller that holds this list sees the new
		// files.
		this.traceFiles.clear();
		this.traceFiles.addAll(files);
		analysisState = newData.getAnalysisState();
		setTimeStep(newData.getTimeStepTime());
	}

	public abstract TraceReportData newInstance();

	boolean splitThreadsIntoFiles = true;
	public boolean isSplitThreadsIntoFiles() {
		return splitThreadsIntoFiles;
	}

	public void setSplitThreadsIntoFiles(boolean splitThreadsIntoFiles) {
		this.splitThreadsIntoFiles = splitThreadsIntoFiles;
	}
	
	public File getInputDir() {
		return inputDir;
	}
	public void setInputDir(File inputDir) {
		this.inputDir = inputDir;
	}

	public File getOutputDir() {
		return outputDir;
	}
	public void setOutputDir(File outputDir) {
		this.outputDir = outputDir;
	}
	
	/**
	 * Creates the directory and any missing parents on demand. It throws a RuntimeException when
	 * the directory is absent and cannot be made. The other getOrCreate methods follow the same
	 * rule.
	 */
	public File getOrCreateOutputDir() {
		File dir = getOutputDir();
		if (!dir.exists() && !dir.mkdirs()) {
			throw new RuntimeException("Unable to create directory "+dir.getAbsolutePath());
		}
		return dir;
	}

	/**
	 * The work area is the "tmp" folder inside the output directory. It is not created here.
	 */
	public File getWorkTmpDir() {
		return new File(getOutputDir(), "tmp");
	}
	public File getOrCreateWorkTmpDir() {
		File dir = getWorkTmpDir();
		if (!dir.exists() && !dir.mkdirs()) {
			throw new RuntimeException("Unable to create directory "+dir.getAbsolutePath());
		}
		return dir;
	}

	
	public File getReportDir() {
		return reportDir;
	}
	public void setReportDir(File reportDir) {
		this.reportDir = reportDir;
	}

	public File getOrCreateReportDir() {
		File dir = getReportDir();
		if (!dir.exists() && !dir.mkdirs()) {
			throw new RuntimeException("Unable to create directory "+dir.getAbsolutePath());
		}
		return dir;
	}
	
	public File getReportImageDir() {
		return new File(getReportDir(), "images");
	}
	
	public File getOrCreateReportImageDir() {
		File dir = getReportImageDir();
		if (!dir.exists() && !dir.mkdirs()) {
			throw new RuntimeException("Unable to create directory "+dir.getAbsolutePath());
		}
		return dir;
	}

	public File getReportLongTransDir() {
		return new File(getReportDir(), "longtrans");
	}

	public File getOrCreateReportLongTransDir() {
		File dir = getReportLongTransDir();
		if (!dir.exists() && !dir.mkdirs()) {
			throw new RuntimeException("Unable to create directory "+dir.getAbsolutePath());
		}
		return dir;
	}

	public File getMapFile() {
		return mapFile;
	}
	public void setMapFile(File mapFile) {
		this.mapFile = mapFile;
	}

	public int getGraceTime() {
		return graceTime;
	}

	public void setGraceTime(int graceTime) {
		this.graceTime = graceTime;
	}

	public long getTimeStepTime() {
		return timeStep;
	}

	public void setTimeStep(long timeStep) {
		this.timeStep = timeStep;
	}

	public File getExceedGraceTimeReportFile() {
		// With the default grace time of 10000, the file is Exceeded_Grace_Time_of_10000ms.log in
		// the report directory.
		File rptFile = new File(getOrCreateReportDir(), "Exceeded_Grace_Time_of_"+this.getGraceTime()+"ms.log");
		return rptFile;
	}
	
	/**
	 * Date part of the report prefix, down to the minute. It is shared by all instances.
	 */
	static SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd_HHmm");
	/**
	 * Clears the cached prefix so that the next getReportNamePrefix call stamps a new time.
	 */
	public void initRun() {
		reportPrefix = null;
	}
	String reportPrefix = null;
	/**
	 * Builds the prefix once and caches it until initRun. The prefix is the current time in fmt, a
	 * dash, and the name of the report directory's parent folder. For example, for a report
	 * directory /work/caseA/reports the prefix ends in "-caseA".
	 */
	public String getReportNamePrefix() {
		if (reportPrefix == null) {
			File reportDir = this.getOrCreateReportDir();
			File parentDir = reportDir.getParentFile();
			String name = parentDir.getName();
			// A relative path such as ./reports has "." as its parent name, so the canonical path
			// supplies the real folder name. If resolution fails, the name stays ".".
			if (name.equals(".")) {
				try {
					parentDir = parentDir.getCanonicalFile();
					name = parentDir.getName();
				} catch (IOException e) {
				}
			}
			String datefmt = fmt.format(new Date());
			String prefix = datefmt + "-" + name;
			reportPrefix = prefix;
		}
		return reportPrefix;
	}

	
	public String XgetReportNamePrefix() {
		File reportDir = this.getOrCreateReportDir();
		File parentDir = reportDir.getParentFile();
		String name = parentDir.getName();
		return name;
	}
	
	String defaultLogFileName = null;
	public String getDefaultLogFileName() {
		return defaultLogFileName;
	}
	public void setDefaultLogFileName(String defaultLogFileName) {
		this.defaultLogFileName = defaultLogFileName;
	}
	
	/**
	 * resetDataForNewFileSelection sets the state to ANALYSIS_FilesSelected, so the state must be
	 * set to ANALYSIS_Start afterwards for a full reset. A null traceItemProperties makes the next
	 * getTraceItemProperties call reload from disk or resources.
	 */
	public void resetData() {
		traceItemProperties = null;
		traceFiles = new ArrayList<File>();
		resetDataForNewFileSelection();
		analysisState = AnalysisState.ANALYSIS_Start;
	}

	public void resetDataForNewFileSelection() {
		traceLineFmt = null;
		traceIndentLineFmt = null;
		selectStartTime = null;
		selectEndTime = null;
		analysisState = AnalysisState.ANALYSIS_FilesSelected;
	}
	
	protected boolean isUseDefaultTransItemsPropertyFile() {
		return false;
	}
	protected String getDefaultTraceItemName() {
		return "defaultTraceItems.properties";
	}
	
	RuntimeProperties traceItemProperties = null;
	/**
	 * Returns empty properties unless a subclass enables the default trace-items resource, which
	 * is then read from conf/.
	 */
	RuntimeProperties loadDefaultItems() {
		RuntimeProperties newTraceItemProperties = new RuntimeProperties();
		if (isUseDefaultTransItemsPropertyFile()) {
			Properties props = GuiUtil.needPropertiesResource("conf/"+getDefaultTraceItemName());
			newTraceItemProperties.setProperties(props);
		}
		return newTraceItemProperties;
	}
	/**
	 * Built on first call. The optional defaults are overlaid by the report properties file when
	 * it exists, or otherwise by the bundled conf resource named by getTraceItemName.
	 * Default_TimeTickLen is then set from the time step.
	 */
	public RuntimeProperties getTraceItemProperties() {
		if (traceItemProperties == null) {
			boolean loadedFromSystem = false;
			RuntimeProperties newTraceItemProperties = loadDefaultItems();
			
			try {
				
				File propsFile = getReportPropertiesFile();
				if (propsFile.exists()) {
					BufferedReader reader = new BufferedReader(new FileReader(propsFile));
					Properties props = new Properties();
					try {
						props.load(reader);
					} finally {
						reader.close();
					}
					Properties itemProps = newTraceItemProperties.getProperties();
					itemProps.putAll(props);
				} else {
					Properties props = GuiUtil.needPropertiesResource("conf/"+getTraceItemName());
					Properties itemProps = newTraceItemProperties.getProperties();
					itemProps.putAll(props);
					loadedFromSystem = true;
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			newTraceItemProperties.setProperty("Default_TimeTickLen", getTimeStepTime());
			// The field must be set before the next two calls, because they read it through
			// getTraceItemProperties; otherwise that method would start building the properties
			// again.
			this.traceItemProperties = newTraceItemProperties;
			loadInheritedProperties();
			// User report-option settings from Config apply only when the bundled resource was
			// used. A saved report properties file keeps its own choices.
			if (loadedFromSystem) {
				updateItemPropertiesWithUserSettings();
			}
		}
		return traceItemProperties;
	}
	/**
	 * Collects every TransItem_<child>_Parent=<parent> entry. For each child, the loop walks up
	 * the chain and resolves the topmost child first. Example: with A->B and B->C, B copies C's
	 * settings and is removed from both collections. On the next pass parentMap has no entry for
	 * B, so A copies B's settings, which now include those inherited from C.
	 */
	void loadInheritedProperties() {
		Pattern pattern = Pattern.compile("TransItem_(.*)_Parent");
		HashMap<String,String> parentMap = new HashMap<String,String>();
		ArrayList<String> childNames = new ArrayList<String>();
		
		for (String propName : traceItemProperties.getProperties().stringPropertyNames()) {
			Matcher matcher = pattern.matcher(propName);
			if (matcher.matches()) {
				String newClassName = matcher.group(1);
				String parentName = traceItemProperties.getProperty(propName);
				parentMap.put(newClassName, parentName);
				childNames.add(newClassName);
			}
		}
		
		while (childNames.size() > 0) {
			ArrayList<String> childList = new ArrayList<String>();
			String childClassName = childNames.get(0);
			childList.add(childClassName);
			String parentName = parentMap.get(childClassName);
			String grandParentName = parentMap.get(parentName);
			while (grandParentName != null) {
				// A chain that revisits a name is a cycle. Example: with A->B and B->A, the walk
				// reaches A again and throws instead of looping forever.
				if (childList.contains(parentName)) {
					throw new RuntimeException("TransItem_"+childClassName+"_Parent= is incorrect and inherits from a child of itself");
				}
				childClassName = parentName;
				childList.add(childClassName);
				parentName = grandParentName;
				grandParentName = parentMap.get(parentName);
			}
			// parent has no base
			addProperties(childClassName, parentName);
			childNames.remove(childClassName);
			parentMap.remove(childClassName);
		}
	}

	/**
	 * Copies the parent's TransItem_ and Chart_ settings to the child. It then appends the child
	 * name to the ActiveTransCountItems and ReportOption_BasicTrans_TransItem_Enable lists unless
	 * the name already appears in them.
	 */
	void addProperties(String childName, String parentName) {
		int dupCount = 0;
		dupCount += dupProperties("TransItem_", childName, parentName);
		dupCount += dupProperties("Chart_.*_", childName, parentName);
		if (dupCount == 0) {
			System.out.println("In properties file - did not find any properties of TransItem_"+parentName+" when looking up for Child TransItem_"+childName+"_Parent link");
		}
		
		
		String key = "ActiveTransCountItems";
		String value = traceItemProperties.getProperty(key);
		if (!value.contains(childName)) {
			value += " "+childName;
			traceItemProperties.getProperties().setProperty(key, value);
		}
		
		key = "ReportOption_BasicTrans_TransItem_Enable";
		value = traceItemProperties.getProperty(key);
		if (!value.contains(childName)) {
			value += " "+childName;
			traceItemProperties.getProperties().setProperty(key, value);
		}
	}
	int dupProperties(String prefixPattern, String childName, String parentName) {
		// parentName is placed into the regex as it is. With prefix TransItem_ and parent Login,
		// TransItem_Login_Color matches, giving the prefix TransItem_ and the postfix _Color.
		Pattern pattern = Pattern.compile("^("+prefixPattern+")"+parentName+"(_.*)");
		
		ArrayList<String> propNameList = new ArrayList<String>();
		propNameList.addAll(traceItemProperties.getProperties().stringPropertyNames());
		int dupCount = 0;
		for (String propName : propNameList) {
			Matcher matcher = pattern.matcher(propName);
			if (matcher.matches()) {
				String prefix = matcher.group(1);
				String postfix = matcher.group(2);
				// Start and end patterns are not copied, so each child keeps the patterns that
				// identify its own trace lines.
				if (postfix.startsWith("_StartPattern") ||
						postfix.startsWith("_EndPattern")) {
					continue;
				}
				dupCount++;
					
				String newPropName = prefix+childName+postfix;
				String newValue = traceItemProperties.getProperty(propName);
				// A value that begins with the parent name has every occurrence replaced by the
				// child name. With the properties as strings, "Login Logout" becomes "MyLogin
				// MyLogout" for child MyLogin.
				if (newValue.startsWith(parentName)) {
					newValue = newValue.replaceAll(parentName, childName);
				}
				String existingValue = traceItemProperties.getProperty(newPropName, null);
				// Keys the child already defines are left alone, so explicit child settings win
				// over inherited ones.
				if (existingValue == null) {
					traceItemProperties.getProperties().setProperty(newPropName, newValue);
				}
			}
		}
		return dupCount;
	}
	/**
	 * Goes through ReportOptionList. Every option applies its enable and disable lists, whatever
	 * its Config state, and the enabled names are recorded space-separated. Example: if the list
	 * is "BasicTrans Charts" and only BasicTrans is enabled, ReportOptionList_Enabled becomes
	 * "BasicTrans ".
	 */
	void updateItemPropertiesWithUserSettings() {
		RuntimeProperties props = this.getTraceItemProperties();
		String selected = "";
		List<String> options = props.getPropertyAsStringList("ReportOptionList", null);
		if (options != null) {
			for (String optionName : options) {
				if (checkDefaultConfigReportOptions(optionName)) {
					selected += optionName + " ";
				}
			}
		}
		props.setProperty("ReportOptionList_Enabled", selected);
	}
	boolean checkDefaultConfigReportOptions(String optionName) {
		boolean enabled = Config.isReportOptionEnabled(optionName);
		setReportOptions(optionName, enabled);
		return enabled;
	}

	public static String reportOptionsPrefix = "ReportOption";
	public static String buildReportOptionKey(String prefix, String group, String item) {
		return prefix+"_"+group+"_"+item;
	}
	public void setReportOptions(String optionName, boolean enabled) {
		String prefix = reportOptionsPrefix + "_" + optionName;
		setOptions(prefix, "TransItem", enabled);
		setOptions(prefix, "ChartList", enabled);
		setOptions(prefix, "Chart", enabled);
		setOptions(prefix, "Global", enabled);
	}
	/**
	 * For the option key ReportOption_<opt>_<group>_Enable, each listed name gets
	 * <group>_<name>_ReportEnabled set to the option's state. Names under the matching Disable key
	 * get the opposite value. Example: with TransItem list "Login" and the option on,
	 * TransItem_Login_ReportEnabled becomes true.
	 */
	void setOptions(String prefix, String group, boolean enabled) {
		RuntimeProperties props = this.getTraceItemProperties();
		List<String> setOptions = props.getPropertyAsStringList(buildReportOptionKey(prefix, group, "Enable"), null);
		if (setOptions != null) {
			for (String name : setOptions) {
				String key = group + "_" + name + "_" + "ReportEnabled";
				props.setProperty(key, enabled);
			}
		}
		setOptions = props.getPropertyAsStringList(buildReportOptionKey(prefix, group, "Disable"), null);
		if (setOptions != null) {
			for (String name : setOptions) {
				String key = group + "_" + name + "_" + "ReportEnabled";
				props.setProperty(key, !enabled);
			}
		}
	}
	
	
	protected SmTraceLineFmt traceLineFmt = null;
	/**
	 * Loaded lazily from the map file. It stays null while no map file exists, and later calls try
	 * again.
	 */
	public SmTraceLineFmt getTraceLineFmt() {
		if (traceLineFmt == null) {
			File mapFile = this.getMapFile();
			if (mapFile != null && mapFile.exists()) {
				SmTraceLineFmt fmt = SmTraceLineFmt.getFmt(mapFile);
				traceLineFmt = fmt;
			}
		}
		return traceLineFmt;
	}
	public void setTraceLineFmt(SmTraceLineFmt fmt) {
		traceLineFmt = fmt;
	}
	
	protected SmTraceLineFmt traceIndentLineFmt = null;  // used to change indent/tab character for fmt of normal trace files
	public SmTraceLineFmt getTraceIndentLineFmt() {
		return traceIndentLineFmt;
	}
	public void setTraceIndentLineFmt(SmTraceLineFmt fmt) {
		traceIndentLineFmt = fmt;
	}
	public void setTraceIndentLineFmt(String fmt) {
		traceIndentLineFmt = new SmTraceLineFmt(fmt);
	}
	
	/**
	 * Asks the subclass reader to write the map file into the input directory. mapFile is updated
	 * only if the file was produced. getTraceLineFmt reads the new map only while traceLineFmt is
	 * null, for example after resetDataForNewFileSelection.
	 */
	public void genFmtFromRefFile(File refFile) {
		File mapFile = new File(this.getInputDir(), SmTraceLineFmt.getMapFileName());
		TraceLogReader traceLogReader = getTraceLogReader_Internal();
		traceLogReader.genFmtFromRefFile(mapFile, refFile);
		if (mapFile.exists()) {
			setMapFile(mapFile);
		}
	}
	
	protected abstract TraceLogReader getTraceLogReader_Internal();
	
	/**
	 * Each call takes a reader from the subclass and applies the map-file format when there is
	 * one.
	 */
	public TraceLogReader getTraceLogReader() {
		TraceLogReader traceLogReader = getTraceLogReader_Internal();
		SmTraceLineFmt fmt = getTraceLineFmt();
		if (fmt != null) {
			traceLogReader.setFmt(fmt);
		}
		return traceLogReader;
	}
	/**
	 * Prefers the indent format and falls back to the map-file format.
	 */
	public TraceLogReader getTraceLogIndentFmtReader() {
		TraceLogReader traceLogReader = getTraceLogReader_Internal();
		SmTraceLineFmt fmt = getTraceIndentLineFmt();
		if (fmt == null) {
			fmt = getTraceLineFmt();
		}
		if (fmt != null) {
			traceLogReader.setFmt(fmt);
		}
		return traceLogReader;
	}

	
	public long getDefaultTimeStepTime() { return 1000; }
	AnalysisState analysisState = AnalysisState.ANALYSIS_Start;
	public AnalysisState getAnalysisState() {
		return analysisState;
	}
	/**
	 * Moves to toState only when the current state equals fromState, and reports whether the move
	 * happened.
	 */
	public boolean changeAnalysisState(AnalysisState fromState, AnalysisState toState) {
		if (fromState == analysisState) {
			setAnalysisState(toState);
			return true;
		}
		return false;
	}
	public void setAnalysisState(AnalysisState analysisState) {
		this.analysisState = analysisState;
	}
	
	
	/**
	 * -1 stands for "not set" and yields null, so a default of -1 means a missing entry gives
	 * null.
	 */
	Date buildDate(String tag, long defaultVal) {
		long dateVal = getTraceItemProperties().getPropertyAsLong(tag, defaultVal);
		if (dateVal == -1) {
			return null;
		}
		Date date = new Date(dateVal);
		return date;
	}
	/**
	 * Falls back to a second key. Example: when no selection start is stored, the trace start time
	 * is used.
	 */
	Date buildDate(String tag, String defaultTag) {
		long dateVal = getTraceItemProperties().getPropertyAsLong(tag, -1);
		if (dateVal == -1) {
			dateVal = getTraceItemProperties().getPropertyAsLong(defaultTag, -1);
		}
		if (dateVal == -1) {
			return null;
		}
		Date date = new Date(dateVal);
		return date;
	}
	
	protected ArrayList<File> traceFiles = new ArrayList<File>();
    /**
     * Property keys under which the times and the user note are kept in the trace-item properties.
     */
    public static final String TRACEOPT_TraceStartTime = "TRACEOPT_TraceStartTime";
    public static final String TRACEOPT_TraceEndTime = "TRACEOPT_TraceEndTime";
    public static final String TRACEOPT_SelectStartTime = "TRACEOPT_SelectStartTime";
    public static final String TRACEOPT_SelectEndTime = "TRACEOPT_SelectEndTime";
    public static final String TRACEOPT_UserNotes = "TRACEOPT_UserNotes";
    
	public ArrayList<File> getTraceFiles() {
		return traceFiles;
	}
	/**
	 * Replaces the list object rather than refilling it. When a selection start is cached, the
	 * stored trace and selection times are cleared because they belonged to the previous files.
	 */
	public void setTraceFiles(ArrayList<File> traceFiles) {
		this.traceFiles = traceFiles;
		if (selectStartTime != null) {
			setTraceStartTime(null);
			setTraceEndTime(null);
			setSelectStartTime(null);
			setSelectEndTime(null);
		}
	}
	/**
	 * Joins the file names as "[a.log, b.log]". An empty list gives "[]". A length other than 1
	 * means a name has already been appended.
	 */
	public String getTraceFilesAsString() {
		String list = "[";
		for (File file : traceFiles) {
			if (list.length() != 1) {
				list += ", ";
			}
			list += file.getName();
		}
		list += "]";
		return list;
	}
	public String getUserNote() {
		// Falls back to the Config default when no note is stored.
		String userNote = getTraceItemProperties().getProperty(TRACEOPT_UserNotes, null);
		if (userNote == null) {
			userNote = Config.getDefaultUserNote();
		}
		return userNote;
	}
	public void setUserNote(String userNote) {
		getTraceItemProperties().setProperty(TRACEOPT_UserNotes, userNote);
	}
	protected SimpleDateFormat mainTimeFormat = null;
	public SimpleDateFormat getMainTimeFormat() {
		if (mainTimeFormat == null) {
			mainTimeFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");
		}
		return mainTimeFormat;
	} 
	protected SimpleDateFormat timeFormat = null;
	/**
	 * Derived once from the trace start and end times present at the first call, and reused after
	 * that.
	 */
	public SimpleDateFormat getTimeFormat() {
		if (timeFormat == null) {
			timeFormat = Utils.getTimeFormatForDelta(getTraceStartTime(), getTraceEndTime());
		}
		return timeFormat;
	} 
	
	public Date getTraceStartTime() {
    	Date traceStartTime = buildDate(TRACEOPT_TraceStartTime, -1);
		return traceStartTime;
	}

	public Date getTraceEndTime() {
    	Date traceEndTime = buildDate(TRACEOPT_TraceEndTime, -1);
		return traceEndTime;
	}
	/**
	 * Stores epoch milliseconds, which buildDate reads back with getPropertyAsLong.
	 */
	void setDateProperty(String tag, Date date) {
		if (date == null) {
			getTraceItemProperties().setProperty(tag, null);
		} else {
			getTraceItemProperties().setProperty(tag, date.getTime());
		}
	}

	public void setTraceStartTime(Date traceStartTime) {
		setDateProperty(TRACEOPT_TraceStartTime, traceStartTime);
	}

	public void setTraceEndTime(Date traceEndTime) {
		setDateProperty(TRACEOPT_TraceEndTime, traceEndTime);
	}
	
	/**
	 * Caches the selection times. A null value makes the getter rebuild the time from the
	 * properties.
	 */
	Date selectStartTime = null;
	Date selectEndTime = null;
	public Date getSelectStartTime() {
		if (selectStartTime == null) {
			selectStartTime = buildDate(TRACEOPT_SelectStartTime, TRACEOPT_TraceStartTime);
		}
		return selectStartTime;
	}

	public Date getSelectEndTime() {
		if (selectEndTime == null) {
			selectEndTime = buildDate(TRACEOPT_SelectEndTime, TRACEOPT_TraceEndTime);
		}
		return selectEndTime;
	}

	/**
	 * Updates both the cached field and the stored property, so both sources agree.
	 */
	public void setSelectStartTime(Date selectStartTime) {
		this.selectStartTime = selectStartTime;
		setDateProperty(TRACEOPT_SelectStartTime, selectStartTime);
	}

	public void setSelectEndTime(Date selectEndTime) {
		this.selectEndTime = selectEndTime;
		setDateProperty(TRACEOPT_SelectEndTime, selectEndTime);
	}


}
