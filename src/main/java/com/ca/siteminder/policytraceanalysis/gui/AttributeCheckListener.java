/*
 * Collects the warnings and errors raised while a trace file is checked into one HTML message and
 * records whether each kind occurred. Both add methods count every message but append only the
 * first maxErrors, and getErrMessage adds a note when some were left out.
 */
package com.ca.siteminder.policytraceanalysis.gui;

import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

public class AttributeCheckListener implements TraceLogReader.CheckTraceFileEventListener {

    // ==================================================================================
    
    int maxErrors = 10;
    int numErrors = 0;
    
    public boolean foundError = false;
    public boolean isFoundError() { return foundError; }

    public boolean foundWarning = false;
    public boolean isFoundWarning() { return foundWarning; }

    String errMsg = null; 
    /**
     * Returns null if nothing was ever added. With 12 messages, the first 10 are kept and a
     * warning line "Only the first 10 of 12 messages are displayed" is appended.
     */
    public String getErrMessage() {
        String rptErrMsg = errMsg;
        if (numErrors > maxErrors) {
            rptErrMsg += warningPrefix + "Only the first " + maxErrors + " of " + numErrors + " messages are displayed <br>";                
        }
        return rptErrMsg; 
    }
    
    // ==========================================================================================
    
    String warningPrefix = "<i><font color=yellow>Warning</font></i> : ";
    String errorPrefix = "<i><font color=red>Error</font></i> : ";

    // ==========================================================================================
    
    public void addWarning(String msg) {
        foundWarning = true;
        if (errMsg == null) {
            errMsg = "";
        }
        // The post-increment compares the count before this message, so messages numbered 0 to 9
        // are appended and every later one is only counted.
        if (numErrors++ < maxErrors) {
            errMsg += warningPrefix + msg + "<br>";
        }
    }

    // -------------------------------------------------------------------------------------
    
    public void addError(String msg) {
        foundError = true;
        if (errMsg == null) {
            errMsg = "";
        }
        // Shares numErrors with addWarning, so the limit of 10 applies to errors and warnings
        // together.
        if (numErrors++ < maxErrors) {
            errMsg += errorPrefix + msg + "<br>";
        }
    }
    
    // ==========================================================================================
}
