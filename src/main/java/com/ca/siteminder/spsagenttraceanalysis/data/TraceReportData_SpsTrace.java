/*
 * Describes the inputs and outputs of Secure Proxy Server web agent trace analysis: which file
 * names count as its logs, where the text, PDF and properties reports go, and how log files sort.
 * Report files go in the directory from getOrCreateReportDir() and are named from
 * getReportNamePrefix() plus an optional report label. The file-name and file-chooser filter lists
 * are built once in a static block. The same list objects are returned to every caller, so a
 * change made through one instance is seen by all.
 */
package com.ca.siteminder.spsagenttraceanalysis.data;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData_Abstract;
import com.ca.siteminder.smagenttraceanalysis.cmd.AgentTraceLogReader;
import com.ca.siteminder.util.ExampleFileFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.filechooser.FileFilter;

public class TraceReportData_SpsTrace extends TraceReportData_Abstract
implements TraceReportData {

    /**
     * Base name of the trace item properties; getReportPropertiesFile() appends ".txt" to it.
     */
    public static final String traceItemName  = "spsAgentTraceItem.properties";

    public TraceReportData_SpsTrace() {
        // Registers WebAgentTrace.log as the default log file name for this report type.
        setDefaultLogFileName( "WebAgentTrace.log" );
    }
    
    @Override
    protected boolean isUseDefaultTransItemsPropertyFile() { 
        return true;
    }

    @Override
    public TraceReportData newInstance() {
        TraceReportData report = new TraceReportData_SpsTrace();
        return report;
    }
    
    protected TraceLogReader getTraceLogReader_Internal() {
        
        AgentTraceLogReader traceLineReader = new AgentTraceLogReader();
        
        return traceLineReader;
    }    

    public File getTextTimesLogFile() {
        return getTextTimesLogFile( null );
    }

    /**
     * Builds "<prefix>[-<report>]-SpsAgentTransReport.txt". For example, prefix P with report
     * "cpu" gives P-cpu-SpsAgentTransReport.txt, while null or "" gives P-SpsAgentTransReport.txt.
     */
    public File getTextTimesLogFile( String report ) {

        File reportDir = getOrCreateReportDir();

        String fileName = getReportNamePrefix();
        if ( report != null && report.length() > 0 ) {
            fileName += "-" + report;
        }

        fileName += "-" + "SpsAgentTransReport.txt";
        
        File file = new File( reportDir, fileName );

        return file;
    }
    
    public File getPDFReportFile() {
        return getPDFReportFile( null );
    }

    /**
     * Follows the same naming rule as the text report but ends in SpsAgentTransReport.pdf.
     */
    public File getPDFReportFile( String report ) {

        File reportDir = getOrCreateReportDir();

        String fileName = getReportNamePrefix();
        if ( report != null && report.length() > 0 ) {
            fileName += "-" + report;
        }

        fileName += "-" + "SpsAgentTransReport.pdf";
        
        File file = new File( reportDir, fileName );

        return file;
    }

    public String getTraceItemName() { return traceItemName; }
    
    public File getReportPropertiesFile() {
        File reportDir = getOrCreateReportDir();
        
        File file = new File( reportDir, traceItemName + ".txt" );
        return file;
        
    }

    /**
     * Accepts names ending in WebAgentTrace.log or watrace.log, such as "myWebAgentTrace.log", and
     * rotated copies with a numeric suffix, such as "WebAgentTrace.log.3". A name such as
     * "WebAgentTrace.log.bak" is rejected.
     */
    public boolean isValidFileForThisReader( File file ) {
        String fileName = file.getName();

        if ( fileName.endsWith( "WebAgentTrace.log" ) ) {
            return true;
        }
        else if ( fileName.endsWith( "watrace.log" ) ) {
            return true;
        }
        // matches() needs the whole name to fit, so "old-WebAgentTrace.log.2" does not pass here.
        if ( fileName.matches( "WebAgentTrace.log\\.\\d+" ) ) {
            return true;
        }
        else if ( fileName.matches( "watrace.log\\.\\d+" ) ) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Accepts only rotated names with a digit suffix, for example "watrace.log.12", and not the
     * base log names.
     */
    static class VersionStampedLogNameFilter implements FilenameFilter {
        public boolean accept( File dir, String fileName ) {
           if ( fileName.matches( "WebAgentTrace.log\\.\\d+" ) ) {
                return true;
            }
           else if ( fileName.matches( "watrace.log\\.\\d+" ) ) {
                return true;
            }
            else {
                return false;
            }
        }
    }
        
    /**
     * Accepts the two base log names themselves; a rotated name such as "watrace.log.1" fails this
     * whole-name match.
     */
    static class BaseLogNameFilter implements FilenameFilter {
        public boolean accept( File dir, String fileName ) {
            if ( fileName.matches( "WebAgentTrace.log" ) ) {
                return true;
            }
            else if ( fileName.matches( "watrace.log" ) ) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * File chooser filter that keeps directories visible for browsing. It shows any .log file, or
     * a name ending in ".log." followed by optional digits, such as "server.log.7".
     */
    static class ChooserLogVersionFileFilter extends FileFilter {
        public boolean accept( File pathname ) {
            if ( pathname.isDirectory() ) return true;
            String name = pathname.getName();
            if ( name.endsWith( ".log" ) ) {
                return true;
            }
            if ( name.matches( ".*\\.log\\.\\d*$" ) ) {
                return true;
            }
            else {
                return false;
            }
        }
        public String getDescription() {
            return "log and log.<n> files";
        }
    }

    /**
     * Chooser filter narrowed to the two web agent log names and their numbered copies;
     * directories still pass so the user can browse into them.
     */
    static class ChooserStdAgentLogVersionFileFilter extends FileFilter {
        public boolean accept( File pathname ) {
            if ( pathname.isDirectory() ) return true;
            String name = pathname.getName();
            if ( name.endsWith( "WebAgentTrace.log" ) ) {
                return true;
            }
            if ( name.endsWith( "watrace.log" ) ) {
                return true;
            }
            if ( name.matches( "WebAgentTrace\\.log\\.\\d+$" ) ) {
                return true;
            }
            if ( name.matches( "watrace\\.log\\.\\d+$" ) ) {
                return true;
            }
            else {
                return false;
            }
        }
        public String getDescription() {
            return "WebAgentTrace.log and .log.<n> files";
        }
    }

    /**
     * Shared by all instances and filled once by the static block, with the versioned filter first
     * and the base name filter second.
     */
    static ArrayList<FilenameFilter> defaultFileNameFilters =
        new ArrayList<FilenameFilter>(); 

    static ArrayList<FileFilter> defaultJFileChooserFilters =
        new ArrayList<FileFilter>(); 

    static {
        defaultFileNameFilters.add(  
                new VersionStampedLogNameFilter()
        );
        defaultFileNameFilters.add(  
                new BaseLogNameFilter()
        );

        // Chooser filters are added in this order: plain log files, any versioned log, then web
        // agent logs only.
        defaultJFileChooserFilters.add(  
                new ExampleFileFilter( "log", "Log Files" )
        );
        defaultJFileChooserFilters.add(  
                new ChooserLogVersionFileFilter()
        );
        defaultJFileChooserFilters.add(  
                new ChooserStdAgentLogVersionFileFilter()
        );
    }
        
    /**
     * Sorting of agent log files is handed to SmTraceLine's agent log file name comparator.
     */
    public Comparator<File> getDefaultFileSortMethod() {
        return SmTraceLine.getAgentLogFileNameComparator();
    }

    /**
     * Returns the shared static list itself, not a copy.
     */
    public ArrayList<FilenameFilter> getDefaultFileNameFilters() {
        return defaultFileNameFilters;
    }

    public ArrayList<FileFilter> getDefaultJFileChooserFilters() {
        return defaultJFileChooserFilters;
    }
}
