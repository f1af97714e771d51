/*
 * Supplies the settings that drive analysis of ODBC trace logs: a default log name, a line format
 * built from the ODBC reader's default format string, report and properties file names inside the
 * report directory, and the file-name filters used to find input files. The constructor sets the
 * format, and both init and resetDataForNewFileSelection put it back after the base-class work, so
 * it survives re-initialisation and a new file selection. getTraceLogReader_Internal hands out a
 * new ODBC reader on each call. The filters are held in static lists filled once when the class
 * loads, so every instance returns the same lists.
 */
package com.ca.siteminder.odbctracelog.data;

import com.ca.siteminder.odbctracelog.cmd.TraceLogReader_OdbcTraceLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData_Abstract;
import com.ca.siteminder.util.ExampleFileFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.filechooser.FileFilter;

public class TraceReportData_OdbcTraceLog extends TraceReportData_Abstract
implements TraceReportData
{
    /**
     * Serves two purposes: it is the trace item name returned by getTraceItemName, and it is the
     * base of the report properties file name, which adds ".txt" to it.
     */
    public static final String traceItemName = "odbcTraceLogTraceItems.properties";

    /**
     * Returning true makes the base class use its default transaction items property file.
     */
    @Override
    protected boolean isUseDefaultTransItemsPropertyFile()
    {
        return true;
    }

    /**
     * The default format is taken from the ODBC reader class, so the data object and a reader
     * built from the same default agree on field layout.
     */
    public TraceReportData_OdbcTraceLog()
    {
        setDefaultLogFileName("odbctrace.out");

        String fmtStr = TraceLogReader_OdbcTraceLog.default_Format;
        SmTraceLineFmt fmt = SmTraceLineFmt.buildOdbcTraceLogFormat(fmtStr);
        setTraceLineFmt(fmt);
    }

    @Override
    public void init(TraceReportData newData)
    {
        super.init(newData);
        // Besides what super.init copies, the line format is taken from the source data so the
        // copy parses lines the same way.
        setTraceLineFmt(newData.getTraceLineFmt());
    }

    @Override
    public void resetDataForNewFileSelection()
    {
        // The format is saved before the base reset and set again afterwards, so a new file
        // selection keeps the current format whatever the base reset does to it.
        SmTraceLineFmt fmt = getTraceLineFmt();
        super.resetDataForNewFileSelection();
        setTraceLineFmt(fmt);
    }

    @Override
    public TraceReportData newInstance()
    {
        return new TraceReportData_OdbcTraceLog();
    }

    @Override
    protected TraceLogReader getTraceLogReader_Internal()
    {
        // A new reader is created on every call, so readers share no read position or buffered
        // lines.
        TraceLogReader traceLineReader = new TraceLogReader_OdbcTraceLog();

        return traceLineReader;
    }

    @Override
    public File getTextTimesLogFile()
    {
        return this.getTextTimesLogFile(null);
    }

    @Override
    public File getTextTimesLogFile(String report)
    {
        // The name is prefix, optional "-" plus report, then a fixed suffix; with prefix "run1"
        // and report "errors" this gives run1-errors-OdbcTraceLogReport.txt, and a null or empty
        // report gives run1-OdbcTraceLogReport.txt.
        File reportDir = getOrCreateReportDir();
        String fileName = getReportNamePrefix();
        if(report !=null && report.length() > 0)
        {
            fileName = fileName + "-" + report;
        }
        fileName += "-OdbcTraceLogReport.txt";
        File file = new File(reportDir,fileName);
        return file;
    }

    @Override
    public File getPDFReportFile()
    {
        return this.getPDFReportFile(null);
    }

    @Override
    public File getPDFReportFile(String report)
    {
        // Built like the text report name but with the suffix -OdbcTraceLogTransReport.pdf, so
        // both reports for one prefix sit side by side in the report directory.
        File reportDir = getOrCreateReportDir();
        String fileName = getReportNamePrefix();
        if(report !=null && report.length() > 0)
        {
            fileName = fileName + "-" + report;
        }
        fileName += "-OdbcTraceLogTransReport.pdf";
        File file = new File(reportDir,fileName);
        return file;
    }

    @Override
    public String getTraceItemName()
    {
        return traceItemName;
    }

    @Override
    public File getReportPropertiesFile()
    {
        File reportDir = getOrCreateReportDir();
        // The resulting file is odbcTraceLogTraceItems.properties.txt in the report directory.
        File file = new File(reportDir,traceItemName + ".txt");
        return file;
    }

    @Override
    public boolean isValidFileForThisReader(File file)
    {
        String name = file.getName();
        // Any name ending in odbctrace.out passes, such as app-odbctrace.out.
        if(name.endsWith("odbctrace.out")) return true;
        // matches must cover the whole name, so odbctrace12.out passes while odbctrace12.out.bak
        // does not.
        if(name.matches("odbctrace\\d+.out")) return true;

        return false;
    }

    @Override
    public Comparator< File > getDefaultFileSortMethod()
    {
        // Input files are ordered with the comparator SmTraceLine provides for agent log file
        // names.
        return SmTraceLine.getAgentLogFileNameComparator();
    }

    @Override
    public ArrayList< FilenameFilter > getDefaultFileNameFilters()
    {
        // The shared static list is returned as is, so a caller that changes it changes it for
        // every instance.
        return defaultFileNameFilters;
    }

    @Override
    public ArrayList< FileFilter > getDefaultJFileChooserFilters()
    {
        return defaultJFileChooserFilters;
    }


    /**
     * Both lists are filled exactly once, by the static block below.
     */
    static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>();
    static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>();
    static
    {
        defaultFileNameFilters.add(new VersionStampedLogNameFilter());
        defaultFileNameFilters.add(new BaseLogNameFilter());
        defaultJFileChooserFilters.add(new ExampleFileFilter("log", "Log Files"));
        defaultJFileChooserFilters.add(new ChooserLogVersionFileFilter());
        defaultJFileChooserFilters.add(new ChooserStdAgentLogVersionFileFilter());
    }

    //////////////// Filename filters for normal log files
    //////////////// finds files with names
    ///////////////// ending in odbctrace.out
    //////////////// or odbctraceNN.out
    static class BaseLogNameFilter implements FilenameFilter
    {
        /**
         * Accepts the same names as isValidFileForThisReader; the directory argument is not
         * consulted.
         */
        public boolean accept(File dir, String name)
        {
            if(name.endsWith("odbctrace.out")) return true;
            if(name.matches("odbctrace\\d+.out")) return true;

            return false;
        }
    }

    static class ChooserLogVersionFileFilter extends FileFilter
    {
        @Override
        public boolean accept(File pathname)
        {
            // Directories are accepted so the Swing file chooser lets the user browse into them.
            if (pathname.isDirectory()) return true;
            String name = pathname.getName();
            if(name.endsWith("odbctrace.out")) return true;
            if(name.matches("odbctrace\\d+.out")) return true;

            return false;
        }

        @Override
        public String getDescription()
        {
            // This is the label the file chooser shows for this filter.
            return "odbctrace(*).out";
        }
    }


    /////////////// finds odbctrace(*).out type files
    static class ChooserStdAgentLogVersionFileFilter extends FileFilter
    {
        @Override
        public boolean accept(File pathname)
        {
            // Same test as ChooserLogVersionFileFilter, with directories accepted for browsing.
            if (pathname.isDirectory()) return true;
            String name = pathname.getName();
            if(name.endsWith("odbctrace.out")) return true;
            if(name.matches("odbctrace\\d+.out")) return true;

            return false;
        }

        @Override
        public String getDescription()
        {
            return "odbctrace(*).out";
        }
    }

    //////////////// FileName filters for numbered log files
    //////////////// finds files with names
    ///////////////// ending in odbctrace.out
    //////////////// or odbctraceNN.out
    static class VersionStampedLogNameFilter implements FilenameFilter
    {
        /**
         * Same name test as BaseLogNameFilter; both are placed in the default filename filter
         * list.
         */
        public boolean accept(File dir, String name)
        {
            if(name.endsWith("odbctrace.out")) return true;
            if(name.matches("odbctrace\\d+.out")) return true;

            return false;
        }
    }


}
