/*
 * Keeps one shared instance, built when the class loads, that owns the ODBC trace report data.
 * Each getBufferedReader call hands out a new TraceLogReader_OdbcTraceLog, and the report header
 * names the ODBC analysis.
 */
package com.ca.siteminder.odbctracelog.cmd;

import com.ca.siteminder.odbctracelog.data.TraceReportData_OdbcTraceLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

public class OdbcTraceLogTraceMain extends SmPolicyTraceMain_Abstract
{
  
  /**
   * The instance is created eagerly, and the package-private constructor stops code outside the
   * package from creating more.
   */
  static OdbcTraceLogTraceMain traceMain = new OdbcTraceLogTraceMain();
  public static OdbcTraceLogTraceMain getTraceMain()
  {
    return traceMain;
  }

  OdbcTraceLogTraceMain()
  {
    init();
  }
  
  protected void init()
  {
    traceData = new TraceReportData_OdbcTraceLog();
  }
  
  @Override
  public TraceLogReader getBufferedReader()
  {
    TraceLogReader_OdbcTraceLog traceLineReader = new TraceLogReader_OdbcTraceLog();
    return traceLineReader;
  }

  protected String getReportHeader()
  {
    String header = "Analysis of ODBC Trace Log Files";
    return header;
  }


}
