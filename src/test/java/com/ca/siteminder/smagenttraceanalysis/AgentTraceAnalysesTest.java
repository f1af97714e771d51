/*
 * Drives four agent trace analysis commands through one check. runAndCheck writes two trace files
 * built by traceLines, each headed by HEADER, and runs the command on both. It then asserts the
 * transaction count, the average time and the per-second error chart of the text report, and the
 * title of the PDF report. A fifth test leaves the header out and expects the run to fail without
 * writing a report.
 */
package com.ca.siteminder.smagenttraceanalysis;

import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.pdfText;
import static com.ca.siteminder.AnalysisTestSupport.reportFile;
import static com.ca.siteminder.AnalysisTestSupport.runCmd;
import static com.ca.siteminder.AnalysisTestSupport.textReport;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The agent, SPS agent, FWS agent and SDK agent analyses all read agent trace files with
 * AgentTraceLogReader, each with its own item file and report names.
 */
public class AgentTraceAnalysesTest {

	/**
	 * These are the names of the seven bracketed fields that each line from traceLines carries, in
	 * the same order. Without this first line the reader has no format to go by, as the last test
	 * shows.
	 */
	static final String HEADER = "[Date][PreciseTime][Pid][Tid][SrcFile][Function][Message]";

	/**
	 * Lines of seconds first..first+4: in each second threads 1-3 enter at .100/.200/.300, log an
	 * ERROR 200 ms later and leave 400 ms after entering.
	 */
	static List<String> traceLines(int firstSecond) {
		List<String> lines = new ArrayList<String>();
		String[] messages = { "Enter function ProcessRequest", "ERROR request failed", "Leave function ProcessRequest" };
		// Lines are added by step, then by thread, so times never go backwards: entries fall at
		// .100-.300, errors at .300-.500 and leaves at .500-.700.
		for (int s = firstSecond; s < firstSecond + 5; s++) {
			for (int step = 0; step < 3; step++) {
				for (int tid = 1; tid <= 3; tid++) {
					// For example, s=30, step=1 and tid=2 give
					// [05/06/2013][12:11:30.400][1234][2][Agent.cpp:11][ProcessRequest][ERROR
					// request failed].
					lines.add(String.format("[05/06/2013][12:11:%02d.%03d][1234][%d][Agent.cpp:%d][ProcessRequest][%s]",
							s, tid * 100 + step * 200, tid, 10 + step, messages[step]));
				}
			}
		}
		return lines;
	}

	/** Runs the command on two contiguous files, logName.1 then logName, and checks both reports. */
	static void runAndCheck(String command, String logName, String reportSuffix, String pdfHeader) throws IOException {
		File dir = newRunDir(command);
		List<String> first = traceLines(30);
		first.add(0, HEADER);
		List<String> second = traceLines(35);
		second.add(0, HEADER);
		// The older file holds seconds 30-34 and the newer one holds 35-39. Together that is 2
		// files × 5 seconds × 3 threads = 30 transactions of 400 ms each.
		File older = writeFile(dir, logName + ".1", first.toArray(new String[0]));
		File newer = writeFile(dir, logName, second.toArray(new String[0]));

		// The newer file is named first, and the count of 30 below shows that both files were
		// read.
		runCmd(command, "-dir:" + dir, newer.getPath(), older.getPath());

		reportFile(dir, reportSuffix + ".txt");
		String report = textReport(dir);
		assertTrue(report, report.matches("(?s).*Number of transactions\\s*: 30\\n.*"));
		assertTrue(report, report.contains("Average Transaction Time: 400.0ms"));
		// the error count chart: three errors in each of the ten seconds
		String errors = report.substring(report.indexOf("Chart : Errors per time step"));
		// Split with limit -1 keeps a trailing empty piece, so the number of pieces minus one is
		// the number of lines ending in ", 3.0", one for each second from 30 to 39.
		assertEquals(report, 10, errors.split(", 3\\.0\\n", -1).length - 1);

		reportFile(dir, reportSuffix + ".pdf");
		String pdf = pdfText(dir);
		assertTrue(pdf, pdf.contains(pdfHeader));
		assertTrue(pdf, pdf.contains("Errors per time step"));
	}

	@Test
	public void agentTraceAnalysis() throws IOException {
		runAndCheck("AgentTraceAnalysis", "WebAgentTrace.log", "-AgentTransReport",
				"Analysis of Siteminder WebAgent Trace Files");
	}

	@Test
	public void spsAgentTraceAnalysis() throws IOException {
		runAndCheck("SPSAgentTraceAnalysis", "WebAgentTrace.log", "-SpsAgentTransReport",
				"Analysis of Siteminder Secure Proxy Server WebAgent Trace Files");
	}

	@Test
	public void fwsAgentTraceAnalysis() throws IOException {
		runAndCheck("FWSAgentTraceAnalysis", "FWSTrace.log", "-FwsAgentTransReport",
				"Analysis of Siteminder Federation WebAgent FWS Trace Files");
	}

	@Test
	public void sdkAgentTraceAnalysis() throws IOException {
		runAndCheck("SDKAgentTraceAnalysis", "WebAgentTrace.log", "-SDKAgentTransReport",
				"Analysis of Siteminder SDK Agent Trace Log Files");
	}

	@Test
	public void fileWithoutHeaderOrMapIsRejected() throws IOException {
		File dir = newRunDir("AgentTraceAnalysis-rejected");
		File log = writeFile(dir, "WebAgentTrace.log", traceLines(30).toArray(new String[0]));

		String out = runCmd("AgentTraceAnalysis", "-dir:" + dir, log.getPath());

		assertTrue(out, out.contains(" Exception Unable to find trace file format either header or map.txt file"));
		// list returns null when the reports directory was never made, and that also counts as no
		// report.
		String[] reports = new File(dir, "reports").list((d, n) -> n.endsWith(".txt") || n.endsWith(".pdf"));
		assertTrue(reports == null || reports.length == 0);
	}
}
