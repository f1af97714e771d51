/*
 * Runs the CA Directory query log analysis through runAnalysis with its trace main, since it has a
 * window card but no command. The test checks that searches are timed from request to result, that
 * their times fall into the expected buckets and that binds are counted per step in the report and
 * charted in the PDF.
 */
package com.ca.siteminder.cadirquerylog;

import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.pdfText;
import static com.ca.siteminder.AnalysisTestSupport.runAnalysis;
import static com.ca.siteminder.AnalysisTestSupport.textReport;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static org.junit.Assert.assertTrue;

import com.ca.siteminder.cadirquerylog.cmd.CaDirQueryLogTraceMain;

import java.io.File;

import org.junit.Test;

/** The CA Directory query log analysis, run through its own trace main as its window card runs it. */
public class CaDirQueryLogAnalysisTest {

	@Test
	public void searchesAreTimedToTheirResultAndBindsCountedPerStep() throws Exception {
		File dir = newRunDir("cadirquerylog");
		// Searches 5.12 (705 to 755, 50 ms), 5.13 (720 to 820, 100 ms) and 7.2 (110 to 260, 150
		// ms) make three transactions averaging 100 ms. Binds 6.1 and 7.1 are answered by their
		// own RESULT lines.
		File log = writeFile(dir, "query.log",
				"[1] 20130506.121130.705 5.12 SEARCH base=\"o=demo\" scope=2",
				"[2] 20130506.121130.710 6.1 BIND dn=\"cn=admin,o=demo\"",
				"[1] 20130506.121130.720 5.13 SEARCH base=\"o=demo\" scope=1",
				"[2] 20130506.121130.730 6.1 RESULT err=0",
				"[1] 20130506.121130.755 5.12 RESULT err=0 entries=1",
				"[1] 20130506.121130.820 5.13 RESULT err=0 entries=3",
				"[3] 20130506.121132.100 7.1 BIND dn=\"cn=user,o=demo\"",
				"[3] 20130506.121132.110 7.2 SEARCH base=\"ou=people,o=demo\" scope=2",
				"[3] 20130506.121132.120 7.1 RESULT err=0",
				"[3] 20130506.121132.260 7.2 RESULT err=0 entries=2");

		runAnalysis(CaDirQueryLogTraceMain.getTraceMain(), "-dir:" + dir, log.getPath());

		String report = textReport(dir);
		assertTrue(report, report.matches("(?s).*Number of transactions\\s*: 3\n.*"));
		assertTrue(report, report.contains("Average Transaction Time: 100.0ms"));
		// 50 ms falls in the 50 to 60 ms bucket, while 100 ms and 150 ms both fall in 100 to 200
		// ms.
		assertTrue(report, report.contains("50 ms - 60 ms\t1\n\t100 ms - 200 ms\t2\n"));
		assertTrue(report, report.contains(", Bind_Count\n06-May-2013 12:11:30 PM, 1.0\n06-May-2013 12:11:31 PM, 1.0\n"));
		assertTrue(pdfText(dir).contains("Chart : Binds per time step"));
	}
}
