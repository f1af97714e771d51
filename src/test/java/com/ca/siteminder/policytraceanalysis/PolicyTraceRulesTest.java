/*
 * Runs the PolicyTraceAnalysis command on small hand-built trace logs and checks the reports it
 * writes. The tests pin four rules: how start and end lines pair on each thread, which lines count
 * as errors and in which time step, how a start time set after an extract moves the steps, and
 * which transactions a cutoff selects. Each test works in its own run dir. The window test also
 * reads and reruns the SmPolicyTraceMain singleton that its own runCmd left filled.
 */
package com.ca.siteminder.policytraceanalysis;

import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.reportFile;
import static com.ca.siteminder.AnalysisTestSupport.runCmd;
import static com.ca.siteminder.AnalysisTestSupport.textReport;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static com.ca.siteminder.policytraceanalysis.PolicyTraceLog.HEADER;
import static com.ca.siteminder.policytraceanalysis.PolicyTraceLog.line;
import static com.ca.siteminder.policytraceanalysis.PolicyTraceLog.requests;
import static com.ca.siteminder.policytraceanalysis.PolicyTraceLog.withHeader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.util.ProgressTracker_Impl;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Scanner;

import org.junit.Test;

/** The rules the policy trace report rests on, with the shipped conf/traceItem.properties. */
public class PolicyTraceRulesTest {

	@Test
	public void startAndEndPatternsPairOnTheSameThread() throws Exception {
		File dir = newRunDir("rules-pairing");
		// Worked case: thread 11 runs 30.000 to 30.100, which is 100 ms. Thread 12 starts at
		// 30.000 but starts again at 30.200, so its first start is counted as terminated
		// unexpectedly and it ends at 30.500, which is 300 ms. Thread 14 starts and never ends.
		File log = writeFile(dir, "a.log", HEADER,
				line("30.000", 11, "Enter function A"),
				line("30.000", 12, "Enter function A"),
				line("30.050", 13, "Leave function A"),  // no start on 13: ignored
				line("30.100", 11, "Leave function A"),  // 11: 100 ms
				line("30.200", 12, "Enter function A"),  // 12: new start aborts the open one
				line("30.300", 11, "Leave function A"),  // 11 already ended: ignored
				line("30.500", 12, "Leave function A"),  // 12: 300 ms from the second start
				line("30.600", 14, "Enter function A"),  // 14: never ends
				line("31.000", 11, "other"));

		runCmd("PolicyTraceAnalysis", "-dir:" + dir, log.getPath());

		String text = textReport(dir);
		// The `+` in each pattern lets the padding before the colon be any width, so only the
		// counts are fixed here.
		assertTrue(text, text.matches("(?s).*Number of transactions +: 2\n"
				+ "Number of transactions started but terminated unexpectedly : 1\n"
				+ "Number of transactions started but not completed +: 1\n.*"));
		// (100 + 300) / 2 = 200; the aborted start and the open start add nothing to the average.
		assertTrue(text, text.contains("Average Transaction Time: 200.0ms"));
		// The buckets are 100 ms wide, so 100 ms falls in 100-200 and 300 ms falls in 300-400.
		assertTrue(text, text.contains("\t100 ms - 200 ms\t1\n\t300 ms - 400 ms\t1\n"));
	}

	@Test
	public void errorsCountInTheStepOfTheirTimeAndOnlyFromTheMessage() throws Exception {
		File dir = newRunDir("rules-count");
		// Only an upper-case ERROR anywhere in the message field counts. "disk ERROR two" counts,
		// the lower-case line does not, and ERROR in the function field does not. The 33.500 line
		// carries the trace into a fourth step, which then shows 0.0.
		File log = writeFile(dir, "a.log", HEADER,
				line("30.000", 11, "ERROR one"),
				line("30.999", 12, "disk ERROR two"),
				line("31.000", 11, "error in lower case"),
				line("31.500", 11, "fine").replace("[ProcessRequest]", "[ERRORFunction]"),
				line("32.000", 11, "ERROR three"),  // on the step boundary: belongs to 12:11:32
				line("33.500", 11, "ok"));

		runCmd("PolicyTraceAnalysis", "-dir:" + dir, log.getPath());

		assertTrue(textReport(dir).contains(", Error_Count\n"
				+ "06-May-2013 12:11:30 PM, 2.0\n"
				+ "06-May-2013 12:11:31 PM, 0.0\n"
				+ "06-May-2013 12:11:32 PM, 1.0\n"
				+ "06-May-2013 12:11:33 PM, 0.0\n"));
	}

	@Test
	public void aTimeWindowSetAfterAnExtractCountsInItsOwnSteps() throws Exception {
		File dir = newRunDir("rules-window");
		// File a spans 12:11:30.000 to 35.750 and file b spans 36.000 to 41.750.
		File a = writeFile(dir, "a.log", withHeader(requests(30, 6, 11, 12)));  // errors at 30.1 30.6 33.1 33.6
		File b = writeFile(dir, "b.log", withHeader(requests(36, 6, 21, 22)));  // errors at 36.1 36.6 39.1 39.6
		// With -step:2000 each count step covers two seconds.
		runCmd("PolicyTraceAnalysis", "-dir:" + dir, "-step:2000", a.getPath(), b.getPath());
		// then, as the card does: the report options set a window from 12:11:35.900, Run Extract again
		SmPolicyTraceMain traceMain = SmPolicyTraceMain.getTraceMain();
		TraceReportData traceData = traceMain.getTraceData();
		// The trace starts at 12:11:30.000, so the window opens at 35.900. The steps then run
		// 35.900-37.900, 37.900-39.900 and 39.900-41.900. The errors at 36.1 and 36.6 fall in the
		// first and those at 39.1 and 39.6 fall in the second. The labels show only whole seconds.
		traceData.setSelectStartTime(new Date(traceData.getTraceStartTime().getTime() + 5900));
		// Deleted so that the text read below can only be the report written by the second pass.
		reportFile(dir, ".txt").delete();
		traceMain.setProgressMonitor(new ProgressTracker_Impl(null));
		// processTraceFiles runs first so that printReports writes from the counts of the new
		// window.
		traceMain.processTraceFiles();
		traceMain.printReports();

		assertTrue(textReport(dir), textReport(dir).contains(", Error_Count\n"
				+ "06-May-2013 12:11:35 PM, 2.0\n"
				+ "06-May-2013 12:11:37 PM, 2.0\n"
				+ "06-May-2013 12:11:39 PM, 0.0\n"));
	}

	@Test
	public void transactionsAtOrOverTheCutoffAreCountedAndExtracted() throws Exception {
		// Two transactions sit either side of the cutoff: 250 ms is under it and 260 ms equals it.
		File dir = newRunDir("rules-grace");
		File log = writeFile(dir, "a.log", HEADER,
				line("30.000", 11, "Enter function A"),
				line("30.250", 11, "Leave function A"),  // 250 ms
				line("30.500", 12, "Enter function A"),
				line("30.760", 12, "Leave function A")); // 260 ms
		// a local copy of the item file in the report dir, with long transactions extracted
		try (InputStream shipped = getClass().getResourceAsStream("/conf/traceItem.properties");
				Scanner scanner = new Scanner(shipped, "UTF-8")) {
			new File(dir, "reports").mkdirs();
			// The `\A` delimiter reads the whole shipped file as one token. The extra key is
			// written as the line after it.
			writeFile(new File(dir, "reports"), "traceItem.properties.txt",
					scanner.useDelimiter("\\A").next(), "TransItem_Request_ExtractLongTransactions=true");
		}

		runCmd("PolicyTraceAnalysis", "-dir:" + dir, "-cutoff:260", log.getPath());

		String text = new String(Files.readAllBytes(reportFile(dir, "TransReport.txt").toPath()), StandardCharsets.UTF_8);
		// Only the 260 ms transaction is counted, so a time equal to the cutoff exceeds it.
		assertTrue(text, text.contains("Exceeded Grace Time : 1 transaction exceeded grace time of 260 ms"));
		File[] extracted = new File(dir, "reports/longtrans").listFiles();
		assertEquals(1, extracted.length);
		// The name carries the duration padded to 8 digits, then pid 1234 and tid 12 each padded
		// to 6 digits.
		assertTrue(extracted[0].getName(), extracted[0].getName().startsWith("Request_Long_00000260ms_001234-000012-"));
		String trans = new String(Files.readAllBytes(extracted[0].toPath()), StandardCharsets.UTF_8);
		// The extracted file holds the time, pid, tid and message of each line of thread 12's
		// transaction.
		assertTrue(trans, trans.contains("[12:11:30.500][1234][12][Enter function A]"));
		assertTrue(trans, trans.contains("[12:11:30.760][1234][12][Leave function A]"));
	}
}
