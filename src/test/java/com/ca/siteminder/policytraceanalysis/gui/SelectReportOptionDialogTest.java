/*
 * Opens SelectReportOptionDialog against the shared TraceReportData of SmPolicyTraceMain, set up
 * as if an extract had run, and checks what OK writes back. A changed window raises a Yes question
 * and drops the state to ANALYSIS_FilesChecked. An unchanged window closes without asking and
 * keeps ANALYSIS_ExtractRun and the exact end time. showSelectDialog is posted with invokeLater so
 * the test thread stays free to find and drive the dialog.
 */
package com.ca.siteminder.policytraceanalysis.gui;

import static com.ca.siteminder.AnalysisTestSupport.click;
import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData.AnalysisState;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** Edit More Report Options: a new time window and note reach traceData on OK, after an extract too. */
public class SelectReportOptionDialogTest {

	@Test
	public void okAppliesChangedTimeWindow() throws Exception {
		Assume.assumeFalse("needs a display (run under xvfb-run)", GraphicsEnvironment.isHeadless());
		TraceReportData traceData = SmPolicyTraceMain.getTraceMain().getTraceData();
		traceData.setReportDir(new File(newRunDir("report-options"), "reports"));
		// Slider value 30 maps to start + 30000 ms and value 80 to start + 80000 ms.
		long start = 1367842290000L;  // a 100 s trace: one slider tick (of 100) is 1 s
		traceData.setTraceStartTime(new Date(start));
		traceData.setTraceEndTime(new Date(start + 100000));
		traceData.setAnalysisState(AnalysisState.ANALYSIS_ExtractRun);

		SwingUtilities.invokeLater(() -> SelectReportOptionDialog.showSelectDialog(null, traceData));
		SelectReportOptionDialog dialog = waitFor(SelectReportOptionDialog.class, null);
		SwingUtilities.invokeAndWait(() -> {
			dialog.startTimeSlider.setValue(30);
			dialog.endTimeSlider.setValue(80);
			dialog.noteEditorPane.setText("window note");
		});
		// OK is posted, not waited on, so the test thread can answer the question it raises.
		SwingUtilities.invokeLater(dialog.okButton::doClick);
		click("Yes");  // the change asks before it drops the extract
		// The empty invokeAndWait returns only after every event queued before it, including the
		// rest of OK's handling, has run.
		SwingUtilities.invokeAndWait(() -> { });

		assertEquals(AnalysisState.ANALYSIS_FilesChecked, traceData.getAnalysisState());
		assertEquals("window note", traceData.getUserNote());
		// The select times are checked only after this reset.
		traceData.resetDataForNewFileSelection();  // as the checks before Run Extract do
		assertEquals(new Date(start + 30000), traceData.getSelectStartTime());
		assertEquals(new Date(start + 80000), traceData.getSelectEndTime());
	}

	@Test
	public void okWithoutChangesKeepsTheExtractAndTheWholeTrace() throws Exception {
		Assume.assumeFalse("needs a display (run under xvfb-run)", GraphicsEnvironment.isHeadless());
		TraceReportData traceData = SmPolicyTraceMain.getTraceMain().getTraceData();
		traceData.setReportDir(new File(newRunDir("report-options-same"), "reports"));
		// Each tick is 1005.5 ms, so no slider value lands exactly on the end. OK must not read
		// the rounded tick as a new end time.
		long start = 1367842290000L;  // 100.55 s: the end lies between two slider ticks
		traceData.setTraceStartTime(new Date(start));
		traceData.setTraceEndTime(new Date(start + 100550));
		traceData.setSelectStartTime(new Date(start));
		traceData.setSelectEndTime(new Date(start + 100550));
		traceData.setAnalysisState(AnalysisState.ANALYSIS_ExtractRun);

		SwingUtilities.invokeLater(() -> SelectReportOptionDialog.showSelectDialog(null, traceData));
		SelectReportOptionDialog dialog = waitFor(SelectReportOptionDialog.class, null);
		SwingUtilities.invokeLater(dialog.okButton::doClick);
		// Polls for up to 50 × 100 ms = 5 s for the dialog to close.
		for (int i = 0; i < 50 && dialog.isShowing(); i++) {
			Thread.sleep(100);
		}

		assertFalse("OK with nothing changed asks no question and closes", dialog.isShowing());
		assertEquals(AnalysisState.ANALYSIS_ExtractRun, traceData.getAnalysisState());
		assertEquals(new Date(start + 100550), traceData.getSelectEndTime());
	}
}
