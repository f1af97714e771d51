/*
 * Provides the report-data variant for policy trace logs: it sets the default log name, hands out
 * a PolicyTraceLogReader, builds output file paths in the report directory and decides which files
 * count as logs for this reader. Report paths join getReportNamePrefix, an optional report name
 * and a fixed suffix. Log recognition follows the same name rules in three places:
 * isValidFileForThisReader, two FilenameFilters held in a static list, and a Swing chooser filter
 * that also accepts directories. Both static filter lists are returned as the fields themselves,
 * so they are shared by every instance and any change a caller makes to them is seen by all.
 */
package com.ca.siteminder.policytraceanalysis.data;

import com.ca.siteminder.policytraceanalysis.cmd.PolicyTraceLogReader;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.filechooser.FileFilter;

public class TraceReportData_SmTraceLog extends TraceReportData_Abstract implements TraceReportData {
    // ====================================================================================
    
    public TraceReportData_SmTraceLog() {
        // The default name is read from the static field when the object is built, so a later
        // change to defaultTraceLogFileName reaches only instances created after it.
        setDefaultLogFileName(defaultTraceLogFileName);
    }

    // -----------------------------------------------------------------------------
    
    public TraceReportData newInstance() {
        return new TraceReportData_SmTraceLog();
    }

    // -----------------------------------------------------------------------------

    protected TraceLogReader getTraceLogReader_Internal() {
        // Each call builds a new reader, so no reader state carries over between calls.
        PolicyTraceLogReader traceLineReader = new PolicyTraceLogReader();
        
        return traceLineReader;
    }
    
    // ====================================================================================
    
    public static String defaultTraceLogFileName = "smtracedefault.log";
    public static final String traceItemName = "traceItem.properties";
    
    // ====================================================================================
    
    public String getTraceItemName() {
        return traceItemName;
    }
    
    // ====================================================================================
    // get the file name for the report files - if report is supplied 
    // then report name is included in file name
    
    public File getTextTimesLogFile() {
        return getTextTimesLogFile(null);        
    }
        
    /**
     * With a prefix of "P" and report "Auth" the name is "P-Auth-TransReport.txt"; a null or empty
     * report gives "P-TransReport.txt". The parent is the directory returned by
     * getOrCreateReportDir.
     */
    public File getTextTimesLogFile(String report) {
        File reportDir = getOrCreateReportDir();
        
        String fileName = getReportNamePrefix();
        if (report != null && report.length() > 0) {
            fileName += "-" + report;
        }
        fileName += "-TransReport.txt";
        
        File file = new File(reportDir, fileName);
        return file;
    }
    
    // ----------------------------------------------------------------------------
    
    public File getPDFReportFile() {
        return getPDFReportFile(null);
    }

    /**
     * Same naming rule as getTextTimesLogFile with a ".pdf" suffix, so the text and PDF reports
     * for one report name differ only in extension.
     */
    public File getPDFReportFile(String report) {
        File reportDir = getOrCreateReportDir();
        
        String fileName = getReportNamePrefix();
        if (report != null && report.length() > 0) {
            fileName += "-" + report;
        }
        fileName += "-TransReport.pdf";
                
        File file = new File(reportDir, fileName);
        return file;
    }

    public File getReportPropertiesFile() {
        File reportDir = getOrCreateReportDir();
        // Gives a file named "traceItem.properties.txt" in the report directory.
        File file = new File(reportDir, traceItemName + ".txt");
        return file;
    }
    

    // ====================================================================================

    public boolean isValidFileForThisReader(File file) {
        String name = file.getName();
        // endsWith also accepts names with anything before the base name, such as
        // "old_smtracedefault.log".
        if (name.endsWith("smtracedefault.log")) {
            return true;
        }
        // String.matches must match the whole name, such as "smtracedefault_1.log"; the unescaped
        // dot before "log" matches any single character.
        if (name.matches("smtracedefault_.*.log")) {
            return true;
        }
        return false;
    }

    // -------------------------------------------------------------------------------------
    
    public Comparator<File> getDefaultFileSortMethod() {
        return SmTraceLine.getLogFileNameComparator();
    }
    
    // -------------------------------------------------------------------------------------

    static class TimeStampedLogNameFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            if (name.matches("smtracedefault_.*.log")) {
                return true;
            }
            return false;
        }
    }
    
    static class BaseLogNameFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            // Compares with the non-final static defaultTraceLogFileName, so reassigning that
            // field changes what this filter accepts, while the other checks use the literal name.
            if (name.equals(defaultTraceLogFileName)) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * Holds the timestamped-name filter first and the base-name filter second, filled once by the
     * static block when the class loads.
     */
    static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>();
    
    static {
        defaultFileNameFilters.add(new TimeStampedLogNameFilter());
        defaultFileNameFilters.add(new BaseLogNameFilter());
    }

    public ArrayList<FilenameFilter> getDefaultFileNameFilters() {
        return defaultFileNameFilters;
    }

    // -------------------------------------------------------------------------------------

    static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>();
    
    static {
        defaultJFileChooserFilters.add(new ChooserStdTraceLogVersionFileFilter());
    }
    
    public ArrayList<FileFilter> getDefaultJFileChooserFilters() {
        return defaultJFileChooserFilters;
    }

    static class ChooserStdTraceLogVersionFileFilter extends FileFilter {
        public boolean accept(File pathname) {
            // Directories are accepted so the chooser can still navigate into them; files follow
            // the same two name rules as isValidFileForThisReader.
            if (pathname.isDirectory()) return true;
            String name = pathname.getName();
            if (name.endsWith("smtracedefault.log")) {
                return true;
            }
            if (name.matches("smtracedefault_.*.log")) {
                return true;
            }
            return false;
        }
        
        public String getDescription() {
            return "Standard smtracedefault.log and timestamped log files";
        }
    }
    // ------------------------------------------------------------------------------------
}
