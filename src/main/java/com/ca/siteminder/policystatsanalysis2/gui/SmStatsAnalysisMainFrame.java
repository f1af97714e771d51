/*
 * Sets the policy stats window title and fills traceMain and traceData from the stats entry point
 * before the inherited init runs, so that init sees both already set.
 */
package com.ca.siteminder.policystatsanalysis2.gui;

import com.ca.siteminder.policystatsanalysis2.cmd.SmPolicyStatsMain;
import com.ca.siteminder.policytraceanalysis.gui.TraceLogAnalysisMainPanel_Abstract;

public class SmStatsAnalysisMainFrame extends TraceLogAnalysisMainPanel_Abstract {

	@Override
	protected void init() {
		JLabel0.setText("Siteminder - Policy Log (smps) Stats Analysis");
		traceMain = SmPolicyStatsMain.getTraceMain();
		
		traceData = traceMain.getTraceData();
		super.init();
	}
}
