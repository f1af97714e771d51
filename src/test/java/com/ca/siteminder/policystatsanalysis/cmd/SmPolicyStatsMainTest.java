/*
 * Runs the stats program's extract, report and multireport commands in child JVMs, each in its own
 * run dir, and reads back the CSVs and PDFs they leave under SMStatsReport/. extract starts from
 * an smps.log, while report and multireport start from CSVs that writeCsvs lays down the way an
 * extract would. The PDF check reads both the page text and the raw chart streams, because chart
 * labels sit in form XObjects. The last test calls main in-process to capture the version, help
 * and unknown-command output.
 */
package com.ca.siteminder.policystatsanalysis.cmd;

import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The older stats program's commands, each run as "java ... SmPolicyStatsMain <cmd>" in its own
 * working directory, under which it keeps SMStatsReport/.
 */
public class SmPolicyStatsMainTest {

	/**
	 * Starts a child JVM with the test's own class path and user.home. Its working directory is
	 * workDir, because the program writes SMStatsReport/ relative to it. Returns everything the
	 * child printed.
	 */
	static String run(File workDir, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Duser.home=" + System.getProperty("user.home"), "-cp", System.getProperty("java.class.path"),
				SmPolicyStatsMain.class.getName()));
		command.addAll(Arrays.asList(args));
		// Merging stderr into stdout lets one stream carry all of the output, exception text
		// included.
		Process process = new ProcessBuilder(command).directory(workDir).redirectErrorStream(true).start();
		// The output is drained to its end before waitFor, so the child cannot stall on a full
		// pipe.
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return out;
	}

	/** The page text, then the raw content of the charts, which are drawn into form XObjects. */
	static String pdfText(File pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf.getPath());
		PdfTextExtractor extractor = new PdfTextExtractor(reader);
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= reader.getNumberOfPages(); i++) {
			text.append(extractor.getTextFromPage(i)).append('\n');
			// A page without images has no XObject dictionary, and the loop below treats that case
			// as empty.
			PdfDictionary xobjects = reader.getPageN(i).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
			for (Object name : xobjects == null ? Collections.emptySet() : xobjects.getKeys()) {
				PRStream chart = (PRStream) xobjects.getAsStream((PdfName) name);
				// ISO-8859-1 maps each byte to exactly one char, so the chart's drawing operators
				// and the escaped strings inside them come through byte for byte.
				text.append(new String(PdfReader.getStreamBytes(chart), StandardCharsets.ISO_8859_1)).append('\n');
			}
		}
		reader.close();
		return text.toString();
	}

	static String statsPdfText(File dir) throws Exception {
		// Exactly one PDF with the -StatsReport.pdf suffix must have been written.
		File[] pdfs = new File(dir, "SMStatsReport").listFiles((d, n) -> n.endsWith("-StatsReport.pdf"));
		assertEquals(1, pdfs.length);
		return pdfText(pdfs[0]);
	}

	static String csv(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, "SMStatsReport/" + name).toPath()), StandardCharsets.UTF_8);
	}

	/** The CSVs an extract leaves, with the given connection figure. */
	static void writeCsvs(File dir, int current) throws Exception {
		// Both connection rows get the same Current figure, so two runs built with different
		// figures can be told apart in a combined report.
		File rptDir = new File(dir, "SMStatsReport");
		rptDir.mkdirs();
		writeFile(rptDir, "smps_stats_connections.csv", "Time,Current,Max,Limit,Exceeded limit",
				"Mon May 06 2013 12:10:05," + current + ",5,3450,0", "Mon May 06 2013 12:11:05," + current + ",6,3450,0");
		writeFile(rptDir, "smps_stats_threads.csv", "Time, Msgs, Waits, Misses, Max Depth, Current Threads, Max Threads",
				"Mon May 06 2013 12:10:05,100,0,0,0,20,25", "Mon May 06 2013 12:11:05,300,0,1,1,21,25");
		writeFile(rptDir, "smps_stats_other.csv",
				"Time, Error Count, Info Count, Auth Fail Count, Close Idle Count, Close Accept Count, LDAP Failover Count",
				"Mon May 06 2013 12:10:00,2,8,0,1,0,0");
		writeFile(rptDir, "smps_srcline_errorcount.csv", "SrcLine, Error Msg, Error Count", "SmAuth.cpp:9, Authentication failed,2");
	}

	@Test
	public void extractWritesTheFiguresToCsvsAndAPdf() throws Exception {
		File dir = newRunDir("oldstats-extract");
		writeFile(dir, "smps.log",
				"[2948/1][Mon May 06 2013 12:10:05][SmStats.cpp:10][INFO] System Statistics Report",
				"[2948/1][Mon May 06 2013 12:10:05][SmStats.cpp:11][INFO] Connections: Current=3 Max=5 Limit=3450 Exceeded limit=0",
				"[2948/1][Mon May 06 2013 12:10:05][SmStats.cpp:12][INFO] Thread pool: Msgs=100 Waits=0 Misses=0 Max Depth=0 Current Threads=20 Max Threads=25",
				"[2948/1][Mon May 06 2013 12:10:05][SmStats.cpp:13][INFO] ===================================================================================",
				"[2948/1][Mon May 06 2013 12:10:30][SmAuth.cpp:9][ERROR] Authentication failed",
				"[2948/1][Mon May 06 2013 12:11:05][SmStats.cpp:10][INFO] System Statistics Report",
				"[2948/1][Mon May 06 2013 12:11:05][SmStats.cpp:11][INFO] Connections: Current=4 Max=6 Limit=3450 Exceeded limit=0",
				"[2948/1][Mon May 06 2013 12:11:05][SmStats.cpp:12][INFO] Thread pool: Msgs=300 Waits=0 Misses=1 Max Depth=1 Current Threads=21 Max Threads=25",
				"[2948/1][Mon May 06 2013 12:11:05][SmStats.cpp:13][INFO] ===================================================================================");

		// Only the log's file name is passed; it resolves against the run dir, which is the
		// child's working directory.
		run(dir, "extract", "smps.log");

		assertEquals("Time,Current,Max,Limit,Exceeded limit\nMon May 06 2013 12:10:05,3,5,3450,0\nMon May 06 2013 12:11:05,4,6,3450,0\n",
				csv(dir, "smps_stats_connections.csv"));
		assertTrue(csv(dir, "smps_stats_threads.csv").endsWith(
				"Mon May 06 2013 12:10:05,100,0,0,0,20,25\nMon May 06 2013 12:11:05,300,0,1,1,21,25\n"));
		// The single ERROR line gives a count of 1 for its source line and message.
		assertEquals("SrcLine, Error Msg, Error Count\nSmAuth.cpp:9, Authentication failed,1\n",
				csv(dir, "smps_srcline_errorcount.csv"));
		// The last row of the "other" CSV totals the 1 ERROR line and the 8 INFO lines of the
		// file, stamped with the time of the first report.
		assertTrue(csv(dir, "smps_stats_other.csv").endsWith("Mon May 06 2013 12:10:05,1,8,0,0,0,0\n"));
		String pdf = statsPdfText(dir);
		// The report title ends with the log's name.
		assertTrue(pdf, pdf.contains("Siteminder Policy Server Statistics Report : smps.log"));
		assertTrue(pdf, pdf.contains("Policy Server Connections over Time"));
		assertTrue(pdf, pdf.contains("SmAuth.cpp:9"));
	}

	@Test
	public void reportRebuildsThePdfFromTheCsvs() throws Exception {
		File dir = newRunDir("oldstats-report");
		writeCsvs(dir, 3);

		// report reads only the CSVs under SMStatsReport/; no log is given.
		run(dir, "report");

		String pdf = statsPdfText(dir);
		assertTrue(pdf, pdf.contains("Policy Server Threads over Time"));
		assertTrue(pdf, pdf.contains("Current Threads"));
		assertTrue(pdf, pdf.contains("Most Frequent Errors"));
		assertTrue(pdf, pdf.contains("SmAuth.cpp:9"));
	}

	@Test
	public void multireportCombinesTheRunsOfSeveralDirs() throws Exception {
		File first = newRunDir("oldstats-multi-1");
		File second = newRunDir("oldstats-multi-2");
		File dir = newRunDir("oldstats-multi");
		writeCsvs(first, 3);
		writeCsvs(second, 9);

		// -rptname sets the name shown in the title. The combined PDF is written straight into the
		// working dir rather than under SMStatsReport/.
		run(dir, "multireport", first.getPath(), second.getPath(), "-rptname", "both");

		String pdf = pdfText(new File(dir, "Combined Policy Server Stats Report.pdf"));
		assertTrue(pdf, pdf.contains("Siteminder Policy Server Statistics Report : both"));
		// the legends name each run's dir and column: "<dir>(Current)", with the brackets escaped
		assertTrue(pdf, pdf.contains(first.getPath() + "\\(Current\\)"));
		assertTrue(pdf, pdf.contains(second.getPath() + "\\(Current\\)"));
		assertTrue(pdf, pdf.contains(second.getPath() + "\\(Current Threads\\)"));
	}

	@Test
	public void versionHelpAndUnknownCommand() {
		// main runs in this JVM, so System.out is swapped for a buffer and restored in finally,
		// even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			SmPolicyStatsMain.main(new String[] { "report", "-version" });
			SmPolicyStatsMain.main(new String[] { "extract", "-help" });
			SmPolicyStatsMain.main(new String[] { "bogus", "smps.log" });
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString();
		// -version prints the version before the usage line; -help and an unknown command also
		// print the usage.
		assertTrue(printed, printed.startsWith("Version : 0.9\njava -jar SMPolicyStats.jar <cmd> <args>...\n"));
		assertTrue(printed, printed.contains("Unknown Command : bogus\njava -jar SMPolicyStats.jar"));
	}
}
