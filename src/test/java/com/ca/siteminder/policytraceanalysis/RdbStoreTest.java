/*
 * Runs PolicyTraceAnalysis with StoreType=Rdb on a generated six-second log and a local item file
 * that defines two error counters. It then reads each series' per-step values straight from its
 * database table and from the text report. Finally it checks that clearPreviousRun removes the
 * database directory. The Derby system property and the StoreType runtime property are set before
 * runCmd so the run sees them; the system property is process-wide and is not reset here.
 */
package com.ca.siteminder.policytraceanalysis;

import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.runCmd;
import static com.ca.siteminder.AnalysisTestSupport.reportFile;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataCountStep;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataCountStepStmt;
import com.ca.siteminder.smanalysismain.cmd.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * StoreType=Rdb: the per-step counts go into the embedded Derby database in the run's work dir
 * and the report reads them back from there.
 */
public class RdbStoreTest {

	static final String HEADER = "[Date][PreciseTime][Pid][Tid][SrcFile][Function][Message]";

	static String line(int sec, int ms, int tid, String msg) {
		// Second and milliseconds are zero-padded and the pid is always 1, e.g. line(3, 50, 13, m)
		// has time 12:00:03.050 and tid 13.
		return String.format("[05/06/2013][12:00:%02d.%03d][1][%d][Server.cpp:100][ProcessRequest][%s]", sec, ms, tid, msg);
	}

	@Test
	public void policyTraceWithRdbStoreKeepsCountsInTheDatabase() throws Exception {
		File dir = newRunDir("RdbStore");
		// Derby writes its log to the working dir unless told otherwise
		System.setProperty("derby.stream.error.file", new File(dir, "derby.log").getPath());
		Config.getRuntimeProperties().setProperty("StoreType", "Rdb");

		// one request a second for 6 s; errors: 2 in the first second, 1 in the fourth
		List<String> lines = new ArrayList<String>();
		lines.add(HEADER);
		// Each second gets its own thread, 10 + s, with one 200 ms request, giving 6 transactions.
		// The errors fall at 0.050, 0.060 and 3.050.
		for (int s = 0; s < 6; s++) {
			lines.add(line(s, 0, 10 + s, "Enter function ProcessRequest"));
			if (s == 0 || s == 3) {
				lines.add(line(s, 50, 10 + s, "ERROR bad request"));
			}
			if (s == 0) {
				lines.add(line(s, 60, 10 + s, "ERROR bad request"));
			}
			lines.add(line(s, 200, 10 + s, "Leave function ProcessRequest"));
		}
		File log = writeFile(dir, "a.log", lines.toArray(new String[0]));

		// the errors counted as a float per step, and as a running total that is not reset
		new File(dir, "reports").mkdirs();
		// Both counters match the same ERROR lines. Error is reset every step, while ErrorTotal
		// has ResetAtInterval=false and so keeps the running sum. These two items are the ones
		// whose tables are read below.
		writeFile(new File(dir, "reports"), "traceItem.properties.txt",
				"ActiveTransCountItems=Request",
				"ActiveCountItems=Error ErrorTotal",
				"TransItem_Request_Desc=Request",
				"TransItem_Request_StartPattern=Enter function",
				"TransItem_Request_EndPattern=Leave function",
				"TransItem_Request_ReportEnabled=true",
				"Chart_AvTime_Request_Title=Request times",
				"Chart_AvTime_Request_xAxisTitle=Transaction time",
				"Chart_AvTime_Request_yAxisTitle=Requests",
				"CountItem_Error_Desc=Errors",
				"CountItem_Error_MatchPattern=ERROR",
				"CountItem_Error_ReportEnabled=true",
				"CountItem_Error_Count_DataType=Float",
				"Chart_Error_Title=Errors per time step",
				"Chart_Error_xAxisTitle=Time",
				"Chart_Error_yAxisTitle=Errors",
				"Chart_Error_PlotItems=Error_Count",
				"CountItem_ErrorTotal_Desc=Errors so far",
				"CountItem_ErrorTotal_MatchPattern=ERROR",
				"CountItem_ErrorTotal_ReportEnabled=true",
				"CountItem_ErrorTotal_ResetAtInterval=false",
				"Chart_ErrorTotal_Title=Errors so far",
				"Chart_ErrorTotal_xAxisTitle=Time",
				"Chart_ErrorTotal_yAxisTitle=Errors",
				"Chart_ErrorTotal_PlotItems=ErrorTotal_Count");

		runCmd("PolicyTraceAnalysis", "-dir:" + dir, log.getPath());

		SmPolicyTraceMain traceMain = SmPolicyTraceMain.getTraceMain();
		// The series are read as MAIN_ plus the plot item name. The stored values are whole
		// numbers even though the Error item has the Float data type, and the report prints them
		// as 2.0.
		assertEquals(Arrays.asList(2L, 0L, 0L, 1L, 0L, 0L), tableValues(traceMain, "MAIN_Error_Count"));
		assertEquals(Arrays.asList(2L, 2L, 2L, 3L, 3L, 3L), tableValues(traceMain, "MAIN_ErrorTotal_Count"));

		// the local item file is a .txt in reports/ too
		String report = new String(Files.readAllBytes(reportFile(dir, "TransReport.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(report, report.matches("(?s).*Number of transactions\\s*: 6\n.*"));
		// Only the first four steps are asserted, which is enough to show the step reset against
		// the running total.
		assertTrue(report, report.contains(", Error_Count\n06-May-2013 12:00:00 PM, 2.0\n06-May-2013 12:00:01 PM, 0.0\n"
				+ "06-May-2013 12:00:02 PM, 0.0\n06-May-2013 12:00:03 PM, 1.0\n"));
		assertTrue(report, report.contains(", ErrorTotal_Count\n06-May-2013 12:00:00 PM, 2.0\n06-May-2013 12:00:01 PM, 2.0\n"
				+ "06-May-2013 12:00:02 PM, 2.0\n06-May-2013 12:00:03 PM, 3.0\n"));

		// the program's own clean up closes and shuts down the database and removes its files
		File db = new File(traceMain.getTraceData().getWorkTmpDir(), "traceData.rdb");
		assertTrue(db.isDirectory());
		traceMain.clearPreviousRun();
		assertFalse(db.exists());
	}

	/**
	 * Filters the step rows to one series and orders them by time tick, so the list follows the
	 * steps in time. It returns an empty list if the series has no rows.
	 */
	static List<Long> tableValues(SmPolicyTraceMain traceMain, String seriesName) {
		SeriesDataCountStepStmt stmt = traceMain.getRdb().getSeriesDataCountStepFactory().newStmt();
		stmt.whereSeriesName(seriesName);
		stmt.orderByTimeTick();
		List<Long> values = new ArrayList<Long>();
		for (SeriesDataCountStep row : stmt.execute()) {
			values.add(row.getValue());
		}
		return values;
	}
}
