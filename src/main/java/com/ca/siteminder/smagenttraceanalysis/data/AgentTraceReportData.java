/*
 * Supplies the WebAgent-specific settings the shared report code needs: default log name, reader
 * type, report file names and the filters that pick agent trace files. Report files go in the
 * directory from getOrCreateReportDir and are named from the report name prefix. The filename
 * filters and chooser filters are static lists, built once when the class loads and shared by
 * every instance.
 */
package com.ca.siteminder.smagenttraceanalysis.data;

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

public class AgentTraceReportData extends TraceReportData_Abstract implements TraceReportData{
    
    public AgentTraceReportData() {
        super();
        // Uses whatever value the public static default name holds when the instance is built.
        setDefaultLogFileName(defaultTraceLogFileName);
    }

    public TraceReportData newInstance() {
        return new AgentTraceReportData();
    }
    
    /**
     * Each call gives a new reader, so buffer and insert-position state is not shared between
     * readers.
     */
    protected TraceLogReader getTraceLogReader_Internal() {
        AgentTraceLogReader traceLineReader = new AgentTraceLogReader();
        return traceLineReader;
    }

    public static String defaultTraceLogFileName = "WebAgentTrace.log";
    

    public static final String  traceItemName = "agentTraceItem.properties";

    public File getTextTimesLogFile() {
        return getTextTimesLogFile(null);
    }
    /**
     * The name is the prefix, an optional -report and a fixed suffix. Prefix run1 with report
     * errors gives run1-errors-AgentTransReport.txt; a null or empty report gives
     * run1-AgentTransReport.txt.
     */
    public File getTextTimesLogFile(String report) {
        File reportDir = getOrCreateReportDir();
        String fileName = getReportNamePrefix();
        if (report != null && report.length() > 0 ) {
            fileName += "-" + report;
        }
        fileName += "-AgentTransReport.txt";
        File file = new File(reportDir, fileName);
        return file;
    }

    public File getPDFReportFile() {
        return getPDFReportFile(null);
    }
    /**
     * Same naming as the text report, with a .pdf suffix.
     */
    public File getPDFReportFile(String report) {
        File reportDir = getOrCreateReportDir();
        String fileName = getReportNamePrefix();
        if (report != null && report.length() > 0 ) {
            fileName += "-" + report;
        }
        fileName += "-AgentTransReport.pdf";
        File file = new File(reportDir, fileName);
        return file;
    }
    

    public String getTraceItemName() {
        return traceItemName;
    }

    /**
     * Gives agentTraceItem.properties.txt in the report directory.
     */
    public File getReportPropertiesFile() {
        File reportDir = getOrCreateReportDir();
        File file = new File(reportDir, traceItemName + ".txt");
        return file;
    }

    /**
     * Unlike the reader's endsWith test, the whole name must match, so a prefixed name such as
     * old_watrace.log fails. Rotated files need one or more digits after the final dot.
     */
    public boolean isValidFileForThisReader(File file) {
        String name = file.getName();
        if (name.matches("WebAgentTrace.log")) {
            return true;
        }              
        if (name.matches("watrace.log")) {
            return true;
        }
      
        if (name.matches("WebAgentTrace.log\\.\\d+")) {
            return true;
        }
        if (name.matches("watrace.log\\.\\d+")) {
            return true;
        }
        return false;
    }
    
    
    public Comparator<File> getDefaultFileSortMethod() {
        return SmTraceLine.getAgentLogFileNameComparator();
    }


    
    /**
     * Returns the shared static list itself, so a change made by one caller is seen by every
     * instance.
     */
    public ArrayList<FilenameFilter> getDefaultFileNameFilters() {
        return defaultFileNameFilters;
    }
    
    public ArrayList<FileFilter> getDefaultJFileChooserFilters() {
        return defaultJFileChooserFilters;
    }
    
    static ArrayList<FilenameFilter> defaultFileNameFilters = 
            new ArrayList<FilenameFilter>();
    static ArrayList<FileFilter> defaultJFileChooserFilters = 
            new ArrayList<FileFilter>();
    
    static {
        // Rotated names come first in the list, then base names.
        defaultFileNameFilters.add(new VersionStampedLogNameFilter());
        defaultFileNameFilters.add(new BaseLogNameFilter());

        defaultJFileChooserFilters.add(new ChooserLogVersionFileFilter());
        defaultJFileChooserFilters.add(new ChooserStdAgentLogVersionFileFilter());
    }

   
    static class VersionStampedLogNameFilter implements FilenameFilter{
        public boolean accept(File dir, String name) {
            if (name.matches("WebAgentTrace.log\\.\\d+")) {
                return true;
            }
            if (name.matches("watrace.log\\.\\d+")) {
                return true;
            }
            return false;      
        }
    }
    
    static class BaseLogNameFilter implements FilenameFilter{
        public boolean accept(File dir, String name) {
            if (name.matches("WebAgentTrace.log")) {
                return true;
            }
            if (name.matches("watrace.log")) {
                return true;
            }
            return false;      
        }
    }

    static class ChooserLogVersionFileFilter extends FileFilter{
        public boolean accept(File pathname) {
            // Directories are accepted so the chooser can still navigate into them.
            if (pathname.isDirectory()) return true;
            String name = pathname.getName();
            if (name.endsWith(".log")) {
                return true;
            }
            // The digit count may be zero, so a name ending in .log. is accepted too.
            if (name.matches(".*\\.log\\.\\d*$")) {
                return true;
            }    
            return false;
        }
        public String getDescription() {
            return "log and log.<n> files";
        }
       
    }
    
    static class ChooserStdAgentLogVersionFileFilter extends FileFilter{
        /**
         * Applies the same name rules as AgentTraceLogReader.isValidFileForThisReader, and also
         * keeps directories visible.
         */
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) return true;
            String name = pathname.getName();
            if (name.endsWith("WebAgentTrace.log")) {
                return true;
            }
            if (name.endsWith("watrace.log")) {
                return true;
            }
            if (name.matches("WebAgentTrace\\.log\\.\\d+$")) {
                return true;
            }
            if (name.matches("watrace\\.log\\.\\d+$")) {
                return true;
            }
            return false;
        }
        public String getDescription() {
            return "WebAgentTrace.log and .log.<n> files";
        }
       
    }
    

    
}
