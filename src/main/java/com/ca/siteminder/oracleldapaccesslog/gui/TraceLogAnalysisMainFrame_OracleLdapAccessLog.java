/*
 * Swing panel for access log analysis; it sets its title and binds the shared trace main and its
 * trace data.
 */
package com.ca.siteminder.oracleldapaccesslog.gui;

import com.ca.siteminder.oracleldapaccesslog.cmd.OracleLdapAccessLogTraceMain;
import com.ca.siteminder.policytraceanalysis.gui.TraceLogAnalysisMainPanel_Abstract;

public class TraceLogAnalysisMainFrame_OracleLdapAccessLog extends
		TraceLogAnalysisMainPanel_Abstract {

	@Override
	protected void init() {
		JLabel0.setText("Oracle Ldap Access - Log Analysis");
		traceMain = OracleLdapAccessLogTraceMain.getTraceMain();
		traceData = traceMain.getTraceData();
		
		// The base `init` runs last, after `traceMain` and `traceData` are already set.
		super.init();

	}
}
