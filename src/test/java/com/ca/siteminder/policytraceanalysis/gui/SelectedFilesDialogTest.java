/*
 * Drives SelectedFilesDialog as opened by TraceLogAnalysisMainFrame.buildReportFromDir. It goes
 * through Add with a file chooser, each move button, Remove and Sort, and checks the fileList
 * order after every step. It then checks that OK refuses files out of time order and, once they
 * are sorted, hands them to the card's traceData with Run enabled. The dialog field is set once
 * waitFor finds the dialog, and press and assertNames both use it.
 */
package com.ca.siteminder.policytraceanalysis.gui;

import static com.ca.siteminder.AnalysisTestSupport.click;
import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.waitFor;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static com.ca.siteminder.policytraceanalysis.PolicyTraceLog.requests;
import static com.ca.siteminder.policytraceanalysis.PolicyTraceLog.withHeader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ca.siteminder.policytraceanalysis.data.TraceReportData.AnalysisState;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** The Edit files dialog: Add, Remove, the four moves, Sort, and OK running the checks. */
public class SelectedFilesDialogTest {

	SelectedFilesDialog dialog;

	/**
	 * The row is selected and the button clicked in one invokeAndWait, so the button acts on that
	 * row and its effect is done when press returns.
	 */
	void press(JButton button, int selectedRow) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			dialog.filesList.setSelectedIndex(selectedRow);
			button.doClick();
		});
	}

	/**
	 * With no names both sides are the empty string, so assertNames() checks for an empty list.
	 */
	void assertNames(String... names) {
		StringBuilder listed = new StringBuilder();
		for (File f : dialog.fileList) {
			listed.append(f.getName()).append(' ');
		}
		assertEquals(String.join(" ", names), listed.toString().trim());
	}

	@Test
	public void listOperationsAndOkChecks() throws Exception {
		Assume.assumeFalse("needs a display (run under xvfb-run)", GraphicsEnvironment.isHeadless());
		File dir = newRunDir("files-dialog");
		// The logs cover early 30-32 s, late 33-35 s and stray 40 s, so their time order is early,
		// late, stray.
		File early = writeFile(dir, "early.log", withHeader(requests(30, 3, 11, 12)));
		File late = writeFile(dir, "late.log", withHeader(requests(33, 3, 21, 22)));
		File stray = writeFile(dir, "stray.log", withHeader(requests(40, 1, 31, 32)));
		TraceLogAnalysisMainFrame[] card = new TraceLogAnalysisMainFrame[1];
		SwingUtilities.invokeAndWait(() -> card[0] = new TraceLogAnalysisMainFrame());
		// as after Select input dir: no file here has a trace log name, so the list starts empty
		SwingUtilities.invokeLater(() -> card[0].buildReportFromDir(dir));
		dialog = waitFor(SelectedFilesDialog.class, null);
		assertNames();
		SwingUtilities.invokeLater(dialog.addButton::doClick);
		JFileChooser chooser = waitFor(JFileChooser.class, null);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFiles(new File[] {early, late, stray});
			chooser.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> { });  // Add goes on once the chooser has closed
		assertNames("early.log", "late.log", "stray.log");
		// The moves below are traced on the list they follow. First on row 1 puts late first. Last
		// on row 0 sends late to the end. Prev on row 2 lifts late one place. Next on row 0 drops
		// early one place. Remove on row 2 drops stray.
		press(dialog.findFirstButton, 1);
		assertNames("late.log", "early.log", "stray.log");
		press(dialog.findLastButton, 0);
		assertNames("early.log", "stray.log", "late.log");
		press(dialog.findPrevButton, 2);
		assertNames("early.log", "late.log", "stray.log");
		press(dialog.findNextButton, 0);
		assertNames("late.log", "early.log", "stray.log");
		press(dialog.deleteButton, 2);
		assertNames("late.log", "early.log");

		// OK checks the files: out of time order is an error and the dialog stays open
		SwingUtilities.invokeLater(dialog.okButton::doClick);
		// Dismisses the error message; the files dialog stays open so Sort can still be pressed.
		click("OK");
		press(dialog.sortButton, 0);
		assertNames("early.log", "late.log");
		SwingUtilities.invokeAndWait(dialog.okButton::doClick);
		// Lets the events that OK queued finish before the card is read.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(Arrays.asList(early, late), (List<File>) card[0].traceData.getTraceFiles());
		assertEquals(AnalysisState.ANALYSIS_FilesChecked, card[0].getAnalysisState());
		assertTrue(card[0].runButton.isEnabled());
	}
}
