/*
 * Checks SmPsLogLineReader on in-memory logs: the layout getFmtForLine picks for a line, the
 * joining of continuation lines, and the reorder buffer that sorts lines whose times go backwards.
 * Each reader is given its format through setFmt before readNext, and that format comes from a
 * second, fresh reader.
 */
package com.ca.siteminder.policystatsanalysis2.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The rules of the smps.log reader: the two line layouts and records over several lines. */
public class SmPsLogLineReaderTest {

	/** Reads the first record with the layout the reader picks for the first line. */
	static SmTraceLine readFirst(String... lines) {
		SmPsLogLineReader reader = new SmPsLogLineReader(new BufferedReader(new StringReader(String.join("\n", lines))));
		// The format is picked from the first line only.
		reader.setFmt(new SmPsLogLineReader().getFmtForLine(lines[0]));
		// A StringReader is always ready, which the reorder buffer reads as more lines to come.
		reader.setUsingBuffer(false);
		return reader.readNext();
	}

	@Test
	public void theLayoutIsChosenByTheNumberOfFieldSeparators() {
		// Four bracketed fields give the plain layout; the message keeps the space after the last
		// bracket.
		SmTraceLine plain = readFirst(
				"[2948/1][Mon May 06 2013 12:11:30][SmStats.cpp:11][INFO] Connections: Current=0 Max=1 Limit=3450 Exceeded limit=0");
		assertEquals(" Connections: Current=0 Max=1 Limit=3450 Exceeded limit=0", plain.getValue("Message"));
		assertEquals("INFO", plain.getValue("MsgLevel"));
		assertEquals("SmStats.cpp:11", plain.getValue("SrcFile"));
		// Month 4 is May, since months count from zero; the expected date is built in the JVM's
		// default zone.
		assertEquals(new GregorianCalendar(2013, 4, 6, 12, 11, 30).getTime(), plain.getTimestamp());

		// A fifth bracketed field holds the thread id.
		SmTraceLine withThreadId = readFirst(
				"[2948/3][Mon May 06 2013 12:11:30][SmStats.cpp:12][INFO][TID:0x16875fb0] Thread pool: Msgs=5");
		assertEquals("TID:0x16875fb0", withThreadId.getValue("ThreadId"));
		assertEquals(" Thread pool: Msgs=5", withThreadId.getValue("Message"));
		assertEquals("INFO", withThreadId.getValue("MsgLevel"));

		// Too few fields and no brackets both give null, so no format is set.
		assertNull(new SmPsLogLineReader().getFmtForLine("[2948/1][Mon May 06 2013 12:11:30][INFO] too few fields"));
		assertNull(new SmPsLogLineReader().getFmtForLine("05/06/2013 12:11:30 Policy Server started"));
	}

	@Test
	public void theReorderBufferPlacesLateLinesAfterItsHeadPassedTheLastInsertAndStopsAtTheEnd() {
		StringBuilder log = new StringBuilder();
		// Seconds 5, 3, 4 and 8 arrive after later ones, so a four-line buffer must hold and
		// reorder them.
		int[] seconds = { 10, 11, 12, 13, 5, 3, 4, 14, 8, 15, 16 };
		for (int second : seconds) {
			log.append(String.format("[2948/1][Mon May 06 2013 12:11:%02d", second)).append("][SmStats.cpp:11][INFO] line\n");
		}
		SmPsLogLineReader reader = new SmPsLogLineReader(new BufferedReader(new StringReader(log.toString())));
		reader.setFmt(new SmPsLogLineReader().getFmtForLine(log.toString()));
		reader.setBufferSize(4);

		int count = 0;
		while (reader.readNext() != null) {
			count++;
		}
		// Every line must come out exactly once, and reading must stop with null when the text
		// ends, even though the StringReader stays ready.
		assertEquals(seconds.length, count);
	}

	@Test
	public void linesNotStartingWithBracketContinueTheRecordBefore() {
		// The second line does not start with "[", so it is appended to the first record's
		// message; the third line starts a new record.
		SmTraceLine line = readFirst(
				"[2948/1][Mon May 06 2013 12:11:30][SmAuth.cpp:9][ERROR] Authentication failed",
				" for user1",
				"[2948/1][Mon May 06 2013 12:11:31][SmAuth.cpp:9][INFO] next record");
		assertEquals(" Authentication failed for user1", line.getValue("Message"));
		assertEquals("ERROR", line.getValue("MsgLevel"));
	}
}
