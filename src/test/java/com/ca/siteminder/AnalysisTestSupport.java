package com.ca.siteminder;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceMainInterface;
import com.ca.siteminder.smanalysismain.cmd.MainCmd;
import com.ca.siteminder.smanalysismain.cmd.RunCmdAnalysis;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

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

	/**
	 * Runs one analysis through the given trace main as RunCmdAnalysis joins it (the steps the
	 * window card takes too), for the types that have a card but no command. Args are options and
	 * files as on the command line. Returns what it printed; a failure of the run is thrown.
	 */
	public static String runAnalysis(SmTraceMainInterface traceMain, String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			RunCmdAnalysis run = new RunCmdAnalysis();
			Method setMainCmd = RunCmdAnalysis.class.getDeclaredMethod("setMainCmd", MainCmd.class);
			setMainCmd.setAccessible(true);
			setMainCmd.invoke(run, new MainCmd());
			run.setTraceMain(traceMain);
			Method runMethod = RunCmdAnalysis.class.getDeclaredMethod("run", ArrayList.class);
			runMethod.setAccessible(true);
			runMethod.invoke(run, new ArrayList<String>(Arrays.asList(args)));
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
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

	/** The first component of the type in c (c itself included); with a text, a button so labelled. */
	public static <T> T find(Component c, Class<T> type, String text) {
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits up to 30 s for a showing dialog that is or holds such a component (see find). */
	public static <T> T waitFor(Class<T> type, String text) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				T found = w instanceof JDialog && w.isShowing() ? find(w, type, text) : null;
				if (found != null) {
					return found;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no showing dialog with " + type.getSimpleName() + " " + text);
	}

	/** Clicks the button so labelled in a showing dialog, on the event thread, without waiting. */
	public static void click(String text) throws InterruptedException {
		SwingUtilities.invokeLater(waitFor(AbstractButton.class, text)::doClick);
	}
}
