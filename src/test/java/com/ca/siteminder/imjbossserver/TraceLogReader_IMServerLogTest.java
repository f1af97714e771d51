/*
 * Checks the rules of the IM server.log reader. A timestamp is found only in the line's own date
 * form, and lines without one are skipped when looking for the file's first and last times. A
 * record splits into level, category, thread and message, with continuation lines appended and a
 * final line without a thread dropped.
 */
package com.ca.siteminder.imjbossserver;

import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ca.siteminder.imjbossserver.cmd.TraceLogReader_IMServerLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The rules of the IM server.log reader. */
public class TraceLogReader_IMServerLogTest {

	/**
	 * GregorianCalendar counts months from 0, so 4 is May, in the default time zone.
	 */
	static final long AT_12_11_30 = new GregorianCalendar(2013, 4, 6, 12, 11, 30).getTimeInMillis();

	@Test
	public void timestampIsFoundInPlainLinesForTheFileStartAndEnd() throws Exception {
		TraceLogReader_IMServerLog reader = new TraceLogReader_IMServerLog();
		assertEquals(AT_12_11_30 + 705, reader.findTimeStampInLine("2013-05-06 12:11:30,705 INFO  [ims.tm] (main) up").getTime());
		// A line whose date is in brackets in another form gives null, not a misread time.
		assertNull(reader.findTimeStampInLine("[05/06/2013][12:11:30.705][1][2][a.cpp:1][f][policy trace line]"));

		File file = writeFile(newRunDir("im-reader"), "server.log",
				"JBoss banner without a time",
				"2013-05-06 12:11:30,705 INFO  [ims.tm] (main) first",
				"2013-05-06 12:11:32,010 INFO  [ims.tm] (main) last",
				"\tat trailing.stack(Line.java:1)");
		// The banner line has no time, so the first timestamp comes from the next line, at 30,705.
		assertEquals(AT_12_11_30 + 705, reader.getFirstTimeStampFromFile(file).getTime());
		// The trailing stack line is passed over, so the last timestamp is that of 12:11:32,010,
		// which is 2010 ms after 12:11:30.
		assertEquals(AT_12_11_30 + 2010, reader.getLastTimeStampFromFile(file).getTime());
	}

	@Test
	public void linesSplitIntoFieldsWithMillisecondTimeAndUnparsableLinesSkipped() throws Exception {
		File file = writeFile(newRunDir("im-reader-lines"), "server.log",
				"2013-05-06 12:11:30,705 ERROR [ims.tm] (http-0.0.0.0-8080-1) Task failed",
				"java.lang.IllegalStateException: x",
				"2013-05-06 12:11:31,000 INFO  [ims.tm] (http-0.0.0.0-8080-2) Task started CreateUser",
				"2013-05-06 12:11:32,000 INFO  [ims.tm] a last line without a thread");
		TraceLogReader_IMServerLog reader = new TraceLogReader_IMServerLog(new BufferedReader(new FileReader(file)));

		SmTraceLine line = reader.readNext();
		assertEquals("ERROR", line.getValue("LogLevel"));
		assertEquals("ims.tm", line.getValue("LogCategory"));
		assertEquals("http-0.0.0.0-8080-1", line.getTid());
		// The continuation line is appended to the message with no separator.
		assertEquals("Task failedjava.lang.IllegalStateException: x", line.getMessage());
		assertEquals(AT_12_11_30 + 705, line.getTimestamp().getTime());
		// The ",705" part makes this a millisecond time.
		assertTrue(line.hasMilliSecTime());
		assertEquals("Task started CreateUser", reader.readNext().getMessage());
		// The last line has no thread in parentheses, so it does not parse and the reader ends
		// with null.
		assertNull(reader.readNext());
	}
}
