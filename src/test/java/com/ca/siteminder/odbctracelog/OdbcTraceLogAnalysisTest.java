/*
 * Runs the ODBC trace analysis end to end on a ten-line trace written to a fresh run dir, then
 * checks its text report and PDF. The trace holds three ENTER/EXIT SQLExecDirect pairs on three
 * threads, two of which overlap in time, and two SQLConnect calls about a second and a half apart.
 * The assertions read back the transaction count, the average time, the time histogram and the
 * connect counts per step.
 */
package com.ca.siteminder.odbctracelog;

import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.pdfText;
import static com.ca.siteminder.AnalysisTestSupport.runAnalysis;
import static com.ca.siteminder.AnalysisTestSupport.textReport;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static org.junit.Assert.assertTrue;

import com.ca.siteminder.odbctracelog.cmd.OdbcTraceLogTraceMain;

import java.io.File;

import org.junit.Test;

/** The ODBC trace log analysis, run through its own trace main as its window card runs it. */
public class OdbcTraceLogAnalysisTest {

	@Test
	public void statementsAreTimedPerThreadAndConnectsCountedPerStep() throws Exception {
		File dir = newRunDir("odbctracelog");
		// Threads 7f01 and 7f02 of pid 200 interleave, so each EXIT must be matched to the ENTER
		// of its own thread. Thread 7f01 runs from .400 to .450 (50 ms), 7f02 from .410 to .510
		// (100 ms), and 7f03 of pid 201 from 37.100 to 37.250 (150 ms).
		File log = writeFile(dir, "odbctrace.out",
				"2017-06-20 08:56:35.305679 ppid=100:pid=200:7f01:   ENTER SQLConnect dsn=demo",
				"2017-06-20 08:56:35.315679 ppid=100:pid=200:7f01:   EXIT SQLConnect with return code 0",
				"2017-06-20 08:56:35.400000 ppid=100:pid=200:7f01:   ENTER SQLExecDirect select 1",
				"2017-06-20 08:56:35.410000 ppid=100:pid=200:7f02:   ENTER SQLExecDirect select 2",
				"2017-06-20 08:56:35.450000 ppid=100:pid=200:7f01:   EXIT SQLExecDirect with return code 0",
				"2017-06-20 08:56:35.510000 ppid=100:pid=200:7f02:   EXIT SQLExecDirect with return code 0",
				"2017-06-20 08:56:37.000000 ppid=100:pid=201:7f03:   ENTER SQLConnect dsn=demo",
				"2017-06-20 08:56:37.010000 ppid=100:pid=201:7f03:   EXIT SQLConnect with return code 0",
				"2017-06-20 08:56:37.100000 ppid=100:pid=201:7f03:   ENTER SQLExecDirect select 3",
				"2017-06-20 08:56:37.250000 ppid=100:pid=201:7f03:   EXIT SQLExecDirect with return code 0");

		// The run dir goes in as an option and the log as the only input file, the way the window
		// card calls the trace main.
		runAnalysis(OdbcTraceLogTraceMain.getTraceMain(), "-dir:" + dir, log.getPath());

		String report = textReport(dir);
		assertTrue(report, report.matches("(?s).*Number of transactions\\s*: 3\n.*"));
		// (50 + 100 + 150) / 3 = 100 ms.
		assertTrue(report, report.contains("Average Transaction Time: 100.0ms"));
		// The 50 ms call lands in the 50-60 bucket, and the 100 ms and 150 ms calls both land in
		// 100-200.
		assertTrue(report, report.contains("50 ms - 60 ms\t1\n\t100 ms - 200 ms\t2\n"));
		// Rows are one second apart and, as these rows imply, are counted from the first line's
		// 35.305679. The connect at 37.000 therefore falls in the second row, labelled 08:56:36.
		assertTrue(report, report.contains(", Connect_Count\n20-Jun-2017 08:56:35 AM, 1.0\n20-Jun-2017 08:56:36 AM, 1.0\n"));
		assertTrue(pdfText(dir).contains("Chart : SQLConnect calls per time step"));
	}
}
