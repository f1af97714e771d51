package com.ca.siteminder.policytraceanalysis.gui;

import static com.ca.siteminder.AnalysisTestSupport.click;
import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.reportFile;
import static com.ca.siteminder.AnalysisTestSupport.runCmd;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static com.ca.siteminder.policytraceanalysis.PolicyTraceLog.requests;
import static com.ca.siteminder.policytraceanalysis.PolicyTraceLog.withHeader;
import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** The prompt after a run: each choice hands the desktop the file the run wrote. */
public class ReportPromptTest {

	/** Chooses the option in the prompt and returns the file handed to the desktop. */
	static String launched(TraceLogAnalysisMainFrame card, String option) throws Exception {
		RuntimeException[] failed = new RuntimeException[1];
		SwingUtilities.invokeLater(() -> {
			try {
				card.showReport();
			} catch (RuntimeException e) {
				failed[0] = e;
			}
		});
		click(option);
		SwingUtilities.invokeAndWait(() -> { });
		// no desktop under xvfb: Desktop.open fails, and the failure names the file handed to it
		Assume.assumeTrue("the desktop opened it", failed[0] != null);
		return failed[0].getMessage();
	}

	@Test
	public void choicesNameTheWrittenReports() throws Exception {
		Assume.assumeFalse("needs a display (run under xvfb-run)", GraphicsEnvironment.isHeadless());
		File dir = newRunDir("report-prompt");
		File log = writeFile(dir, "a.log", withHeader(requests(30, 6, 11, 12)));
		runCmd("PolicyTraceAnalysis", "-dir:" + dir, log.getPath());

		TraceLogAnalysisMainFrame[] card = new TraceLogAnalysisMainFrame[1];
		SwingUtilities.invokeAndWait(() -> card[0] = new TraceLogAnalysisMainFrame());
		String prefix = "Cannot launch file: ";
		assertEquals(prefix + reportFile(dir, ".pdf"), launched(card[0], "PDF Report"));
		assertEquals(prefix + reportFile(dir, ".txt"), launched(card[0], "Text Report"));
		assertEquals(prefix + new File(dir, "reports"), launched(card[0], "Open Rpt Dir"));
	}
}
