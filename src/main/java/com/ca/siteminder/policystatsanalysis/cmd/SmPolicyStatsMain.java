/*
 * Reads policy server log files line by line and writes four CSV files. Lines inside the periodic
 * System Statistics blocks become a connections CSV and a thread-pool CSV. All lines are counted
 * by level in fixed-length time buckets for a third CSV, and ERROR lines are counted per source
 * location for a fourth. processFiles hands each file to processFile, which passes each line to
 * errorLineData, collectOtherStats and, inside a statistics block, formatConnections or
 * formatThreads. The writers open lazily on the first row and close at the end of processFiles;
 * then runReport reads the CSVs back into RptData column maps and draws them as charts in a PDF.
 * The static statsData supplies files and directories, and chart and column settings come from a
 * cached properties object; runMultiReport instead overlays CSVs from several earlier report
 * directories in one PDF.
 */
package com.ca.siteminder.policystatsanalysis.cmd;

import com.ca.siteminder.policystatsanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.chart.SMHorizBarChart;
import com.ca.siteminder.policytraceanalysis.chart.SMTimeSeriesChart;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.rpt.PdfReportWriter;
import com.ca.siteminder.policytraceanalysis.rpt.ReportWriter;
import com.ca.siteminder.util.CountFilterReader;
import com.ca.siteminder.util.GuiUtil;
import com.ca.siteminder.util.ProgressTracker;
import com.ca.siteminder.util.ProgressTracker_Impl;
import com.ca.siteminder.util.RuntimeProperties;
import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmPolicyStatsMain {

	/**
	 * Static, so it is shared by every instance and by the static helpers; runCmdLine fills in its
	 * input and report directories before any scan or report.
	 */
	static TraceReportData statsData = new TraceReportData();

	public static TraceReportData getStatsData() {
		return statsData;
	}

	/**
	 * Reachable through getStatsMain; main builds its own separate instance, so state set on this
	 * one does not reach a command-line run.
	 */
	static SmPolicyStatsMain statsMain = new SmPolicyStatsMain();

	public static SmPolicyStatsMain getStatsMain() {
		return statsMain;
	}

	/**
	 * Must be set, by runCmdLine or setProgressMonitor, before processFiles runs, since
	 * initReport, the scan loops and setMonitorValue use it without a null check.
	 */
	ProgressTracker progressTracker = null;

	public ProgressTracker getProgressMonitor() {
		return progressTracker;
	}

	public void setProgressMonitor(ProgressTracker progressTracker) {
		this.progressTracker = progressTracker;
	}

	void setMonitorValue(long value) {
		progressTracker.setProgress(value);
	}

	static RuntimeProperties reportProperties = null;

	/**
	 * Loads the properties file named by statsData when it exists, else the bundled
	 * statsReport.properties resource, and caches the result in the static field; an IOException
	 * while reading is rethrown unchecked.
	 */
	static RuntimeProperties getRuntimeProperties() {
		if (reportProperties == null) {
			RuntimeProperties newTraceItemProperties = new RuntimeProperties();
			try {
				File propsFile = getStatsData().getReportPropertiesFile();
				if (propsFile.exists()) {
					BufferedReader reader = new BufferedReader(new FileReader(propsFile));
					Properties props = new Properties();
					try {
						props.load(reader);
					} finally {
						reader.close();
					}
					newTraceItemProperties.setProperties(props);
				} else {
					Properties props = GuiUtil
							.needPropertiesResource("conf/" + "statsReport.properties");
					newTraceItemProperties.setProperties(props);
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}

			// Set after loading from either source, so the default time step from statsData is
			// present whichever source was used.
			newTraceItemProperties.setProperty("Default_TimeTickLen",
					SmPolicyStatsMain.statsData.getDefaultTimeStepTime());

			reportProperties = newTraceItemProperties;
		}
		return reportProperties;
	}

	public static void copyReportPropeties() {
		File rptFile = statsData.getReportPropertiesFile();
		copyReportPropeties(rptFile);
	}

	/**
	 * Writes a fresh copy of the bundled statsReport.properties to rptFile line by line, deleting
	 * any existing file first; getRuntimeProperties reads that copy instead of the resource
	 * whenever it loads with an empty cache.
	 */
	public static void copyReportPropeties(File rptFile) {
		BufferedReader in = null;
		PrintWriter out = null;
		try {
			in = GuiUtil.needResource("conf/" + "statsReport.properties");

			if (rptFile.exists()) {
				rptFile.delete();
			}

			out = new PrintWriter(new BufferedWriter(new FileWriter(rptFile)));
			for (;;) {
				String line = in.readLine();
				if (line == null) {
					break;
				}
				out.println(line);
			}
			out.flush();
			out.close();
			in.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Files written during a scan go under the report directory from statsData, while the readers
	 * use getReportFile(parent, filename), which builds parent/SMStatsReport/name; the two agree
	 * because runCmdLine sets the report directory to SMStatsReport inside the input directory.
	 */
	File getReportFile(String name) {
		return new File(getReportDir(), name);
	}

	File getConnectionReportFile() {
		return getReportFile(statsConnectionsLogFilename);
	}

	File getThreadReportFile() {
		return getReportFile(statsThreadsLogFilename);
	}

	File getOtherStatsReportFile() {
		return getReportFile(statsOtherLogFilename);
	}

	/**
	 * Accumulates ERROR counts per source location across all files of a scan; initReport does not
	 * reset it.
	 */
	ErrorLineData errorLineData = new ErrorLineData();

	public void runExtract() {
		processFiles();
	}

	/**
	 * Clears the writers and the detected thread layout, so the first thread line of this run
	 * picks the thread header again. It then sets the progress limit to the summed byte length of
	 * the trace files and starts tracking; files of 4000 and 6000 bytes give a limit of 10000.
	 */
	void initReport() {
		outConnections = null;
		outThreads = null;
		outOtherStats = null;
		smPsLogVersion = null;

		long totalSize = 0;
		for (File file : statsData.getTraceFiles()) {
			totalSize += file.length();
		}

		statsData.initRun();

		progressTracker.setProgressLimit(totalSize);
		progressTracker.start();

		totalBytesRead = 0;
	}

	/**
	 * Bytes of fully processed files so far; processFile adds its reader's running count to this
	 * for progress within the current file.
	 */
	long totalBytesRead = 0;
	long scaleSize = 1;

	/**
	 * Opens the connections CSV on first use and writes a five-field header matching the rows
	 * formatConnections builds.
	 */
	PrintWriter getOutConnections() {
		try {
			if (outConnections == null) {
				outConnections = new PrintWriter(new FileWriter(getConnectionReportFile()));
				outConnections.println("Time,Current,Max,Limit,Exceeded limit");
			}
			return outConnections;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Opens the threads CSV on first use with a header chosen by smPsLogVersion; formatThreads
	 * sets that just before calling this, so the column names line up with the fields of the
	 * detected layout.
	 */
	PrintWriter getOutThreads() {
		try {
			if (outThreads == null) {
				outThreads = new PrintWriter(new FileWriter(getThreadReportFile()));
				// Reached only if this runs before any thread line has set the layout; the SM 6
				// SP5 header is then used.
				if (smPsLogVersion == null) {
					smPsLogVersion = SmPsLogVersion.Version_SM6SP5;
				}
				if (smPsLogVersion == SmPsLogVersion.Version_SM6SP4) {
					outThreads.println("Time, Msgs, Waits, Misses, Max Depth, Current Threads, Max Threads");
				} else if (smPsLogVersion == SmPsLogVersion.Version_SM12SP3) {
					outThreads.println(
							"Time, Msgs, Waits, Misses, Max HP Msg,  Max NP Msg, Current Depth, Max Depth, Current High Depth, Current Norm Depth, "
									+ "Current Threads, Max Threads");
				} else {
					outThreads.println(
							"Time, Msgs, Waits, Misses, Priority Ratio, Max HP Msg,  Max NP Msg, Current Depth, Max Depth, Current High Depth, Current Norm Depth, "
									+ "Current Threads, Max Threads");
				}
			}
			return outThreads;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs a whole scan. It initializes counters, processes each trace file in order, closes the
	 * writers, writes the per-source error CSV and then builds the PDF from the CSVs just written.
	 * Unchecked exceptions and errors are logged and rethrown unchanged; checked ones are logged
	 * and wrapped in a RuntimeException.
	 */
	public void processFiles() {
		try {
		initReport();
		
		for (File file : statsData.getTraceFiles()) {
			// Cancellation is checked before each file; on cancel the open writers are closed, the
			// tracker is stopped and no report is built. A cancel during processFile ends that
			// file's loop and is seen here before the next file, if any.
			if (progressTracker.isCancelled()) {
				if (outConnections != null) {
					outConnections.close();
				}
				if (outThreads != null) {
					outThreads.close();
				}
				if (outOtherStats != null) {
					outOtherStats.close();
				}
				progressTracker.stop("Cancelled");
				return;
			}
			progressTracker.setCurrentItemName(file.getName());
			processFile(file);

			// Adds the full file length, the same quantity summed for the limit in initReport, so
			// after the last file the value equals that limit.
			totalBytesRead += file.length();
			setMonitorValue(totalBytesRead);
		}

			progressTracker.stop("Scan Completed");

		// Flushed and closed before runReport, which reopens these files for reading.
		if (outConnections != null) {
			outConnections.flush();
			outConnections.close();
			outConnections = null;
		}
		if (outThreads != null) {
			outThreads.flush();
			outThreads.close();
			outThreads = null;
		}
		// Writes out the final time bucket, which collectOtherStats writes only when a later line
		// falls outside it.
		finishOtherStats();
		
		errorLineData.writeAll(getReportFile(statsSrcLineErrorCountFilename));

		runReport();
		} catch (RuntimeException e) {
			Utils.logException(e);
			throw e;
		} catch (Error e) {
			Utils.logException(e);
			throw e;
		} catch (Throwable e) {
			Utils.logException(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Kept as a field so the progress update inside processFile can read the count of the current
	 * file's reader.
	 */
	CountFilterReader countreader = null;

	/**
	 * Reads one log through SmPsLogLineReader, which yields parsed SmTraceLine objects until it
	 * returns null; the input reader is closed in the finally block even when parsing throws.
	 */
	void processFile(File file) throws Exception {
		System.out.println("Processing file :" + file.getName());

		countreader = new CountFilterReader(new InputStreamReader(new FileInputStream(file)));
		BufferedReader in = new BufferedReader(countreader);
		try {
		SmPsLogLineReader reader = SmPsLogLineReader.buildReader(in, file);

		boolean extracting = false;
		int monUpdateCounter = 0;
		while (!progressTracker.isCancelled()) {
			SmTraceLine traceLine = reader.readNext();
			if (traceLine == null) {
				break;
			}

			monUpdateCounter++;
			// The counter must exceed 500, so progress is updated on every 501st line rather than
			// for each line.
			if (monUpdateCounter > 500) {
				setMonitorValue(totalBytesRead + countreader.getCount());
				monUpdateCounter = 0;
			}

			// Both collectors see every line, whether or not it lies inside a statistics block.
			errorLineData.parseLine(traceLine);

			collectOtherStats(traceLine);

			String line = traceLine.getRawDataLine();
			// A line containing System Statistics opens an extraction window. Inside it,
			// Connections and Thread pool lines become CSV rows, and a separator of equals signs
			// in either form below closes the window. The close test runs after the row tests, so
			// a separator line is still checked for those labels.
			if (line.indexOf("System Statistics") != -1) {
				extracting = true;
			}

			if (extracting) {
				if (line.indexOf("Connections") != -1) {
					formatConnections(traceLine);
				}
				if (line.indexOf("Thread pool:") != -1) {
					formatThreads(traceLine);
				}
				if (line.indexOf("[INFO][ ===================================================================================]") != -1) {
					extracting = false;
				}
				if (line.indexOf("[INFO] ===================================================================================") != -1) {
					extracting = false;
				}
			}
		}
		} finally {
			in.close();
		}
	}

	// 11:39:06.88 : smpserver[ 2948]: [INFO][] System Statistics Report
	// 11:43:06.88 : smpserver[ 2948]: [INFO][] System Statistics Report
	// 11:47:06.88 : smpserver[ 2948]: [INFO][] Connections: Current=0 Max=1
	// Limit=3450 Exceeded limit=0
	// 11:47:06.88 : smpserver[ 2948]: [INFO][] User Sessions: Current=0
	// 11:47:06.88 : smpserver[ 2948]: [INFO][] Thread pool: Msgs=16862 Waits=0
	// Misses=106 Max Depth=0 Current Threads=89 Max Threads=89
	// 11:47:06.88 : smpserver[ 2948]: [INFO][] Swap Analysis: Real Time=460 (ms)
	// Pages Freed=0
	// 11:47:06.88 : smpserver[ 2948]: [INFO][TID:0x16875fb0]
	// ===================================================================================

	String delim = ", ";
	/**
	 * Null until the first row of their kind is written, so a scan that meets no such line creates
	 * no file for it.
	 */
	PrintWriter outConnections = null;
	PrintWriter outThreads = null;
	PrintWriter outOtherStats = null;

	/**
	 * Turns a Connections message into a CSV row by replacing each label with the delimiter and
	 * stripping spaces. For " Connections: Current=0 Max=1 Limit=3450 Exceeded limit=0" the
	 * replacements give ", 0, 1, 3450, 0" and stripping gives ",0,1,3450,0". The DateTime value is
	 * then put in front, giving five fields.
	 */
	void formatConnections(SmTraceLine traceLine) throws Exception {
		String msg = traceLine.getValue("Message");
		msg = msg.replaceFirst(" Connections:", "");
		msg = msg.replaceFirst(" Current=", delim);
		msg = msg.replaceFirst(" Max=", delim);
		msg = msg.replaceFirst(" Limit=", delim);
		msg = msg.replaceFirst(" Exceeded limit=", delim);
		msg = msg.replaceAll(" *", "");
		// The time is prefixed after the space stripping, so spaces inside the DateTime value are
		// kept.
		msg = traceLine.getValue("DateTime") + msg;
		getOutConnections().println(msg);
	}

	/**
	 * The three known thread-pool layouts; formatThreads tries them in this order on the first
	 * thread line of a run and records the first match.
	 */
	Pattern threadFmtR12Sp3 = Pattern.compile(
			"Thread pool: Msgs= *\\d+ Waits= *\\d+ Misses= *\\d+ Max HP Msg= *\\d+ Max NP Msg= *\\d+ Current Depth= *\\d+ Max Depth= *\\d+ Current High Depth= *\\d+ Current Norm Depth= *\\d+ Current Threads= *\\d+ Max Threads= *\\d+");
	Pattern threadFmtR6Sp5 = Pattern.compile(
			"Thread pool: Msgs= *\\d+ Waits= *\\d+ Misses= *\\d+ PriorityRatio= *\\d+ Max HP Msg= *\\d+ Max NP Msg= *\\d+ Current Depth= *\\d+ Max Depth= *\\d+ Current High Depth=  *\\d+ Current Norm Depth= *\\d+ Current Threads= *\\d+ Max Threads= *\\d+");
	/**
	 * The optional group lets this layout match both Current= and Current Threads= before Max
	 * Threads.
	 */
	Pattern threadFmtR6Sp4 = Pattern.compile(
			"Thread pool: Msgs= *\\d+ Waits= *\\d+ Misses= *\\d+ Max Depth= *\\d+ Current(?: Threads)?= *\\d+ +Max Threads= *\\d+");
	/**
	 * Null until the first thread line of a run, then fixed for the rest of the run, including
	 * later files; it selects the thread CSV header.
	 */
	SmPsLogVersion smPsLogVersion = null;

	/**
	 * Detects the layout once, then builds a row as formatConnections does. Every label
	 * replacement is attempted, and a label absent from the layout simply does not match, so one
	 * sequence serves all three layouts and the fields keep the log's order. " Thread pool:
	 * Msgs=16862 Waits=0 Misses=106 Max Depth=0 Current Threads=89 Max Threads=89" becomes
	 * ",16862,0,106,0,89,89", seven fields with the time, matching the SP4 header.
	 */
	void formatThreads(SmTraceLine traceLine) throws Exception {
		String msg = traceLine.getValue("Message");

		if (smPsLogVersion == null) {
			Matcher match = threadFmtR12Sp3.matcher(msg);
			if (match.find()) {
				smPsLogVersion = SmPsLogVersion.Version_SM12SP3;
			}
			if (smPsLogVersion == null) {
				match = threadFmtR6Sp5.matcher(msg);
				if (match.find()) {
					smPsLogVersion = SmPsLogVersion.Version_SM6SP5;
				}
			}
			if (smPsLogVersion == null) {
				match = threadFmtR6Sp4.matcher(msg);
				if (match.find()) {
					smPsLogVersion = SmPsLogVersion.Version_SM6SP4;
				}
			}
			// No layout matched, so the SP5 layout and its header are assumed and a warning is
			// printed.
			if (smPsLogVersion == null) {
				System.out.println("Warning : Unable to match exact version string - assing SM 6 Sp5 thread fmt");
				smPsLogVersion = SmPsLogVersion.Version_SM6SP5;
			}
			System.out.println("Found : Thread Stats line version : " + smPsLogVersion);
		}

		msg = msg.replaceFirst(" Thread pool:", "");
		msg = msg.replaceFirst(" Msgs=", delim);
		msg = msg.replaceFirst(" Waits=", delim);
		msg = msg.replaceFirst(" Misses=", delim);
		// The optional space lets this match both PriorityRatio= and Priority Ratio=.
		msg = msg.replaceFirst(" Priority ?Ratio=", delim);
		msg = msg.replaceFirst(" Max HP Msg=", delim);
		msg = msg.replaceFirst(" Max NP Msg=", delim);
		msg = msg.replaceFirst(" Current Depth=", delim);
		msg = msg.replaceFirst(" Current High Depth=", delim);
		msg = msg.replaceFirst(" Max Depth=", delim);
		msg = msg.replaceFirst(" Current Norm Depth=", delim);
		msg = msg.replaceFirst(" Current Threads=", delim);
		// Covers the SP4 form with a bare Current= label; this literal cannot match Current
		// Threads= or the depth labels, because it needs = right after Current.
		msg = msg.replaceFirst(" Current=", delim);
		msg = msg.replaceFirst(" Max Threads=", delim);

		// Removes the delimiter's space and any padding the layouts allow after =, leaving plain
		// comma-separated numbers that Long.parseLong accepts when the report reads them back.
		msg = msg.replaceAll(" *", "");
		msg = traceLine.getValue("DateTime") + msg;
		getOutThreads().println(msg);
	}

	long otherStatsTimeInterval = -1;

	/**
	 * Reads OtherStatsTimeIntervalMin in minutes, with a default of 10, and caches it in
	 * milliseconds; the default gives 10 * 60 * 1000 = 600000. The -1 sentinel marks a value not
	 * yet computed.
	 */
	long getOtherStatsTimeInterval() {
		if (otherStatsTimeInterval == -1) {
			long value = getRuntimeProperties().getPropertyAsLong(ParamKey.OtherStatsTimeIntervalMin.toString(), 10);
			otherStatsTimeInterval = value * 60 * 1000;
		}
		return otherStatsTimeInterval;
	}

	/**
	 * One time bucket of line counts, anchored at the timestamp of the line that opened it; that
	 * line's DateTime becomes the row time in the other-stats CSV.
	 */
	class OtherStats {
		SmTraceLine startLine = null;
		long startTime = 0;
		long errorCount = 0;
		long infoCount = 0;
		long errorAuthUserCount = 0;

		long closeIdleCount = 0;
		long closeAcceptCount = 0;
		long failoverLDAP = 0;

		OtherStats(SmTraceLine startLine) {
			this.startLine = startLine;
			startTime = startLine.getTimestamp().getTime();
		}

		/**
		 * True while the line is less than one interval after the bucket start; a line with an
		 * earlier timestamp gives a negative delta and is counted here too.
		 */
		boolean isWithinMatchTime(SmTraceLine traceLine) {
			long traceTime = traceLine.getTimestamp().getTime();
			long deltaTime = traceTime - startTime;
			if (deltaTime < getOtherStatsTimeInterval()) {
				return true;
			}
			return false;
		}

		/**
		 * ERROR lines reporting an AuthenticateUser invalid-credentials failure go to
		 * errorAuthUserCount, and other ERROR lines go to errorCount. An INFO line may raise one
		 * of the close or failover counters, and infoCount rises for every INFO line. Other levels
		 * are ignored, and MsgLevel must be non-null since equals is called on it.
		 */
		void parseLine(SmTraceLine traceLine) {
			String msg = traceLine.getValue("Message");
			String msgLevel = traceLine.getValue("MsgLevel");
			if (msgLevel.equals("ERROR")) {
				if (msg.startsWith(" (AuthenticateUser") && msg.endsWith("Invalid credentials")) {
					errorAuthUserCount++;
				} else {
					errorCount++;
				}
			} else if (msgLevel.equals("INFO")) {
				if (msg.matches(" Closing Idle connection for session.*")) {
					closeIdleCount++;
				} else if (msg.matches(" Closing accepted connection for session.*")) {
					closeAcceptCount++;
				} else if (msg.matches(" Failing over to.*")) {
					failoverLDAP++;
				}
				infoCount++;
			}
		}

		void writeHeader(PrintWriter out) {
			out.println(
					"Time, Error Count, Info Count, Auth Fail Count, Close Idle Count, Close Accept Count, LDAP Failover Count");
		}

		/**
		 * Writes the fields in the order of writeHeader's columns, starting with the bucket's
		 * opening DateTime.
		 */
		void write(PrintWriter out) {
			String msg = startLine.getValue("DateTime");
			msg += "," + errorCount;
			msg += "," + infoCount;
			msg += "," + errorAuthUserCount;
			msg += "," + closeIdleCount;
			msg += "," + closeAcceptCount;
			msg += "," + failoverLDAP;
			out.println(msg);
		}
	}

	OtherStats otherStats = null;

	/**
	 * Appends the current bucket, if any, opening the file and writing the header on the first
	 * call. It then clears the bucket so it cannot be written twice.
	 */
	void writeStats() {
		try {
			if (otherStats == null) {
				return;
			}

			if (outOtherStats == null) {
				outOtherStats = new PrintWriter(new FileWriter(getOtherStatsReportFile()));
				otherStats.writeHeader(outOtherStats);
			}
			otherStats.write(outOtherStats);
			otherStats = null;
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * collect other info from log lines - eg the error count, info count and
	 * connection counts for each time interval
	 */
	void collectOtherStats(SmTraceLine traceLine) throws Exception {
		// A line inside the current bucket is counted there; a line outside it writes the bucket
		// and starts a new one at that line. With a 10-minute interval, lines at 11:39, 11:47 and
		// 11:50 put the first two in one bucket (8 minutes is under the interval) and start a new
		// bucket at 11:50. Buckets follow the data rather than a fixed grid, and quiet periods
		// produce no rows.
		if (otherStats != null) {
			if (otherStats.isWithinMatchTime(traceLine)) {
				otherStats.parseLine(traceLine);
				return;
			}
			writeStats();
		}
		otherStats = new OtherStats(traceLine);
		otherStats.parseLine(traceLine);
	}

	/**
	 * Called after the last file, so the final bucket is written; the writer is then closed so
	 * runReport can read the file.
	 */
	void finishOtherStats() {
		writeStats();
		if (outOtherStats != null) {
			outOtherStats.flush();
			outOtherStats.close();
			outOtherStats = null;
		}
	}

	/**
	 * Counts ERROR lines per SrcFile value and keeps the message of the first ERROR seen for each
	 * key; the result is the most-frequent-errors CSV.
	 */
	class ErrorLineData {
		HashMap<String, Long> lineMap = new HashMap<String, Long>();
		HashMap<String, String> lineError = new HashMap<String, String>();

		void parseLine(SmTraceLine traceLine) {
			String msg = traceLine.getValue("Message");
			String line = traceLine.getValue("SrcFile");
			String msgLevel = traceLine.getValue("MsgLevel");
			// The first ERROR for a key stores its message; later ones for that key only raise the
			// count.
			if (msgLevel.equals("ERROR")) {
				Long value = lineMap.get(line);
				if (value == null) {
					value = new Long(0);
					lineError.put(line, msg);
				}
				value = value + 1;
				lineMap.put(line, value);
			}
		}

		void writeAll(File file) {
			try {
				PrintWriter out = new PrintWriter(new FileWriter(file));
				writeHeader(out);
				writeMap(out);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}

		void writeHeader(PrintWriter out) {
			out.println("SrcLine, Error Msg, Error Count");
		}

		/**
		 * Sorts keys by count, highest first, so counts a=3 and b=5 write b before a. Keys with
		 * equal counts keep the arbitrary order of the HashMap's key set.
		 */
		void writeMap(PrintWriter out) {
			ArrayList<String> lineList = new ArrayList<String>();
			lineList.addAll(lineMap.keySet());
			Collections.sort(lineList, new Comparator<String>() {
				@Override
				public int compare(String s1, String s2) {
					Long l1 = lineMap.get(s1);
					Long l2 = lineMap.get(s2);
					return l2.compareTo(l1);
				}
			});

			for (String key : lineList) {
				Long value = lineMap.get(key);
				String msg = lineError.get(key);
				// Commas in the message become spaces, so the message adds no extra fields when
				// readData splits the row.
				msg = msg.replaceAll(",", " ");
				out.println(key + "," + msg + "," + value);
			}
		}
	}

	/**
	 * Builds the PDF from the four CSVs in the input directory's SMStatsReport folder. Connections
	 * and threads come first, then queue depth and throughput, other stats and the error chart,
	 * each group on a new page. All four CSVs are read before any chart is drawn, so a missing one
	 * stops the report with an exception.
	 */
	void runReport() {
		File rptFile = statsData.getPDFReportFile();
		File rptImageDir = statsData.getOrCreateReportImageDir();

		ReportWriter writer = new PdfReportWriter(rptFile, rptImageDir);
		writer.open();
		writer.addLine(" ");
		String header = "Siteminder Policy Server Statistics Report";
		if (rptName != null) {
			header += " : " + rptName;
		}
		// The header adds the -rptname value when one was given, and the log file name when
		// exactly one was passed.
		if (logFiles.size() == 1) {
			header += " : " + logFiles.get(0);
		}

		writer.addLine("Report Generated on : " + new Date().toString());
		writer.addLine(" ");
		writer.addLine("Generated using CA Siteminder Support Tool: SMPolicyTraceAnalysis : ");
		writer.addLine("Version : " + GuiUtil.getBuildTag());
		writer.addTitlePage(header, "", "Generated by Siteminder Support Tool: SMPolicyStatsAnalysis ");

		writer.setHeader(header);
		writer.setFooter("Report Generated : " + new Date().toString());

		RptData connRptData = readConnectionRptData(statsData.getInputDir().toString());
		RptData threadRptData = readThreadRptData(statsData.getInputDir().toString());
		RptData otherStatsRptData = readOtherStatsRptData(statsData.getInputDir().toString());
		RptData srcErrorLineRptData = readErrorLineRptData(statsData.getInputDir().toString());
		
		writer.startChapter("Report");

		generateConnectionReport(writer, connRptData);
		generateThreadReport(writer, threadRptData);

		writer.newPage();
		generateQueueReport(writer, threadRptData);
		generateThroughputReport(writer, threadRptData);

		writer.newPage();
		generateOtherStatsReport(writer, otherStatsRptData);

		writer.newPage();
		generateErrorLineReport(writer, srcErrorLineRptData);

		writer.endChapter();
		
		writer.save();
	}

	/**
	 * Reads the connections CSV of the given directory into an RptData named after that directory.
	 * A missing file throws, for example when no Connections line was ever found, and the reader
	 * is handed to readData, which closes it.
	 */
	RptData readConnectionRptData(String extractDir) {
		try {
			File file = getReportFile(extractDir, statsConnectionsLogFilename);
			if (!file.exists()) {
				String msg = "File : " + file.getPath() + " does not exist";
				System.out.println(msg);
				throw new RuntimeException(msg);
			}
			BufferedReader reader = new BufferedReader(new FileReader(file));
			RptData rptData = new RptData();
			rptData.setFileName(extractDir);
			readData(rptData, reader);
			return rptData;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	RptData readThreadRptData(String extractDir) {
		try {
			File file = getReportFile(extractDir, statsThreadsLogFilename);
			if (!file.exists()) {
				String msg = "File : " + file.getPath() + " does not exist";
				System.out.println(msg);
				throw new RuntimeException(msg);
			}
			BufferedReader reader = new BufferedReader(new FileReader(file));
			RptData rptData = new RptData();
			rptData.setFileName(extractDir);
			readData(rptData, reader);
			return rptData;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	RptData readOtherStatsRptData(String extractDir) {
		try {
			File file = getReportFile(extractDir, statsOtherLogFilename);
			if (!file.exists()) {
				String msg = "File : " + file.getPath() + " does not exist";
				System.out.println(msg);
				throw new RuntimeException(msg);
			}
			BufferedReader reader = new BufferedReader(new FileReader(file));
			RptData rptData = new RptData();
			rptData.setFileName(extractDir);
			readData(rptData, reader);
			return rptData;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same pattern for the per-source error CSV, whose columns are SrcLine, Error Msg and Error
	 * Count, with no Time column.
	 */
	RptData readErrorLineRptData(String extractDir) {
		try {
			File file = getReportFile(extractDir, statsSrcLineErrorCountFilename);
			if (!file.exists()) {
				String msg = "File : " + file.getPath() + " does not exist";
				System.out.println(msg);
				throw new RuntimeException(msg);
			}
			BufferedReader reader = new BufferedReader(new FileReader(file));
			RptData rptData = new RptData();
			rptData.setFileName(extractDir);
			readData(rptData, reader);
			return rptData;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Splits a comma-separated property value, with defaultValue as the fallback, into trimmed
	 * names; "Current Threads, Max Threads" gives the two names without the padding spaces.
	 */
	HashSet<String> getLookupSet(ParamKey key, String defaultValue) {
		HashSet<String> columns = new HashSet<String>();
		String value = getRuntimeProperties().getProperty(key.toString(), defaultValue);
		String[] values = value.split(",");
		for (String aval : Arrays.asList(values)) {
			aval = aval.trim();
			columns.add(aval);
		}
		return columns;
	}

	HashSet<String> connRptColumns = null;
	HashSet<String> threadRptColumns = null;
	HashSet<String> queueRptColumns = null;
	HashSet<String> otherStatsRptColumns = null;

	/**
	 * Decides whether a connections CSV column becomes a chart series; the set is built once from
	 * ConnectionReportColumns and cached, and titles are trimmed to match it.
	 */
	boolean isConnectionReportColumn(String title) {
		if (connRptColumns == null) {
			String defaultValue = "Current,Max,Limit,Exceeded limit";
			connRptColumns = getLookupSet(ParamKey.ConnectionReportColumns, defaultValue);
		}

		title = title.trim();
		return connRptColumns.contains(title);
	}

	boolean isThreadReportColumn(String title) {
		if (threadRptColumns == null) {
			String defaultValue = "Current Threads, Max Threads";
			threadRptColumns = getLookupSet(ParamKey.ThreadReportColumns, defaultValue);
		}

		title = title.trim();
		return threadRptColumns.contains(title);
	}

	boolean isQueueReportColumn(String title) {
		if (queueRptColumns == null) {
			String defaultValue = "Max HP Msg,  Max NP Msg, Current Depth, Max Depth, Current High Depth, Current Norm Depth";
			queueRptColumns = getLookupSet(ParamKey.QueueReportColumns, defaultValue);
		}

		title = title.trim();
		return queueRptColumns.contains(title);
	}

	boolean isOtherStatsReportColumn(String title) {
		if (otherStatsRptColumns == null) {
			String defaultValue = "Error Count,Auth Fail Count, Close Idle Count, LDAP Failover Count";
			otherStatsRptColumns = getLookupSet(ParamKey.OtherStatsReportColumns, defaultValue);
		}

		title = title.trim();
		return otherStatsRptColumns.contains(title);
	}

	/**
	 * Column-oriented view of one CSV: titles in header order and, for each title, its values as
	 * strings in row order. fileName holds the source directory and labels series in the combined
	 * report.
	 */
	class RptData {
		String fileName = null;

		void setFileName(String fileName) {
			this.fileName = fileName;
		}

		String getName() {
			return fileName;
		}

		List<String> titles = null;

		List<String> getTitles() {
			return titles;
		}

		HashMap<String, ArrayList<String>> colData = null;

		HashMap<String, ArrayList<String>> getColData() {
			return colData;
		}

		ArrayList<Date> times = null;

		/**
		 * Parses the Time column into dates on first use and caches them; it needs a Time column,
		 * so the error CSV never goes through it.
		 */
		ArrayList<Date> getTimesList() {
			if (times == null) {
				times = new ArrayList<Date>();
				
				ArrayList<String> timesRow = colData.get("Time");
				for (int i = 0; i < timesRow.size(); i++) {
					Date value = SmTraceLine.parseSmPsLogDateTimeFormat(timesRow.get(i));
					times.add(value);					
				}
			}
			return times;
		}
	}

	/**
	 * Reads the header into trimmed titles, then appends field i of each later row to the list for
	 * title i. Values are not trimmed, which works because the writers strip spaces from numeric
	 * fields. A row must have no more fields than the header, and a shorter one, including one cut
	 * by split dropping trailing empty fields, leaves later columns with fewer values. I/O errors
	 * are printed rather than rethrown, leaving whatever was read.
	 */
	void readData(RptData rptData, BufferedReader reader) {
		try {
			String line = reader.readLine();
			rptData.titles = new ArrayList<String>();
			for (String title : Arrays.asList(line.split(","))) {
				rptData.titles.add(title.trim());
			}
			rptData.colData = new HashMap<String, ArrayList<String>>();
			List<String> titles = rptData.titles;
			HashMap<String, ArrayList<String>> colData = rptData.colData;
			for (String title : titles) {
				colData.put(title, new ArrayList<String>());
			}
			for (;;) {
				line = reader.readLine();
				if (line == null) {
					return;
				}
				List<String> dataRow = Arrays.asList(line.split(","));
				for (int i = 0; i < dataRow.size(); i++) {
					String title = titles.get(i);
					String value = dataRow.get(i);
					ArrayList<String> colRow = colData.get(title);
					colRow.add(value);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses each value as a long; a non-numeric or empty value throws NumberFormatException.
	 */
	ArrayList<Long> convertListToIntList(ArrayList<String> colRow) {
		ArrayList<Long> rowData = new ArrayList<Long>();
		for (String str : colRow) {
			long val = Long.parseLong(str);
			rowData.add(val);
		}
		return rowData;
	}

	/**
	 * Prefix for a chart's settings in the report properties; Connections gives Chart_Connections.
	 */
	public static String buildChartKey(String chartName) {
		return "Chart_" + chartName;
	}

	/**
	 * Charts the selected connection columns against the parsed times, with chart settings read
	 * from the properties under Chart_Connections.
	 */
	void generateConnectionReport(ReportWriter writer, RptData rptData) {
		SMTimeSeriesChart chart = new SMTimeSeriesChart();

		String chartName = "Connections";
		String chartKey = buildChartKey(chartName);
		chart.setChartFromProperties(getRuntimeProperties(), chartKey);

		ArrayList<Date> times = rptData.getTimesList();

		List<String> titles = rptData.getTitles();
		// Starts at 1 to skip Time, the first header field of each time-series CSV.
		for (int i = 1; i < titles.size(); i++) {
			String title = titles.get(i);
			if (isConnectionReportColumn(title)) {
				ArrayList<String> colRow = rptData.getColData().get(title);
				ArrayList<Long> rowData = convertListToIntList(colRow);
				chart.addSeriesLong(rowData, times, title);
			}
		}

		writer.startSection(chartName);
		writer.addChart("Connection Report", chart);
		writer.endSection();
	}

	void generateThreadReport(ReportWriter writer, RptData rptData) {
		SMTimeSeriesChart chart = new SMTimeSeriesChart();

		String chartName = "Threads";
		String chartKey = buildChartKey(chartName);
		chart.setChartFromProperties(getRuntimeProperties(), chartKey);

		ArrayList<Date> times = rptData.getTimesList();

		List<String> titles = rptData.getTitles();
		for (int i = 1; i < titles.size(); i++) {
			String title = titles.get(i);
			if (isThreadReportColumn(title)) {
				ArrayList<String> colRow = rptData.getColData().get(title);
				ArrayList<Long> rowData = convertListToIntList(colRow);
				chart.addSeriesLong(rowData, times, title);
			}
		}

		writer.startSection(chartName);
		writer.addChart("Thread Report", chart);
		writer.endSection();
	}

	/**
	 * Charts the queue and depth columns carried by the SP5 and 12 SP3 layouts; of the defaults,
	 * the SP4 CSV has only Max Depth.
	 */
	void generateQueueReport(ReportWriter writer, RptData rptData) {
		SMTimeSeriesChart chart = new SMTimeSeriesChart();

		String chartName = "QueueDepth";
		String chartKey = buildChartKey(chartName);
		chart.setChartFromProperties(getRuntimeProperties(), chartKey);

		ArrayList<Date> times = rptData.getTimesList();

		List<String> titles = rptData.getTitles();
		for (int i = 1; i < titles.size(); i++) {
			String title = titles.get(i);
			if (isQueueReportColumn(title)) {
				ArrayList<String> colRow = rptData.getColData().get(title);
				ArrayList<Long> rowData = convertListToIntList(colRow);
				chart.addSeriesLong(rowData, times, title);
			}
		}

		writer.startSection(chartName);
		writer.addChart("Queue Depth Report", chart);
		writer.endSection();
	}

	/**
	 * Msgs is a running count, so the chart shows the change between consecutive samples. Samples
	 * 100, 250 and 40 give 0, 150 and 40, since the first point has no predecessor and is 0.
	 */
	void generateThroughputReport(ReportWriter writer, RptData rptData) {
		SMTimeSeriesChart chart = new SMTimeSeriesChart();

		String chartName = "Throughput";
		String chartKey = buildChartKey(chartName);
		chart.setChartFromProperties(getRuntimeProperties(), chartKey);

		ArrayList<Date> times = rptData.getTimesList();

		List<String> titles = rptData.getTitles();
		ArrayList<String> colRow = rptData.getColData().get("Msgs");
		ArrayList<Long> rowData = convertListToIntList(colRow);

		ArrayList<Long> deltaData = new ArrayList<Long>();
		for (int i = 0; i < rowData.size(); i++) {
			long value = rowData.get(i);
			long deltaValue = -1;
			if (i == 0) {
				deltaValue = 0;
			} else {
				long prevValue = rowData.get(i - 1);
				// a smaller value means the counter was reset, so the value
				// itself is the delta
				if (value < prevValue) {
					deltaValue = value;
				} else {
					deltaValue = value - prevValue;
				}
			}
			deltaData.add(deltaValue);
		}
		chart.addSeriesLong(deltaData, times, "Num Msgs processed in Time interval");

		writer.startSection(chartName);
		writer.addChart("Throughput Report", chart);
		writer.endSection();
	}

	/**
	 * Charts the selected bucket counts and passes the bucket length, in readable form, to the
	 * chart as the TimeStep variable.
	 */
	void generateOtherStatsReport(ReportWriter writer, RptData rptData) {
		SMTimeSeriesChart chart = new SMTimeSeriesChart();

		String chartName = "OtherStats";
		String chartKey = buildChartKey(chartName);
		chart.setChartFromProperties(getRuntimeProperties(), chartKey);
		chart.addNameVariable("TimeStep", Utils.convertMilliToHuman(getOtherStatsTimeInterval()));

		ArrayList<Date> times = rptData.getTimesList();

		List<String> titles = rptData.getTitles();
		for (int i = 1; i < titles.size(); i++) {
			String title = titles.get(i);
			if (isOtherStatsReportColumn(title)) {
				ArrayList<String> colRow = rptData.getColData().get(title);
				ArrayList<Long> rowData = convertListToIntList(colRow);
				chart.addSeriesLong(rowData, times, title);
			}
		}

		writer.startSection(chartName);
		writer.addChart("Other Stats Report", chart);
		writer.endSection();
	}

	/**
	 * Draws one horizontal bar per source location from the error CSV, which is already sorted by
	 * count, passing the stored messages too; it does not use getTimesList.
	 */
	void generateErrorLineReport(ReportWriter writer, RptData rptData) {
		SMHorizBarChart chart = new SMHorizBarChart();

		String chartName = "MostFrequentErrors";
		String chartKey = buildChartKey(chartName);
		chart.setChartFromProperties(getRuntimeProperties(), chartKey);

		ArrayList<String> srcLineRow = rptData.getColData().get("SrcLine");
		ArrayList<String> errLineRow = rptData.getColData().get("Error Msg");
		ArrayList<String> errCountRow = rptData.getColData().get("Error Count");

		ArrayList<Long> rowData = convertListToIntList(errCountRow);

		chart.addSeries(rowData, srcLineRow, errLineRow, "Errors per src Line");

		writer.startSection(chartName);
		writer.addChart("Errors per SM PS Log Report", chart);
		writer.endSection();
	}

	/**
	 * Names of the report folder and CSV files; the scan writes them and the readers look them up,
	 * so a change here affects both sides.
	 */
	String rptDirName = "SMStatsReport";
	String rawStatsLogFile = "smps_rawstats.log";
	String statsConnectionsLogFilename = "smps_stats_connections.csv";
	String statsThreadsLogFilename = "smps_stats_threads.csv";
	String statsOtherLogFilename = "smps_stats_other.csv";
	String statsSrcLineErrorCountFilename = "smps_srcline_errorcount.csv";

	/**
	 * Builds a combined PDF in the working directory from earlier runs; each logFiles entry is a
	 * directory whose SMStatsReport folder holds the connection and thread CSVs. Series from all
	 * directories share one chart per topic. Any exception, including a missing CSV, is printed
	 * and ends the method without saving.
	 */
	void runMultiReport() {
		try {
			File rptFile = new File("Combined Policy Server Stats Report.pdf");
			File rptImageDir = new File("Combined Policy Server Stats Report-images");
			rptImageDir.mkdirs();

			ReportWriter writer = new PdfReportWriter(rptFile, rptImageDir);
			writer.open();
			writer.addLine(" ");
			String header = "Siteminder Policy Server Statistics Report";
			if (rptName == null) {
				rptName = "Combined Policy Server Report";
			}
			header += " : " + rptName;
			writer.addLine("Report Generated on : " + new Date().toString());
			writer.addLine(" ");
			writer.addTitlePage(header, "", "Generated by Siteminder Support Tool: SMPolicyStatsAnalysis");
			writer.setHeader(header);
			writer.setFooter("Report Generated : " + new Date().toString());

			ArrayList<RptData> connRptDataList = new ArrayList<RptData>();
			ArrayList<RptData> threadRptDataList = new ArrayList<RptData>();
			for (String fileName : logFiles) {
				RptData connRptData = readConnectionRptData(fileName);
				connRptDataList.add(connRptData);

				RptData threadRptData = readThreadRptData(fileName);
				threadRptDataList.add(threadRptData);
			}

			writer.startChapter("Report");
			writer.startSection("Combined Report");
			generateMultiConnectionReport(writer, connRptDataList);
			generateMultiThreadReport(writer, threadRptDataList);
			writer.newPage();

			generateMultiQueueReport(writer, threadRptDataList);
			generateMultiThroughputReport(writer, threadRptDataList);
			writer.endSection();
			writer.endChapter();

			writer.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shares its cache field with isConnectionReportColumn, so whichever runs first in a process
	 * fixes the set for both; a command-line run uses only one of the two paths.
	 */
	boolean isMultiConnectionReportColumn(String title) {
		if (connRptColumns == null) {
			String defaultValue = "Current";
			connRptColumns = getLookupSet(ParamKey.MultiConnectionReportColumns, defaultValue);
		}

		title = title.trim();
		return connRptColumns.contains(title);
	}

	boolean isMultiThreadReportColumn(String title) {
		if (threadRptColumns == null) {
			String defaultValue = "Current Threads";
			threadRptColumns = getLookupSet(ParamKey.MultiThreadReportColumns, defaultValue);
		}

		title = title.trim();
		return threadRptColumns.contains(title);
	}

	boolean isMultiQueueReportColumn(String title) {
		if (queueRptColumns == null) {
			String defaultValue = "Current Depth";
			queueRptColumns = getLookupSet(ParamKey.MultiQueueReportColumns, defaultValue);
		}

		title = title.trim();
		return queueRptColumns.contains(title);
	}

	/**
	 * Adds one series per selected column of each directory, named directory(column), such as
	 * dir1(Current), so runs share one time axis.
	 */
	void generateMultiConnectionReport(ReportWriter writer, ArrayList<RptData> rptDataList) {
		SMTimeSeriesChart chart = new SMTimeSeriesChart();
		chart.setLabels("Policy Server Connections over Time", "Time", "Number Connections");

		for (RptData rptData : rptDataList) {
			ArrayList<Date> times = rptData.getTimesList();
			List<String> titles = rptData.getTitles();
			for (int i = 1; i < titles.size(); i++) {
				String title = titles.get(i);
				if (isMultiConnectionReportColumn(title)) {
					ArrayList<String> colRow = rptData.getColData().get(title);
					ArrayList<Long> rowData = convertListToIntList(colRow);
					chart.addSeriesLong(rowData, times, rptData.getName() + "(" + title + ")");
				}
			}
		}
		writer.addLine("Connection Report");
		writer.addChart("Connection Report", chart);
	}

	void generateMultiThreadReport(ReportWriter writer, ArrayList<RptData> rptDataList) {
		SMTimeSeriesChart chart = new SMTimeSeriesChart();
		chart.setLabels("Policy Server Threads over Time", "Time", "Number Threads");

		for (RptData rptData : rptDataList) {
			ArrayList<Date> times = rptData.getTimesList();
			List<String> titles = rptData.getTitles();
			for (int i = 1; i < titles.size(); i++) {
				String title = titles.get(i);
				if (isMultiThreadReportColumn(title)) {
					ArrayList<String> colRow = rptData.getColData().get(title);
					ArrayList<Long> rowData = convertListToIntList(colRow);
					chart.addSeriesLong(rowData, times, rptData.getName() + "(" + title + ")");
				}
			}
		}
		writer.addChart("Thread Report", chart);
	}

	void generateMultiQueueReport(ReportWriter writer, ArrayList<RptData> rptDataList) {
		SMTimeSeriesChart chart = new SMTimeSeriesChart();
		chart.setLabels("Queue Depth over Time", "Time", "Number");

		for (RptData rptData : rptDataList) {
			ArrayList<Date> times = rptData.getTimesList();
			List<String> titles = rptData.getTitles();
			for (int i = 1; i < titles.size(); i++) {
				String title = titles.get(i);
				if (isMultiQueueReportColumn(title)) {
					ArrayList<String> colRow = rptData.getColData().get(title);
					ArrayList<Long> rowData = convertListToIntList(colRow);
					chart.addSeriesLong(rowData, times, rptData.getName() + "(" + title + ")");
				}
			}
		}
		writer.addChart("Queue Depth Report", chart);
	}

	/**
	 * Applies the same delta rule as generateThroughputReport, one series per directory, named
	 * after it.
	 */
	void generateMultiThroughputReport(ReportWriter writer, ArrayList<RptData> rptDataList) {
		SMTimeSeriesChart chart = new SMTimeSeriesChart();
		chart.setLabels("Msg Throughput over Time", "Time", "Number");

		for (RptData rptData : rptDataList) {
			ArrayList<Date> times = rptData.getTimesList();

			List<String> titles = rptData.getTitles();
			ArrayList<String> colRow = rptData.getColData().get("Msgs");
			ArrayList<Long> rowData = convertListToIntList(colRow);
			ArrayList<Long> deltaData = new ArrayList<Long>();
			for (int i = 0; i < rowData.size(); i++) {
				long value = rowData.get(i);
				long deltaValue = -1;
				if (i == 0) {
					deltaValue = 0;
				} else {
					long prevValue = rowData.get(i - 1);
					// a smaller value means the counter was reset, so the
					// value itself is the delta
					if (value < prevValue) {
						deltaValue = value;
					} else {
						deltaValue = value - prevValue;
					}
				}
				deltaData.add(deltaValue);
			}
			chart.addSeriesLong(deltaData, times, rptData.getName());
		}
		writer.addChart("Throughput Report", chart);
	}

	File getReportDir() {
		return statsData.getOrCreateReportDir();		
	}

	/**
	 * Path used when reading CSVs back; parent is the input directory for a single report or a
	 * listed directory for a combined one.
	 */
	File getReportFile(String parent, String filename) {
		String fullName = parent + "/" + rptDirName + "/" + filename;
		return new File(fullName);
	}

	public static void main(String[] args) {
		SmPolicyStatsMain main = new SmPolicyStatsMain();
		main.runCmdLine(args);
	}

	/**
	 * Non-option arguments: log files for extract, directories for multireport; for report, a
	 * single entry only changes the header.
	 */
	ArrayList<String> logFiles = new ArrayList<String>();

	void printArgs() {
		System.out.println("java -jar SMPolicyStats.jar <cmd> <args>...");
		System.out.println("cmd is one of : ");
		System.out.println("     extract <smps.log files>...");
		System.out.println("     report");
		System.out.println("     multireport <dir>...");
		System.out.println("");
		System.out.println("<args>.. include");
		System.out.println("   -help");
		System.out.println("   -rptname <name>");
		System.out.println("   -version");
	}

	/**
	 * Each name, through toString, is a key in the report properties.
	 */
	enum ParamKey {
		ConnectionReportColumns,
		ThreadReportColumns,
		QueueReportColumns,
		OtherStatsTimeIntervalMin,
		OtherStatsReportColumns,
		MultiConnectionReportColumns,
		MultiThreadReportColumns,
		MultiQueueReportColumns,
	}
	
	/**
	 * Thread-pool layouts recognized by formatThreads; each selects a thread CSV header in
	 * getOutThreads.
	 */
	enum SmPsLogVersion {
		Version_SM6SP4,
		Version_SM6SP5,
		Version_SM12SP3
	}
	
	String rptName = null;
	String versionStr = "0.9";

	void runCmdLine(String[] args) {
		// A command needs at least one following argument; a bare command other than report only
		// prints usage.
		if (args.length == 0 || (args.length == 1 && !args[0].equals("report"))) {
			printArgs();
			return;
		}

		String cmd = args[0];
		for (int i = 1; i < args.length; i++) {
			String arg = args[i];
			// Takes the following argument as the report name and skips it; with none left,
			// rptName is null.
			if (arg.startsWith("-rptname")) {
				rptName = (++i >= args.length) ? null : args[i];
			} else if (arg.startsWith("-h")) {
				i++;
				printArgs();
				return;
			} else if (arg.startsWith("-v")) {
				i++;
				System.out.println("Version : " + versionStr);
				return;
			} else {
				logFiles.add(arg);
			}
		}

		// Everything is read from and written to SMStatsReport under the working directory.
		statsData.setInputDir(new File("").getAbsoluteFile());
		statsData.setReportDir(new File(statsData.getInputDir(), rptDirName));
		progressTracker = new ProgressTracker_Impl(null);

		// The extract arguments become the trace files that processFiles scans.
		if (cmd.equals("extract")) {
			for (String fileName : logFiles) {
				statsData.getTraceFiles().add(new File(fileName));
			}
			runExtract();
			runReport();
		} else if (cmd.equals("report")) {
			runReport();
		} else if (cmd.equals("multireport")) {
			runMultiReport();
		} else {
			System.out.println("Unknown Command : " + cmd);
			printArgs();
		}
	}
}
