/*
 * Builds the main settings screen as one Swing panel whose rows are stacked with GridBagLayout: a
 * header, an input section, a multi-report section, an output section, an options section and a
 * button bar. The constructor calls BuildFrame, which calls one panel builder per row from top to
 * bottom. Each panel builder calls small widget builders that create a component, store it in a
 * public field and return it. The public fields are the shared state: once the constructor returns
 * they reference every widget, so other code can read text, fill the combo box and attach
 * listeners, none of which happens here.
 */
package com.ca.siteminder.policystatsanalysis.gui.gen;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Being a JPanel, this only appears on screen after other code adds it to a window. Every widget
 * it builds gets its layout constraints here but no behaviour.
 */
public class SmStatsAnalysisMainFrameBase extends JPanel {
    /**
     * These fields stay null until BuildFrame has run. Each one is then set by its builder method,
     * and the caller stores the same returned object again.
     */
    public JPanel JPanel0;
    public JPanel JPanel5;
    public JLabel JLabel0;
    public JLabel logoLabel;
    public JPanel JPanel1;
    public JLabel JLabel1;
    public JTextField inputDirTextField;
    public JButton selectInputDirButton;
    public JLabel JLabel2;
    public JTextField inputFilesTextField;
    public JButton selectInputFilesButton;
    /**
     * The builder declares a local variable with this same name, which hides this field inside it.
     * So this field is filled only by BuildFrame's assignment of the returned panel.
     */
    public JPanel multiReportPanel;
    public JLabel JLabel1ma;
    public JTextField multiInputDirTextField;
    public JButton selectMultiInputDirButton;
    public JLabel JLabel2ma;
    public JTextField multiInputFilesTextField;
    public JButton selectMultiInputFilesButton;
    public JPanel JPanel1a;
    public JLabel JLabel2a;
    public JTextField outputDirTextField;
    public JButton selectOutputDirButton;
    public JLabel JLabel3;
    public JTextField reportDirTextField;
    public JButton reportDirButton;
    public JPanel JPanel4;
    public JLabel JLabel18;
    public JCheckBox runMultiPolicyServerReportCheckBox;
    /**
     * As with multiReportPanel, the builder's local variable of the same name hides this field.
     * The field is set only when buildJPanel4 stores the returned panel.
     */
    public JPanel analysisPanel;
    public JComboBox analysisComboBox;
    public JButton editAnalysisTypeButton;
    public JButton makeLocalCopyButton;
    public JLabel JLabel4;
    public JLabel JLabel16;
    public JTextField graphTimeStepTextField;
    public JPanel JPanel2;
    public JButton runButton;
    public JButton saveButton;
    public JButton closeButton;

    /** constructor
     */
    public SmStatsAnalysisMainFrameBase() {
    	// BuildFrame runs inside the constructor, and the build methods are public and not final.
    	// An override in a subclass therefore runs before that subclass's own field initialisers
    	// have executed.
    	BuildFrame();
    }

    /** build a border for the input panel
     */
    Border buildBorderForJPanel1()
    {
    	TitledBorder 		oBorder;

    	// Each call creates a new titled, etched border, so every panel gets its own border
    	// instance. BuildFrame sets it on the panel after the panel's contents are built.
    	oBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Extract Stats Data");

	return oBorder;
    }

    /** build a border for the multi report panel
     */
    Border buildBorderFormultiReportPanel()
    {
    	TitledBorder 		oBorder;

    	oBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Multi PolicyServer Report Data");

	return oBorder;
    }

    /** build a border for the ouput panel
     */
    Border buildBorderForJPanel1a()
    {
    	TitledBorder 		oBorder;

    	oBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Ouput Data");

	return oBorder;
    }

    /** build a border for the options panel
     */
    Border buildBorderForJPanel4()
    {
    	TitledBorder 		oBorder;

    	oBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Options");

	return oBorder;
    }

    /** build the title label
     *
     * @return JLabel
     */
    public JLabel buildJLabel0()
    {
	JLabel0 = new JLabel();
	// This fixed title text is the only content of the title panel built by buildJPanel5.
	JLabel0.setText("Siteminder - Stats Analysis");
	return JLabel0;
    }

    /** build the title panel
     *
     */
    public JPanel buildJPanel5()
    {
		JPanel 			titlePanel;
		GridBagLayout 		oLayout;

		titlePanel = new JPanel();
		oLayout = new GridBagLayout();
		// The panel gets its own GridBagLayout so its single label can be centred independently of
		// the logo beside it.
		titlePanel.setLayout(oLayout);

		// ------------------------------------
		// the title
		JLabel0 = buildJLabel0();
		titlePanel.add(JLabel0);
		GridBagConstraints 	oConst;
		// Default constraints put the label in one unweighted cell with no fill. When the parent
		// stretches this panel, GridBagLayout centres the cell, so the title stays centred in
		// whatever width is left.
		oConst = new GridBagConstraints();
		oLayout.setConstraints(JLabel0, oConst);

		return titlePanel;
    }

    public JLabel buildLogoLabel()
    {
		logoLabel = new JLabel();
		// An empty label has almost no preferred size, so it takes up only its insets until other
		// code gives it text or an icon.
		logoLabel.setText("");

		return logoLabel;
    }

    public JPanel buildJPanel0()
    {
	JPanel 			headerPanel;
	GridBagLayout 		oLayout;

	headerPanel = new JPanel();
	oLayout = new GridBagLayout();
	// The header is one row: the title panel in column 0 and the logo label in column 1.
	headerPanel.setLayout(oLayout);

	// ------------------------------------
	JPanel5 = buildJPanel5();
	headerPanel.add(JPanel5);
	GridBagConstraints 	oConst;
	oConst = new GridBagConstraints();
	oConst.gridx = 0;
	oConst.gridy = 0;
	// weightx 1 gives column 0 all spare width, which pushes the logo label to the right edge.
	// Horizontal fill makes the title panel span that width, so its label is centred over the
	// space to the left of the logo.
	oConst.weightx = 1.0;
	oConst.fill = GridBagConstraints.HORIZONTAL;
	oLayout.setConstraints(JPanel5, oConst);

	// ------------------------------------
	logoLabel = buildLogoLabel();
	headerPanel.add(logoLabel);
	oConst = new GridBagConstraints();
	oConst.gridx = 1;
	oConst.gridy = 0;
	// Insets of 2 on every side give the logo label a 4 by 4 pixel cell even while it is empty.
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(logoLabel, oConst);

	return headerPanel;
    }

    public JLabel buildJLabel1()
    {
	JLabel1 = new JLabel();
	// This caption sits right-aligned in column 0 of the input panel's first row.
	JLabel1.setText("SMPS Log Dir:");
	return JLabel1;
    }

    public JTextField buildInputDirTextField()
    {
	inputDirTextField = new JTextField();
	// Thirty columns makes the preferred width 30 times the width of the character m in the
	// field's font; for a 7-pixel m that is 210 pixels plus the field's own insets.
	inputDirTextField.setColumns(30);
	// Setting the minimum to the preferred size stops GridBagLayout from collapsing the field when
	// the window is narrower than the preferred layout. The size is captured now, so a later font
	// change will not update this minimum.
	inputDirTextField.setMinimumSize(inputDirTextField.getPreferredSize());
	return inputDirTextField;
    }

    public JButton buildSelectInputDirButton()
    {
	selectInputDirButton = new JButton();
	selectInputDirButton.setText("Select");
	return selectInputDirButton;
    }

    public JLabel buildJLabel2()
    {
	JLabel2 = new JLabel();
	JLabel2.setText("SMPS Log Files:");
	return JLabel2;
    }

    public JTextField buildInputFilesTextField()
    {
	inputFilesTextField = new JTextField();
	inputFilesTextField.setColumns(30);
	inputFilesTextField.setMinimumSize(inputFilesTextField.getPreferredSize());
	return inputFilesTextField;
    }

    public JButton buildSelectInputFilesButton()
    {
	selectInputFilesButton = new JButton();
	// This button is labelled Edit, unlike the Select button on the directory row above it.
	selectInputFilesButton.setText("Edit");
	return selectInputFilesButton;
    }

    public JPanel buildJPanel1()
    {
	JPanel 	                inputPanel;
	GridBagLayout 		    oLayout;

	inputPanel = new JPanel();
	oLayout = new GridBagLayout();
	// Label, text field and button form columns 0, 1 and 2 of two rows. Only column 1 has weight,
	// so both text fields widen together while the captions and buttons keep their preferred
	// widths.
	inputPanel.setLayout(oLayout);

	// -----------------------------
	JLabel1 = buildJLabel1();
	inputPanel.add(JLabel1);
	GridBagConstraints 	oConst;
	oConst = new GridBagConstraints();
	oConst.gridx = 0;
	oConst.gridy = 0;
	// EAST anchoring right-aligns the shorter caption against its field, so the two rows' fields
	// start at the same x even though the captions differ in length.
	oConst.anchor = GridBagConstraints.EAST;
	// With 2 pixels of inset on each side of neighbouring cells, adjacent components end up 4
	// pixels apart.
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(JLabel1, oConst);

	// -----------------------------
	inputDirTextField = buildInputDirTextField();
	inputPanel.add(inputDirTextField);
	oConst = new GridBagConstraints();
	oConst.gridx = 1;
	oConst.gridy = 0;
	// weightx 1 in both rows makes column 1 take all extra width. Horizontal fill stretches the
	// field across it; without fill, WEST anchoring would leave the field at its preferred width,
	// pinned to the left.
	oConst.weightx = 1.0;
	oConst.fill = GridBagConstraints.HORIZONTAL;
	oConst.anchor = GridBagConstraints.WEST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(inputDirTextField, oConst);

	// -----------------------------
	selectInputDirButton = buildSelectInputDirButton();
	inputPanel.add(selectInputDirButton);
	oConst = new GridBagConstraints();
	oConst.gridx = 2;
	oConst.gridy = 0;
	// WEST anchoring keeps the button next to its field if column 2 is ever wider than the button.
	oConst.anchor = GridBagConstraints.WEST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(selectInputDirButton, oConst);

	// -----------------------------
	JLabel2 = buildJLabel2();
	inputPanel.add(JLabel2);
	oConst = new GridBagConstraints();
	oConst.gridx = 0;
	oConst.gridy = 1;
	oConst.anchor = GridBagConstraints.EAST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(JLabel2, oConst);

	// -----------------------------
	inputFilesTextField = buildInputFilesTextField();
	inputPanel.add(inputFilesTextField);
	oConst = new GridBagConstraints();
	oConst.gridx = 1;
	oConst.gridy = 1;
	oConst.weightx = 1.0;
	oConst.fill = GridBagConstraints.HORIZONTAL;
	oConst.anchor = GridBagConstraints.WEST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(inputFilesTextField, oConst);

	// -----------------------------
	selectInputFilesButton = buildSelectInputFilesButton();
	inputPanel.add(selectInputFilesButton);
	oConst = new GridBagConstraints();
	oConst.gridx = 2;
	oConst.gridy = 1;
	oConst.anchor = GridBagConstraints.WEST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(selectInputFilesButton, oConst);

	return inputPanel;
    }

    public JLabel buildJLabel1ma()
    {
	JLabel1ma = new JLabel();
	JLabel1ma.setText("Parent Input Dir:");
	return JLabel1ma;
    }

    public JTextField buildMultiInputDirTextField()
    {
	multiInputDirTextField = new JTextField();
	multiInputDirTextField.setColumns(30);
	// As in the single-input section, the minimum is pinned to the 30-column preferred width so
	// the field cannot be squeezed below it.
	multiInputDirTextField.setMinimumSize(multiInputDirTextField.getPreferredSize());
	return multiInputDirTextField;
    }

    public JButton buildSelectMultiInputDirButton()
    {
	selectMultiInputDirButton = new JButton();
	selectMultiInputDirButton.setText("Select");
	return selectMultiInputDirButton;
    }

    public JLabel buildJLabel2ma()
    {
	JLabel2ma = new JLabel();
	JLabel2ma.setText("Input Files:");
	return JLabel2ma;
    }

    public JTextField buildMultiInputFilesTextField()
    {
	multiInputFilesTextField = new JTextField();
	multiInputFilesTextField.setColumns(30);
	multiInputFilesTextField.setMinimumSize(multiInputFilesTextField.getPreferredSize());
	return multiInputFilesTextField;
    }

    public JButton buildSelectMultiInputFilesButton()
    {
	selectMultiInputFilesButton = new JButton();
	selectMultiInputFilesButton.setText("Edit");
	return selectMultiInputFilesButton;
    }

    public JPanel buildMultiReportPanel()
    {
	JPanel 	                multiReportPanel;
	GridBagLayout 		    oLayout;

	multiReportPanel = new JPanel();
	oLayout = new GridBagLayout();
	// This panel uses the same three-column, two-row grid as buildJPanel1, so the two sections
	// line up the same way when stacked.
	multiReportPanel.setLayout(oLayout);

	// -----------------------------
	JLabel1ma = buildJLabel1ma();
	multiReportPanel.add(JLabel1ma);
	GridBagConstraints 	oConst;
	oConst = new GridBagConstraints();
	oConst.gridx = 0;
	oConst.gridy = 0;
	oConst.anchor = GridBagConstraints.EAST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(JLabel1ma, oConst);

	// -----------------------------
	multiInputDirTextField = buildMultiInputDirTextField();
	multiReportPanel.add(multiInputDirTextField);
	oConst = new GridBagConstraints();
	oConst.gridx = 1;
	oConst.gridy = 0;
	oConst.weightx = 1.0;
	oConst.fill = GridBagConstraints.HORIZONTAL;
	oConst.anchor = GridBagConstraints.WEST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(multiInputDirTextField, oConst);

	// -----------------------------
	selectMultiInputDirButton = buildSelectMultiInputDirButton();
	multiReportPanel.add(selectMultiInputDirButton);
	oConst = new GridBagConstraints();
	oConst.gridx = 2;
	oConst.gridy = 0;
	oConst.anchor = GridBagConstraints.WEST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(selectMultiInputDirButton, oConst);

	// -----------------------------
	JLabel2ma = buildJLabel2ma();
	multiReportPanel.add(JLabel2ma);
	oConst = new GridBagConstraints();
	oConst.gridx = 0;
	oConst.gridy = 1;
	oConst.anchor = GridBagConstraints.EAST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(JLabel2ma, oConst);

	// -----------------------------
	multiInputFilesTextField = buildMultiInputFilesTextField();
	multiReportPanel.add(multiInputFilesTextField);
	oConst = new GridBagConstraints();
	oConst.gridx = 1;
	oConst.gridy = 1;
	oConst.weightx = 1.0;
	oConst.fill = GridBagConstraints.HORIZONTAL;
	oConst.anchor = GridBagConstraints.WEST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(multiInputFilesTextField, oConst);

	// -----------------------------
	selectMultiInputFilesButton = buildSelectMultiInputFilesButton();
	multiReportPanel.add(selectMultiInputFilesButton);
	oConst = new GridBagConstraints();
	oConst.gridx = 2;
	oConst.gridy = 1;
	oConst.anchor = GridBagConstraints.WEST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(selectMultiInputFilesButton, oConst);

	return multiReportPanel;
    }

    public JLabel buildJLabel2a()
    {
	JLabel2a = new JLabel();
	JLabel2a.setText("Thread Data Dir:");
	return JLabel2a;
    }

    public JTextField buildOutputDirTextField()
    {
	outputDirTextField = new JTextField();
	// Zero columns makes the preferred width depend on the current text instead of a column count.
	// Taken while the field is empty, it leaves the minimum very narrow.
	outputDirTextField.setColumns(0);
	// The field still looks full width because the horizontal fill and weightx in its row stretch
	// it to whatever width the wider sections above set for the whole screen.
	outputDirTextField.setMinimumSize(outputDirTextField.getPreferredSize());
	return outputDirTextField;
    }

    public JButton buildSelectOutputDirButton()
    {
	selectOutputDirButton = new JButton();
	// This button is labelled View, while the input sections use Select and Edit.
	selectOutputDirButton.setText("View");
	return selectOutputDirButton;
    }

    public JLabel buildJLabel3()
    {
	JLabel3 = new JLabel();
	JLabel3.setText("Report Data Dir:");
	return JLabel3;
    }

    public JTextField buildReportDirTextField()
    {
	reportDirTextField = new JTextField();
	reportDirTextField.setColumns(0);
	reportDirTextField.setMinimumSize(reportDirTextField.getPreferredSize());
	return reportDirTextField;
    }

    public JButton buildReportDirButton()
    {
	reportDirButton = new JButton();
	reportDirButton.setText("View");
	return reportDirButton;
    }

    public JPanel buildJPanel1a()
    {
	JPanel 	                outputPanel;
	GridBagLayout 		    oLayout;

	outputPanel = new JPanel();
	oLayout = new GridBagLayout();
	outputPanel.setLayout(oLayout);

	// -----------------------------
	JLabel2a = buildJLabel2a();
	outputPanel.add(JLabel2a);
	GridBagConstraints 	oConst;
	oConst = new GridBagConstraints();
	oConst.gridx = 0;
	// The rows start at gridy 1 and row 0 is left empty. GridBagLayout gives a row without
	// components zero height, so the layout looks the same as if the rows were numbered from 0.
	oConst.gridy = 1;
	oConst.anchor = GridBagConstraints.EAST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(JLabel2a, oConst);

	// -----------------------------
	outputDirTextField = buildOutputDirTextField();
	outputPanel.add(outputDirTextField);
	oConst = new GridBagConstraints();
	oConst.gridx = 1;
	oConst.gridy = 1;
	oConst.weightx = 1.0;
	oConst.fill = GridBagConstraints.HORIZONTAL;
	oConst.anchor = GridBagConstraints.WEST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(outputDirTextField, oConst);

	// -----------------------------
	selectOutputDirButton = buildSelectOutputDirButton();
	outputPanel.add(selectOutputDirButton);
	oConst = new GridBagConstraints();
	oConst.gridx = 2;
	oConst.gridy = 1;
	oConst.anchor = GridBagConstraints.WEST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(selectOutputDirButton, oConst);

	// -----------------------------
	JLabel3 = buildJLabel3();
	outputPanel.add(JLabel3);
	oConst = new GridBagConstraints();
	oConst.gridx = 0;
	oConst.gridy = 2;
	oConst.anchor = GridBagConstraints.EAST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(JLabel3, oConst);

	// -----------------------------
	reportDirTextField = buildReportDirTextField();
	outputPanel.add(reportDirTextField);
	oConst = new GridBagConstraints();
	oConst.gridx = 1;
	oConst.gridy = 2;
	oConst.weightx = 1.0;
	oConst.fill = GridBagConstraints.HORIZONTAL;
	oConst.anchor = GridBagConstraints.WEST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(reportDirTextField, oConst);

	// -----------------------------
	reportDirButton = buildReportDirButton();
	outputPanel.add(reportDirButton);
	oConst = new GridBagConstraints();
	oConst.gridx = 2;
	// This button has no anchor, so it uses the default CENTER. Both buttons in column 2 carry the
	// same text, so the column is exactly as wide as each button and the alignment makes no
	// visible difference.
	oConst.gridy = 2;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(reportDirButton, oConst);

	return outputPanel;
    }

    /** builds the multi policy server label
     */
    public JLabel buildJLabel18()
    {
	JLabel18 = new JLabel();
	// This caption labels the check box placed to its right in row 0 of the options panel.
	JLabel18.setText("Multi Policy Server Report:");

	return JLabel18;
    }

    public JCheckBox buildRunMultiPolicyServerReportCheckBox()
    {
	runMultiPolicyServerReportCheckBox = new JCheckBox();
	// The check box has no text of its own; the caption in column 0 of the same row describes it.
	runMultiPolicyServerReportCheckBox.setText("");
	return runMultiPolicyServerReportCheckBox;
    }

    /** builds an empty combobox for the analysis types
     */
    public JComboBox buildAnalysisComboBox()
    {
	// The combo box starts with no items. Other code must add entries before a selection exists,
	// and until then getSelectedItem returns null.
	analysisComboBox = new JComboBox<>();

	return analysisComboBox;
    }

    /** builds a button to edit the analysis type
     *
     */
    public JButton buildEditAnalysisTypeButton()
    {
	editAnalysisTypeButton = new JButton();
	editAnalysisTypeButton .setText("Edit");

	return editAnalysisTypeButton;
    }

    /** button to make a local copy of an analysis type
     */
    public JButton buildMakeLocalCopyButton()
    {
	makeLocalCopyButton = new JButton();
	makeLocalCopyButton.setText("Make Local Copy");

	return makeLocalCopyButton;
    }

    public JPanel buildAnalysisPanel()
    {
	JPanel 	                analysisPanel;
	GridBagLayout 		    oLayout;

	analysisPanel = new JPanel();
	oLayout = new GridBagLayout();
	// Nothing here sets gridx or gridy, so all three components are RELATIVE. GridBagLayout places
	// them left to right in a single row, in the order they were added to the panel.
	analysisPanel.setLayout(oLayout);

	// -----------------------------
	analysisComboBox = buildAnalysisComboBox();
	analysisPanel.add(analysisComboBox);
	GridBagConstraints 	oConst;
	oConst = new GridBagConstraints();
	// The combo box is the only weighted cell, so it absorbs any extra width and the two buttons
	// keep their preferred sizes at the right.
	oConst.weightx = 1.0;
	oConst.fill = GridBagConstraints.HORIZONTAL;
	oConst.anchor = GridBagConstraints.WEST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(analysisComboBox, oConst);

	// -----------------------------
	editAnalysisTypeButton = buildEditAnalysisTypeButton();
	analysisPanel.add(editAnalysisTypeButton);
	oConst = new GridBagConstraints();
	// The edit button uses default constraints with no insets. It is still separated from its
	// neighbours by the 2-pixel insets on the combo box and the copy button.
	oLayout.setConstraints(editAnalysisTypeButton, oConst);

	// -----------------------------
	makeLocalCopyButton = buildMakeLocalCopyButton();
	analysisPanel.add(makeLocalCopyButton);
	oConst = new GridBagConstraints();
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(makeLocalCopyButton, oConst);

	return analysisPanel;
    }

    /* start of section under the options*/
    public JLabel buildJLabel4()
    {
	JLabel4 = new JLabel();
	JLabel4.setText("Report Properties:");
	return JLabel4;
    }

    public JLabel buildJLabel16()
    {
	JLabel16 = new JLabel();
	JLabel16.setText("graph time step (ms) :");
	return JLabel16;
    }

    public JTextField buildGraphTimeStepTextField()
    {
	graphTimeStepTextField = new JTextField();
	// Five columns keeps the field narrow; it is meant for a short number, and parsing the value
	// is left to other code.
	graphTimeStepTextField.setColumns(5);
	graphTimeStepTextField.setMinimumSize(graphTimeStepTextField.getPreferredSize());
	return graphTimeStepTextField;
    }

    /* end of section under the options*/
    public JPanel buildJPanel4()
    {
	JPanel 	                optionsPanel;
	GridBagLayout 		    oLayout;

	optionsPanel = new JPanel();
	oLayout = new GridBagLayout();
	// The grid uses rows 0, 2 and 4, and rows 1 and 3 stay empty with zero height. Column 0 holds
	// right-aligned captions and column 1 holds the controls.
	optionsPanel.setLayout(oLayout);

	// -----------------------------
	JLabel18 = buildJLabel18();
	optionsPanel.add(JLabel18);
	GridBagConstraints 	oConst;
	oConst = new GridBagConstraints();
	oConst.gridx = 0;
	oConst.gridy = 0;
	oConst.anchor = GridBagConstraints.EAST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(JLabel18, oConst);

	// -----------------------------
	runMultiPolicyServerReportCheckBox = buildRunMultiPolicyServerReportCheckBox();
	optionsPanel.add(runMultiPolicyServerReportCheckBox);
	oConst = new GridBagConstraints();
	oConst.gridx = 1;
	oConst.gridy = 0;
	oConst.anchor = GridBagConstraints.WEST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(runMultiPolicyServerReportCheckBox, oConst);
	// ---------------------------
	// analysis section
	analysisPanel = buildAnalysisPanel();
	optionsPanel.add(analysisPanel);
	oConst = new GridBagConstraints();
	oConst.gridx = 1;
	oConst.gridy = 2;
	// The analysis panel is the only weighted cell in column 1, so it decides how that column
	// grows. It has no insets of its own because its inner components already carry 2-pixel
	// insets.
	oConst.weightx = 1.0;
	oConst.fill = GridBagConstraints.HORIZONTAL;
	oConst.anchor = GridBagConstraints.WEST;
	oLayout.setConstraints(analysisPanel, oConst);

	// This caption is added after the analysis panel, but the explicit gridx and gridy values, not
	// the order of adding, put it to the left of that panel in row 2.
	JLabel4 = buildJLabel4();
	optionsPanel.add(JLabel4);
	oConst = new GridBagConstraints();
	oConst.gridx = 0;
	oConst.gridy = 2;
	oConst.anchor = GridBagConstraints.EAST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(JLabel4, oConst);

	JLabel16 = buildJLabel16();
	optionsPanel.add(JLabel16);
	oConst = new GridBagConstraints();
	oConst.gridx = 0;
	oConst.gridy = 4;
	oConst.anchor = GridBagConstraints.EAST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(JLabel16, oConst);

	graphTimeStepTextField = buildGraphTimeStepTextField();
	optionsPanel.add(graphTimeStepTextField);
	oConst = new GridBagConstraints();
	oConst.gridx = 1;
	oConst.gridy = 4;
	// WEST anchoring without fill keeps the time-step field at its 5-column width on the left of
	// column 1, even when that column widens because of the analysis panel.
	oConst.anchor = GridBagConstraints.WEST;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(graphTimeStepTextField, oConst);


	return optionsPanel;
    }

    public JButton buildRunButton()
    {
	runButton = new JButton();
	runButton.setText("Run");

	return runButton;
    }

    public JButton buildSaveButton()
    {
	saveButton = new JButton();
	saveButton.setText("Save");

	return saveButton;
    }

    public JButton buildCloseButton()
    {
	closeButton = new JButton();
	closeButton.setText("Close");

	return closeButton;
    }

    public JPanel buildJPanel2()
    {
	JPanel 	                buttonPanel;
	GridBagLayout 		    oLayout;

	buttonPanel = new JPanel();
	oLayout = new GridBagLayout();
	// The three buttons use RELATIVE placement and no weights, so they sit side by side in the
	// order added: Run, Save, Close. As a group they stay at their preferred width.
	buttonPanel.setLayout(oLayout);
	// -----------------------------
	runButton = buildRunButton();
	buttonPanel.add(runButton);
	GridBagConstraints 	oConst;
	oConst = new GridBagConstraints();
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(runButton, oConst);

	// -----------------------------
	saveButton = buildSaveButton();
	buttonPanel.add(saveButton);
	oConst = new GridBagConstraints();
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(saveButton, oConst);

	// -----------------------------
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

    /** built the main page
     *
     */
    void BuildFrame()
    {
	Container 		    oPanel;
	GridBagLayout 		oLayout;

	oPanel = this;
	oLayout = new GridBagLayout();
	// Each section goes into column 0 of this panel's grid, in the row given by its gridy value.
	// That number, not the order of the builder calls, sets the vertical position. No cell has
	// weighty, so when the window is taller than needed GridBagLayout centres the whole stack
	// vertically.
	oPanel.setLayout(oLayout);

	// -------------------------------
	// header
	JPanel0 = buildJPanel0();
	oPanel.add(JPanel0);
	GridBagConstraints 	oConst;
	oConst = new GridBagConstraints();
	oConst.gridy = 0;
	// weightx 1 with horizontal fill on every section except the button bar makes them all share
	// the full width. The widest section's preferred width, such as a 30-column field row, sets
	// how wide the others become.
	oConst.weightx = 1.0;
	oConst.fill = GridBagConstraints.HORIZONTAL;
	oLayout.setConstraints(JPanel0, oConst);

	// -------------------------------
	// input panel
	JPanel1 = buildJPanel1();
	// The border is set after the panel is built, so its title and etched line add to the panel's
	// insets around the grid already laid out inside it.
	JPanel1.setBorder(buildBorderForJPanel1());
	oPanel.add(JPanel1);
	oConst = new GridBagConstraints();
	oConst.gridy = 1;
	oConst.weightx = 1.0;
	oConst.fill = GridBagConstraints.HORIZONTAL;
	oLayout.setConstraints(JPanel1, oConst);

	// -------------------------------
	// multi report panel
	multiReportPanel = buildMultiReportPanel();
	multiReportPanel.setBorder(buildBorderFormultiReportPanel());
	oPanel.add(multiReportPanel);
	oConst = new GridBagConstraints();
	oConst.gridy = 2;
	oConst.weightx = 1.0;
	oConst.fill = GridBagConstraints.HORIZONTAL;
	oLayout.setConstraints(multiReportPanel, oConst);

	// -------------------------------
	// output panel
	JPanel1a = buildJPanel1a();
	JPanel1a.setBorder(buildBorderForJPanel1a());
	oPanel.add(JPanel1a);
	oConst = new GridBagConstraints();
	oConst.gridy = 3;
	oConst.weightx = 1.0;
	oConst.fill = GridBagConstraints.HORIZONTAL;
	oLayout.setConstraints(JPanel1a, oConst);

	// -------------------------------
	// options panel
	JPanel4 = buildJPanel4();
	JPanel4.setBorder(buildBorderForJPanel4());
	oPanel.add(JPanel4);
	oConst = new GridBagConstraints();
	oConst.gridy = 4;
	oConst.weightx = 1.0;
	oConst.fill = GridBagConstraints.HORIZONTAL;
	// Only this section has outer insets, so it sits 2 pixels in from the left and right edges and
	// 2 pixels further from its neighbours than the other sections.
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(JPanel4, oConst);

	// -------------------------------
	// button panel
	JPanel2 = buildJPanel2();
	// The button bar gets a plain etched border with no title. With no fill and no weight, it
	// keeps its preferred width and is centred horizontally below the options section.
	JPanel2.setBorder(BorderFactory.createEtchedBorder());
	oPanel.add(JPanel2);
	oConst = new GridBagConstraints();
	oConst.gridy = 5;
	oConst.insets.top = 2;
	oConst.insets.left = 2;
	oConst.insets.right = 2;
	oConst.insets.bottom = 2;
	oLayout.setConstraints(JPanel2, oConst);
    }
}
