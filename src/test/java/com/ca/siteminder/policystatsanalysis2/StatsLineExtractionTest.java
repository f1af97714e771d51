package com.ca.siteminder.policystatsanalysis2;

import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.runCmd;
import static com.ca.siteminder.AnalysisTestSupport.textReport;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The statsconnect and statsthread counts of conf/statsReport.properties: the figures are taken
 * from the connection line, padded numbers included, and from the thread-pool line in the layout
 * of the log's version (here the one with queue depths), on lines that carry a thread id.
 */
public class StatsLineExtractionTest {

	static String line(String time, String msg) {
		return "[2948/3][Mon May 06 2013 08:0" + time + "][SmStats.cpp:10][INFO][TID:0x1a] " + msg;
	}

	static String threadPool(int msgs, int currentThreads, int maxThreads) {
		return "Thread pool: Msgs=" + msgs + " Waits=1 Misses=2 Max HP Msg=3 Max NP Msg=4 Current Depth=5 Max Depth=6"
				+ " Current High Depth=7 Current Norm Depth=8 Current Threads=" + currentThreads + " Max Threads=" + maxThreads;
	}

	@Test
	public void figuresComeFromTheConnectionAndThreadPoolLines() throws Exception {
		File dir = newRunDir("policystats-extract");
		File log = writeFile(dir, "smps.log",
				line("0:00", "Policy Server started"),
				line("0:10", "Connections: Current=  12 Max= 15 Limit=3450 Exceeded limit=0"),
				line("0:10", threadPool(500, 30, 40)),
				line("1:10", "Connections: Current=9 Max=15 Limit=3450 Exceeded limit=1"),
				line("1:10", threadPool(900, 31, 40)));

		runCmd("PolicyStatsAnalysis", "-dir:" + dir, "-step:60000", log.getPath());

		String text = textReport(dir);
		assertTrue(text, text.contains("06-May-2013 08:00:00 AM, 12.0, 15.0\n06-May-2013 08:01:00 AM, 9.0, 15.0\n"));
		assertTrue(text, text.contains("06-May-2013 08:00:00 AM, 30.0, 40.0\n06-May-2013 08:01:00 AM, 31.0, 40.0\n"));
	}
}
