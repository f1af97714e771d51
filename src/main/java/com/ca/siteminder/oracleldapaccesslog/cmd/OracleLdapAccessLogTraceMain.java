/*
 * Entry object for Oracle LDAP directory access log analysis, created once as a static instance
 * when the class loads. Its constructor calls init, which creates the matching report data.
 * getBufferedReader returns a fresh access-log reader on every call, and the header names the log
 * type for the report.
 */
package com.ca.siteminder.oracleldapaccesslog.cmd;

import com.ca.siteminder.oracleldapaccesslog.data.TraceReportData_OracleLdapAccessLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

public class OracleLdapAccessLogTraceMain extends SmPolicyTraceMain_Abstract
{
    static OracleLdapAccessLogTraceMain traceMain = new OracleLdapAccessLogTraceMain();
    public static OracleLdapAccessLogTraceMain getTraceMain()
    {
        return traceMain;
    }

    /**
     * Package-private, so code outside this package reaches the shared instance through
     * getTraceMain.
     */
    OracleLdapAccessLogTraceMain()
    {
        init();
    }

    protected void init()
    {
        // This data object is what the rest of the analysis reads settings and report paths from.
        traceData = new TraceReportData_OracleLdapAccessLog();

    }

    @Override
    public TraceLogReader getBufferedReader()
    {
        TraceLogReader traceLineReader = new TraceLogReader_OracleLdapAccessLog();

        return traceLineReader;
    }

    @Override
    protected String getReportHeader()
    {
        String header = "Analysis of Oracle LDAP Directory Access Log Files";
        return header;
    }

}
