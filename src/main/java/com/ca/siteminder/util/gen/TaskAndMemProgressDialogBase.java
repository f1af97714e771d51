/*
 * Builds a progress dialog in code. It shows a title row, then an icon slot beside a block holding
 * a task name, a task progress bar, a message line, a memory usage bar and a separator line, then
 * a row with Cancel and Close buttons. Each constructor hands its parent and modality to JDialog
 * and then calls BuildFrame. BuildFrame puts the title panel, that block and the button panel in
 * column 1 and the icon label in column 0. Small build methods create single components and store
 * them in the public fields, and panel methods call them and lay out their results, so every field
 * stays null until BuildFrame has run.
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

/**
 *	Generated base layout of the task and memory progress dialog.
 */
public class TaskAndMemProgressDialogBase extends JDialog
{
	// Panels
	public JPanel JPanel57 = null;
	/**
	 * Set from the return values of the panel build methods. Inside buildAdminMessagePanel and
	 * buildMemoryUsagePanel a local of the same name hides the field, so the field changes only
	 * when the caller assigns the result.
	 */
	public JPanel adminMessagePanel = null;
	public JPanel JPanel19 = null;
	public JPanel JPanel6 = null;
	public JPanel memoryUsagePanel = null;
	public JPanel JPanel60 = null;
	public JPanel JPanel59 = null;

	// Components
	public JLabel  	taskTitleLabel = null;
	/**
	 * Each is assigned twice per build, once inside its own build method and again by the caller
	 * from that method's return value, which is the same object.
	 */
	public JLabel  	taskNameLabel = null;
	public JProgressBar taskProgressBar = null;
	public JLabel	taskProgressMsgLabel = null;
	public JProgressBar	memoryUsageProgressBar = null;
	public JLabel	JLabel4 = null;
	public JButton	cancelButton = null;
	public JButton	closeButton = null;
	public JLabel	iconLabel = null;

	//==================  INDIVIDUAL PANELS OF THE DIALOG  ========================================

	// Title label
	public JLabel buildTaskTitleLabel()
	{
		taskTitleLabel = new JLabel();
		taskTitleLabel.setText( "Task Title" );
		return taskTitleLabel;
	}

	// Title panel
	public JPanel buildJPanel57()
	{
		JPanel titlePanel = new JPanel();
		GridBagLayout oLayout = new GridBagLayout();
		titlePanel.setLayout(oLayout);

		taskTitleLabel = buildTaskTitleLabel();
		titlePanel.add(taskTitleLabel);
		GridBagConstraints oConst = new GridBagConstraints();
		oLayout.setConstraints( taskTitleLabel, oConst );

		return titlePanel;
	}

	// Task name label
	public JLabel buildTaskNameLabel()
	{
		taskNameLabel = new JLabel();
		taskNameLabel.setText( "Task Name" );
		return taskNameLabel;
	}

	// Task progress bar
	public JProgressBar buildTaskProgressBar()
	{
		// Created with JProgressBar defaults, a range of 0 to 100 and a value of 0; nothing here
		// changes them.
		taskProgressBar = new JProgressBar();
		return taskProgressBar;
	}

	// Progress panel
	public JPanel buildJPanel19()
	{
		// The bar's weightx and HORIZONTAL fill let it span the whole panel width, and
		// buildAdminMessagePanel stretches this panel the same way.
		JPanel progressPanel = new JPanel();
		GridBagLayout oLayout = new GridBagLayout();
		progressPanel.setLayout(oLayout);

		taskProgressBar = buildTaskProgressBar();
		progressPanel.add(taskProgressBar);
		GridBagConstraints oConst = new GridBagConstraints();
		oConst.gridy = 0;
		oConst.weightx = 1;
		oConst.fill = GridBagConstraints.HORIZONTAL;
		oLayout.setConstraints( taskProgressBar, oConst );

		return progressPanel;
	}

	// Progress message label.
	public JLabel buildTaskProgressMsgLabel()
	{
		taskProgressMsgLabel = new JLabel();
		taskProgressMsgLabel.setText( "Sample Message" );
		return taskProgressMsgLabel;
	}

	// Progress message panel
	public JPanel buildJPanel6()
	{
		JPanel progressMsgPanel = new JPanel();
		GridBagLayout oLayout = new GridBagLayout();
		progressMsgPanel.setLayout(oLayout);

		taskProgressMsgLabel = buildTaskProgressMsgLabel();
		progressMsgPanel.add(taskProgressMsgLabel);
		GridBagConstraints oConst = new GridBagConstraints();
		oConst.weightx = 1;
		oConst.weighty = 1;
		oConst.fill = GridBagConstraints.BOTH;
		oConst.anchor = GridBagConstraints.WEST;
		oLayout.setConstraints( taskProgressMsgLabel, oConst );

		return progressMsgPanel;
	}

	// Memory usage progress bar
	public JProgressBar buildMemoryUsageProgressBar()
	{
		memoryUsageProgressBar = new JProgressBar();
		return memoryUsageProgressBar;
	}

	// Memory usage panel
	public JPanel buildMemoryUsagePanel()
	{
		JPanel memoryUsagePanel = new JPanel();
		GridBagLayout oLayout = new GridBagLayout();
		memoryUsagePanel.setLayout(oLayout);

		memoryUsageProgressBar = buildMemoryUsageProgressBar();
		memoryUsagePanel.add(memoryUsageProgressBar);
		GridBagConstraints oConst = new GridBagConstraints();
		oConst.weightx = 1;
		oConst.fill = GridBagConstraints.HORIZONTAL;
		oLayout.setConstraints( memoryUsageProgressBar, oConst );

		return memoryUsagePanel;
	}

	// Separator label. This is a horizontal line.
	public JLabel buildJLabel4()
	{
		JLabel4 = new JLabel();
		// The label's width comes from the length of this underscore run, so its width plus 8
		// pixels of insets is a lower bound on the preferred width of the single column in
		// buildAdminMessagePanel.
		JLabel4.setText( "___________________________________________________________________________________" );
		return JLabel4;
	}

	// Separator panel
	public JPanel buildJPanel60()
	{
		JPanel separatorPanel = new JPanel();
		GridBagLayout oLayout = new GridBagLayout();
		separatorPanel.setLayout(oLayout);

		JLabel4 = buildJLabel4();
		separatorPanel.add(JLabel4);
		GridBagConstraints oConst = new GridBagConstraints();
		// gridy 1 leaves row 0 empty, and GridBagLayout gives an empty row no height. The label
		// still sits alone, centered at its preferred size.
		oConst.gridy = 1;
		oLayout.setConstraints( JLabel4, oConst );

		return separatorPanel;
	}

	// Admin message panel
	public JPanel buildAdminMessagePanel()
	{
		// Stacks five children in rows 0 to 4 of column 0 with 4-pixel insets. The task name label
		// is the exception: it has no insets, weight or fill, so it stays centered at its own
		// width.
		JPanel adminMessagePanel = new JPanel();
		GridBagLayout oLayout = new GridBagLayout();
		adminMessagePanel.setLayout(oLayout);

		taskNameLabel = buildTaskNameLabel();
		adminMessagePanel.add(taskNameLabel);
		GridBagConstraints oConst = new GridBagConstraints();
		oConst.gridx = 0;
		oConst.gridy = 0;
		oLayout.setConstraints( taskNameLabel, oConst );

		JPanel19 = buildJPanel19();
		adminMessagePanel.add( JPanel19 );
		oConst = new GridBagConstraints();
		oConst.gridx = 0;
		oConst.gridy = 1;
		oConst.weightx = 1;
		oConst.fill = GridBagConstraints.HORIZONTAL;
		oConst.insets.top = 4;
		oConst.insets.left = 4;
		oConst.insets.right = 4;
		oConst.insets.bottom = 4;
		oLayout.setConstraints( JPanel19, oConst );

		JPanel6 = buildJPanel6();
		adminMessagePanel.add( JPanel6 );
		oConst = new GridBagConstraints();
		oConst.gridx = 0;
		oConst.gridy = 2;
		// Rows 2 and 4 carry weighty 1. If this panel gets more than its preferred height, the
		// extra is split evenly between the message panel and the separator panel.
		oConst.weightx = 1;
		oConst.weighty = 1;
		oConst.fill = GridBagConstraints.BOTH;
		oConst.anchor = GridBagConstraints.WEST;
		oConst.insets.top = 4;
		oConst.insets.left = 4;
		oConst.insets.right = 4;
		oConst.insets.bottom = 4;
		oLayout.setConstraints( JPanel6, oConst );

		memoryUsagePanel = buildMemoryUsagePanel();
		adminMessagePanel.add( memoryUsagePanel );
		oConst = new GridBagConstraints();
		oConst.gridx = 0;
		oConst.gridy = 3;
		oConst.weightx = 1;
		oConst.fill = GridBagConstraints.HORIZONTAL;
		oConst.insets.top = 4;
		oConst.insets.left = 4;
		oConst.insets.right = 4;
		oConst.insets.bottom = 4;
		oLayout.setConstraints( memoryUsagePanel, oConst );

		JPanel60 = buildJPanel60();
		adminMessagePanel.add( JPanel60 );
		oConst = new GridBagConstraints();
		oConst.gridx = 0;
		oConst.gridy = 4;
		oConst.weightx = 1;
		oConst.weighty = 1;
		oConst.fill = GridBagConstraints.BOTH;
		oConst.insets.top = 4;
		oConst.insets.left = 4;
		oConst.insets.right = 4;
		oConst.insets.bottom = 4;
		oLayout.setConstraints( JPanel60, oConst );

		return adminMessagePanel;
    }

	// Cancel button
	public JButton buildCancelButton()
	{
		cancelButton = new JButton();
		cancelButton.setText( "Cancel" );
		return cancelButton;
	}

	// Close button
	public JButton buildCloseButton()
	{
		closeButton = new JButton();
		closeButton.setText( "Close" );
		return closeButton;
	}

	// Button panel
	public JPanel buildJPanel59()
	{
		// Both buttons sit in row 0 because gridx and gridy stay RELATIVE, and each is placed
		// after the last one added. With 2-pixel insets on each, they end up 4 pixels apart.
		JPanel buttonPanel = new JPanel();
		GridBagLayout oLayout = new GridBagLayout();
		buttonPanel.setLayout( oLayout );

		// cancel button
		cancelButton = buildCancelButton();
		buttonPanel.add( cancelButton );
		GridBagConstraints oConst = new GridBagConstraints();
		oConst.insets.top = 2;
		oConst.insets.left = 2;
		oConst.insets.right = 2;
		oConst.insets.bottom = 2;
		oLayout.setConstraints( cancelButton, oConst );

		// close button
		closeButton = buildCloseButton();
		buttonPanel.add( closeButton );
		oConst = new GridBagConstraints();
		oConst.insets.top = 2;
		oConst.insets.left = 2;
		oConst.insets.right = 2;
		oConst.insets.bottom = 2;
		oLayout.setConstraints( closeButton, oConst );

		return buttonPanel;
	}

	/**
	 * Icon slot that BuildFrame places in column 0, to the left of the message block.
	 */
	public JLabel buildIconLabel()
	{
		iconLabel = new JLabel();
		iconLabel.setText( "" );
		return iconLabel;
	}

	//===============  BUILD THE DIALOG  =========================================================
	void BuildFrame()
	{
		// Column 1 holds rows 0 to 2, and column 0 holds only the icon label in row 1. No child
		// has weighty, so the grid stays centered vertically. Only the message block has weightx,
		// so all extra width goes to column 1.
		Container oPanel = getContentPane();
		GridBagLayout oLayout = new GridBagLayout();
		oPanel.setLayout( oLayout );

		JPanel57 = buildJPanel57();

		oPanel.add( JPanel57 );
		GridBagConstraints oConst = new GridBagConstraints();
		oConst.gridx = 1;
		oConst.gridy = 0;
		oConst.insets.top = 4;
		oConst.insets.left = 4;
		oConst.insets.right = 4;
		oConst.insets.bottom = 4;
		oLayout.setConstraints( JPanel57, oConst );

		adminMessagePanel = buildAdminMessagePanel();

		oPanel.add( adminMessagePanel );
		oConst = new GridBagConstraints();
		oConst.gridx = 1;
		oConst.gridy = 1;
		oConst.weightx = 1;
		oConst.fill = GridBagConstraints.HORIZONTAL;
		oConst.anchor = GridBagConstraints.WEST;
		// Insets of 8 on top, left and right but none at the bottom, so the block rests directly
		// against the button panel, whose top inset is also zero.
		oConst.insets.top = 8;
		oConst.insets.left = 8;
		oConst.insets.right = 8;
		oLayout.setConstraints( adminMessagePanel, oConst );

		JPanel59 = buildJPanel59();
		JPanel59.setBorder( BorderFactory.createEtchedBorder() );

		oPanel.add( JPanel59 );
		oConst = new GridBagConstraints();
		oConst.gridx = 1;
		oConst.gridy = 2;
		oConst.insets.left = 2;
		oConst.insets.right = 2;
		oConst.insets.bottom = 2;
		oLayout.setConstraints( JPanel59, oConst );

		iconLabel = buildIconLabel();
		oPanel.add( iconLabel );
		oConst = new GridBagConstraints();
		oConst.gridx = 0;
		oConst.gridy = 1;
		oConst.insets.top = 2;
		oConst.insets.left = 2;
		oConst.insets.right = 2;
		oConst.insets.bottom = 2;
		oLayout.setConstraints( iconLabel, oConst );
	}

	/**
	 * Each of the five constructors calls the matching JDialog constructor first and only then
	 * BuildFrame, so every component field is set before the constructor returns.
	 */
	public TaskAndMemProgressDialogBase()
	{
		super();
		BuildFrame();
	}

	public TaskAndMemProgressDialogBase( Dialog parent )
	{
		super( parent );
		BuildFrame();
	}

	public TaskAndMemProgressDialogBase( Dialog parent, boolean modal )
	{
		super( parent, modal );
		BuildFrame();
	}

	public TaskAndMemProgressDialogBase( Frame parent )
	{
		super( parent );
		BuildFrame();
	}

	public TaskAndMemProgressDialogBase( Frame parent, boolean modal )
	{
		super( parent, modal );
		BuildFrame();
	}
}
