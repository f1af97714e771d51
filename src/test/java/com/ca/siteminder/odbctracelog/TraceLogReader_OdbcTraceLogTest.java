/*
 * Checks the ODBC trace reader on its own: timestamp parsing through findTimeStampInLine and
 * getFirstTimeStampFromFile, and record building through readNext over an in-memory
 * BufferedReader. Records are read one after another from the same reader, so each assertion
 * depends on the lines consumed before it.
 */
package com.ca.siteminder.odbctracelog;

import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ca.siteminder.odbctracelog.cmd.TraceLogReader_OdbcTraceLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The rules of the ODBC trace log reader. */
public class TraceLogReader_OdbcTraceLogTest {

	/**
	 * Month 5 is June, because GregorianCalendar counts months from zero; the expected instant is
	 * built in the JVM's default zone.
	 */
	static final long AT_08_56_35 = new GregorianCalendar(2017, 5, 20, 8, 56, 35).getTimeInMillis();

	@Test
	public void microsecondTimestampIsCutToMillisecondsOrNotFound() throws Exception {
		TraceLogReader_OdbcTraceLog reader = new TraceLogReader_OdbcTraceLog();
		// The six fraction digits .305679 are cut, not rounded, to 305 ms.
		assertEquals(AT_08_56_35 + 305, reader.findTimeStampInLine("2017-06-20 08:56:35.305679 ppid=100:pid=200:7f01:   ENTER SQLExecDirect select 1").getTime());
		assertEquals(AT_08_56_35 + 305, reader.findTimeStampInLine("2017-06-20 08:56:35.305 ppid=100:pid=200:7f01:   ENTER SQLExecDirect").getTime());

		// A file whose only line has no timestamp yields null rather than an exception.
		File file = writeFile(newRunDir("odbc-reader"), "odbctrace.out", "no timestamp here");
		assertNull(reader.getFirstTimeStampFromFile(file));
	}

	@Test
	public void threadIsPidAndTidAndContinuationsAreJoined() {
		// The indented second line has no timestamp, so it continues the first record. The last
		// line has a timestamp but no ppid/pid/tid part.
		TraceLogReader_OdbcTraceLog reader = new TraceLogReader_OdbcTraceLog(new BufferedReader(new StringReader(
				"2017-06-20 08:56:35.305679 ppid=100:pid=200:7f01:   ENTER SQLExecDirect select 1\n"
				+ "  from dual\n"
				+ "2017-06-20 08:56:35.405679 ppid=100:pid=201:7f02:   EXIT SQLExecDirect\n"
				+ "2017-06-20 08:56:36.000000 a last line that does not parse\n")));

		SmTraceLine line = reader.readNext();
		assertEquals("200-7f01", line.getValue("ThreadId"));
		assertEquals("200", line.getPid());
		assertEquals("7f01", line.getTid());
		assertEquals("", line.getValue("TransId"));
		assertEquals("ENTER", line.getValue("Operation"));
		// The continuation is appended directly with its leading spaces kept, so two spaces
		// separate "1" and "from".
		assertEquals("SQLExecDirect select 1  from dual", line.getMessage());
		assertEquals("201-7f02", reader.readNext().getValue("ThreadId"));
		// The unparseable last line ends reading with null instead of a record.
		assertNull(reader.readNext());
	}
}
