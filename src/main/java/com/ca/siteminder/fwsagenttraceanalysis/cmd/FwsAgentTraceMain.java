/*
 * Holds the single driver for FWS agent trace analysis. The static instance is built at class
 * load, its constructor calls init to create a TraceReportData_FwsTrace, and callers reach it
 * through getTraceMain. Each getBufferedReader call returns a new AgentTraceLogReader, and
 * getReportHeader supplies the FWS title used in reports.
 */
package com.ca.siteminder.fwsagenttraceanalysis.cmd;

import com.ca.siteminder.fwsagenttraceanalysis.data.TraceReportData_FwsTrace;
import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.smagenttraceanalysis.cmd.AgentTraceLogReader;

//--------------------------------------------------------------------------------------------------------

public class FwsAgentTraceMain extends SmPolicyTraceMain_Abstract
{
                                                       // singleton
   static FwsAgentTraceMain traceMain = new FwsAgentTraceMain();
   /**
    * Returns the instance created when the class loaded. The constructor has no access modifier,
    * so only code in this package can create another instance.
    */
   public static FwsAgentTraceMain getTraceMain() { return traceMain; }

   // -----------------------------------------------------------------------------------------------------

   FwsAgentTraceMain()
   {
      init();
   }

   // -----------------------------------------------------------------------------------------------------
   protected void
   init()
   {
      // traceData is set here and not at its declaration, so the constructor's init call is what
      // creates it; a subclass that overrides init replaces this step.
      traceData = new TraceReportData_FwsTrace();
   }


   // -----------------------------------------------------------------------------------------------------

   @Override
   public TraceLogReader    getBufferedReader()    { return new AgentTraceLogReader();    }

   // -----------------------------------------------------------------------------------------------------
   // -----------------------------------------------------------------------------------------------------
   @Override
   protected String
   getReportHeader()           { return "Analysis of Siteminder Federation WebAgent FWS Trace Files"; }


}// end of class

//--------------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------------
