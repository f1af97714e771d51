/*
 * Titles the panel for CA Directory query-log analysis and binds it to the query-log singleton and
 * its report data before the superclass init runs.
 */
package com.ca.siteminder.cadirquerylog.gui;

import com.ca.siteminder.cadirquerylog.cmd.CaDirQueryLogTraceMain;
import com.ca.siteminder.policytraceanalysis.gui.TraceLogAnalysisMainPanel_Abstract;

public class TraceLogAnalysisMainFrame_CaDirQuery extends TraceLogAnalysisMainPanel_Abstract
{
   @Override
   protected void
   init()
   {
      JLabel0.setText("CA Directory - Query Log Analysis");

      traceMain      = CaDirQueryLogTraceMain.getTraceMain();

      traceData      = traceMain.getTraceData();

      super.init();

   }
}
