/*
 * Checks the rules of the query.log reader. Timestamps are read down to the millisecond, and a
 * file with no timestamp gives null. A record splits into thread, transaction and operation
 * fields, with continuation lines joined into the message and a final unparsable line skipped.
 */
package com.ca.siteminder.cadirquerylog;

import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ca.siteminder.cadirquerylog.cmd.TraceLogReader_CaDirQueryLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The rules of the CA Directory query.log reader. */
public class TraceLogReader_CaDirQueryLogTest {

	/**
	 * GregorianCalendar counts months from 0, so 4 is May, in the default time zone.
	 */
	static final long AT_12_11_30 = new GregorianCalendar(2013, 4, 6, 12, 11, 30).getTimeInMillis();

	@Test
	public void timestampIsReadWithMillisecondsOrNotAtAll() throws Exception {
		TraceLogReader_CaDirQueryLog reader = new TraceLogReader_CaDirQueryLog();
		assertEquals(AT_12_11_30 + 705, reader.findTimeStampInLine("[1] 20130506.121130.705 5.12 SEARCH base=\"o=demo\"").getTime());
		// ".050" adds 50 ms, so the fraction is read as milliseconds with its leading zero, not
		// scaled by digit count.
		assertEquals(AT_12_11_30 + 50, reader.findTimeStampInLine("[1] 20130506.121130.050 5.12 RESULT err=0").getTime());

		File file = writeFile(newRunDir("cadir-reader"), "query.log", "no timestamp here", "nor here");
		// A file with no parsable line gives null rather than an error.
		assertNull(reader.getFirstTimeStampFromFile(file));
	}

	@Test
	public void transIdIsTidDotTransAndContinuationsAreJoined() {
		TraceLogReader_CaDirQueryLog reader = new TraceLogReader_CaDirQueryLog(new BufferedReader(new StringReader(
				"[1] 20130506.121130.705 5.12 SEARCH base=\"o=demo\"\n"
				+ " filter=(cn=*)\n"
				+ "[2] 20130506.121130.710 6.1 RESULT err=0\n"
				+ "[9] a last line that does not parse\n")));

		SmTraceLine line = reader.readNext();
		// ThreadId keeps its brackets, while the tid is the part of TransId before the dot.
		assertEquals("[1]", line.getValue("ThreadId"));
		assertEquals("5", line.getTid());
		assertEquals("5.12", line.getValue("TransId"));
		assertEquals("SEARCH", line.getValue("Operation"));
		// The continuation line, which starts with a space, is appended to the message as it
		// stands.
		assertEquals("base=\"o=demo\" filter=(cn=*)", line.getMessage());
		assertEquals("6.1", reader.readNext().getValue("TransId"));
		// The bracketed last line has no time or transaction, so it is skipped and the reader
		// reports the end with null.
		assertNull(reader.readNext());
	}
}
