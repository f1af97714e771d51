/*
 * Runs the IM server.log analysis through the command-line entry on a small generated log. It
 * checks the task count, average time, time buckets and per-second error series in the text
 * report, and the error chart in the PDF. A second case checks that a log without a leading
 * timestamp ends in the program's own message and the batch summary.
 */
package com.ca.siteminder.imjbossserver;

import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.pdfText;
import static com.ca.siteminder.AnalysisTestSupport.runCmd;
import static com.ca.siteminder.AnalysisTestSupport.textReport;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ImServerLogAnalysisTest {

	/**
	 * ms is split into seconds and milliseconds, so 1500 gives 12:11:31,500. %-5s pads the level
	 * to five characters, as in "INFO ", and the thread is the text in parentheses.
	 */
	static String line(int ms, int thread, String level, String message) {
		return String.format("2013-05-06 12:11:%02d,%03d %-5s [ims.tm] (http-0.0.0.0-8080-%d) %s", 30 + ms / 1000, ms % 1000, level, thread, message);
	}

	@Test
	public void reportTimesTasksPerThreadAndCountsErrors() throws Exception {
		File dir = newRunDir("im-server-log");
		// Thread 1 takes 200 ms, thread 2 takes 400 ms and thread 3 takes 600 ms, so three tasks
		// average 400 ms. The exception line has no timestamp, so it belongs to the ERROR record.
		File log = writeFile(dir, "server.log",
				line(0, 1, "INFO", "Task started CreateUser"),
				line(100, 2, "INFO", "Task started ModifyUser"),
				line(200, 1, "INFO", "Task completed CreateUser"),
				line(300, 3, "INFO", "Task started DeleteUser"),
				line(500, 2, "INFO", "Task completed ModifyUser"),
				line(900, 3, "INFO", "Task completed DeleteUser"),
				line(1500, 2, "ERROR", "Failed to save user"),
				"java.lang.IllegalStateException: no store",
				line(2500, 1, "INFO", "Idle"));

		String out = runCmd("IMServerLogAnalysis", "-dir:" + dir, log.getPath());

		assertFalse(out, out.contains("Exception <"));
		String report = textReport(dir);
		assertTrue(report, report.matches("(?s).*Number of transactions\\s*: 3\n.*"));
		assertTrue(report, report.contains("Average Transaction Time: 400.0ms"));
		// Each task time lands in its own 100 ms bucket: 200, 400 and 600 ms.
		assertTrue(report, report.contains("200 ms - 300 ms\t1\n\t400 ms - 500 ms\t1\n\t600 ms - 700 ms\t1"));
		// The ERROR at 12:11:31,500 makes the 12:11:31 step 1.0, with 0.0 on each side.
		assertTrue(report, report.contains("12:11:30 PM, 0.0\n06-May-2013 12:11:31 PM, 1.0\n06-May-2013 12:11:32 PM, 0.0"));
		assertTrue(pdfText(dir).contains("Chart : Errors per time step"));
	}

	@Test
	public void fileWithoutTimestampEndsInTheProgramsMessage() throws Exception {
		File dir = newRunDir("im-server-log-bad");
		// The second line has a level, category and thread but no leading date, so neither line
		// gives a timestamp.
		File log = writeFile(dir, "server.log", "no timestamp here", "INFO [ims.tm] (main) nor here");

		String out = runCmd("IMServerLogAnalysis", "-dir:" + dir, log.getPath());

		assertTrue(out, out.contains("Unable to parse [Date] [Time] or [PreciseTime] from first line in : server.log"));
		// The run still reaches the batch usage summary after the parse failure.
		assertTrue(out, out.contains("Batch Usage is"));
	}
}
