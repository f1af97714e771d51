/*
 * Checks the Oracle LDAP access log reader on its own: timestamps through findTimeStampInLine and
 * getFirstTimeStampFromFile, and records through successive readNext calls on one in-memory
 * reader.
 */
package com.ca.siteminder.oracleldapaccesslog;

import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ca.siteminder.oracleldapaccesslog.cmd.TraceLogReader_OracleLdapAccessLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The rules of the Oracle LDAP access log reader. */
public class TraceLogReader_OracleLdapAccessLogTest {

	/**
	 * Month 4 is May, since months count from zero; the expected instant is built in the JVM's
	 * default zone.
	 */
	static final long AT_12_11_30 = new GregorianCalendar(2013, 4, 6, 12, 11, 30).getTimeInMillis();

	@Test
	public void timestampIsReadToTheSecondWithoutItsZoneOrNotFound() throws Exception {
		TraceLogReader_OracleLdapAccessLog reader = new TraceLogReader_OracleLdapAccessLog();
		// The bracketed offset is dropped: -0700 here and +0100 below give the same instant, read
		// to the whole second.
		assertEquals(AT_12_11_30, reader.findTimeStampInLine("[06/May/2013:12:11:30 -0700] conn=12 op=3 msgId=4 - SRCH base=\"o=demo\"").getTime());
		assertEquals(AT_12_11_30, reader.findTimeStampInLine("[06/May/2013:12:11:30 +0100] conn=12 op=3 msgId=4 - SRCH base=\"o=demo\"").getTime());

		File file = writeFile(newRunDir("oracle-reader"), "access", "no timestamp here");
		assertNull(reader.getFirstTimeStampFromFile(file));
	}

	@Test
	public void connIsTheThreadAndTransIdIsOpDotMsgId() {
		// The line starting with a space continues the SRCH record. The bracketed last line has no
		// parseable timestamp.
		TraceLogReader_OracleLdapAccessLog reader = new TraceLogReader_OracleLdapAccessLog(new BufferedReader(new StringReader(
				"[06/May/2013:12:11:30 -0700] conn=12 op=3 msgId=4 - SRCH base=\"o=demo\"\n"
				+ " filter=\"(cn=*)\"\n"
				+ "[06/May/2013:12:11:31 +0000] conn=12 op=3 msgId=4 - RESULT err=0\n"
				+ "[a last line that does not parse]\n")));

		SmTraceLine line = reader.readNext();
		assertEquals("12", line.getValue("ThreadId"));
		// getTid holds the op number, while ThreadId holds the conn number.
		assertEquals("3", line.getTid());
		assertEquals("3.4", line.getValue("TransId"));
		assertEquals("SRCH", line.getValue("Operation"));
		// The operation name is taken off the message, and the continuation is joined with its
		// leading space.
		assertEquals("base=\"o=demo\" filter=\"(cn=*)\"", line.getMessage());
		// Timestamps carry whole seconds only.
		assertFalse(line.hasMilliSecTime());
		assertEquals("3.4", reader.readNext().getValue("TransId"));
		// The unparseable last line ends reading with null.
		assertNull(reader.readNext());
	}
}
