/*
 * Feeds hand-written smps.log lines through SmPolicyStatsMain.processFile in-process and compares
 * the connection and thread CSVs it writes. Each case makes a new run dir and points the shared
 * stats data at it before processing, so each case reads back only its own CSVs.
 */
package com.ca.siteminder.policystatsanalysis.cmd;

import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static org.junit.Assert.assertEquals;

import com.ca.siteminder.util.ProgressTracker_Impl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * How the older stats program turns the connection and thread-pool lines of an smps.log into CSV
 * rows: only inside a "System Statistics" report, numbers in message order, and thread columns as
 * the log version of the first thread-pool line has them.
 */
public class StatsLineRulesTest {

	/**
	 * Every line carries the same timestamp, which becomes the Time column of each row.
	 */
	static String line(String msg) {
		return "[2948/1][Mon May 06 2013 12:10:05][SmStats.cpp:10][INFO] " + msg;
	}

	/**
	 * This underline closes the statistics report that a "System Statistics Report" line opens.
	 */
	static final String END = line("===================================================================================");

	/** Runs one file through the extraction and returns the connection and thread CSVs. */
	static String[] extract(String name, String... lines) throws Exception {
		File dir = newRunDir(name);
		// getStatsData is static, so the report dir is set on shared state before a new main
		// object is made.
		SmPolicyStatsMain.getStatsData().setReportDir(dir);
		SmPolicyStatsMain main = new SmPolicyStatsMain();
		main.setProgressMonitor(new ProgressTracker_Impl(null));
		main.processFile(writeFile(dir, "smps.log", lines));
		// The writers are closed to flush their rows before the files are read back.
		main.outConnections.close();
		main.outThreads.close();
		return new String[] { read(new File(dir, "smps_stats_connections.csv")), read(new File(dir, "smps_stats_threads.csv")) };
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void onlyLinesInsideAStatisticsReportBecomeRows() throws Exception {
		// The connection lines before the report opens (the 99s) and after END (the 77s) must
		// leave no row.
		String[] csvs = extract("oldstats-rules-window",
				line("Connections: Current=99 Max=99 Limit=99 Exceeded limit=99"),
				line("System Statistics Report"),
				line("Connections: Current=0 Max=1 Limit=3450 Exceeded limit=0"),
				line("Thread pool: Msgs=16862 Waits=0 Misses=106 Max Depth=0 Current Threads=89 Max Threads=89"),
				END,
				line("Connections: Current=77 Max=77 Limit=77 Exceeded limit=77"));

		assertEquals("Time,Current,Max,Limit,Exceeded limit\nMon May 06 2013 12:10:05,0,1,3450,0\n", csvs[0]);
		assertEquals("Time, Msgs, Waits, Misses, Max Depth, Current Threads, Max Threads\n"
				+ "Mon May 06 2013 12:10:05,16862,0,106,0,89,89\n", csvs[1]);
	}

	@Test
	public void threadColumnsFollowTheVersionOfTheFirstThreadPoolLine() throws Exception {
		String[] csvs = extract("oldstats-rules-version",
				line("System Statistics Report"),
				line("Connections: Current=0 Max=1 Limit=3450 Exceeded limit=0"),
				line("Thread pool: Msgs=500 Waits=1 Misses=2 Max HP Msg=3 Max NP Msg=4 Current Depth=5 Max Depth=6"
						+ " Current High Depth=7 Current Norm Depth=8 Current Threads=30 Max Threads=40"),
				END);

		// This layout, with HP/NP message and queue depth figures, gives twelve columns; the
		// header keeps the double space before "Max NP Msg".
		assertEquals("Time, Msgs, Waits, Misses, Max HP Msg,  Max NP Msg, Current Depth, Max Depth, Current High Depth,"
				+ " Current Norm Depth, Current Threads, Max Threads\n"
				+ "Mon May 06 2013 12:10:05,500,1,2,3,4,5,6,7,8,30,40\n", csvs[1]);
	}

	@Test
	public void sp4AndSp5ThreadLinesAreReadAsTheirLogsWriteThemUpToAClosingUnderline() throws Exception {
		String connections = line("Connections: Current=0 Max=1 Limit=3450 Exceeded limit=0");
		// The sp4 layout writes padded numbers after "=" and only "Current=" for the thread count,
		// which is read into the Current Threads column. The bracketed underline after END adds no
		// row.
		String[] sp4 = extract("oldstats-rules-sp4", line("System Statistics Report"), connections,
				line("Thread pool: Msgs= 5 Waits= 0 Misses= 1 Max Depth= 2 Current= 3  Max Threads= 4"), END, "[====]");
		assertEquals("Time, Msgs, Waits, Misses, Max Depth, Current Threads, Max Threads\n"
				+ "Mon May 06 2013 12:10:05,5,0,1,2,3,4\n", sp4[1]);

		// The sp5 layout adds a Priority Ratio column, for thirteen columns in all.
		String[] sp5 = extract("oldstats-rules-sp5", line("System Statistics Report"), connections,
				line("Thread pool: Msgs= 5 Waits= 0 Misses= 1 Priority Ratio= 10 Max HP Msg= 2 Max NP Msg= 3 Current Depth= 4"
						+ " Max Depth= 6   Current High Depth=  7 Current Norm Depth= 8 Current Threads= 30 Max Threads= 40"), END);
		assertEquals("Time, Msgs, Waits, Misses, Priority Ratio, Max HP Msg,  Max NP Msg, Current Depth, Max Depth,"
				+ " Current High Depth, Current Norm Depth, Current Threads, Max Threads\n"
				+ "Mon May 06 2013 12:10:05,5,0,1,10,2,3,4,6,7,8,30,40\n", sp5[1]);
	}
}
