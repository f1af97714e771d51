/*
 * Builds the fixed layout used by the option dialog. Each constructor calls its JDialog super
 * constructor and then BuildFrame. BuildFrame splits the content pane into two rows with
 * GridBagLayout: row 0 holds the icon panel beside the message panel, and row 1 holds an empty
 * buttonPanel. Each build method creates its component, places it with GridBagConstraints and
 * stores it in a public field. A subclass then uses those fields to set the icon and message and
 * to add buttons.
 */
package com.ca.siteminder.policytraceanalysis.gui.gen;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Layout base class for SelectionOptionDialog.
 */
public class SelectOptionDialogBase extends JDialog {
    // *****************************************************************************
    // Components
    // *****************************************************************************
    public JPanel JPanel3;
    public JPanel JPanel2;
    /**
     * Set to empty text here; the subclass supplies the icon.
     */
    public JLabel iconLabel;
    public JPanel JPanel0;
    public JLabel selectLabel;
    /**
     * Starts empty; SelectionOptionDialog casts its layout to GridBagLayout, so buildButtonPanel
     * must keep that layout.
     */
    public JPanel buttonPanel;

    // *****************************************************************************
    // Build Components
    // *****************************************************************************
    public JLabel buildIconLabel() {
        iconLabel = new JLabel();
        iconLabel.setText("");
        return iconLabel;
    }

    public JPanel buildJPanel2() {
        // This local hides the field of the same name; buildJPanel3 stores the returned panel into
        // the field.
        JPanel JPanel2 = new JPanel();
        GridBagLayout oLayout = new GridBagLayout();
        JPanel2.setLayout(oLayout);
        iconLabel = buildIconLabel();
        JPanel2.add(iconLabel);
        GridBagConstraints oConst = null;
        oConst = new GridBagConstraints();
        oLayout.setConstraints(iconLabel, oConst);
        return JPanel2;
    }

    public JLabel buildSelectLabel() {
        selectLabel = new JLabel();
        // Placeholder message; SelectionOptionDialog.showOptions replaces it.
        selectLabel.setText("Would you like to view the:");
        return selectLabel;
    }

    public JPanel buildJPanel0() {
        JPanel JPanel0 = new JPanel();
        GridBagLayout oLayout = new GridBagLayout();
        JPanel0.setLayout(oLayout);
        selectLabel = buildSelectLabel();
        JPanel0.add(selectLabel);
        GridBagConstraints oConst = null;
        oConst = new GridBagConstraints();
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints(selectLabel, oConst);
        return JPanel0;
    }

    /**
     * The icon panel sits in column 0 with an 8-pixel margin, and the message panel sits in column
     * 1 with a 2-pixel margin, so the icon gets more space around it.
     */
    public JPanel buildJPanel3() {
        JPanel JPanel3 = new JPanel();
        GridBagLayout oLayout = new GridBagLayout();
        JPanel3.setLayout(oLayout);
        JPanel2 = buildJPanel2();
        JPanel3.add(JPanel2);
        GridBagConstraints oConst = null;
        oConst = new GridBagConstraints();
        oConst.gridx = 0;
        oConst.gridy = 0;
        oConst.insets.top = 8;
        oConst.insets.left = 8;
        oConst.insets.right = 8;
        oConst.insets.bottom = 8;
        oLayout.setConstraints(JPanel2, oConst);
        JPanel0 = buildJPanel0();
        JPanel3.add(JPanel0);
        oConst = new GridBagConstraints();
        oConst.gridx = 1;
        oConst.gridy = 0;
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints(JPanel0, oConst);
        return JPanel3;
    }

    /**
     * No children are added here; the subclass fills it after construction.
     */
    public JPanel buildButtonPanel() {
        JPanel buttonPanel = new JPanel();
        GridBagLayout oLayout = new GridBagLayout();
        buttonPanel.setLayout(oLayout);
        return buttonPanel;
    }

    // *****************************************************************************
    // Build Frame
    // *****************************************************************************
    void BuildFrame() {
        // Each build call sets its field as it runs, so all components exist once BuildFrame
        // returns.
        Container oPanel = getContentPane();
        GridBagLayout oLayout = new GridBagLayout();
        oPanel.setLayout(oLayout);
        JPanel3 = buildJPanel3();
        oPanel.add(JPanel3);
        GridBagConstraints oConst = null;
        oConst = new GridBagConstraints();
        oConst.gridx = 0;
        oConst.gridy = 0;
        oLayout.setConstraints(JPanel3, oConst);
        buttonPanel = buildButtonPanel();
        oPanel.add(buttonPanel);
        oConst = new GridBagConstraints();
        oConst.gridx = 0;
        oConst.gridy = 1;
        oConst.gridwidth = 2;
        // The larger 5-pixel top inset separates the buttons from the message row.
        oConst.insets.top = 5;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints(buttonPanel, oConst);
    }

    /**
     * BuildFrame runs inside every constructor, so the public fields are set before any subclass
     * constructor body, such as SelectionOptionDialog.init, uses them.
     */
    public SelectOptionDialogBase() {
        super();
        BuildFrame();
    }

    public SelectOptionDialogBase(Dialog parent) {
        super(parent);
        BuildFrame();
    }

    public SelectOptionDialogBase(Dialog parent, boolean modal) {
        super(parent, modal);
        BuildFrame();
    }

    public SelectOptionDialogBase(Frame parent) {
        super(parent);
        BuildFrame();
    }

    public SelectOptionDialogBase(Frame parent, boolean modal) {
        super(parent, modal);
        BuildFrame();
    }

}
