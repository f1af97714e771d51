/*
 * Runs the WWSI agent analysis through the command-line entry on a small generated log and checks
 * the transaction count, average time and per-second error series in the text report, and the
 * error chart in the PDF. A second case checks that a log without a timestamp ends in the
 * program's own message.
 */
package com.ca.siteminder.agentwwsii;

import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.pdfText;
import static com.ca.siteminder.AnalysisTestSupport.runCmd;
import static com.ca.siteminder.AnalysisTestSupport.textReport;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class WWSIAgentTraceAnalysisTest {

	/**
	 * Gives a line stamped 05/06/13 12:11:(30 + sec) with pid 1234 and the given thread id; sec 6
	 * gives 12:11:36.
	 */
	static String line(int sec, int tid, String message) {
		return String.format("[05/06/13 12:11:%02d-1234/%d][Dispatch] %s", 30 + sec, tid, message);
	}

	@Test
	public void reportTimesRequestsPerThreadAndCountsErrors() throws Exception {
		File dir = newRunDir("wwsi-log");
		// Each thread opens one request and later sends a response: 5671 takes 1 s, 5672 takes 2 s
		// and 5673 takes 3 s, so there are three transactions averaging 2000 ms. The single ERROR
		// line falls at 12:11:36.
		File log = writeFile(dir, "wwsi.log",
				line(0, 5671, "Request received"),
				line(1, 5672, "Request received"),
				line(1, 5671, "Response sent"),
				line(2, 5673, "Request received"),
				line(3, 5672, "Response sent"),
				line(5, 5673, "Response sent"),
				line(6, 5672, "ERROR server did not answer"),
				line(7, 5671, "Idle"));

		String out = runCmd("WWSIAgentTraceAnalysis", "-dir:" + dir, log.getPath());

		assertFalse(out, out.contains("Exception <"));
		String report = textReport(dir);
		// (?s) lets .* match across lines, so the count line can sit anywhere in the report.
		assertTrue(report, report.matches("(?s).*Number of transactions\\s*: 3\n.*"));
		assertTrue(report, report.contains("Average Transaction Time: 2000.0ms"));
		// The error at 12:11:36 makes that step 1.0, with 0.0 on each side.
		assertTrue(report, report.contains("12:11:35 PM, 0.0\n06-May-2013 12:11:36 PM, 1.0\n06-May-2013 12:11:37 PM, 0.0"));
		assertTrue(pdfText(dir).contains("Chart : Errors per time step"));
	}

	@Test
	public void fileWithoutTimestampEndsInTheProgramsMessage() throws Exception {
		File dir = newRunDir("wwsi-log-bad");
		File log = writeFile(dir, "wwsi.log", "no timestamp here", "[Dispatch] nor here");

		String out = runCmd("WWSIAgentTraceAnalysis", "-dir:" + dir, log.getPath());

		assertTrue(out, out.contains("Unable to parse [Date] [Time] or [PreciseTime] from first line in : wwsi.log"));
		// The run still reaches the batch usage summary after the parse failure.
		assertTrue(out, out.contains("Batch Usage is"));
	}
}
