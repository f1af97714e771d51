/*
 * Drives the policy trace card end to end inside a real JFrame. It picks the run dir in the
 * chooser, accepts the files dialog, waits for Run to enable, runs the extract, and then checks
 * the report prompt's buttons and the written reports. Each step is posted with invokeLater and
 * its window found with waitFor, because the chooser, the files dialog and the prompt each open
 * from the previous button's action.
 */
package com.ca.siteminder.policytraceanalysis.gui;

import static com.ca.siteminder.AnalysisTestSupport.find;
import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.reportFile;
import static com.ca.siteminder.AnalysisTestSupport.textReport;
import static com.ca.siteminder.AnalysisTestSupport.waitFor;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static com.ca.siteminder.policytraceanalysis.PolicyTraceLog.requests;
import static com.ca.siteminder.policytraceanalysis.PolicyTraceLog.withHeader;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** The "SM Policy Trace Log Analysis" card: Select the dir, Run Extract, the report prompt. */
public class TraceLogAnalysisCardTest {

	@Test
	public void selectDirRunExtractAndReportPrompt() throws Exception {
		Assume.assumeFalse("needs a display (run under xvfb-run)", GraphicsEnvironment.isHeadless());
		File dir = newRunDir("policytrace-card");
		// Unlike the names in the files dialog test, these names get both logs listed when the dir
		// is selected.
		writeFile(dir, "smtracedefault_20130506_121130.log", withHeader(requests(30, 6, 11, 12)));
		writeFile(dir, "smtracedefault_20130506_121136.log", withHeader(requests(36, 6, 21, 22)));

		TraceLogAnalysisMainFrame[] card = new TraceLogAnalysisMainFrame[1];
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			card[0] = new TraceLogAnalysisMainFrame();
			frame.add(card[0]);
			frame.pack();
			frame.setVisible(true);
		});
		try {
			SwingUtilities.invokeLater(() -> card[0].selectInputDirButton.doClick());
			JFileChooser chooser = waitFor(JFileChooser.class, null);
			SwingUtilities.invokeLater(() -> {
				chooser.setSelectedFile(dir);
				chooser.approveSelection();
			});
			AbstractButton ok = waitFor(AbstractButton.class, "Ok");  // the files dialog lists both logs
			SwingUtilities.invokeLater(ok::doClick);

			// Polls for up to 100 × 100 ms = 10 s for the files check to enable Run.
			for (int i = 0; i < 100 && !card[0].runButton.isEnabled(); i++) {
				Thread.sleep(100);
			}
			SwingUtilities.invokeLater(() -> card[0].runButton.doClick());
			AbstractButton pdf = waitFor(AbstractButton.class, "PDF Report");
			Container prompt = SwingUtilities.getAncestorOfClass(JDialog.class, pdf);
			assertTrue(find(prompt, AbstractButton.class, "Text Report") != null);
			assertTrue(find(prompt, AbstractButton.class, "Open Rpt Dir") != null);
			SwingUtilities.invokeAndWait(() -> find(prompt, AbstractButton.class, "Close").doClick());

			String text = textReport(dir);
			// 2 files × 6 s × 2 threads gives 24 requests, each 250 ms long, hence the 250.0 ms
			// average.
			assertTrue(text, text.matches("(?s).*Number of transactions +: 24\n.*"));
			assertTrue(text, text.contains("Average Transaction Time: 250.0ms"));
			assertTrue(reportFile(dir, "TransReport.pdf").length() > 0);
		} finally {
			// Disposing in finally keeps a failed run from leaving the frame open for later tests.
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
