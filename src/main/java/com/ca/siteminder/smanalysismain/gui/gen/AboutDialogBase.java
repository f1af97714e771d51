/*
 * Builds the content of a small dialog as a two-row GridBagLayout: an upper panel holding an HTML
 * text label and a lower panel holding an "Ok" button. Each constructor passes its owner and
 * modality to JDialog and then calls BuildFrame. BuildFrame calls the panel builders, which call
 * the component builders, and each created component is stored in a public field for later access.
 * The shown code attaches no listener to the button.
 */
package com.ca.siteminder.smanalysismain.gui.gen;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AboutDialogBase extends JDialog
{
        public JPanel  JPanel0;
        public JLabel  topLabel;
        
        /**
         * Each call creates a new label and both stores it in topLabel and returns it. The leading
         * <html> makes Swing render the bold markup.
         */
        public JLabel buildTopLabel() {
			topLabel = new JLabel();
			topLabel.setText("<html>A <b>tool</b> for analysis of Siteminder Policy Logs");
			return topLabel;
		}
        
        public JPanel buildJPanel0() {

            JPanel topPanel = new JPanel();
            GridBagLayout oLayout = new GridBagLayout();
            topPanel.setLayout(oLayout);

            topLabel = buildTopLabel();
            topPanel.add(topLabel);

            // Constraints are registered after add; GridBagLayout looks them up per component at
            // layout time. The 10-pixel insets leave a margin on every side of the text.
            GridBagConstraints oConst = new GridBagConstraints();
            oConst.gridy = 0;
            oConst.insets.top = 10;
            oConst.insets.left = 10;
            oConst.insets.right = 10;
            oConst.insets.bottom = 10;
            oLayout.setConstraints(topLabel, oConst);

            return topPanel;
        }
        
        public JPanel JPanel1;
		public JButton closeButton;

		
		/**
		 * Like buildTopLabel, this overwrites closeButton with a new instance on every call.
		 */
		public JButton buildCloseButton() {
			closeButton = new JButton();
			closeButton.setText("Ok");
			return closeButton;
		}

		public JPanel buildJPanel1() {

			JPanel buttonPanel = new JPanel();
			GridBagLayout oLayout = new GridBagLayout();
			buttonPanel.setLayout(oLayout);

			closeButton = buildCloseButton();
			buttonPanel.add(closeButton);

			GridBagConstraints oConst = new GridBagConstraints();
			oConst.insets.top = 2;
			oConst.insets.left = 2;
			oConst.insets.right = 2;
			oConst.insets.bottom = 2;
			oLayout.setConstraints(closeButton, oConst);

			return buttonPanel;
		}

        /**
         * Row order comes from gridy. The text panel in row 0 has weights of 1.0 and fill BOTH, so
         * it takes all extra space when the dialog grows. The button panel in row 1 keeps its
         * preferred size, stays centred, and has a 10-pixel gap above it.
         */
        void BuildFrame() {

            Container oPanel = getContentPane();
            GridBagLayout oLayout = new GridBagLayout();
            oPanel.setLayout(oLayout);

            JPanel0 = buildJPanel0();
            oPanel.add(JPanel0);

            GridBagConstraints oConst = new GridBagConstraints();
            oConst.gridy = 0;
            oConst.weightx = 1.0;
            oConst.weighty = 1.0;
            oConst.fill = GridBagConstraints.BOTH;
            oLayout.setConstraints(JPanel0, oConst);

            JPanel1 = buildJPanel1();
            oPanel.add(JPanel1);

            oConst = new GridBagConstraints();
            oConst.gridy = 1;
            oConst.insets.top = 10;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
            oLayout.setConstraints(JPanel1, oConst);

        }


        /**
         * With no arguments, JDialog creates the dialog without an owner. After BuildFrame every
         * public field is non-null.
         */
        public AboutDialogBase()
        {
            BuildFrame();
        }

        public AboutDialogBase(Dialog parent)
        {
            super(parent);
            BuildFrame();
        }

        public AboutDialogBase(Dialog parent, boolean modal)
        {
            super(parent, modal);
            BuildFrame();
        }

        public AboutDialogBase(Frame parent)
        {
            super(parent);
            BuildFrame();
        }

        public AboutDialogBase(Frame parent, boolean modal)
        {
            super(parent, modal);
            BuildFrame();
        }

}
