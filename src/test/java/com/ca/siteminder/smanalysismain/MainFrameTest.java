/*
 * Opens the real MainFrame on the Swing event thread and drives it as a user would. One test
 * selects each of the thirteen analysis types and checks that each shows its own card. The other
 * works the About, Edit Local Settings, Reload Local Settings and Exit menu items. Both tests skip
 * without a display and dispose the frame in finally.
 */
package com.ca.siteminder.smanalysismain;

import static com.ca.siteminder.AnalysisTestSupport.click;
import static com.ca.siteminder.AnalysisTestSupport.find;
import static com.ca.siteminder.AnalysisTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.siteminder.policytraceanalysis.gui.TraceLogAnalysisMainFrame;
import com.ca.siteminder.smanalysismain.cmd.Config;
import com.ca.siteminder.smanalysismain.gui.AboutDialog;
import com.ca.siteminder.smanalysismain.gui.MainFrame;
import com.ca.siteminder.util.ReportErrorDialog;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class MainFrameTest {

	static MainFrame showFrame() throws Exception {
		Assume.assumeFalse("needs a display (run under xvfb-run)", GraphicsEnvironment.isHeadless());
		final MainFrame[] frame = new MainFrame[1];
		// invokeAndWait returns only once the frame is visible, and the one-element array carries
		// the frame out of the lambda.
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new MainFrame();
			frame[0].pack();
			frame[0].setVisible(true);
		});
		return frame[0];
	}

	static Component visibleCard(MainFrame frame) {
		Component shown = null;
		for (Component card : frame.cardLayoutPanel.getComponents()) {
			if (card.isVisible()) {
				// At most one card may be visible at a time; null is returned when none is.
				assertEquals(null, shown);
				shown = card;
			}
		}
		return shown;
	}

	@Test
	public void windowOpensWithThirteenAnalysisTypes() throws Exception {
		MainFrame frame = showFrame();
		try {
			assertTrue(frame.isShowing());
			assertEquals(13, frame.analysisTypeComboBox.getItemCount());
			assertTrue(frame.getTitle().contains("1.0"));
			assertTrue(visibleCard(frame) instanceof TraceLogAnalysisMainFrame);
			// each item of the combo box shows its own card
			Set<Component> shown = Collections.newSetFromMap(new IdentityHashMap<Component, Boolean>());
			// Counting down from 12 ends on index 0, whose card is the one shown at start.
			for (int i = 12; i >= 0; i--) {
				final int index = i;
				SwingUtilities.invokeAndWait(() -> frame.analysisTypeComboBox.setSelectedIndex(index));
				shown.add(visibleCard(frame));
			}
			assertEquals(13, shown.size());
			assertTrue(visibleCard(frame) instanceof TraceLogAnalysisMainFrame);
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	@Test
	public void menusAboutEditReloadSettingsAndExit() throws Exception {
		MainFrame frame = showFrame();
		try {
			// invokeLater keeps the test thread free while the dialog is open, so waitFor can find
			// the dialog from here.
			SwingUtilities.invokeLater(frame.aboutMenuItem::doClick);
			SwingUtilities.invokeLater(waitFor(AboutDialog.class, null)::dispose);

			// Edit Local Settings: offers to make the missing file from the sample, then opens it
			File settings = Config.get().getLocalConfigFile();
			// With the settings file gone, the menu item asks whether to create it from the
			// sample, and click answers that prompt.
			settings.delete();
			AtomicBoolean handled = new AtomicBoolean();
			SwingUtilities.invokeLater(() -> {
				frame.editLocalSettingsMenuItem.doClick();
				handled.set(true);
			});
			click("Yes");
			// the desktop opens the file; where nothing can open it (as under bare xvfb) the error of
			// Desktop.open names the file handed to it
			for (int i = 0; i < 300 && !handled.get(); i++) {
				for (Window w : Window.getWindows()) {
					ReportErrorDialog error = w.isShowing() ? find(w, ReportErrorDialog.class, null) : null;
					if (error != null) {
						assertTrue(error.errorMessageTextField.getText().endsWith(settings.getPath()));
						SwingUtilities.invokeLater(error::dispose);
					}
				}
				Thread.sleep(100);
			}
			assertTrue(handled.get());
			String text = new String(Files.readAllBytes(settings.toPath()), "UTF-8");
			assertTrue(text, text.contains("#DefaultUserNote="));

			// Appending an uncommented value makes the reload visible through
			// Config.getDefaultUserNote.
			Files.write(settings.toPath(), (text + "\nDefaultUserNote=reloaded note\n").getBytes("UTF-8"));
			SwingUtilities.invokeAndWait(frame.reloadLocalSettingsMenuItem::doClick);
			assertEquals("reloaded note", Config.getDefaultUserNote());

			// File > Exit closes the window as its close box does (the program's frame exits on close)
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			SwingUtilities.invokeAndWait(frame.exitMenuItem::doClick);
			assertFalse(frame.isDisplayable());
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}
}
