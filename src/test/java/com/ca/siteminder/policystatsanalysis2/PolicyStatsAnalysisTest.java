/*
 * Runs cmd PolicyStatsAnalysis on smps.log files built from statistics reports and checks the
 * per-step connection and thread tables of the text report and the PDF headings. statsReport
 * derives every figure from its arguments, so the expected rows follow from them. The last test
 * feeds a line in another layout to check the failure message.
 */
package com.ca.siteminder.policystatsanalysis2;

import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.pdfText;
import static com.ca.siteminder.AnalysisTestSupport.runCmd;
import static com.ca.siteminder.AnalysisTestSupport.textReport;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** cmd PolicyStatsAnalysis on an smps.log: the connection and thread figures charted per step. */
public class PolicyStatsAnalysisTest {

	/**
	 * The time is appended after "12:1", so "0:05" gives 12:10:05.
	 */
	static String line(String time, String src, String msg) {
		return "[2948/1][Mon May 06 2013 12:1" + time + "][" + src + "][INFO] " + msg;
	}

	/** A statistics report at mm:05 of a minute, so each one-minute step holds one. */
	static String[] statsReport(int minute, int connections, int threads) {
		// Max connections are Current + 2, Msgs is 1000 × minute, and Max Threads is Current
		// Threads + 5.
		String time = minute + ":05";
		return new String[] {
				line(time, "SmStats.cpp:10", "System Statistics Report"),
				line(time, "SmStats.cpp:11", "Connections: Current=" + connections + " Max=" + (connections + 2)
						+ " Limit=3450 Exceeded limit=0"),
				line(time, "SmStats.cpp:12", "Thread pool: Msgs=" + (1000 * minute) + " Waits=0 Misses=0 Max Depth=0"
						+ " Current Threads=" + threads + " Max Threads=" + (threads + 5)),
				line(time, "SmStats.cpp:13", "===================================================================================") };
	}

	@Test
	public void reportChartsTheConnectionAndThreadFiguresPerTimeStep() throws Exception {
		File dir = newRunDir("policystats-cmd");
		// One start line plus three four-line reports make 13 lines.
		String[] lines = new String[13];
		// This start line at 12:10:00 is the first timestamp, and the expected rows fall on whole
		// minutes from it.
		lines[0] = line("0:00", "SmServer.cpp:1", "Policy Server started");
		System.arraycopy(statsReport(0, 3, 20), 0, lines, 1, 4);
		System.arraycopy(statsReport(1, 4, 21), 0, lines, 5, 4);
		System.arraycopy(statsReport(2, 7, 24), 0, lines, 9, 4);
		File log = writeFile(dir, "smps.log", lines);

		// -step:60000 gives one-minute steps.
		runCmd("PolicyStatsAnalysis", "-dir:" + dir, "-step:60000", log.getPath());

		String text = textReport(dir);
		// Current values 3, 4 and 7 with Max = Current + 2 give 5, 6 and 9.
		assertTrue(text, text.contains(", Connections_Current, Connections_Max\n"
				+ "06-May-2013 12:10:00 PM, 3.0, 5.0\n"
				+ "06-May-2013 12:11:00 PM, 4.0, 6.0\n"
				+ "06-May-2013 12:12:00 PM, 7.0, 9.0\n"));
		// Max Threads = Current Threads + 5, giving 25, 26 and 29.
		assertTrue(text, text.contains(", Threads_CurrentThreads, Threads_MaxThreads\n"
				+ "06-May-2013 12:10:00 PM, 20.0, 25.0\n"
				+ "06-May-2013 12:11:00 PM, 21.0, 26.0\n"
				+ "06-May-2013 12:12:00 PM, 24.0, 29.0\n"));
		String pdf = pdfText(dir);
		assertTrue(pdf, pdf.contains("CountItem Report : Connections"));
		assertTrue(pdf, pdf.contains("Policy Server Threads over Time"));
	}

	@Test
	public void sp4AndSp5ThreadLinesAreChartedAsTheirLogsWriteThem() throws Exception {
		String[] threadLines = {
				"Thread pool: Msgs= 1000 Waits= 0 Misses= 0 Max Depth= 0 Current= 20  Max Threads= 25",
				"Thread pool: Msgs= 1000 Waits= 0 Misses= 0 Priority Ratio= 10 Max HP Msg= 0 Max NP Msg= 0 Current Depth= 0"
						+ " Max Depth= 0   Current High Depth=  0 Current Norm Depth= 0 Current Threads= 20 Max Threads= 25" };
		for (String threadLine : threadLines) {
			File dir = newRunDir("policystats-version");
			// With no start line, the first timestamp is 12:10:05, which the single expected row
			// carries. There is no connection line, so only the thread figures are checked.
			File log = writeFile(dir, "smps.log", line("0:05", "SmStats.cpp:10", "System Statistics Report"),
					line("0:05", "SmStats.cpp:12", threadLine), line("0:05", "SmStats.cpp:13", "====="));

			runCmd("PolicyStatsAnalysis", "-dir:" + dir, "-step:60000", log.getPath());

			String text = textReport(dir);
			assertTrue(text, text.contains(", Threads_CurrentThreads, Threads_MaxThreads\n06-May-2013 12:10:05 PM, 20.0, 25.0\n"));
		}
	}

	@Test
	public void aFileThatIsNoSmpsLogEndsInTheProgramsMessage() throws Exception {
		File dir = newRunDir("policystats-notsmps");
		// Without the bracketed fields, no reader format fits the first line.
		File log = writeFile(dir, "smps.log", "05/06/2013 12:11:30 Policy Server started");

		String out = runCmd("PolicyStatsAnalysis", "-dir:" + dir, log.getPath());

		assertTrue(out, out.contains(" Exception Unable to find trace file format"));
	}
}
