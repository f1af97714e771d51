/*
 * Sets up analysis of IM server logs: the constructor installs a JBoss-style line format and the
 * default file name server.log, and each reader request gets a new TraceLogReader_IMServerLog.
 * Report, PDF and properties files are all placed in the directory returned by
 * getOrCreateReportDir. Static name filters and file-chooser filters select server.log files and
 * their date-suffixed rotations, and the instance methods return these shared lists directly. The
 * line format is reapplied after the base init and the base reset, so it is kept when the base
 * state changes.
 */
package com.ca.siteminder.imjbossserver.data;

import com.ca.siteminder.imjbossserver.cmd.TraceLogReader_IMServerLog;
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

public class TraceReportData_ImServerLog extends TraceReportData_Abstract implements TraceReportData
{
  public TraceReportData_ImServerLog()
  {
    super();
    // The bracketed field names are turned into the default line format by
    // buildJBossServerLogFormat.
    String fmtStr = "[TimeStamp][LogLevel][LogCategory][ThreadId][Pid][Tid][Message]"; 
    setDefaultLogFileName("server.log");
    SmTraceLineFmt fmt = SmTraceLineFmt.buildJBossServerLogFormat(fmtStr);
    setTraceLineFmt(fmt);
  }
  
  public void init(TraceReportData newData)
  {
    super.init(newData);
    // Setting the format after super.init means the source's format is the one that remains.
    setTraceLineFmt(newData.getTraceLineFmt());
  }
  
  // keep the trace line format across a new file selection
  public void resetDataForNewFileSelection()
  {
    // The format is captured before the base reset and restored after it, so the format from the
    // constructor or init is kept even if the base reset clears it.
    SmTraceLineFmt fmt = getTraceLineFmt();
    super.resetDataForNewFileSelection();
    setTraceLineFmt(fmt);
  }
  
  @Override
  public TraceReportData newInstance()
  {
    return new TraceReportData_ImServerLog();
  }

  @Override
  protected TraceLogReader getTraceLogReader_Internal()
  {
    TraceLogReader_IMServerLog traceLineReader = new TraceLogReader_IMServerLog();
    return traceLineReader;
  }

  @Override
  public File getTextTimesLogFile()
  {
    return getTextTimesLogFile(null);
  }
  
  /**
   * Builds prefix[-report]-IMServerTransReport.txt in the report directory; for example, prefix
   * run1 with report errors gives run1-errors-IMServerTransReport.txt, while a null or empty
   * report gives run1-IMServerTransReport.txt.
   */
  public File getTextTimesLogFile(String report)
  {
    File reportDir = getOrCreateReportDir();
    String fileName = getReportNamePrefix();
    if (report != null && report.length() > 0)
    {
      fileName += "-" + report;
    }
    fileName += "-IMServerTransReport.txt";
    File file = new File(reportDir, fileName);
    return file;
  }

  @Override
  public File getPDFReportFile()
  {
    return getPDFReportFile(null);
  }
  
  @Override
  public File getPDFReportFile(String report)
  {
    File reportDir = getOrCreateReportDir();
    String fileName = getReportNamePrefix();
    if (report != null && report.length() > 0)
    {
      fileName += "-" + report;
    }
    fileName += "-IMServerTransReport.pdf";
    File file = new File(reportDir, fileName);
    return file;
  }
  
  public static final String traceItemName = "idmserverlogTraceItem.properties";
  @Override
  public String getTraceItemName()
  {
    return traceItemName;
  }

  
  @Override
  public File getReportPropertiesFile()
  {
    File reportDir = getOrCreateReportDir();
    // The file name is the properties name with .txt appended, so the file is
    // idmserverlogTraceItem.properties.txt.
    File file = new File(reportDir, traceItemName+".txt");
    return file;
  }

  /**
   * getDefaultFileNameFilters returns this list itself, so every caller shares it and sees any
   * change made to it.
   */
  static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>();
  static
  {
    defaultFileNameFilters.add(new VersionStampedLogNameFilter());
    defaultFileNameFilters.add(new BaseLogNameFilter());
  }
  
  /**
   * Accepts any name ending in server.log, such as old_server.log, and also rotated names: the
   * server.log pattern followed by a dot and digits grouped four, two and two.
   */
  static class VersionStampedLogNameFilter implements FilenameFilter
  {
    @Override
    public boolean accept(File dir, String name)
    {
      if (name.endsWith("server.log"))
      {
        return true;
      }
      if (name.matches("server.log\\.\\d{4}-\\d{2}-\\d{2}"))
      {
        return true;
      }
      return false;
    }
  }

  /**
   * matches must cover the whole name, so only the base name passes and a rotation suffix is
   * rejected.
   */
  static class BaseLogNameFilter implements FilenameFilter
  {
    @Override
    public boolean accept(File dir, String name)
    {
      if (name.matches("server.log"))
      {
        return true;
      }
      return false;
    }
  }

  /**
   * The two nested chooser filters accept directories, so the user can still move between folders
   * while a filter is active.
   */
  static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>();
  static
  {
    defaultJFileChooserFilters.add(new ExampleFileFilter("log", "Log Files"));
    defaultJFileChooserFilters.add(new ChooserLogVersionFileFilter());
    defaultJFileChooserFilters.add(new ChooserStdAgentLogVersionFileFilter());
  }

  static class ChooserLogVersionFileFilter extends FileFilter
  {

    @Override
    public boolean accept(File pathname)
    {
      if (pathname.isDirectory()) return true;
      String name = pathname.getName();
      // Any .log file passes here, not only server.log; the regex adds dated rotations, which do
      // not end in .log.
      if (name.endsWith(".log"))
      {
        return true;
      }
      if (name.matches("server.log\\.\\d{4}-\\d{2}-\\d{2}"))
      {
        return true;
      }
      return false;
    }

    @Override
    public String getDescription()
    {
      return "log and log.YYYY-MM-DD files";
    }
    
  }

  static class ChooserStdAgentLogVersionFileFilter extends FileFilter
  {

    @Override
    public boolean accept(File pathname)
    {
      if (pathname.isDirectory()) return true;
      String name = pathname.getName();
      if (name.endsWith("server.log"))
      {
        return true;
      }
      if (name.matches("server.log\\.\\d{4}-\\d{2}-\\d{2}"))
      {
        return true;
      }
      return false;
    }

    @Override
    public String getDescription()
    {
      return "server.log and .log.YYYY-MM-DD files";
    }
    
  }

  @Override
  public Comparator<File> getDefaultFileSortMethod()
  {
    return SmTraceLine.getAgentLogFileNameComparator();
  }
  
  @Override
  public ArrayList<FilenameFilter> getDefaultFileNameFilters()
  {
    return defaultFileNameFilters;
  }
  @Override
  public ArrayList<FileFilter> getDefaultJFileChooserFilters()
  {
    return defaultJFileChooserFilters;
  }

  @Override
  public boolean isValidFileForThisReader(File file)
  {
    String name = file.getName();
    if (name.endsWith("server.log"))
    {
      return true;
    }
    if (name.matches("server.log\\.\\d{4}-\\d{2}-\\d{2}"))
    {
      return true;
    }
    return false;
  }

}
