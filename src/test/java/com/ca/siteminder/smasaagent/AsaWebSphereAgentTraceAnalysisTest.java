/*
 * Runs the ASA WebSphere agent analysis on a small SmWasAz.log and checks its reports. A second
 * test runs it on a file with no timestamp and checks that it stops with a message and the usage
 * text.
 */
package com.ca.siteminder.smasaagent;

import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.pdfText;
import static com.ca.siteminder.AnalysisTestSupport.runCmd;
import static com.ca.siteminder.AnalysisTestSupport.textReport;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class AsaWebSphereAgentTraceAnalysisTest {

	static String line(int ms, String thread, String level, String message) {
		// ms counts from 12:11:30,000; for example, 1500 gives 12:11:31,500.
		return String.format("[06 May 2013 12:11:%02d,%03d] [%s] [%s] %s", 30 + ms / 1000, ms % 1000, thread, level, message);
	}

	@Test
	public void reportTimesAuthorizationsPerThreadAndCountsErrors() throws Exception {
		File dir = newRunDir("asa-websphere");
		// Starts and ends pair up by thread: thread 1 runs 0-100 ms, thread 2 runs 100-300 and
		// thread 3 runs 200-500. That makes 3 transactions averaging (100+200+300)/3 = 200 ms. The
		// one ERROR falls in second 31, and the indented stack line follows it.
		File log = writeFile(dir, "SmWasAz.log",
				line(0, "WebContainer : 1", "INFO", "Start authorization /app/1"),
				line(100, "WebContainer : 2", "INFO", "Start authorization /app/2"),
				line(100, "WebContainer : 1", "INFO", "End authorization /app/1"),
				line(200, "WebContainer : 3", "INFO", "Start authorization /app/3"),
				line(300, "WebContainer : 2", "INFO", "End authorization /app/2"),
				line(500, "WebContainer : 3", "INFO", "End authorization /app/3"),
				line(1500, "WebContainer : 2", "ERROR", "Policy server did not answer"),
				"    at agent.Connect.call(Connect.java:10)",
				line(2500, "WebContainer : 1", "INFO", "Idle"));

		String out = runCmd("AsaWebSphereAgentTraceAnalysis", "-dir:" + dir, log.getPath());

		assertFalse(out, out.contains("Exception"));
		String report = textReport(dir);
		assertTrue(report, report.matches("(?s).*Number of transactions\\s*: 3\n.*"));
		assertTrue(report, report.contains("Average Transaction Time: 200.0ms"));
		// The error chart has one point per second from 30 to 32, with counts 0, 1 and 0.
		assertTrue(report, report.contains("12:11:30 PM, 0.0\n06-May-2013 12:11:31 PM, 1.0\n06-May-2013 12:11:32 PM, 0.0"));
		assertTrue(pdfText(dir).contains("Chart : Errors per time step"));
	}

	@Test
	public void fileWithoutTimestampEndsInTheProgramsMessage() throws Exception {
		File dir = newRunDir("asa-websphere-bad");
		// Neither line begins with a timestamp that the reader can parse.
		File log = writeFile(dir, "SmWasAz.log", "no timestamp here", "[x] [y] [INFO] nor here");

		String out = runCmd("AsaWebSphereAgentTraceAnalysis", "-dir:" + dir, log.getPath());

		assertTrue(out, out.contains("Unable to parse [Date] [Time] or [PreciseTime] from first line in : SmWasAz.log"));
		assertTrue(out, out.contains("Batch Usage is"));
	}
}
