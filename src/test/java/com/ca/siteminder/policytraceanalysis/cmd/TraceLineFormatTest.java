/*
 * Checks how PolicyTraceLogReader learns the column order of a trace line: from a bracketed header
 * line at the top of the file, or else from a fmt entry in map.txt set on the trace data.
 * assertRead serves both paths. It expects tid 7, message "Enter function X" and a timestamp
 * joined from the Date and PreciseTime columns, whatever their order.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.runCmd;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ca.siteminder.policytraceanalysis.data.TraceReportData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Test;

/** Where the fields of a trace line come from: the file's header line, or else map.txt in the run dir. */
public class TraceLineFormatTest {

	static void assertRead(TraceLogReader reader) throws Exception {
		// Only the first line is read, and the reader is closed before the fields are checked.
		SmTraceLine line = reader.readNext();
		reader.close();
		assertEquals("7", line.getTid());
		assertEquals("Enter function X", line.getMessage());
		assertEquals(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS").parse("05/06/2013 12:11:30.250"), line.getTimestamp());
	}

	@Test
	public void headerLineNamesTheFieldsOfTheLinesAfterIt() throws Exception {
		File dir = newRunDir("format-header");
		// The columns deliberately differ from the usual order (Tid first, Date third), so a
		// correct read proves the order comes from the header.
		File log = writeFile(dir, "a.log", "[Tid][PreciseTime][Date][Message]", "[7][12:11:30.250][05/06/2013][Enter function X]");

		assertEquals(Arrays.asList("Tid", "PreciseTime", "Date", "Message"), new PolicyTraceLogReader().getFileFmtLine(log).getColumns());
		assertRead(new PolicyTraceLogReader(log));
	}

	@Test
	public void fileWithoutHeaderIsReadWithMapTxtAndWithNeitherTheRunStops() throws Exception {
		File dir = newRunDir("format-map");
		File log = writeFile(dir, "a.log", "[05/06/2013][12:11:30.250][7][Enter function X]");
		// With no header line, getFileFmtLine returns null.
		assertNull(new PolicyTraceLogReader().getFileFmtLine(log));

		String out = runCmd("PolicyTraceAnalysis", "-dir:" + dir, log.getPath());
		// The missing format is reported in the command's output rather than thrown out of runCmd.
		assertTrue(out, out.contains(" Exception Unable to find trace file format either header or map.txt file"));

		File map = writeFile(dir, "map.txt", "fmt=[Date][PreciseTime][Tid][Message]");
		TraceReportData data = SmPolicyTraceMain.getTraceMain().getTraceData();
		data.resetData();
		data.setMapFile(map);
		// A map.txt fmt line gives the SmTraceLog source type.
		assertEquals(SmTraceLineFmt.LogSrcType.SmTraceLog, data.getTraceLineFmt().getLogSrcType());
		assertRead(data.getTraceLogReader().buildReader(log));
	}
}
