/*
 * Builds a fixed error report dialog in code. It has four rows: a title, an icon slot beside
 * exception name and message fields with a stack trace check box, a scrollable stack trace area,
 * and a Close button. Every constructor hands its parent and modality to JDialog and then calls
 * BuildFrame. BuildFrame runs each Build method in turn and places the panel it returns in one
 * column of a GridBagLayout on the content pane. The Build methods also store the components they
 * create in the public fields, so those fields stay null until BuildFrame has run.
 */
package com.ca.siteminder.util.gen;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 *	Generated base layout of the error report dialog.
 */
public class ReportErrorDialogBase extends JDialog
{
	/**
	 * Set as side effects of the Build methods, not at declaration; calling a Build method again
	 * replaces the field with a new component that is not in the dialog.
	 */
	public JPanel JPanel57 = null;
	public JLabel error1Label = null;
	public JPanel JPanel4 = null;
	public JLabel iconLabel = null;
	public JPanel JPanel58 = null;
	public JLabel errorDetailLabel = null;
	public JTextField exceptionNameTextField = null;
	public JLabel JLabel2 = null;
	public JTextField errorMessageTextField = null;
	public JCheckBox showStackTraceCheckBox = null;
	public JPanel stackTracePanel = null;
	public JScrollPane JScrollPane15 = null;
	public JTextArea stackTraceTextArea = null;
	public JPanel JPanel59 = null;
	public JButton closeButton = null;

	//==================  INDIVIDUAL PANELS OF THE DIALOG  ========================================

	public JPanel BuildJPanel57()
	{
		// One label at default constraints, with no weight and no fill, so GridBagLayout keeps it
		// at preferred size and centers it in the panel.
		JPanel titlePanel = new JPanel();
		GridBagLayout oLayout = new GridBagLayout();
		titlePanel.setLayout(oLayout);

		error1Label = new JLabel();
		error1Label.setText( "StartClient Exception" );

		titlePanel.add(error1Label);
		GridBagConstraints oConst = new GridBagConstraints();
		oLayout.setConstraints( error1Label, oConst );

		return titlePanel;
	}

	/**
	 * Two-column grid with captions in column 0 and fields in column 1 for rows 0 and 1, and the
	 * check box across both columns in row 2.
	 */
	public JPanel BuildJPanel58()
	{
		JPanel detailsPanel = new JPanel();
		GridBagLayout oLayout = new GridBagLayout();
		detailsPanel.setLayout(oLayout);

		errorDetailLabel = new JLabel();
		errorDetailLabel.setText( "Exception Name:" );

		detailsPanel.add(errorDetailLabel);
		GridBagConstraints oConst = new GridBagConstraints();
		oConst.gridx = 0;
		oConst.gridy = 0;
		// The label sits against its text field.
		oConst.anchor = GridBagConstraints.EAST;
		oLayout.setConstraints( errorDetailLabel, oConst );

		exceptionNameTextField = new JTextField();
		// Zero columns leaves the preferred width to the text. HORIZONTAL fill with weightx 1
		// then stretches the field across the spare width of column 1.
		exceptionNameTextField.setColumns( 0 );

		detailsPanel.add(exceptionNameTextField);
		oConst = new GridBagConstraints();
		oConst.gridx = 1;
		oConst.gridy = 0;
		oConst.weightx = 1;
		oConst.fill = GridBagConstraints.HORIZONTAL;
		oConst.anchor = GridBagConstraints.WEST;
		oConst.insets.top = 2;
		oConst.insets.left = 2;
		oConst.insets.right = 2;
		oConst.insets.bottom = 2;
		oLayout.setConstraints( exceptionNameTextField, oConst );

		JLabel2 = new JLabel();
		JLabel2.setText( "Error Message:" );

		detailsPanel.add( JLabel2 );
		oConst = new GridBagConstraints();
		oConst.gridx = 0;
		oConst.gridy = 1;
		oConst.anchor = GridBagConstraints.EAST;
		oConst.insets.top = 2;
		oConst.insets.left = 2;
		oConst.insets.right = 2;
		oConst.insets.bottom = 2;
		oLayout.setConstraints( JLabel2, oConst );

		errorMessageTextField = new JTextField();
		errorMessageTextField.setColumns( 0 );

		detailsPanel.add( errorMessageTextField );
		oConst = new GridBagConstraints();
		oConst.gridx = 1;
		oConst.gridy = 1;
		oConst.weightx = 1;
		oConst.fill = GridBagConstraints.HORIZONTAL;
		oConst.anchor = GridBagConstraints.WEST;
		oConst.insets.top = 2;
		oConst.insets.left = 2;
		oConst.insets.right = 2;
		oConst.insets.bottom = 2;
		oLayout.setConstraints( errorMessageTextField, oConst );

		showStackTraceCheckBox = new JCheckBox();
		showStackTraceCheckBox.setText( "View StackTrace" );

		detailsPanel.add( showStackTraceCheckBox );
		oConst = new GridBagConstraints();
		// gridx stays RELATIVE. Row 2 has no other component, so the check box starts at column 0
		// and spans both columns. The EAST anchor then pushes it to the right edge.
		oConst.gridy = 2;
		oConst.gridwidth = 2;
		oConst.anchor = GridBagConstraints.EAST;
		oLayout.setConstraints( showStackTraceCheckBox, oConst );

		return detailsPanel;
	}

	/**
	 * Puts the icon label in column 0 and the details panel from BuildJPanel58 in column 1, so the
	 * detail field references exist once this method returns.
	 */
	public JPanel BuildJPanel4()
	{
		JPanel messagePanel = new JPanel();
		GridBagLayout oLayout = new GridBagLayout();
		messagePanel.setLayout(oLayout);

		iconLabel = new JLabel();
		iconLabel.setText( "" );

		messagePanel.add(iconLabel);
		// gridy stays RELATIVE; as the first component in column 0 the icon lands in row 0, beside
		// the details panel. Its 20-pixel insets add 40 pixels to both its width and height.
		GridBagConstraints oConst = new GridBagConstraints();
		oConst.gridx = 0;
		oConst.insets.top = 20;
		oConst.insets.left = 20;
		oConst.insets.right = 20;
		oConst.insets.bottom = 20;
		oLayout.setConstraints( iconLabel, oConst );

		JPanel58 = BuildJPanel58();

		messagePanel.add( JPanel58 );
		oConst = new GridBagConstraints();
		oConst.gridx = 1;
		oConst.gridy = 0;
		// Only the details panel has weight, so all spare width goes to it and the icon column
		// stays at its preferred width.
		oConst.weightx = 1;
		oConst.fill = GridBagConstraints.HORIZONTAL;
		oLayout.setConstraints( JPanel58, oConst );

		return messagePanel;
	}

	/**
	 * Rows and columns set the text area's preferred size to 30 lines by 50 character widths of
	 * its font. The scroll pane asks for that much viewport and scrolls once the text grows past
	 * it.
	 */
	public JScrollPane BuildJScrollPane15()
	{
		JScrollPane stackTraceScrollPane = new JScrollPane();

		stackTraceTextArea = new JTextArea();
		stackTraceTextArea.setColumns( 50 );
		stackTraceTextArea.setRows( 30 );
		stackTraceScrollPane.setViewportView( stackTraceTextArea );

		return stackTraceScrollPane;
	}

	public JPanel BuildstackTracePanel()
	{
		JPanel stackTracePanel = new JPanel();
		GridBagLayout oLayout = new GridBagLayout();
		stackTracePanel.setLayout(oLayout);

		JScrollPane15 = BuildJScrollPane15();

		stackTracePanel.add( JScrollPane15 );
		GridBagConstraints oConst = new GridBagConstraints();
		oConst.weightx = 1;
		oConst.weighty = 1;
		// With both weights at 1, the scroll pane fills all spare space in this
		// panel.
		oConst.fill = GridBagConstraints.BOTH;
		oLayout.setConstraints( JScrollPane15, oConst );

		return stackTracePanel;
	}

	/**
	 * The Close button sits alone at default constraints, centered at its preferred size; this
	 * method attaches no action to it.
	 */
	public JPanel BuildJPanel59()
	{
		JPanel buttonPanel = new JPanel();
		GridBagLayout oLayout = new GridBagLayout();
		buttonPanel.setLayout( oLayout );

		closeButton = new JButton();
		closeButton.setText( "Close" );

		buttonPanel.add( closeButton );
		GridBagConstraints oConst = new GridBagConstraints();
		oLayout.setConstraints( closeButton, oConst );

		return buttonPanel;
	}

	//===============  BUILD THE DIALOG  =========================================================

	void BuildFrame()
	{
		// Stacks the four panels in rows 0 to 3 of one column. Only the stack trace row has
		// weighty, so on resize all extra height goes to it, while the title and button rows keep
		// their preferred size and stay centered.
		Container oPanel = getContentPane();
		GridBagLayout oLayout = new GridBagLayout();
		oPanel.setLayout( oLayout );

		JPanel57 = BuildJPanel57();

		oPanel.add( JPanel57 );
		GridBagConstraints oConst = new GridBagConstraints();
		oConst.gridx = 0;
		oConst.gridy = 0;
		oConst.insets.top = 2;
		oConst.insets.left = 2;
		oConst.insets.right = 2;
		oConst.insets.bottom = 2;
		oLayout.setConstraints( JPanel57, oConst );

		JPanel4 = BuildJPanel4();
		JPanel4.setBorder( BorderFactory.createEtchedBorder() );

		oPanel.add( JPanel4 );
		oConst = new GridBagConstraints();
		// gridx stays RELATIVE; no other component shares row 1, so the panel lands in column 0
		// with the rest.
		oConst.gridy = 1;
		oConst.weightx = 1;
		oConst.fill = GridBagConstraints.HORIZONTAL;
		oConst.insets.top = 2;
		oConst.insets.left = 2;
		oConst.insets.right = 2;
		oConst.insets.bottom = 2;
		oLayout.setConstraints( JPanel4, oConst );

		stackTracePanel = BuildstackTracePanel();
		stackTracePanel.setBorder( BorderFactory.createEtchedBorder() );

		oPanel.add( stackTracePanel );
		oConst = new GridBagConstraints();
		oConst.gridy = 2;
		oConst.weightx = 1;
		oConst.weighty = 1;
		oConst.fill = GridBagConstraints.BOTH;
		oConst.insets.top = 2;
		oConst.insets.left = 2;
		oConst.insets.right = 2;
		oConst.insets.bottom = 2;
		oLayout.setConstraints( stackTracePanel, oConst );

		JPanel59 = BuildJPanel59();
		JPanel59.setBorder( BorderFactory.createEtchedBorder() );

		oPanel.add( JPanel59 );
		oConst = new GridBagConstraints();
		// No weight or fill, so the button panel keeps its preferred width and is centered under
		// the stretched rows above it.
		oConst.gridy = 3;
		oLayout.setConstraints( JPanel59, oConst );
	}

	/**
	 * Each of the five constructors passes its arguments to the matching JDialog constructor first
	 * and only then calls BuildFrame, so every component field is set before the constructor
	 * returns.
	 */
	public ReportErrorDialogBase()
	{
		super();
		BuildFrame();
	}

	public ReportErrorDialogBase( Dialog parent )
	{
		super( parent );
		BuildFrame();
	}

	public ReportErrorDialogBase( Dialog parent, boolean modal )
	{
		super( parent, modal );
		BuildFrame();
	}

	public ReportErrorDialogBase( Frame parent )
	{
		super( parent );
		BuildFrame();
	}

	public ReportErrorDialogBase( Frame parent, boolean modal )
	{
		super( parent, modal );
		BuildFrame();
	}
}
