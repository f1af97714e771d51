/*
 * Runs the Oracle LDAP access log analysis end to end on a ten-line log and checks the text report
 * and PDF. Each SRCH is timed from its own line to the RESULT that carries the same conn, op and
 * msgId. The two BINDs are not among the three transactions, but they are counted per one-second
 * step.
 */
package com.ca.siteminder.oracleldapaccesslog;

import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.pdfText;
import static com.ca.siteminder.AnalysisTestSupport.runAnalysis;
import static com.ca.siteminder.AnalysisTestSupport.textReport;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static org.junit.Assert.assertTrue;

import com.ca.siteminder.oracleldapaccesslog.cmd.OracleLdapAccessLogTraceMain;

import java.io.File;

import org.junit.Test;

/** The Oracle LDAP access log analysis, run through its own trace main as its window card runs it. */
public class OracleLdapAccessLogAnalysisTest {

	/**
	 * Builds a line stamped 06 May 2013 12:11 at the given second, always with a -0700 offset;
	 * %02d pads the second, so 5 becomes 05.
	 */
	static String line(int second, String rest) {
		return String.format("[06/May/2013:12:11:%02d -0700] %s", second, rest);
	}

	@Test
	public void searchesAreTimedToTheirResultAndBindsCountedInTheirSecond() throws Exception {
		File dir = newRunDir("oracleldapaccesslog");
		// The two searches of conn 12 overlap: op 1 runs from second 30 to 32 (2 s) and op 2 from
		// 31 to 32 (1 s). Op 6 of conn 13 runs from 34 to 37 (3 s).
		File log = writeFile(dir, "access",
				line(30, "conn=12 op=0 msgId=1 - BIND dn=\"cn=admin,o=demo\" method=128"),
				line(30, "conn=12 op=0 msgId=1 - RESULT err=0 tag=97"),
				line(30, "conn=12 op=1 msgId=2 - SRCH base=\"o=demo\" scope=2"),
				line(31, "conn=12 op=2 msgId=3 - SRCH base=\"o=demo\" scope=1"),
				line(32, "conn=12 op=1 msgId=2 - RESULT err=0 tag=101 nentries=1"),
				line(32, "conn=12 op=2 msgId=3 - RESULT err=0 tag=101 nentries=3"),
				line(33, "conn=13 op=5 msgId=6 - BIND dn=\"cn=user,o=demo\" method=128"),
				line(33, "conn=13 op=5 msgId=6 - RESULT err=0 tag=97"),
				line(34, "conn=13 op=6 msgId=7 - SRCH base=\"ou=people,o=demo\" scope=2"),
				line(37, "conn=13 op=6 msgId=7 - RESULT err=0 tag=101 nentries=2"));

		runAnalysis(OracleLdapAccessLogTraceMain.getTraceMain(), "-dir:" + dir, log.getPath());

		String report = textReport(dir);
		assertTrue(report, report.matches("(?s).*Number of transactions\\s*: 3\n.*"));
		// (2000 + 1000 + 3000) / 3 = 2000 ms.
		assertTrue(report, report.contains("Average Transaction Time: 2000.0ms"));
		// The binds at seconds 30 and 33 give 1.0 in those rows, and the empty seconds between
		// them give 0.0.
		assertTrue(report, report.contains(", Bind_Count\n06-May-2013 12:11:30 PM, 1.0\n06-May-2013 12:11:31 PM, 0.0\n"
				+ "06-May-2013 12:11:32 PM, 0.0\n06-May-2013 12:11:33 PM, 1.0\n"));
		assertTrue(pdfText(dir).contains("Chart : Binds per time step"));
	}
}
