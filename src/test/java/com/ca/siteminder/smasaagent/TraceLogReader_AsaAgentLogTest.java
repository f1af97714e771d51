/*
 * Feeds text to TraceLogReader_AsaAgentLog and checks how it splits lines into timestamp, Tid,
 * LogLevel and Message values. It also checks that the reader joins continuation lines, drops
 * lines whose date it cannot parse, and finds a timestamp inside any text.
 */
package com.ca.siteminder.smasaagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.smasaagent.cmd.TraceLogReader_AsaAgentLog;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

/** The rules of the ASA agent log reader, which both ASA analyses read with. */
public class TraceLogReader_AsaAgentLogTest {

	static List<SmTraceLine> read(String... lines) {
		TraceLogReader_AsaAgentLog reader = new TraceLogReader_AsaAgentLog(
				new BufferedReader(new StringReader(String.join("\n", lines))));
		List<SmTraceLine> result = new ArrayList<SmTraceLine>();
		for (SmTraceLine line = reader.readNext(); line != null; line = reader.readNext()) {
			result.add(line);
		}
		return result;
	}

	@Test
	public void linesNotStartingWithBracketContinueTheMessageBefore() {
		List<SmTraceLine> lines = read(
				"[06 May 2013 12:11:30,060] [WebContainer : 2] [ERROR] Policy server did not answer",
				"  at Connect.call",
				"  at Authorize.run",
				"[06 May 2013 12:11:30,100] [WebContainer : 1] [INFO] End authorization",
				" /app/a");

		assertEquals(2, lines.size());
		// Continuation lines are appended as they stand, leading spaces included, with no
		// separator added.
		assertEquals("Policy server did not answer  at Connect.call  at Authorize.run", lines.get(0).getValue("Message"));
		assertEquals("ERROR", lines.get(0).getValue("LogLevel"));
		assertEquals("WebContainer : 2", lines.get(0).getValue("Tid"));
		assertEquals("End authorization /app/a", lines.get(1).getValue("Message"));
	}

	@Test
	public void timestampsParseToTheMillisecondAndLinesWithoutOneAreSkipped() {
		List<SmTraceLine> lines = read(
				"[06 May 2013 12:11:30,705] [Thread-76] [INFO ] [SmWasAz : smSetPwdAuthScheme : 3291 :] getting new one",
				"[06/05/2013 12:11:31,000] [Thread-76] [INFO] other date form",
				"[06 May 2013 12:11:30,600] [Thread-77] [WARN ] earlier line, later in the file");

		// The line with the 06/05/2013 date is dropped. The other two come back in time order,
		// with the 30,600 line first even though it is last in the file.
		assertEquals(2, lines.size());
		// Month 4 is May, because GregorianCalendar counts months from 0; the expected times use
		// the local time zone.
		long expected = new GregorianCalendar(2013, 4, 6, 12, 11, 30).getTimeInMillis();
		assertEquals(expected + 600, lines.get(0).getTimestamp().getTime());
		// The level is trimmed, so "WARN " in the file reads as WARN.
		assertEquals("WARN", lines.get(0).getValue("LogLevel"));
		assertEquals(expected + 705, lines.get(1).getTimestamp().getTime());
		assertEquals("INFO", lines.get(1).getValue("LogLevel"));
		assertEquals("[SmWasAz : smSetPwdAuthScheme : 3291 :] getting new one", lines.get(1).getValue("Message"));

		TraceLogReader_AsaAgentLog reader = new TraceLogReader_AsaAgentLog();
		// The timestamp may sit anywhere in the line, but the ISO date form is not recognized.
		assertEquals(expected + 705, reader.findTimeStampInLine("x 06 May 2013 12:11:30,705 y").getTime());
		assertNull(reader.findTimeStampInLine("2013-05-06 12:11:30,705"));
	}
}
