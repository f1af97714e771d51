package com.ca.siteminder;

import com.ca.siteminder.smanalysismain.cmd.MainCmd;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the analysis tests share: writing log files, running a command as the program's
 * command line does, and reading the reports it writes.
 */
public class AnalysisTestSupport {

	/** A new empty run directory under target/. */
	public static File newRunDir(String name) throws IOException {
		File dir = new File("target/test-runs/" + name);
		deleteTree(dir);
		dir.mkdirs();
		return dir.getAbsoluteFile();
	}

	static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}

	public static File writeFile(File dir, String name, String... lines) throws IOException {
		File file = new File(dir, name);
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return file;
	}

	/** Runs MainCmd as "java -jar ... cmd <args>" does and returns what it printed. */
	public static String runCmd(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			List<String> argv = new ArrayList<String>();
			argv.add("cmd");
			argv.addAll(Arrays.asList(args));
			MainCmd.runMain(argv.toArray(new String[0]));
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString();
		out.print(printed);
		return printed;
	}

	/** The one report in dir/reports whose name ends with the suffix. */
	public static File reportFile(File runDir, String suffix) {
		File[] found = new File(runDir, "reports").listFiles((d, n) -> n.endsWith(suffix));
		if (found == null || found.length != 1) {
			throw new AssertionError("expected one *" + suffix + " in " + runDir + "/reports, found "
					+ (found == null ? "none" : Arrays.toString(found)));
		}
		return found[0];
	}

	public static String textReport(File runDir) throws IOException {
		return new String(Files.readAllBytes(reportFile(runDir, ".txt").toPath()), StandardCharsets.UTF_8);
	}

	/** The text of every page of the PDF report, and its page count first. */
	public static String pdfText(File runDir) throws IOException {
		PdfReader reader = new PdfReader(reportFile(runDir, ".pdf").getPath());
		try {
			PdfTextExtractor extractor = new PdfTextExtractor(reader);
			StringBuilder text = new StringBuilder("pages=" + reader.getNumberOfPages() + "\n");
			for (int i = 1; i <= reader.getNumberOfPages(); i++) {
				text.append(extractor.getTextFromPage(i)).append('\n');
			}
			return text.toString();
		} finally {
			reader.close();
		}
	}
}
