package com.ca.siteminder.smanalysismain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ca.siteminder.smanalysismain.gui.MainFrame;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class MainFrameTest {

	@Test
	public void windowOpensWithThirteenAnalysisTypes() throws Exception {
		Assume.assumeFalse("needs a display (run under xvfb-run)", GraphicsEnvironment.isHeadless());
		final MainFrame[] frame = new MainFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new MainFrame();
			frame[0].pack();
			frame[0].setVisible(true);
		});
		try {
			assertTrue(frame[0].isShowing());
			assertEquals(13, frame[0].analysisTypeComboBox.getItemCount());
			assertTrue(frame[0].getTitle().contains("1.0"));
		} finally {
			SwingUtilities.invokeAndWait(() -> frame[0].dispose());
		}
	}
}
