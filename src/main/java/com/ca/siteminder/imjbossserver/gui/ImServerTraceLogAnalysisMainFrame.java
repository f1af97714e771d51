/*
 * Titles the panel for server log analysis, then binds it to the shared ImServerLogTraceMain and
 * its trace data before the base init runs.
 */
package com.ca.siteminder.imjbossserver.gui;

import com.ca.siteminder.imjbossserver.cmd.ImServerLogTraceMain;
import com.ca.siteminder.policytraceanalysis.gui.TraceLogAnalysisMainPanel_Abstract;

public class ImServerTraceLogAnalysisMainFrame extends
        TraceLogAnalysisMainPanel_Abstract
{

  @Override
  protected void init()
  {
    JLabel0.setText("Siteminder - Identity Minder Server Log Analysis");
    traceMain = ImServerLogTraceMain.getTraceMain();
    traceData = traceMain.getTraceData();
    super.init();
  }

}
