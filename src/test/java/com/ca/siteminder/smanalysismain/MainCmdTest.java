/*
 * Runs the command-line entry with Help, with nothing, and with an unknown command, then checks
 * the printed text. Help must list every MainCmd.Commands value on its own line after three
 * spaces, plus the step option and the version. The other two runs must print their message
 * followed by the batch usage.
 */
package com.ca.siteminder.smanalysismain;

import static com.ca.siteminder.AnalysisTestSupport.runCmd;
import static org.junit.Assert.assertTrue;

import com.ca.siteminder.smanalysismain.cmd.MainCmd;

import org.junit.Test;

public class MainCmdTest {

	@Test
	public void helpPrintsEveryCommandAndOption() {
		String out = runCmd("Help");
		for (MainCmd.Commands command : MainCmd.Commands.values()) {
			assertTrue(command + " missing", out.contains("   " + command + "\n"));
		}
		assertTrue(out.contains("-step:<value>"));
		assertTrue(out.contains("Version v1.0"));
	}

	@Test
	public void noCommandOrUnknownCommandPrintsUsage() {
		String out = runCmd();
		assertTrue(out.contains("No command specified"));
		assertTrue(out.contains("Batch Usage is"));

		out = runCmd("NoSuchAnalysis", "x.log");
		assertTrue(out.contains("Unknown command : NoSuchAnalysis"));
		assertTrue(out.contains("Batch Usage is"));
	}
}
