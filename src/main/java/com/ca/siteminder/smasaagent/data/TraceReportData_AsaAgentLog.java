/*
 * Describes how to find, name and read SiteMinder ASA agent logs named SmWasAz.log for the trace
 * analysis reports. The constructor sets the default log name and a line format, and init and
 * resetDataForNewFileSelection carry that format across re-initialisation. Report output files are
 * named from the shared report prefix inside the report directory, and each read gets a fresh
 * TraceLogReader_AsaAgentLog. Two static filter lists, filled once in the static block, serve
 * every instance for directory scans and file-chooser dialogs.
 */
package com.ca.siteminder.smasaagent.data;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData_Abstract;
import com.ca.siteminder.smasaagent.cmd.TraceLogReader_AsaAgentLog;
import com.ca.siteminder.util.ExampleFileFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.filechooser.FileFilter;

/**
 * Responsible for collecting and presenting trace log messages for a policy or agent log. 
 * @see SmTraceLine
 * @see TraceLine
 * @see SmTraceLineFmt
 */
public class TraceReportData_AsaAgentLog extends TraceReportData_Abstract implements TraceReportData 
{	
    /**
     * Base name of the report properties file; getReportPropertiesFile appends .txt to it, giving
     * asaAgentTraceItem.properties.txt in the report directory.
     */
    final public static String traceItemName = "asaAgentTraceItem.properties";

    @Override
    public File getTextTimesLogFile() {return getTextTimesLogFile(null);}
    
    @Override
    public File getTextTimesLogFile(String report) {
        // The name is the prefix, then -report when report is non-empty, then the fixed suffix:
        // with prefix run1 and report user it becomes run1-user-AsaAgentTransReport.txt, and a
        // null or empty report gives run1-AsaAgentTransReport.txt.
        File reportDir = getOrCreateReportDir();
        String fileName = getReportNamePrefix();
        if ((report != null) && (report.length() > 0))   fileName += ("-" + report);
        fileName += "-AsaAgentTransReport.txt";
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
        fileName += "-AsaAgentTransReport.pdf";
        File file = new File(reportDir,fileName);
        return file;
    }
    @Override
    public String getTraceItemName() {return TraceReportData_AsaAgentLog.traceItemName;}

	@Override
    public File getReportPropertiesFile() {
        File reportDir = getOrCreateReportDir();
        File file = new File(reportDir,traceItemName+".txt");
        return file;
	}

	@Override
    public boolean isValidFileForThisReader(File file) {
        // Accepts names that end in SmWasAz.log, which includes longer names ending that way. It
        // also accepts whole names of the form SmWasAz.log followed by a dot and digits, such as
        // SmWasAz.log.3.
        String name = file.getName();
        if (name.endsWith("SmWasAz.log")) return true;
        if (name.matches("SmWasAz.log\\.\\d+")) return true;
        return false;
    }
    
    public TraceReportData_AsaAgentLog() {
        setDefaultLogFileName("SmWasAz.log");
        // The line format is built from the reader class's default format string, so lines are
        // split by that format until a caller sets another one.
        String fmtStr = TraceLogReader_AsaAgentLog.defaultFormat;
        SmTraceLineFmt fmt = SmTraceLineFmt.buildJBossServerLogFormat(fmtStr);
        setTraceLineFmt(fmt);
    }
    
    @Override
    public void init(TraceReportData newData) {
        // The superclass init runs first and the format is copied from newData afterwards, so
        // newData's format is the one left in place.
        super.init(newData);
        setTraceLineFmt(newData.getTraceLineFmt());
    }
    
    @Override
    public void resetDataForNewFileSelection() {
        // The format is saved before the superclass reset and set back after it, so choosing new
        // files keeps the current line format whatever the reset does to it.
        SmTraceLineFmt fmt = getTraceLineFmt();
        super.resetDataForNewFileSelection();
        setTraceLineFmt(fmt);
    }
    
	@Override
    public Comparator<File> getDefaultFileSortMethod() {return SmTraceLine.getAgentLogFileNameComparator();}
    
	@Override
    public TraceReportData newInstance() {return new TraceReportData_AsaAgentLog();}

    @Override
    protected TraceLogReader getTraceLogReader_Internal() {
        // A new reader is built on every call, so no reader state carries over between reads.
        TraceLogReader_AsaAgentLog traceLineReader = new TraceLogReader_AsaAgentLog();
        return traceLineReader;
    }

    /**
     * Returns the shared static list itself, so changes made by a caller show up for every
     * instance.
     */
    @Override
    public ArrayList<FilenameFilter> getDefaultFileNameFilters() {return defaultFileNameFilters;}
    @Override
    public ArrayList<FileFilter> getDefaultJFileChooserFilters() {return defaultJFileChooserFilters;}
    
    
    static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>();
    static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>();

    static {
        // Filled once at class load; the order of the add calls is the order callers see in each
        // list.
        defaultFileNameFilters.add(new VersionStampedLogNameFilter());
        defaultFileNameFilters.add(new BaseLogNameFilter());

        defaultJFileChooserFilters.add(new ExampleFileFilter("log","Log Files"));
        defaultJFileChooserFilters.add(new ChooserLogVersionFileFilter());
        defaultJFileChooserFilters.add(new ChooserStdAgentLogVersionFileFilter());
    }
    
    static class VersionStampedLogNameFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            if (name.endsWith("SmWasAz.log")) return true;
            if (name.matches("SmWasAz.log\\.\\d+")) return true;
            return false;
        }
    }
    static class BaseLogNameFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            if (name.endsWith("SmWasAz.log")) return true;
            return false;
        }
    }

    static class ChooserLogVersionFileFilter extends FileFilter {
        @Override
        public boolean accept(File pathname) {
            // Directories pass so the file chooser can still browse into them.
            if (pathname.isDirectory()) return true;
            String name = pathname.getName();
            if (name.endsWith(".log")) return true;
            if (name.matches(".*\\.log\\.\\d+")) return true;
            return false;
        }
        @Override
        public String getDescription() {return "log and log.<N> files";}
    }
    static class ChooserStdAgentLogVersionFileFilter extends FileFilter {
        @Override
        public boolean accept(File pathname) {
            // Directories pass; files must end in SmWasAz.log or be SmWasAz.log followed by a dot
            // and digits.
            if (pathname.isDirectory()) return true;
            String name = pathname.getName();
            if (name.endsWith("SmWasAz.log")) return true;
            if (name.matches("SmWasAz.log\\.\\d+")) return true;
            return false;
        }
        @Override
        public String getDescription() {return "server.log and .log.<N> files";}
    }
}
