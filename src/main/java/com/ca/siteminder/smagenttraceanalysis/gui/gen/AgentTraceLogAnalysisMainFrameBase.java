/*
 * Builds the main form of a trace log analysis tool as a Swing panel: a header, an "Input Data"
 * box, an output box, an "Options" box and a row of action buttons, stacked top to bottom with
 * GridBagLayout. The constructor calls BuildFrame, which calls one buildJPanelN method per
 * section; each of those calls small builder methods for the labels, fields and buttons and places
 * them in a grid. Each widget builder stores its component in the matching public field and also
 * returns it, so outside code reaches the widgets through these fields once the constructor has
 * finished. No listeners, values or combo box items are set here; text fields start empty and the
 * combo box starts with no entries.
 */
package com.ca.siteminder.smagenttraceanalysis.gui.gen;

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
 * JPanel is Serializable and the class declares no serialVersionUID, so the serial warning is
 * suppressed.
 */
@SuppressWarnings("serial")
public class AgentTraceLogAnalysisMainFrameBase extends JPanel
{
	// Header
	public JPanel JPanel0;
	/**
	 * Title panel holding JLabel0; it sits in column 0 of the header panel JPanel0.
	 */
	public JPanel JPanel5;
	public JLabel JLabel0;
	/**
	 * Label in column 1 of the header; its text is set to an empty string and no icon is set here.
	 */
	public JLabel logoLabel;

	// Input Panel
	public JPanel JPanel1;
	/**
	 * JLabel1, JLabel2 and their fields and buttons form the two rows of the input panel JPanel1.
	 */
	public JLabel JLabel1;
	public JTextField inputDirTextField;
	public JButton selectInputDirButton;
	public JLabel JLabel2;
	public JTextField inputFilesTextField;
	public JButton selectInputFilesButton;

	// Output Panel
	public JPanel JPanel1a;
	/**
	 * JLabel2a, JLabel3 and their fields and buttons form the two rows of the output panel
	 * JPanel1a.
	 */
	public JLabel JLabel2a;
	public JTextField outputDirTextField;
	public JButton selectOutputDirButton;
	public JLabel JLabel3;
	public JTextField reportDirTextField;
	public JButton reportDirButton;

	// Options Panel
	public JPanel JPanel4;
	public JLabel JLabel18;
	public JCheckBox splitThreadsIntoFilesCheckBox;
	public JLabel JLabel5;
	/**
	 * Holds the map file text field and its Edit, Create and Select buttons in one row, and sits
	 * in column 1 of the options panel.
	 */
	public JPanel JPanel13;
	public JTextField mapFileTextField;
	public JButton editMapFileButton;
	public JButton createMapFileButton;
	public JButton selectMapFileButton;
	public JLabel JLabel6;
	public JTextField graceTimeTextField;
	/**
	 * Set by buildJPanel4 from the return value of buildAnalysisPanel, which builds into a local
	 * variable of the same name.
	 */
	public JPanel analysisPanel;
	public JComboBox analysisComboBox;
	public JButton editAnalysisTypeButton;
	public JButton makeLocalCopyButton;
	public JLabel JLabel4;

	// graph properties
	public JLabel JLabel16;
	public JTextField graphTimeStepTextField;

	// Button Panel
	public JPanel JPanel2;
	/**
	 * The three action buttons sit in JPanel2, the bottom row of the form.
	 */
	public JButton runButton;
	public JButton saveButton;
	public JButton closeButton;

	/**
	 * Returns an etched border titled "Input Data"; BuildFrame applies it to JPanel1 after
	 * buildJPanel1 returns, so the panel builders themselves produce panels without borders.
	 */
	Border buildBorderForJPanel1()
	{
	    TitledBorder oBorder =
			    BorderFactory.createTitledBorder((
				    BorderFactory.createEtchedBorder()),
				    "Input Data");

	    return(oBorder);
	}

	Border buildBorderForJPanel1a()
	{
	    TitledBorder oBorder =
			    BorderFactory.createTitledBorder((
				    BorderFactory.createEtchedBorder()),
				    "Ouput Data");

	    return(oBorder);
	}

	Border buildBorderForJPanel4()
	{
	    TitledBorder oBorder =
			    BorderFactory.createTitledBorder((
				    BorderFactory.createEtchedBorder()),
				    "Options");

	    return(oBorder);
	}

	public JLabel buildJLabel0()
	{
		JLabel0 = new JLabel();
		JLabel0.setText("Siteminder - Agent Trace Log Analysis");
		return JLabel0;
	}

	/**
	 * With one component under default constraints, GridBagLayout centers the label within the
	 * panel; because the header stretches this panel horizontally, the title stays centered in the
	 * space left of the logo.
	 */
	public JPanel buildJPanel5()
	{
		// Title Panel
		JPanel titlePanel = new JPanel();
		GridBagLayout oLayout = new GridBagLayout();
		titlePanel.setLayout(oLayout);
		// buildJLabel0 already assigns the field and returns the same label, so this assignment
		// stores the same object again.
		JLabel0 = buildJLabel0();
		titlePanel.add(JLabel0);
		GridBagConstraints oConst = new GridBagConstraints();
		oLayout.setConstraints(JLabel0, oConst);

		return(titlePanel);
	}

	/**
	 * With empty text and no icon the label's preferred size is small, so the logo column takes
	 * almost no width until text or an icon is given to it.
	 */
	public JLabel buildLogoLabel()
	{
		logoLabel = new JLabel();
		logoLabel.setText("");
		return logoLabel;
	}

	/**
	 * Places the title panel and the logo in one row; the title cell has weightx 1.0 and the logo
	 * cell has none, so all extra width goes to the title panel and the logo stays at its
	 * preferred size at the right edge.
	 */
	public JPanel buildJPanel0()
	{
		JPanel headerPanel = new JPanel();
		GridBagLayout oLayout = new GridBagLayout();
		headerPanel.setLayout(oLayout);

		JPanel5 = buildJPanel5();
		headerPanel.add(JPanel5);
		GridBagConstraints oConst = new GridBagConstraints();
		oConst.gridx = 0;
		oConst.gridy = 0;
		// Specifies how to distribute extra horiz space
		oConst.weightx = 1.0;
		oConst.fill = GridBagConstraints.HORIZONTAL;
		oLayout.setConstraints(JPanel5, oConst);

		// Each inset is 2 pixels, so the logo keeps a 2-pixel margin on every side.
		logoLabel = buildLogoLabel();
		headerPanel.add(logoLabel);
		oConst = new GridBagConstraints();
		oConst.gridx = 1;
		oConst.gridy = 0;
		oConst.insets.top = 2;
		oConst.insets.left = 2;
		oConst.insets.right = 2;
		oConst.insets.bottom = 2;
		oLayout.setConstraints(logoLabel, oConst);

		return(headerPanel);
	}

	public JLabel buildJLabel1()
	{
	    JLabel1 = new JLabel();
	    JLabel1.setText("Input Dir:");
	    return(JLabel1);
	}

	/**
	 * The preferred width comes from the 30 columns; pinning the minimum size to it keeps
	 * GridBagLayout from shrinking the field to its much smaller default minimum when the window
	 * is narrower than preferred.
	 */
	public JTextField buildInputDirTextField()
	{
	    inputDirTextField = new JTextField();
	    inputDirTextField.setColumns(30);
	    inputDirTextField.setMinimumSize(inputDirTextField.getPreferredSize());

	    return(inputDirTextField);
	}

	public JButton buildSelectInputDirButton()
	{
	    selectInputDirButton = new JButton();
	    selectInputDirButton.setText("Select");

	    return(selectInputDirButton);
	}

	public JLabel buildJLabel2()
	{
	    JLabel2 = new JLabel();
	    JLabel2.setText("Input Files:");
	    return(JLabel2);
	}

	public JTextField buildInputFilesTextField()
	{
	    inputFilesTextField = new JTextField();
	    inputFilesTextField.setColumns(30);
	    inputFilesTextField.setMinimumSize(inputFilesTextField.getPreferredSize());

	    return(inputFilesTextField);
	}

	public JButton buildSelectInputFilesButton()
	{
	    selectInputFilesButton = new JButton();
	    selectInputFilesButton.setText("Edit");

	    return(selectInputFilesButton);
	}

	/**
	 * Builds a 3-column, 2-row grid: labels in column 0 anchored EAST so they line up against the
	 * fields, fields in column 1 with weightx 1.0 and horizontal fill so they take all extra
	 * width, and buttons in column 2 anchored WEST.
	 */
	public JPanel buildJPanel1()
	{
	    JPanel inputPanel = new JPanel();
	    GridBagLayout oLayout = new GridBagLayout();
	    inputPanel.setLayout(oLayout);
	    JLabel1 = buildJLabel1();
	    inputPanel.add(JLabel1);
	    GridBagConstraints oConst = new GridBagConstraints();
	    oConst.gridx = 0;
	    oConst.gridy = 0;
	    oConst.anchor = GridBagConstraints.EAST;
	    // Every cell here gets 2-pixel insets, so neighbouring components end up 4 pixels apart.
	    oConst.insets.top = 2;
	    oConst.insets.left = 2;
	    oConst.insets.right = 2;
	    oConst.insets.bottom = 2;
	    oLayout.setConstraints(JLabel1,
		    oConst);

	    inputDirTextField = buildInputDirTextField();
	    inputPanel.add(inputDirTextField);
	    oConst = new GridBagConstraints();
	    oConst.gridx = 1;
	    oConst.gridy = 0;
	    // Specifies how to distribute extra horiz space
	    oConst.weightx = 1.0;
	    oConst.fill = GridBagConstraints.HORIZONTAL;
	    oConst.anchor = GridBagConstraints.WEST;
	    oConst.insets.top = 2;
	    oConst.insets.left = 2;
	    oConst.insets.right = 2;
	    oConst.insets.bottom = 2;
	    oLayout.setConstraints(inputDirTextField,
		    oConst);

	    selectInputDirButton = buildSelectInputDirButton();
	    inputPanel.add(selectInputDirButton);
	    oConst = new GridBagConstraints();
	    oConst.gridx = 2;
	    oConst.gridy = 0;
	    oConst.anchor = GridBagConstraints.WEST;
	    oConst.insets.top = 2;
	    oConst.insets.left = 2;
	    oConst.insets.right = 2;
	    oConst.insets.bottom = 2;
	    oLayout.setConstraints(selectInputDirButton, oConst);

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
	    oLayout.setConstraints(inputFilesTextField,
		    oConst);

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

	    return(inputPanel);
	}

	public JLabel buildJLabel2a()
	{
	    JLabel2a = new JLabel();
	    JLabel2a.setText("Thread Data Dir:");
	    return(JLabel2a);
	}

	/**
	 * With 0 columns the preferred width is based on the current text, which is still empty, so
	 * the minimum size pinned here is narrow; the visible width then comes from the horizontal
	 * fill in buildJPanel1a.
	 */
	public JTextField buildOutputDirTextField()
	{
	    outputDirTextField = new JTextField();
	    outputDirTextField.setColumns(0);
	    outputDirTextField.setMinimumSize(outputDirTextField.getPreferredSize());

	    return(outputDirTextField);
	}

	public JButton buildSelectOutputDirButton()
	{
	    selectOutputDirButton = new JButton();
	    selectOutputDirButton.setText("View");

	    return(selectOutputDirButton);
	}

	public JLabel buildJLabel3()
	{
	    JLabel3 = new JLabel();
	    JLabel3.setText("Report Data Dir:");
	    return(JLabel3);
	}

	public JTextField buildReportDirTextField()
	{
	    reportDirTextField = new JTextField();
	    reportDirTextField.setColumns(0);
	    reportDirTextField.setMinimumSize(reportDirTextField.getPreferredSize());

	    return(reportDirTextField);
	}

	public JButton buildReportDirButton()
	{
	    reportDirButton = new JButton();
	    reportDirButton.setText("View");

	    return(reportDirButton);
	}

	/**
	 * Uses rows 1 and 2 only; row 0 holds no component, and GridBagLayout gives an empty row zero
	 * height, so the first row still sits at the top of the panel.
	 */
	public JPanel buildJPanel1a()
	{
	    JPanel outputPanel = new JPanel();
	    GridBagLayout oLayout = new GridBagLayout();
	    outputPanel.setLayout(oLayout);
	    JLabel2a = buildJLabel2a();
	    outputPanel.add(JLabel2a);
	    GridBagConstraints oConst = new GridBagConstraints();
	    oConst.gridx = 0;
	    oConst.gridy = 1;
	    oConst.anchor = GridBagConstraints.EAST;
	    oConst.insets.top = 2;
	    oConst.insets.left = 2;
	    oConst.insets.right = 2;
	    oConst.insets.bottom = 2;
	    oLayout.setConstraints(JLabel2a,
		    oConst);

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
	    oLayout.setConstraints(outputDirTextField,
		    oConst);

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
	    oLayout.setConstraints(JLabel3,
		    oConst);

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
	    oLayout.setConstraints(reportDirTextField,
		    oConst);

	    // This cell sets no anchor, so the button uses the default CENTER anchor within column 2.
	    reportDirButton = buildReportDirButton();
	    outputPanel.add(reportDirButton);
	    oConst = new GridBagConstraints();
	    oConst.gridx = 2;
	    oConst.gridy = 2;
	    oConst.insets.top = 2;
	    oConst.insets.left = 2;
	    oConst.insets.right = 2;
	    oConst.insets.bottom = 2;
	    oLayout.setConstraints(reportDirButton, oConst);

	    return(outputPanel);
	}

	public JLabel buildJLabel18()
	{
	    JLabel18 = new JLabel();
	    JLabel18.setText("Split Threads into Files:");
	    return(JLabel18);
	}

	/**
	 * The checkbox carries no text of its own; its caption is JLabel18 in column 0 of the options
	 * panel.
	 */
	public JCheckBox buildSplitThreadsIntoFilesCheckBox()
	{
	    splitThreadsIntoFilesCheckBox = new JCheckBox();
	    splitThreadsIntoFilesCheckBox.setText("");
	    return(splitThreadsIntoFilesCheckBox);
	}

	public JLabel buildJLabel5()
	{
		JLabel5 = new JLabel();
		JLabel5.setText("mapFile:");
		return JLabel5;
	}

	/**
	 * Ten columns sets a smaller pinned minimum than the input fields; the field still widens
	 * through weightx 1.0 and horizontal fill inside JPanel13.
	 */
	public JTextField buildMapFileTextField()
	{
	    mapFileTextField = new JTextField();
	    mapFileTextField.setColumns(10);
	    mapFileTextField.setMinimumSize(mapFileTextField.getPreferredSize());

	    return(mapFileTextField);
	}

	public JButton buildEditMapFileButton()
	{
	    editMapFileButton = new JButton();
	    editMapFileButton.setText("Edit");

	    return(editMapFileButton);
	}

	public JButton buildCreateMapFileButton()
	{
		createMapFileButton = new JButton();
		createMapFileButton.setText("Create");

		return createMapFileButton;
	}

	public JButton buildSelectMapFileButton()
	{
		selectMapFileButton = new JButton();
		selectMapFileButton.setText("Select");

		return selectMapFileButton;
	}

	/**
	 * No gridx or gridy is set, so each component is placed to the right of the previous one in
	 * add order: text field, Edit, Create, Select. Only the text field has weight, so extra width
	 * stretches it and the three buttons keep their preferred sizes.
	 */
	public JPanel buildJPanel13()
	{
	    JPanel mapFilePanel = new JPanel();
	    GridBagLayout oLayout = new GridBagLayout();
	    mapFilePanel.setLayout(oLayout);
	    mapFileTextField = buildMapFileTextField();
	    mapFilePanel.add(mapFileTextField);
	    GridBagConstraints oConst = new GridBagConstraints();
	    oConst.weightx = 1.0;
	    oConst.fill = GridBagConstraints.HORIZONTAL;
	    oConst.insets.top = 2;
	    oConst.insets.left = 2;
	    oConst.insets.right = 2;
	    oConst.insets.bottom = 2;
	    oLayout.setConstraints(mapFileTextField, oConst);

	    editMapFileButton = buildEditMapFileButton();
	    mapFilePanel.add(editMapFileButton);
	    oConst = new GridBagConstraints();
	    oConst.insets.top = 2;
	    oConst.insets.left = 2;
	    oConst.insets.right = 2;
	    oConst.insets.bottom = 2;
	    oLayout.setConstraints(editMapFileButton, oConst);

	    createMapFileButton = buildCreateMapFileButton();
	    mapFilePanel.add(createMapFileButton);
	    // The Create button gets default constraints with no insets, so it sits flush against the
	    // 2-pixel insets of its neighbours.
	    oConst = new GridBagConstraints();
	    oLayout.setConstraints(createMapFileButton, oConst);

	    selectMapFileButton = buildSelectMapFileButton();
	    mapFilePanel.add(selectMapFileButton);
	    oConst = new GridBagConstraints();
	    oConst.insets.top = 2;
	    oConst.insets.left = 2;
	    oConst.insets.right = 2;
	    oConst.insets.bottom = 2;
	    oLayout.setConstraints(selectMapFileButton, oConst);

	    return(mapFilePanel);
	}

	public JLabel buildJLabel6()
	{
	    JLabel6 = new JLabel();
	    JLabel6.setText("grace Time (ms):");
	    return(JLabel6);
	}

	/**
	 * Five columns gives a short field; it is anchored WEST without fill in the options panel, so
	 * it keeps that width.
	 */
	public JTextField buildGraceTimeTextField()
	{
	    graceTimeTextField = new JTextField();
	    graceTimeTextField.setColumns(5);
	    graceTimeTextField.setMinimumSize(graceTimeTextField.getPreferredSize());

	    return(graceTimeTextField);
	}

	/**
	 * Built with no items; the raw JComboBox type holds untyped entries.
	 */
	public JComboBox buildAnalysisComboBox()
	{
	    analysisComboBox = new JComboBox();
	    return(analysisComboBox);
	}

	public JButton buildEditAnalysisTypeButton()
	{
	    editAnalysisTypeButton = new JButton();
	    editAnalysisTypeButton.setText("Edit");

	    return(editAnalysisTypeButton);
	}

	public JButton buildMakeLocalCopyButton()
	{
		makeLocalCopyButton = new JButton();
		makeLocalCopyButton.setText("Make Local Copy");

		return makeLocalCopyButton;
	}

	/**
	 * The local variable shadows the analysisPanel field; the field is only set when buildJPanel4
	 * stores the returned panel. The combo box takes the extra width, while Edit has no insets and
	 * Make Local Copy has 2-pixel insets.
	 */
	public JPanel buildAnalysisPanel()
	{
	    JPanel analysisPanel = new JPanel();
	    GridBagLayout oLayout = new GridBagLayout();
	    analysisPanel.setLayout(oLayout);
	    analysisComboBox = buildAnalysisComboBox();
	    analysisPanel.add(analysisComboBox);
	    GridBagConstraints oConst = new GridBagConstraints();
	    oConst.weightx = 1.0;
	    oConst.fill = GridBagConstraints.HORIZONTAL;
	    oConst.anchor = GridBagConstraints.WEST;
	    oConst.insets.top = 2;
	    oConst.insets.left = 2;
	    oConst.insets.right = 2;
	    oConst.insets.bottom = 2;
	    oLayout.setConstraints(analysisComboBox, oConst);

	    editAnalysisTypeButton = buildEditAnalysisTypeButton();
	    analysisPanel.add(editAnalysisTypeButton);
	    oConst = new GridBagConstraints();
	    oLayout.setConstraints(editAnalysisTypeButton, oConst);

	    makeLocalCopyButton = buildMakeLocalCopyButton();
	    analysisPanel.add(makeLocalCopyButton);
	    oConst = new GridBagConstraints();
	    oConst.insets.top = 2;
	    oConst.insets.left = 2;
	    oConst.insets.right = 2;
	    oConst.insets.bottom = 2;
	    oLayout.setConstraints(makeLocalCopyButton, oConst);

	    return(analysisPanel);
	}

	public JLabel buildJLabel4()
	{
	    JLabel4 = new JLabel();
	    JLabel4.setText("Report Properties:");
	    return(JLabel4);
	}

	public JLabel buildJLabel16()
	{
	    JLabel16 = new JLabel();
	    JLabel16.setText("graph time step (ms) :");
	    return(JLabel16);
	}

	public JTextField buildGraphTimeStepTextField()
	{
	    graphTimeStepTextField = new JTextField();
	    graphTimeStepTextField.setColumns(5);
	    graphTimeStepTextField.setMinimumSize(graphTimeStepTextField.getPreferredSize());

	    return(graphTimeStepTextField);
	}

	/**
	 * Builds a 2-column grid whose rows are set by gridy, not by the order of the add calls: row 0
	 * split threads, row 1 map file, row 2 report properties with the analysis panel, row 3 grace
	 * time, row 4 graph time step.
	 */
	public JPanel buildJPanel4()
	{
	    JPanel optionsPanel = new JPanel();
	    GridBagLayout oLayout = new GridBagLayout();
	    optionsPanel.setLayout(oLayout);

	    JLabel18 = buildJLabel18();
	    optionsPanel.add(JLabel18);
	    GridBagConstraints oConst = new GridBagConstraints();
	    oConst.gridx = 0;
	    oConst.gridy = 0;
	    oConst.anchor = GridBagConstraints.EAST;
	    oConst.insets.top = 2;
	    oConst.insets.left = 2;
	    oConst.insets.right = 2;
	    oConst.insets.bottom = 2;
	    oLayout.setConstraints(JLabel18,
		    oConst);

	    splitThreadsIntoFilesCheckBox = buildSplitThreadsIntoFilesCheckBox();
	    optionsPanel.add(splitThreadsIntoFilesCheckBox);
	    oConst = new GridBagConstraints();
	    oConst.gridx = 1;
	    oConst.gridy = 0;
	    oConst.anchor = GridBagConstraints.WEST;
	    oConst.insets.top = 2;
	    oConst.insets.left = 2;
	    oConst.insets.right = 2;
	    oConst.insets.bottom = 2;
	    oLayout.setConstraints(splitThreadsIntoFilesCheckBox,
		    oConst);

	    JLabel5 = buildJLabel5();
	    optionsPanel.add(JLabel5);
	    oConst = new GridBagConstraints();
	    oConst.gridx = 0;
	    oConst.gridy = 1;
	    oConst.anchor = GridBagConstraints.EAST;
	    oConst.insets.top = 2;
	    oConst.insets.left = 2;
	    oConst.insets.right = 2;
	    oConst.insets.bottom = 2;
	    oLayout.setConstraints(JLabel5, oConst);

	    JPanel13 = buildJPanel13();
	    optionsPanel.add(JPanel13);
	    oConst = new GridBagConstraints();
	    oConst.gridx = 1;
	    oConst.gridy = 1;
	    // Column 1's weight is the largest weightx among its cells, here 1.0, while column 0 has
	    // 0, so if the panel is 100 pixels wider than preferred, column 1 gets all 100.
	    oConst.weightx = 1.0;
	    oConst.fill = GridBagConstraints.HORIZONTAL;
	    oConst.anchor = GridBagConstraints.WEST;
	    // No insets are given here because the map file panel's own components already carry
	    // 2-pixel insets.
	    oLayout.setConstraints(JPanel13, oConst);

	    JLabel6 = buildJLabel6();
	    optionsPanel.add(JLabel6);
	    oConst = new GridBagConstraints();
	    oConst.gridx = 0;
	    oConst.gridy = 3;
	    oConst.anchor = GridBagConstraints.EAST;
	    oConst.insets.top = 2;
	    oConst.insets.left = 2;
	    oConst.insets.right = 2;
	    oConst.insets.bottom = 2;
	    oLayout.setConstraints(JLabel6,
		    oConst);

	    graceTimeTextField = buildGraceTimeTextField();
	    optionsPanel.add(graceTimeTextField);
	    oConst = new GridBagConstraints();
	    oConst.gridx = 1;
	    oConst.gridy = 3;
	    oConst.anchor = GridBagConstraints.WEST;
	    oConst.insets.top = 2;
	    oConst.insets.left = 2;
	    oConst.insets.right = 2;
	    oConst.insets.bottom = 2;
	    oLayout.setConstraints(graceTimeTextField,
		    oConst);

	    // Added before JLabel4 and after the grace time row, but gridy 2 puts it between the map
	    // file row and the grace time row; it is anchored WEST with no fill, so it stays at its
	    // preferred width.
	    analysisPanel = buildAnalysisPanel();
	    optionsPanel.add(analysisPanel);
	    oConst = new GridBagConstraints();
	    oConst.gridx = 1;
	    oConst.gridy = 2;
	    oConst.anchor = GridBagConstraints.WEST;
	    oLayout.setConstraints(analysisPanel, oConst);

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
	    oLayout.setConstraints(JLabel4,
		    oConst);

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
	    oLayout.setConstraints(JLabel16,
		    oConst);

	    // Anchored WEST without fill, so the field keeps its 5-column width instead of stretching
	    // across column 1.
	    graphTimeStepTextField = buildGraphTimeStepTextField();
	    optionsPanel.add(graphTimeStepTextField);
	    oConst = new GridBagConstraints();
	    oConst.gridx = 1;
	    oConst.gridy = 4;
	    oConst.anchor = GridBagConstraints.WEST;
	    oConst.insets.top = 2;
	    oConst.insets.left = 2;
	    oConst.insets.right = 2;
	    oConst.insets.bottom = 2;
	    oLayout.setConstraints(graphTimeStepTextField,
		    oConst);

	    return(optionsPanel);
	}

	public JButton buildRunButton()
	{
	    runButton = new JButton();
	    runButton.setText("Run");

	    return(runButton);
	}

	public JButton buildSaveButton()
	{
	    saveButton = new JButton();
	    saveButton.setText("Save");

	    return(saveButton);
	}

	public JButton buildCloseButton()
	{
	    closeButton = new JButton();
	    closeButton.setText("Close");

	    return(closeButton);
	}

	/**
	 * All three buttons use default constraints, so they go left to right in add order: Run, Save,
	 * Close. With no weights, GridBagLayout centers the group inside the panel.
	 */
	public JPanel buildJPanel2()
	{
	    JPanel buttonPanel = new JPanel();
	    GridBagLayout oLayout = new GridBagLayout();
	    buttonPanel.setLayout(oLayout);

	    runButton = buildRunButton();
	    buttonPanel.add(runButton);
	    GridBagConstraints oConst = new GridBagConstraints();
	    oConst.insets.top = 2;
	    oConst.insets.left = 2;
	    oConst.insets.right = 2;
	    oConst.insets.bottom = 2;
	    oLayout.setConstraints(runButton, oConst);

	    saveButton = buildSaveButton();
	    buttonPanel.add(saveButton);
	    oConst = new GridBagConstraints();
	    oConst.insets.top = 2;
	    oConst.insets.left = 2;
	    oConst.insets.right = 2;
	    oConst.insets.bottom = 2;
	    oLayout.setConstraints(saveButton, oConst);

	    closeButton = buildCloseButton();
	    buttonPanel.add(closeButton);
	    oConst = new GridBagConstraints();
	    oConst.insets.top = 2;
	    oConst.insets.left = 2;
	    oConst.insets.right = 2;
	    oConst.insets.bottom = 2;
	    oLayout.setConstraints(closeButton, oConst);

	    return(buttonPanel);
	}

	/**
	 * Stacks the sections in one column at rows 0, 1, 2, 3 and 5; row 4 holds nothing and so has
	 * zero height, leaving the button row directly below the options. No component sets weighty,
	 * so any extra height is split above and below the whole stack, which stays centered
	 * vertically.
	 */
	void BuildFrame()
	{
		// The layout is installed on this panel itself rather than on a child container.
		Container oPanel = this;
		GridBagLayout oLayout = new GridBagLayout();
		oPanel.setLayout(oLayout);

		JPanel0 = buildJPanel0();
		oPanel.add(JPanel0);
		GridBagConstraints oConst = new GridBagConstraints();
		oConst.gridy = 0;
		// Specifies how to distribute extra horiz space
		oConst.weightx = 1.0;
		oConst.fill = GridBagConstraints.HORIZONTAL;
		// Header, input, output and options sections all get weightx 1.0 with horizontal fill, so
		// each stretches to the full width of the panel.
		oLayout.setConstraints(JPanel0, oConst);

		JPanel1 = buildJPanel1();
		JPanel1.setBorder(buildBorderForJPanel1());
		oPanel.add(JPanel1);
		oConst = new GridBagConstraints();
		oConst.gridy = 1;
		// Specifies how to distribute extra horiz space
		oConst.weightx = 1.0;
		oConst.fill = GridBagConstraints.HORIZONTAL;
		oLayout.setConstraints(JPanel1, oConst);

		JPanel1a = buildJPanel1a();
		JPanel1a.setBorder(buildBorderForJPanel1a());
		oPanel.add(JPanel1a);
		oConst = new GridBagConstraints();
		oConst.gridy = 2;
		// Specifies how to distribute extra horiz space
		oConst.weightx = 1.0;
		oConst.fill = GridBagConstraints.HORIZONTAL;
		oLayout.setConstraints(JPanel1a, oConst);

		JPanel4 = buildJPanel4();
		JPanel4.setBorder(buildBorderForJPanel4());
		oPanel.add(JPanel4);
		oConst = new GridBagConstraints();
		oConst.gridy = 3;
		// Specifies how to distribute extra horiz space
		oConst.weightx = 1.0;
		oConst.fill = GridBagConstraints.HORIZONTAL;
		oConst.insets.top = 2;
		oConst.insets.left = 2;
		oConst.insets.right = 2;
		oConst.insets.bottom = 2;
		oLayout.setConstraints(JPanel4, oConst);

		// The button row sets no fill and keeps the default CENTER anchor, so it stays at its
		// preferred width, centered under the wider sections.
		JPanel2 = buildJPanel2();
		// Unlike the other boxes, this border has no title.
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

	/**
	 * Builds the whole form during construction, so every widget field and section panel field is
	 * non-null once the constructor returns.
	 */
	public AgentTraceLogAnalysisMainFrameBase()
	{
	    BuildFrame();
	}
}
