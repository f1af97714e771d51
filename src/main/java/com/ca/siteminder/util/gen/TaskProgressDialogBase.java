/*
 * Lays out the widgets of a progress dialog and attaches no listeners. Each build method creates
 * one widget or panel, stores it in a public field and returns it. The panel builders call the
 * widget builders and place the results with GridBagLayout. BuildFrame, which every constructor
 * runs after the JDialog super call, fills the content pane. Column 1 holds the title panel, the
 * message panel and the button panel, top to bottom, and column 0 holds an icon label beside the
 * message panel. The public fields are the handles other code uses to set the title, task name,
 * progress, message and button actions.
 */
package com.ca.siteminder.util.gen;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class TaskProgressDialogBase extends JDialog
{

    /**
     * Each call creates a fresh label and overwrites the field. A build method called again after
     * construction therefore leaves its field pointing at a widget that is not shown in the
     * dialog.
     */
    public JLabel buildTaskTitleLabel()
    {
        taskTitleLabel = new JLabel();
        taskTitleLabel.setText("Task Title");
        return taskTitleLabel;
    }

    public JPanel buildJPanel57()
    {
        JPanel taskTitlePanel = new JPanel();
        GridBagLayout oLayout = new GridBagLayout();
        taskTitlePanel.setLayout(oLayout);
        taskTitleLabel = buildTaskTitleLabel();
        taskTitlePanel.add(taskTitleLabel);
        // Default constraints: the title label keeps its preferred size and is centred in its
        // panel.
        GridBagConstraints oConst = new GridBagConstraints();
        oLayout.setConstraints(taskTitleLabel, oConst);
        return taskTitlePanel;
    }

    public JLabel buildTaskNameLabel()
    {
        taskNameLabel = new JLabel();
        taskNameLabel.setText("Task Name");
        return taskNameLabel;
    }

    public JProgressBar buildTaskProgressBar()
    {
        // A default JProgressBar runs from 0 to 100 and starts at 0; code holding taskProgressBar
        // sets its value.
        taskProgressBar = new JProgressBar();
        return taskProgressBar;
    }

    public JPanel buildJPanel19()
    {
        JPanel taskProgressPanel = new JPanel();
        GridBagLayout oLayout = new GridBagLayout();
        taskProgressPanel.setLayout(oLayout);
        taskProgressBar = buildTaskProgressBar();
        taskProgressPanel.add(taskProgressBar);
        GridBagConstraints oConst = new GridBagConstraints();
        // Row 0 with gridx left RELATIVE; the bar is the only cell in this panel.
        oConst.gridy = 0;
        oConst.weightx = 1.0D;
        // With weightx 1 the progress bar stretches
        // to the panel's width.
        oConst.fill = GridBagConstraints.HORIZONTAL;
        oLayout.setConstraints(taskProgressBar, oConst);
        return taskProgressPanel;
    }

    public JLabel buildTaskProgressMsgLabel()
    {
        taskProgressMsgLabel = new JLabel();
        taskProgressMsgLabel.setText("Sample Message");
        return taskProgressMsgLabel;
    }

    public JLabel buildJLabel4()
    {
        JLabel4 = new JLabel();
        // The long run of underscores gives this label a wide preferred width. It shares column 0
        // with the message label, so it sets how wide that column asks to be, and it draws a rule
        // under the message.
        JLabel4.setText("___________________________________________________________________________________");
        return JLabel4;
    }

    public JPanel buildJPanel60()
    {
        JPanel progressMessagePanel = new JPanel();
        GridBagLayout oLayout = new GridBagLayout();
        progressMessagePanel.setLayout(oLayout);
        taskProgressMsgLabel = buildTaskProgressMsgLabel();
        progressMessagePanel.add(taskProgressMsgLabel);
        GridBagConstraints oConst = new GridBagConstraints();
        oConst.gridx = 0;
        oConst.gridy = 0;
        oConst.weightx = 1.0D;
        oConst.weighty = 1.0D;
        // With both weights at 1, the message
        // label takes all spare space in this panel.
        oConst.fill = GridBagConstraints.BOTH;
        oConst.anchor = GridBagConstraints.WEST;
        oLayout.setConstraints(taskProgressMsgLabel, oConst);
        JLabel4 = buildJLabel4();
        progressMessagePanel.add(JLabel4);
        oConst = new GridBagConstraints();
        // Only the row is set: the rule sits centred below the message, with no fill and no
        // weight.
        oConst.gridy = 1;
        oLayout.setConstraints(JLabel4, oConst);
        return progressMessagePanel;
    }

    public JPanel buildAdminMessagePanel()
    {
        JPanel adminMessagePanel = new JPanel();
        GridBagLayout oLayout = new GridBagLayout();
        adminMessagePanel.setLayout(oLayout);
        taskNameLabel = buildTaskNameLabel();
        adminMessagePanel.add(taskNameLabel);
        GridBagConstraints oConst = new GridBagConstraints();
        // The task name label sits on top, centred, with default fill and weight.
        oConst.gridx = 0;
        oConst.gridy = 0;
        oLayout.setConstraints(taskNameLabel, oConst);
        JPanel19 = buildJPanel19();
        adminMessagePanel.add(JPanel19);
        oConst = new GridBagConstraints();
        oConst.gridx = 0;
        oConst.gridy = 1;
        // Horizontal weight only, so the progress row widens with the panel but never grows
        // taller; the insets keep 4 pixels around the bar.
        oConst.weightx = 1.0D;
        oConst.fill = GridBagConstraints.HORIZONTAL;
        oConst.insets.top = 4;
        oConst.insets.left = 4;
        oConst.insets.right = 4;
        oConst.insets.bottom = 4;
        oLayout.setConstraints(JPanel19, oConst);
        JPanel60 = buildJPanel60();
        adminMessagePanel.add(JPanel60);
        oConst = new GridBagConstraints();
        oConst.gridx = 0;
        oConst.gridy = 2;
        // The message area takes both weights, so any spare height in this panel goes to the
        // message rather than to the progress row.
        oConst.weightx = 1.0D;
        oConst.weighty = 1.0D;
        oConst.fill = GridBagConstraints.BOTH;
        oConst.insets.top = 4;
        oConst.insets.left = 4;
        oConst.insets.right = 4;
        oConst.insets.bottom = 4;
        oLayout.setConstraints(JPanel60, oConst);
        return adminMessagePanel;
    }

    public JButton buildCancelButton()
    {
        cancelButton = new JButton();
        cancelButton.setText("Cancel");
        return cancelButton;
    }

    public JButton buildCloseButton()
    {
        closeButton = new JButton();
        closeButton.setText("Close");
        return closeButton;
    }

    public JPanel buildJPanel59()
    {
        // Cancel and Close share one row with 2-pixel margins; with gridx and gridy left RELATIVE,
        // Close is placed to the right of Cancel.
        JPanel buttonPanel = new JPanel();
        GridBagLayout oLayout = new GridBagLayout();
        buttonPanel.setLayout(oLayout);
        cancelButton = buildCancelButton();
        buttonPanel.add(cancelButton);
        GridBagConstraints oConst = new GridBagConstraints();
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints(cancelButton, oConst);
        closeButton = buildCloseButton();
        buttonPanel.add(closeButton);
        oConst = new GridBagConstraints();
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints(closeButton, oConst);
        return buttonPanel;
    }

    public JLabel buildIconLabel()
    {
        iconLabel = new JLabel();
        // With empty text and no icon the label has no content, so column 0 of the content pane
        // stays narrow until an icon or text is set.
        iconLabel.setText("");
        return iconLabel;
    }

    void BuildFrame()
    {
        // The content pane grid has three rows in column 1 (title, messages, buttons) and the icon
        // in column 0 at row 1, so the icon lines up beside the messages.
        Container oPanel = getContentPane();
        GridBagLayout oLayout = new GridBagLayout();
        oPanel.setLayout(oLayout);
        JPanel57 = buildJPanel57();
        oPanel.add(JPanel57);
        GridBagConstraints oConst = new GridBagConstraints();
        oConst.gridx = 1;
        oConst.gridy = 0;
        oConst.insets.top = 4;
        oConst.insets.left = 4;
        oConst.insets.right = 4;
        oConst.insets.bottom = 4;
        oLayout.setConstraints(JPanel57, oConst);
        adminMessagePanel = buildAdminMessagePanel();
        oPanel.add(adminMessagePanel);
        oConst = new GridBagConstraints();
        oConst.gridx = 1;
        oConst.gridy = 1;
        // Only this cell has horizontal weight, so spare width always goes to column 1 and the
        // message panel stretches. No cell has vertical weight, so spare height is left around the
        // grid rather than given to any panel.
        oConst.weightx = 1.0D;
        oConst.fill = GridBagConstraints.HORIZONTAL;
        oConst.anchor = GridBagConstraints.WEST;
        oConst.insets.top = 8;
        oConst.insets.left = 8;
        oConst.insets.right = 8;
        oLayout.setConstraints(adminMessagePanel, oConst);
        JPanel59 = buildJPanel59();
        // The etched border marks off the button row; its panel has no fill, so the border wraps
        // only the two buttons.
        JPanel59.setBorder(BorderFactory.createEtchedBorder());
        oPanel.add(JPanel59);
        oConst = new GridBagConstraints();
        oConst.gridx = 1;
        oConst.gridy = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints(JPanel59, oConst);
        iconLabel = buildIconLabel();
        oPanel.add(iconLabel);
        oConst = new GridBagConstraints();
        oConst.gridx = 0;
        oConst.gridy = 1;
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints(iconLabel, oConst);
    }

    /**
     * Parentless dialog; JDialog supplies a shared hidden frame as its owner.
     */
    public TaskProgressDialogBase()
    {
        BuildFrame();
    }

    public TaskProgressDialogBase(Dialog parent)
    {
        super(parent);
        BuildFrame();
    }

    /**
     * When modal is true, setVisible(true) blocks until the dialog is hidden.
     */
    public TaskProgressDialogBase(Dialog parent, boolean modal)
    {
        super(parent, modal);
        BuildFrame();
    }

    public TaskProgressDialogBase(Frame parent)
    {
        super(parent);
        BuildFrame();
    }

    public TaskProgressDialogBase(Frame parent, boolean modal)
    {
        super(parent, modal);
        BuildFrame();
    }

    /**
     * Public handles to the built widgets; each is set during BuildFrame and reassigned by any
     * later call to its build method.
     */
    public JPanel JPanel57;
    public JLabel taskTitleLabel;
    public JPanel adminMessagePanel;
    public JLabel taskNameLabel;
    public JPanel JPanel19;
    public JProgressBar taskProgressBar;
    public JPanel JPanel60;
    public JLabel taskProgressMsgLabel;
    public JLabel JLabel4;
    public JPanel JPanel59;
    public JButton cancelButton;
    public JButton closeButton;
    public JLabel iconLabel;
}
