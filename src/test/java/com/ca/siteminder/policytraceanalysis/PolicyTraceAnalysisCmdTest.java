/*
 * Runs cmd PolicyTraceAnalysis on policy trace logs built by PolicyTraceLog and reads back what
 * its command line did from the text report, the PDF and the files it writes. The cases cover
 * inputs with and without a header, the step, cutoff, split and silent options, and the messages
 * for a missing file and for records without timestamps. Both logs in the two-file tests are built
 * alike, so the expected totals are twice those of one file.
 */
package com.ca.siteminder.policytraceanalysis;

import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.pdfText;
import static com.ca.siteminder.AnalysisTestSupport.runCmd;
import static com.ca.siteminder.AnalysisTestSupport.textReport;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static com.ca.siteminder.policytraceanalysis.PolicyTraceLog.requests;
import static com.ca.siteminder.policytraceanalysis.PolicyTraceLog.withHeader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** cmd PolicyTraceAnalysis: the jobs of the command line, read back from the reports. */
public class PolicyTraceAnalysisCmdTest {

	/** The error table of the text report: one row per step from 12:11:&lt;first&gt;, "step" seconds apart. */
	static String errorTable(int first, int step, double... counts) {
		// For example, errorTable(30, 1, 2, 0, 0) gives the rows 12:11:30 2.0, 12:11:31 0.0 and
		// 12:11:32 0.0. The seconds are printed as given, so every row must stay within the
		// minute.
		StringBuilder table = new StringBuilder(", Error_Count\n");
		for (int i = 0; i < counts.length; i++) {
			table.append(String.format("06-May-2013 12:11:%02d PM, %.1f\n", first + i * step, counts[i]));
		}
		return table.toString();
	}

	@Test
	public void twoFilesWithHeaderGiveTransactionsTimesAndErrorsPerStep() throws Exception {
		File dir = newRunDir("policytrace-header");
		File a = writeFile(dir, "a.log", withHeader(requests(30, 6, 11, 12)));
		File b = writeFile(dir, "b.log", withHeader(requests(36, 6, 21, 22)));

		// Both input files go into one report.
		runCmd("PolicyTraceAnalysis", "-dir:" + dir, a.getPath(), b.getPath());

		String text = textReport(dir);
		// Each of the two files gives 12 transactions.
		assertTrue(text, text.matches("(?s).*Number of transactions +: 24\n.*"));
		assertTrue(text, text.contains("Average Transaction Time: 250.0ms"));
		// All 24 transactions fall in the 200-300 ms bucket.
		assertTrue(text, text.contains("\t200 ms - 300 ms\t24\n"));
		// Two errors every third second across the twelve seconds from 30 to 41.
		assertTrue(text, text.contains(errorTable(30, 1, 2, 0, 0, 2, 0, 0, 2, 0, 0, 2, 0, 0)));
		String pdf = pdfText(dir);
		assertTrue(pdf, pdf.matches("(?s).*Number of transactions +: 24\n.*"));
		assertTrue(pdf, pdf.contains("Chart : Request times"));
		assertTrue(pdf, pdf.contains("Chart : Errors per time step"));
		// One image per chart: request times, and errors per step.
		assertEquals(2, new File(dir, "reports/images").list().length);
	}

	@Test
	public void fileWithoutHeaderIsReadWithTheMapFileOfTheRunDir() throws Exception {
		File dir = newRunDir("policytrace-map");
		File a = writeFile(dir, "a.log", requests(30, 6, 11, 12).toArray(new String[0]));
		// With no header in the log, fmt in the run dir's map.txt gives the line layout and
		// srcType names the reader.
		writeFile(dir, "map.txt", "fmt=" + PolicyTraceLog.HEADER, "srcType=SmTraceLog");

		runCmd("PolicyTraceAnalysis", "-dir:" + dir, a.getPath());

		String text = textReport(dir);
		assertTrue(text, text.matches("(?s).*Number of transactions +: 12\n.*"));
		assertTrue(text, text.contains("Average Transaction Time: 250.0ms"));
		assertTrue(text, text.contains(errorTable(30, 1, 2, 0, 0, 2, 0, 0)));
	}

	@Test
	public void optionsSetStepCutoffSplitAndSilence() throws Exception {
		File dir = newRunDir("policytrace-options");
		File a = writeFile(dir, "a.log", withHeader(requests(30, 6, 11, 12)));
		File b = writeFile(dir, "b.log", withHeader(requests(36, 6, 21, 22)));

		// -step:2000 sums pairs of the one-second rows: 2+0, 0+2, 0+0, 2+0, 0+2 and 0+0 give 2, 2,
		// 0, 2, 2, 0 at seconds 30, 32 … 40.
		String out = runCmd("PolicyTraceAnalysis", "-dir:" + dir, "-step:2000", "-cutoff:250", "-split", "-silent", "-trace",
				a.getPath(), b.getPath());

		// -silent keeps the per-file "Read file" lines out of the output.
		assertFalse(out, out.contains("Read file"));
		String text = textReport(dir);
		assertTrue(text, text.contains(errorTable(30, 2, 2, 2, 0, 2, 2, 0)));
		assertTrue(text, text.contains("Exceeded Grace Time : 24 transactions exceeded grace time of 250 ms"));
		File split = new File(dir, "thread_split");
		// -split writes each pid-thread's lines to thread_split/thread_<pid>-<thread>.log, with
		// both numbers zero-padded to six digits.
		for (String thread : new String[] { "000011", "000012", "000021", "000022" }) {
			File file = new File(split, "thread_001234-" + thread + ".log");
			assertEquals(thread, 14, Files.readAllLines(file.toPath()).size());
		}
	}

	@Test
	public void missingFileAndFileWithoutTimestampsEndInTheProgramsMessage() throws Exception {
		File dir = newRunDir("policytrace-errors");

		// A missing input prints the message and then the batch usage.
		String out = runCmd("PolicyTraceAnalysis", "-dir:" + dir, new File(dir, "missing.log").getPath());
		assertTrue(out, out.contains(" Exception file " + new File(dir, "missing.log") + " does Not exist\n"));
		assertTrue(out, out.contains("Batch Usage is"));

		// Both records leave their time fields empty.
		File noTime = writeFile(dir, "notime.log", PolicyTraceLog.HEADER,
				"[][][1234][11][Server.cpp:100][ProcessRequest][Enter function ProcessRequest]",
				"[][][1234][11][Server.cpp:140][ProcessRequest][Leave function ProcessRequest]");
		out = runCmd("PolicyTraceAnalysis", "-dir:" + dir, noTime.getPath());
		assertTrue(out, out.contains(" Exception <html>For the input file : <i><font color=blue>notime.log</font></i>"));
		assertTrue(out, out.contains("Unable to get timestamp from record"));
		// File.list returns null when reports/ was never made, so either null or an empty list
		// shows that no report was written.
		String[] written = new File(dir, "reports").list((d, n) -> n.endsWith("TransReport.txt"));
		assertTrue(written == null || written.length == 0);
	}
}
