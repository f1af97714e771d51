/*
 * Checks that the WWSI reader gives the same pid, thread id, time, function and message whether it
 * uses its own format or the one getFileFmtLine finds in the file. It also checks the pid for a
 * line whose time carries a zone and extra dashes, and the first timestamp read straight from the
 * file.
 */
package com.ca.siteminder.agentwwsii;

import static com.ca.siteminder.AnalysisTestSupport.newRunDir;
import static com.ca.siteminder.AnalysisTestSupport.writeFile;
import static org.junit.Assert.assertEquals;

import com.ca.siteminder.agentwwsii.cmd.WWSILogLineReader;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The rules of the WWSI log reader. */
public class WWSILogLineReaderTest {

	@Test
	public void pidTidAndTimeComeFromTheFirstFieldInEveryFormatTheReaderBuilds() throws Exception {
		// The indented second line has no bracketed header, so it joins the first record's
		// message.
		File file = writeFile(newRunDir("wwsi-reader"), "wwsi.log",
				"[05/06/13 12:11:30-1234/5678][Dispatch] Request received",
				"  continued",
				"[05/07/13 15:50:51 UTC-0800-309523672-12037/139643883235136][Dispatch] Request received");
		// GregorianCalendar counts months from 0, so 4 is May; the value is in the default time
		// zone, as the first line's time has no zone.
		long expected = new GregorianCalendar(2013, 4, 6, 12, 11, 30).getTimeInMillis();

		WWSILogLineReader ownFormat = new WWSILogLineReader(new BufferedReader(new FileReader(file)));
		WWSILogLineReader fileFormat = new WWSILogLineReader(new BufferedReader(new FileReader(file)));
		// Only this reader gets its format from the file; the other keeps the one it builds
		// itself.
		fileFormat.setFmt(fileFormat.getFileFmtLine(file));
		for (WWSILogLineReader reader : new WWSILogLineReader[] { ownFormat, fileFormat }) {
			SmTraceLine line = reader.readNext();
			assertEquals("1234", line.getPid());
			assertEquals("5678", line.getTid());
			assertEquals(expected, line.getTimestamp().getTime());
			assertEquals("Dispatch", line.getValue("Function"));
			// The message keeps the space after the closing bracket and the continuation's leading
			// spaces, appended with no separator.
			assertEquals(" Request received  continued", line.getMessage());
		}
		// the pid is the last number before the "/" that ends it, past the zone and its own dashes
		assertEquals("12037", ownFormat.readNext().getPid());
		// getFirstTimeStampFromFile reads the same 12:11:30 value from the file's first line.
		assertEquals(expected, ownFormat.getFirstTimeStampFromFile(file).getTime());
	}
}
