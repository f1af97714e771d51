/*
 * Describes how to find, name and read SiteMinder SDK agent trace logs named WebAgentTrace.log or
 * watrace.log for the trace analysis reports. The constructor only sets the default log name from
 * defaultTraceLogFileName. Text and PDF report files are named from the shared report prefix
 * inside the report directory. Each read gets a fresh AgentTraceLogReader, and two static filter
 * lists, filled once in the static block, serve every instance for directory scans and
 * file-chooser dialogs.
 */
package com.ca.siteminder.smsdkagent.data;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData_Abstract;
import com.ca.siteminder.smagenttraceanalysis.cmd.AgentTraceLogReader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.filechooser.FileFilter;

/**
 * Responsible for collecting and presenting trace log messages for a sdk log. 
 * @see SmTraceLine
 * @see TraceLine
 * @see SmTraceLineFmt
 */
public class TraceReportData_SmSDKLog extends TraceReportData_Abstract implements TraceReportData 
{	
    /**
     * getReportPropertiesFile appends .txt to this, giving sdkAgentTraceItem.properties.txt in the
     * report directory.
     */
    final public static String traceItemName = "sdkAgentTraceItem.properties";

    @Override
    public File getTextTimesLogFile() {return getTextTimesLogFile(null);}
    
    @Override
    public File getTextTimesLogFile(String report) {
        // The name is the prefix, then -report when report is non-empty, then the suffix: prefix
        // run1 with report user gives run1-user-SDKAgentTransReport.txt.
        File reportDir = getOrCreateReportDir();
        String fileName = getReportNamePrefix();
        if ((report != null) && (report.length() > 0))   fileName += ("-" + report);
        fileName += "-SDKAgentTransReport.txt";
        File file = new File(reportDir,fileName);
        return file;
    }
    @Override
    public File getPDFReportFile() {return getPDFReportFile(null);}
    
    @Override
    public File getPDFReportFile(String report) {
        File reportDir = getOrCreateReportDir();
        String fileName = getReportNamePrefix();
        if ((report != null) && (report.length() > 0))   fileName += ("-" + report);
        fileName += "-SDKAgentTransReport.pdf";
        File file = new File(reportDir,fileName);
        return file;
    }
    @Override
    
    public String getTraceItemName() {return traceItemName;}
    
	@Override
    public File getReportPropertiesFile() {
        File reportDir = getOrCreateReportDir();
        File file = new File(reportDir,traceItemName+".txt");
        return file;
	}

	@Override
    public boolean isValidFileForThisReader(File file) {
        // matches tests the whole name, so only the two base names and their dot-digit rotations
        // pass, such as watrace.log.7; a longer name like mywatrace.log is rejected.
        String name = file.getName();
        if (name.matches("WebAgentTrace.log")) return true;
        if (name.matches("watrace.log")) return true;
        
        if (name.matches("WebAgentTrace.log\\.\\d+")) return true;
        if (name.matches("watrace.log\\.\\d+")) return true;
        
        return false;
    }
    
	public TraceReportData_SmSDKLog() {
        // Reads the static field at construction time, so assigning a new value to
        // defaultTraceLogFileName changes the default only for instances created afterwards.
        setDefaultLogFileName(defaultTraceLogFileName);
    }
    
    @Override
    public Comparator<File> getDefaultFileSortMethod() {return SmTraceLine.getAgentLogFileNameComparator();}
    
	@Override
    public TraceReportData newInstance() {return new TraceReportData_SmSDKLog();}

    @Override
    protected TraceLogReader getTraceLogReader_Internal() {
        // A new reader is built per call, so SDK logs are read with the agent trace reader class
        // and no reader state is shared.
        AgentTraceLogReader traceLineReader = new AgentTraceLogReader();
        return traceLineReader;
    }

    /**
     * Public and not final, so any code can change it; each constructor copies the value current
     * when it runs.
     */
    public static String defaultTraceLogFileName = "WebAgentTrace.log";

    @Override
    public ArrayList<FilenameFilter> getDefaultFileNameFilters() {return defaultFileNameFilters;}
    @Override
    public ArrayList<FileFilter> getDefaultJFileChooserFilters() {return defaultJFileChooserFilters;}
    
    
    static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>();
    static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>();

    static {
        // The two name filters split the work: the first takes only rotated names with a numeric
        // suffix, the second only the two base names.
        defaultFileNameFilters.add(new VersionStampedLogNameFilter());
        defaultFileNameFilters.add(new BaseLogNameFilter());

        defaultJFileChooserFilters.add(new ChooserLogVersionFileFilter());
        defaultJFileChooserFilters.add(new ChooserStdAgentLogVersionFileFilter());
    }
    
    static class VersionStampedLogNameFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            if (name.matches("WebAgentTrace.log\\.\\d+")) return true;
            if (name.matches("watrace.log\\.\\d+")) return true;
            return false;
        }
    }
    static class BaseLogNameFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            if (name.matches("WebAgentTrace.log")) return true;
            if (name.matches("watrace.log")) return true;
            return false;
        }
    }

    static class ChooserLogVersionFileFilter extends FileFilter {
        @Override
        public boolean accept(File pathname) {
            // Directories always pass so the chooser can browse into them; files need .log at the
            // end, or .log followed by a dot and optional digits.
            if (pathname.isDirectory()) return true;
            String name = pathname.getName();
            if (name.endsWith(".log")) return true;
            if (name.matches(".*\\.log\\.\\d*$")) return true;
            return false;
        }
        @Override
        public String getDescription() {return "log and log.<n> files";}
    }
    static class ChooserStdAgentLogVersionFileFilter extends FileFilter {
        @Override
        public boolean accept(File pathname) {
            // Unlike the whole-name tests elsewhere in this class, the base names are checked with
            // endsWith, so mywatrace.log passes here; numbered rotations must still match whole,
            // as in WebAgentTrace.log.2.
            if (pathname.isDirectory()) return true;
            String name = pathname.getName();
            if (name.endsWith("WebAgentTrace.log")) return true;
            if (name.endsWith("watrace.log")) return true;
            if (name.matches("WebAgentTrace\\.log\\.\\d+$")) return true;
            if (name.matches("watrace\\.log\\.\\d+$")) return true;
            return false;
        }
        @Override
        public String getDescription() {return "WebAgentTrace.log and .log.<n> files";}
    }
}
