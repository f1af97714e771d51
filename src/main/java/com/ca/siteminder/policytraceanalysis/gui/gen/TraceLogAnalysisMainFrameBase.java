/*
 * Builds a fixed Swing form out of five sections stacked top to bottom with GridBagLayout: a title
 * row, an "Input Data" group, an output group, an "Extract & Report Options" group and a row of
 * action buttons. The constructor calls BuildFrame, which calls one builder per section. Each
 * section builder calls leaf builders, then gives every child its GridBagConstraints. A leaf
 * builder creates one label, text field, check box, combo box or button, stores it in a public
 * field and returns it. Only fixed texts, column counts and borders are set here, and no listeners
 * are attached. Other code reaches the widgets through the public fields.
 */
package com.ca.siteminder.policytraceanalysis.gui.gen;

import java.awt.Container;
import java.awt.GridBagConstraints;

import javax.swing.JPanel;

public class TraceLogAnalysisMainFrameBase extends JPanel {

    /**
     * Every public field below is assigned while the constructor runs, in the order BuildFrame
     * reaches it. Code that reads a field or attaches a listener must do so after construction.
     * Being public, the fields can be read and replaced by any code that holds the panel.
     */
    public javax.swing.JPanel JPanel0;
    public javax.swing.JPanel JPanel5;
    public javax.swing.JLabel JLabel0;
    public javax.swing.JLabel logoLabel;
    public javax.swing.JPanel JPanel1;
    public javax.swing.JLabel JLabel1;
    public javax.swing.JTextField inputDirTextField;
    public javax.swing.JButton selectInputDirButton;
    public javax.swing.JLabel JLabel2;
    public javax.swing.JTextField inputFilesTextField;
    public javax.swing.JButton selectInputFilesButton;
    public javax.swing.JPanel JPanel1a;
    public javax.swing.JLabel JLabel2a;
    public javax.swing.JTextField outputDirTextField;
    public javax.swing.JButton selectOutputDirButton;
    public javax.swing.JLabel JLabel3;
    public javax.swing.JTextField reportDirTextField;
    public javax.swing.JButton reportDirButton;
    public javax.swing.JPanel JPanel4;
    public javax.swing.JLabel JLabel18;
    public javax.swing.JPanel JPanel20;
    public javax.swing.JCheckBox splitThreadsIntoFilesCheckBox;
    public javax.swing.JPanel JPanel19;
    public javax.swing.JButton editReportOptionsButton;
    public javax.swing.JLabel JLabel5;
    public javax.swing.JPanel JPanel13;
    public javax.swing.JTextField mapFileTextField;
    public javax.swing.JButton editMapFileButton;
    public javax.swing.JButton createMapFileButton;
    public javax.swing.JButton selectMapFileButton;
    public javax.swing.JPanel analysisPanel;
    public javax.swing.JComboBox analysisComboBox;
    public javax.swing.JButton editAnalysisTypeButton;
    public javax.swing.JButton makeLocalCopyButton;
    public javax.swing.JLabel JLabel4;
    public javax.swing.JLabel JLabel16;
    public javax.swing.JPanel JPanel26;
    public javax.swing.JTextField fromTimeTextField;
    public javax.swing.JLabel JLabel23;
    public javax.swing.JTextField toTimeTextField;
    public javax.swing.JLabel JLabel24;
    public javax.swing.JPanel JPanel21;
    public javax.swing.JTextField graphTimeStepTextField;
    public javax.swing.JLabel JLabel19;
    public javax.swing.JPanel JPanel31;
    public javax.swing.JLabel JLabel6;
    public javax.swing.JTextField graceTimeTextField;
    public javax.swing.JLabel JLabel17;
    public javax.swing.JPanel JPanel2;
    public javax.swing.JButton checkButton;
    public javax.swing.JButton runButton;
    public javax.swing.JButton genReportButton;
    public javax.swing.JButton saveButton;
    public javax.swing.JButton closeButton;

    /**
     * A titled border drawn over an etched line, for the "Input Data" group; BuildFrame applies it
     * after buildJPanel1 returns. The two builders below follow the same pattern and differ only
     * in their title text.
     */
    javax.swing.border.Border buildBorderForJPanel1 () {
        	javax.swing.border.TitledBorder oBorder = 
        	javax.swing.BorderFactory.createTitledBorder (javax.swing.BorderFactory.createEtchedBorder(), 
        	   "Input Data");
        	return oBorder;
    	}

    /**
     * Title border for the output-directory group that buildJPanel1a lays out.
     */
    javax.swing.border.Border buildBorderForJPanel1a () {
        	javax.swing.border.TitledBorder oBorder = 
        	javax.swing.BorderFactory.createTitledBorder (javax.swing.BorderFactory.createEtchedBorder(), 
        	   "Ouput Data");
        	return oBorder;
    	}

    /**
     * Title border for the options group built by buildJPanel4.
     */
    javax.swing.border.Border buildBorderForJPanel4 () {
        	javax.swing.border.TitledBorder oBorder = 
        	javax.swing.BorderFactory.createTitledBorder (javax.swing.BorderFactory.createEtchedBorder(), 
        	   "Extract & Report Options:");
        	return oBorder;
    	}

    /**
     * Creates the heading label, stores it in JLabel0 and returns it; buildJPanel5 is its only
     * caller here.
     */
    public javax.swing.JLabel buildJLabel0 () {
        	JLabel0 = new javax.swing.JLabel();
        	JLabel0.setText ("Siteminder - Policy Trace Log Analysis");
        	
        	return JLabel0;
    	}

    /**
     * Wraps the heading in its own GridBagLayout panel. The local JPanel5 shadows the field of the
     * same name; the caller, buildJPanel0, is what stores the returned panel in the field.
     */
    public javax.swing.JPanel buildJPanel5 () {
        	javax.swing.JPanel JPanel5 = new javax.swing.JPanel();
        	java.awt.GridBagLayout oLayout = new java.awt.GridBagLayout();
        	JPanel5.setLayout(oLayout);
        	
        	JLabel0 = buildJLabel0 (); 
        	JPanel5.add (JLabel0);
        	
        	// Constraints left at their defaults give no weight, no fill and a CENTER anchor.
        	// Since buildJPanel0 stretches this panel across its column, the heading ends up
        	// centred in whatever width that column receives.
        	java.awt.GridBagConstraints oConst = new java.awt.GridBagConstraints();
        	oLayout.setConstraints (JLabel0,oConst);
        	return JPanel5;
    	}

    /**
     * With empty text and no icon, this label takes up almost no width. It therefore occupies only
     * its 2-pixel insets in buildJPanel0 until some other code gives it content.
     */
    public javax.swing.JLabel buildLogoLabel () {
        	logoLabel = new javax.swing.JLabel();
        	logoLabel.setText ("");
        	return logoLabel;
    	}

    /**
     * Lays out the title row as two columns: the heading panel on the left, and the logo label on
     * the right at its own size.
     */
    public javax.swing.JPanel buildJPanel0 () {
        	javax.swing.JPanel JPanel0 = new javax.swing.JPanel();
        	java.awt.GridBagLayout oLayout = new java.awt.GridBagLayout();
        	JPanel0.setLayout(oLayout);
        	
        	JPanel5 = buildJPanel5 (); 
        	JPanel0.add (JPanel5);
        	
        	// Column 0 is the only one with weightx, so it receives all the spare width. For
        	// example, if the row is 200 pixels wider than its preferred size, the heading panel
        	// grows by 200 and the logo cell by 0, which keeps the logo pinned to the right edge.
        	java.awt.GridBagConstraints oConst = new java.awt.GridBagConstraints();        
        	oConst.gridx = 0;
            oConst.gridy = 0;
            oConst.weightx = 1;
            oConst.fill = GridBagConstraints.HORIZONTAL;
        	oLayout.setConstraints(JPanel5,oConst);
        	
        	logoLabel = buildLogoLabel (); 
        	JPanel0.add (logoLabel);
        	
        	// A new constraints object starts again from the defaults, so no weight or fill from
        	// the heading panel's settings carries over to the logo.
        	oConst = new java.awt.GridBagConstraints();        
        	oConst.gridx = 1;
            oConst.gridy = 0;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints(logoLabel,oConst);

        	return JPanel0;
    	}

    public javax.swing.JLabel buildJLabel1 () {
        	JLabel1 = new javax.swing.JLabel();
        	JLabel1.setText ("Input Dir:");
        	return JLabel1;
    	}

    /**
     * The width comes from setColumns: 30 columns times the font's column width gives the
     * preferred width.
     */
    public javax.swing.JTextField buildInputDirTextField () {
        	inputDirTextField = new javax.swing.JTextField();
        	inputDirTextField.setColumns (30);
        	// Pinning the minimum size to that preferred size matters because GridBagLayout falls
        	// back to minimum sizes when its container is smaller than preferred. Without this
        	// line the field could shrink to a sliver.
        	inputDirTextField.setMinimumSize (inputDirTextField.getPreferredSize());
        	return inputDirTextField;
    	}

    public javax.swing.JButton buildSelectInputDirButton () {
        	selectInputDirButton = new javax.swing.JButton();
        	selectInputDirButton.setText ("Select");
        	return selectInputDirButton;
    	}

    /**
     * Label for the second row of buildJPanel1, which sits in column 0 and is right-aligned by its
     * EAST anchor.
     */
    public javax.swing.JLabel buildJLabel2 () {
        	JLabel2 = new javax.swing.JLabel();
        	JLabel2.setText ("Input Files:");
        	return JLabel2;
    	}

    public javax.swing.JTextField buildInputFilesTextField () {
        	inputFilesTextField = new javax.swing.JTextField();
        	inputFilesTextField.setColumns (30);
        	inputFilesTextField.setMinimumSize (inputFilesTextField.getPreferredSize());
        	return inputFilesTextField;
    	}

    /**
     * Despite the field's name, this button is captioned "Edit", unlike the "Select" button on the
     * row above.
     */
    public javax.swing.JButton buildSelectInputFilesButton () {
        	selectInputFilesButton = new javax.swing.JButton();
        	selectInputFilesButton.setText ("Edit");
        	return selectInputFilesButton;
    	}

    /**
     * Builds a 3-by-2 grid: right-aligned labels in column 0, text fields in column 1 and buttons
     * in column 2. Each child is added first and given its constraints afterwards. This order
     * works because GridBagLayout reads constraints only when the next layout pass runs.
     */
    public javax.swing.JPanel buildJPanel1 () {
        	javax.swing.JPanel JPanel1 = new javax.swing.JPanel();
        	java.awt.GridBagLayout oLayout = new java.awt.GridBagLayout();
        	JPanel1.setLayout(oLayout);
        	
        	JLabel1 = buildJLabel1 (); 
        	JPanel1.add (JLabel1);
        	
        	// Insets of 2 on every side leave a 4-pixel gap between neighbouring cells, since each
        	// side contributes 2.
        	java.awt.GridBagConstraints oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 0;
            oConst.gridy = 0;
            oConst.anchor = GridBagConstraints.EAST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (JLabel1,oConst);
        	
        	inputDirTextField = buildInputDirTextField (); 
        	JPanel1.add (inputDirTextField);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 1;
            oConst.gridy = 0;
            // Only the text-field column carries weight, so a wider window widens both text fields
            // equally while the labels and buttons stay at their preferred sizes.
            oConst.weightx = 1;
            oConst.fill = GridBagConstraints.HORIZONTAL;
            oConst.anchor = GridBagConstraints.WEST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (inputDirTextField,oConst);
        	
        	selectInputDirButton = buildSelectInputDirButton (); 
        	JPanel1.add (selectInputDirButton);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 2;
            oConst.gridy = 0;
            oConst.anchor = GridBagConstraints.WEST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
           	oLayout.setConstraints (selectInputDirButton,oConst);
           	
           	JLabel2 = buildJLabel2 (); 
        	JPanel1.add (JLabel2);
        	
        	// Row 1 repeats row 0's constraints with gridy changed. Because columns are shared
        	// across rows, the widest label in column 0 sets that column's width for both rows.
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 0;
            oConst.gridy = 1;
            oConst.anchor = GridBagConstraints.EAST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (JLabel2,oConst);
        	
        	inputFilesTextField = buildInputFilesTextField (); 
        	JPanel1.add (inputFilesTextField);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 1;
            oConst.gridy = 1;
            oConst.weightx = 1;
            oConst.fill = GridBagConstraints.HORIZONTAL;
            oConst.anchor = GridBagConstraints.WEST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (inputFilesTextField,oConst);
        	
        	selectInputFilesButton = buildSelectInputFilesButton ();
        	JPanel1.add (selectInputFilesButton);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 2;
            oConst.gridy = 1;
            oConst.anchor = GridBagConstraints.WEST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
           	oLayout.setConstraints (selectInputFilesButton,oConst);

        	return JPanel1;
    	}

    public javax.swing.JLabel buildJLabel2a () {
        	JLabel2a = new javax.swing.JLabel();
        	JLabel2a.setText ("Thread Data Dir:");
        	return JLabel2a;
    	}

    /**
     * With 0 columns, the preferred width comes from the current text, so an empty field is
     * narrow. Its width in practice comes from the weightx and HORIZONTAL fill given in
     * buildJPanel1a.
     */
    public javax.swing.JTextField buildOutputDirTextField () {
        	outputDirTextField = new javax.swing.JTextField();
        	outputDirTextField.setColumns (0);
        	// The minimum is pinned to the empty field's preferred size. As a result, this field
        	// can shrink much further than the 30-column input fields when space runs short.
        	outputDirTextField.setMinimumSize (outputDirTextField.getPreferredSize());
        	return outputDirTextField;
    	}

    public javax.swing.JButton buildSelectOutputDirButton () {
        	selectOutputDirButton = new javax.swing.JButton();
        	selectOutputDirButton.setText ("View");
        	return selectOutputDirButton;
    	}

    public javax.swing.JLabel buildJLabel3 () {
        	JLabel3 = new javax.swing.JLabel();
        	JLabel3.setText ("Report Data Dir:");
        	return JLabel3;
    	}

    /**
     * Same sizing as outputDirTextField: zero columns, with its width taken from the fill in
     * buildJPanel1a.
     */
    public javax.swing.JTextField buildReportDirTextField () {
        	reportDirTextField = new javax.swing.JTextField();
        	reportDirTextField.setColumns (0);
        	reportDirTextField.setMinimumSize (reportDirTextField.getPreferredSize());
        	return reportDirTextField;
    	}

    public javax.swing.JButton buildReportDirButton () {
        	reportDirButton = new javax.swing.JButton();
        	reportDirButton.setText ("View");
        	return reportDirButton;
    	}

    /**
     * Same three-column layout as buildJPanel1, but its rows are numbered 1 and 2. Row 0 holds no
     * component, so it has zero height and leaves no gap at the top.
     */
    public javax.swing.JPanel buildJPanel1a () {
        	javax.swing.JPanel JPanel1a = new javax.swing.JPanel();
        	java.awt.GridBagLayout oLayout = new java.awt.GridBagLayout();
        	JPanel1a.setLayout(oLayout);
        	
        	JLabel2a = buildJLabel2a (); 
        	JPanel1a.add (JLabel2a);
        	
        	java.awt.GridBagConstraints oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 0;
            oConst.gridy = 1;
            oConst.anchor = GridBagConstraints.EAST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (JLabel2a,oConst);
        	
        	outputDirTextField = buildOutputDirTextField (); 
        	JPanel1a.add (outputDirTextField);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 1;
            oConst.gridy = 1;
            oConst.weightx = 1;
            oConst.fill = GridBagConstraints.HORIZONTAL;
            oConst.anchor = GridBagConstraints.WEST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (outputDirTextField,oConst);
        	
        	selectOutputDirButton = buildSelectOutputDirButton ();
        	JPanel1a.add (selectOutputDirButton);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 2;
            oConst.gridy = 1;
            oConst.anchor = GridBagConstraints.WEST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
           	oLayout.setConstraints (selectOutputDirButton,oConst);
           	
           	JLabel3 = buildJLabel3 (); 
        	JPanel1a.add (JLabel3);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 0;
            oConst.gridy = 2;
            oConst.anchor = GridBagConstraints.EAST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (JLabel3,oConst);
        	
        	reportDirTextField = buildReportDirTextField (); 
        	JPanel1a.add (reportDirTextField);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 1;
            oConst.gridy = 2;
            oConst.weightx = 1;
            oConst.fill = GridBagConstraints.HORIZONTAL;
            oConst.anchor = GridBagConstraints.WEST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (reportDirTextField,oConst);
        	
        	reportDirButton = buildReportDirButton ();
        	JPanel1a.add (reportDirButton);
        	
        	// No anchor is set here, so the button sits at CENTER in its cell. Both buttons in
        	// column 2 have the same "View" caption, so the column width is the same either way.
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 2;
            oConst.gridy = 2;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
           	oLayout.setConstraints (reportDirButton,oConst);

        	return JPanel1a;
    	}

    /**
     * This caption sits in column 0 of buildJPanel4, and the check box it describes sits in column
     * 1. That is why the check box itself is given empty text.
     */
    public javax.swing.JLabel buildJLabel18 () {
        	JLabel18 = new javax.swing.JLabel();
        	JLabel18.setText ("Split Threads into Files:");
        	return JLabel18;
    	}

    public javax.swing.JCheckBox buildSplitThreadsIntoFilesCheckBox () {
        	splitThreadsIntoFilesCheckBox = new javax.swing.JCheckBox();
        	splitThreadsIntoFilesCheckBox.setText ("");
        	return splitThreadsIntoFilesCheckBox;
    	}

    // Empty panel that takes up the spare horizontal space between the check box and the button
    public javax.swing.JPanel buildJPanel19 () {
        	javax.swing.JPanel JPanel19 = new javax.swing.JPanel();
        	java.awt.GridBagLayout oLayout = new java.awt.GridBagLayout();
        	JPanel19.setLayout(oLayout);
        	return JPanel19;
    	}

    public javax.swing.JButton buildEditReportOptionsButton () {
        	editReportOptionsButton = new javax.swing.JButton();
        	editReportOptionsButton.setText ("Edit More Report Options");
        	return editReportOptionsButton;
    	}

    /**
     * Puts three cells in one row: the check box at the left, the filler panel in the middle and
     * the "Edit More Report Options" button on the right.
     */
    public javax.swing.JPanel buildJPanel20 () {
        	javax.swing.JPanel JPanel20 = new javax.swing.JPanel();
        	java.awt.GridBagLayout oLayout = new java.awt.GridBagLayout();
        	JPanel20.setLayout(oLayout);
        	
        	splitThreadsIntoFilesCheckBox = buildSplitThreadsIntoFilesCheckBox (); 
        	JPanel20.add (splitThreadsIntoFilesCheckBox);
        	
        	java.awt.GridBagConstraints oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 0;
            oConst.gridy = 0;
            oConst.anchor = GridBagConstraints.WEST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (splitThreadsIntoFilesCheckBox,oConst);
        	
        	JPanel19 = buildJPanel19(); 
        	JPanel20.add (JPanel19);
        	
        	// The filler is the only weighted cell, so all spare width goes into it. For example,
        	// if JPanel20 is stretched 150 pixels past its preferred width, the filler absorbs the
        	// whole 150, which pushes the button to the right edge while the check box stays at
        	// the left.
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 1;
            oConst.gridy = 0;
            oConst.weightx = 1.0;
            oConst.fill = GridBagConstraints.HORIZONTAL;
        	oLayout.setConstraints (JPanel19,oConst);

        	editReportOptionsButton = buildEditReportOptionsButton(); 
        	JPanel20.add (editReportOptionsButton);
        	
        	// The button gets default constraints with no insets, so it touches the filler
        	// directly and sits at the panel's right edge.
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 2;
            oConst.gridy = 0;
           	oLayout.setConstraints (editReportOptionsButton,oConst);
           	
           	return JPanel20;
    	}

    public javax.swing.JLabel buildJLabel5 () {
        	JLabel5 = new javax.swing.JLabel();
        	JLabel5.setText ("mapFile:");
        	return JLabel5;
    	}

    /**
     * A 10-column field starts narrower than the input fields. It still grows, because
     * buildJPanel13 gives it weight and fill.
     */
    public javax.swing.JTextField buildMapFileTextField () {
        	mapFileTextField = new javax.swing.JTextField();
        	mapFileTextField.setColumns (10);
        	mapFileTextField.setMinimumSize (mapFileTextField.getPreferredSize());
        	return mapFileTextField;
    	}

    public javax.swing.JButton buildEditMapFileButton () {
        	editMapFileButton = new javax.swing.JButton();
        	editMapFileButton.setText ("Edit");
        	return editMapFileButton;
    	}

    public javax.swing.JButton buildCreateMapFileButton () {
        	createMapFileButton = new javax.swing.JButton();
        	createMapFileButton.setText ("Create");
        	return createMapFileButton;
    	}

    public javax.swing.JButton buildSelectMapFileButton () {
        	selectMapFileButton = new javax.swing.JButton();
        	selectMapFileButton.setText ("Select");
        	return selectMapFileButton;
    	}

    /**
     * Lays out the map-file row. All four children use RELATIVE grid positions, so each one lands
     * in the next column of the same row, and the order of the add calls sets the left-to-right
     * order: field, Edit, Create, Select.
     */
    public javax.swing.JPanel buildJPanel13 () {
        	javax.swing.JPanel JPanel13 = new javax.swing.JPanel();
        	java.awt.GridBagLayout oLayout = new java.awt.GridBagLayout();
        	JPanel13.setLayout(oLayout);
        	
        	mapFileTextField = buildMapFileTextField (); 
        	JPanel13.add (mapFileTextField);
        	
        	// The text field is the only weighted cell, so extra width stretches the field and
        	// leaves the three buttons at their preferred sizes.
        	java.awt.GridBagConstraints oConst = new java.awt.GridBagConstraints();
        	oConst.weightx = 1.0;
            oConst.fill = GridBagConstraints.HORIZONTAL;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (mapFileTextField,oConst);
        	
        	editMapFileButton = buildEditMapFileButton (); 
        	JPanel13.add (editMapFileButton);
        	
        	oConst = new java.awt.GridBagConstraints();
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (editMapFileButton,oConst);

        	createMapFileButton = buildCreateMapFileButton (); 
        	JPanel13.add (createMapFileButton);
        	
        	// The Create button has no insets of its own, so the only space between it and its
        	// neighbours is the 2-pixel insets of the Edit and Select buttons.
        	oConst = new java.awt.GridBagConstraints();
        	oLayout.setConstraints (createMapFileButton,oConst);
        	
        	selectMapFileButton = buildSelectMapFileButton (); 
        	JPanel13.add (selectMapFileButton);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (selectMapFileButton,oConst);

        	return JPanel13;
    	}

    /**
     * The combo box is created with no items, so it starts empty here.
     */
    public javax.swing.JComboBox buildAnalysisComboBox () {
        	analysisComboBox = new javax.swing.JComboBox();
        	return analysisComboBox;
    	}

    public javax.swing.JButton buildEditAnalysisTypeButton () {
        	editAnalysisTypeButton = new javax.swing.JButton();
        	editAnalysisTypeButton.setText ("Edit");
        	return editAnalysisTypeButton;
    	}

    public javax.swing.JButton buildMakeLocalCopyButton () {
        	makeLocalCopyButton = new javax.swing.JButton();
        	makeLocalCopyButton.setText ("Make Local Copy");
        	return makeLocalCopyButton;
    	}

    /**
     * Lays out the analysis row in the same way as buildJPanel13: combo box, then Edit, then Make
     * Local Copy, in the order they are added.
     */
    public javax.swing.JPanel buildAnalysisPanel () {
        	javax.swing.JPanel analysisPanel = new javax.swing.JPanel();
        	java.awt.GridBagLayout oLayout = new java.awt.GridBagLayout();
        	analysisPanel.setLayout(oLayout);
        	
        	analysisComboBox = buildAnalysisComboBox (); 
        	analysisPanel.add (analysisComboBox);
        	
        	java.awt.GridBagConstraints oConst = new java.awt.GridBagConstraints();
        	// In buildJPanel4 this panel is anchored WEST with no fill, so it is laid out at its
        	// preferred width. The combo box's weight only comes into play if the panel is ever
        	// given more room than that.
        	oConst.weightx = 1.0;
            oConst.fill = GridBagConstraints.HORIZONTAL;
            oConst.anchor = GridBagConstraints.WEST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (analysisComboBox,oConst);
        	
        	editAnalysisTypeButton = buildEditAnalysisTypeButton (); 
        	analysisPanel.add (editAnalysisTypeButton);
        	
        	// The Edit button gets bare default constraints, with no insets, so it touches the
        	// combo box's 2-pixel inset directly.
        	oConst = new java.awt.GridBagConstraints();
        	oLayout.setConstraints (editAnalysisTypeButton,oConst);

        	makeLocalCopyButton = buildMakeLocalCopyButton (); 
        	analysisPanel.add (makeLocalCopyButton);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (makeLocalCopyButton,oConst);

        	return analysisPanel;
    	}

    public javax.swing.JLabel buildJLabel4 () {
        	JLabel4 = new javax.swing.JLabel();
        	JLabel4.setText ("Report Properties:");
        	return JLabel4;
    	}

    public javax.swing.JLabel buildJLabel16 () {
        	JLabel16 = new javax.swing.JLabel();
        	JLabel16.setText ("Select Data from:");
        	return JLabel16;
    	}

    /**
     * The from and to fields are each 16 columns wide, with the minimum pinned to that width.
     */
    public javax.swing.JTextField buildFromTimeTextField () {
        	fromTimeTextField = new javax.swing.JTextField();
        	fromTimeTextField.setColumns (16);
        	fromTimeTextField.setMinimumSize (fromTimeTextField.getPreferredSize());
        	return fromTimeTextField;
    	}

    public javax.swing.JLabel buildJLabel23 () {
        	JLabel23 = new javax.swing.JLabel();
        	JLabel23.setText ("to:");
        	return JLabel23;
    	}

    public javax.swing.JTextField buildToTimeTextField () {
        	toTimeTextField = new javax.swing.JTextField();
        	toTimeTextField.setColumns (16);
        	toTimeTextField.setMinimumSize (toTimeTextField.getPreferredSize());
        	return toTimeTextField;
    	}

    /**
     * Puts the from field, the "to:" label and the to field side by side in one row, in the order
     * they are added. No cell has weight, so the three keep their preferred sizes.
     */
    public javax.swing.JPanel buildJPanel26 () {
        	javax.swing.JPanel JPanel26 = new javax.swing.JPanel();
        	java.awt.GridBagLayout oLayout = new java.awt.GridBagLayout();
        	JPanel26.setLayout(oLayout);
        	
        	fromTimeTextField = buildFromTimeTextField (); 
        	JPanel26.add (fromTimeTextField);
        	
        	java.awt.GridBagConstraints oConst = new java.awt.GridBagConstraints();
        	oConst.anchor = GridBagConstraints.WEST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (fromTimeTextField,oConst);
        	
        	JLabel23 = buildJLabel23 (); 
        	JPanel26.add (JLabel23);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (JLabel23,oConst);

        	toTimeTextField = buildToTimeTextField (); 
        	JPanel26.add (toTimeTextField);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (toTimeTextField,oConst);

        	return JPanel26;
    	}

    public javax.swing.JLabel buildJLabel24 () {
        	JLabel24 = new javax.swing.JLabel();
        	JLabel24.setText ("Graph timestep: ");
        	return JLabel24;
    	}

    /**
     * A 5-column field, sized for a short number; the "ms" label built by buildJLabel19 follows
     * it.
     */
    public javax.swing.JTextField buildGraphTimeStepTextField () {
        	graphTimeStepTextField = new javax.swing.JTextField();
        	graphTimeStepTextField.setColumns (5);
        	graphTimeStepTextField.setMinimumSize (graphTimeStepTextField.getPreferredSize());
        	return graphTimeStepTextField;
    	}

    public javax.swing.JLabel buildJLabel19 () {
        	JLabel19 = new javax.swing.JLabel();
        	JLabel19.setText ("ms");
        	return JLabel19;
    	}

    public javax.swing.JLabel buildJLabel6 () {
        	JLabel6 = new javax.swing.JLabel();
        	JLabel6.setText ("Extract Transactions over:");
        	return JLabel6;
    	}

    public javax.swing.JTextField buildGraceTimeTextField () {
        	graceTimeTextField = new javax.swing.JTextField();
        	graceTimeTextField.setColumns (5);
        	graceTimeTextField.setMinimumSize (graceTimeTextField.getPreferredSize());
        	return graceTimeTextField;
    	}

    public javax.swing.JLabel buildJLabel17 () {
        	JLabel17 = new javax.swing.JLabel();
        	JLabel17.setText ("ms");
        	return JLabel17;
    	}

    /**
     * Lays out the grace-time group in one row with explicit columns 0, 1 and 2: the caption, the
     * 5-column field and its "ms" label.
     */
    public javax.swing.JPanel buildJPanel31 () {
        	javax.swing.JPanel JPanel31 = new javax.swing.JPanel();
        	java.awt.GridBagLayout oLayout = new java.awt.GridBagLayout();
        	JPanel31.setLayout(oLayout);
        	
        	JLabel6 = buildJLabel6 (); 
        	JPanel31.add (JLabel6);
        	
        	java.awt.GridBagConstraints oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 0;
            oConst.gridy = 0;
            oConst.insets.top = 2;
            // A left inset of 30 instead of 2 sets this group apart from the graph-timestep field
            // that precedes it in the same row of buildJPanel21.
            oConst.insets.left = 30;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (JLabel6,oConst);

        	graceTimeTextField = buildGraceTimeTextField (); 
        	JPanel31.add (graceTimeTextField);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 1;
            oConst.gridy = 0;
            oConst.anchor = GridBagConstraints.WEST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (graceTimeTextField,oConst);

        	JLabel17 = buildJLabel17 (); 
        	JPanel31.add (JLabel17);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 2;
            oConst.gridy = 0;
            oConst.anchor = GridBagConstraints.WEST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (JLabel17,oConst);

        	return JPanel31;
    	}

    /**
     * Combines two settings on one line: the graph-timestep field with its "ms" label, followed by
     * the whole JPanel31 group. Positions are RELATIVE, so they appear in the order they are
     * added. JPanel31 must be built here before it is added, because buildJPanel31 is what fills
     * the JPanel31 field and its children.
     */
    public javax.swing.JPanel buildJPanel21 () {
        	javax.swing.JPanel JPanel21 = new javax.swing.JPanel();
        	java.awt.GridBagLayout oLayout = new java.awt.GridBagLayout();
        	JPanel21.setLayout(oLayout);
        	
        	graphTimeStepTextField = buildGraphTimeStepTextField (); 
        	JPanel21.add (graphTimeStepTextField);
        	
        	java.awt.GridBagConstraints oConst = new java.awt.GridBagConstraints();
        	oConst.anchor = GridBagConstraints.WEST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (graphTimeStepTextField,oConst);
        	
        	JLabel19 = buildJLabel19 (); 
        	JPanel21.add (JLabel19);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.anchor = GridBagConstraints.WEST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (JLabel19,oConst);

        	JPanel31 = buildJPanel31 (); 
        	JPanel21.add (JPanel31);
        	
        	// The EAST anchor places JPanel31 at the right side of its own cell. No cell in this
        	// panel has weight, so the cell is only as wide as JPanel31's preferred width.
        	oConst = new java.awt.GridBagConstraints();
        	oConst.anchor = GridBagConstraints.EAST;
        	oLayout.setConstraints (JPanel31,oConst);

        	return JPanel21;
    	}

    /**
     * Builds the options group as a two-column form with rows 0 to 4. Column 0 holds right-aligned
     * captions. Column 1 holds each row's controls: the split check box row, the map-file row, the
     * analysis row, the time range, and the timestep and grace time. Only rows 0 and 1 fill the
     * column width; rows 2 to 4 stay at their preferred widths, anchored WEST.
     */
    public javax.swing.JPanel buildJPanel4 () {
        	javax.swing.JPanel JPanel4 = new javax.swing.JPanel();
        	java.awt.GridBagLayout oLayout = new java.awt.GridBagLayout();
        	JPanel4.setLayout(oLayout);
        	
        	JLabel18 = buildJLabel18 (); 
        	JPanel4.add (JLabel18);
        	
        	java.awt.GridBagConstraints oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 0;
            oConst.gridy = 0;
            oConst.anchor = GridBagConstraints.EAST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (JLabel18,oConst);
        	
        	JPanel20 = buildJPanel20 (); 
        	JPanel4.add (JPanel20);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 1;
            oConst.gridy = 0;
            oConst.weightx = 1;
            oConst.fill = GridBagConstraints.HORIZONTAL;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            // The bottom inset of 4, rather than 2, adds extra space under the check-box row,
            // above the map-file row.
            oConst.insets.bottom = 4;
        	oLayout.setConstraints (JPanel20,oConst);

        	JLabel5 = buildJLabel5 (); 
        	JPanel4.add (JLabel5);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 0;
            oConst.gridy = 1;
            oConst.anchor = GridBagConstraints.EAST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (JLabel5,oConst);

        	JPanel13 = buildJPanel13 (); 
        	JPanel4.add (JPanel13);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 1;
            oConst.gridy = 1;
            oConst.weightx = 1;
            oConst.fill = GridBagConstraints.HORIZONTAL;
            oConst.anchor = GridBagConstraints.WEST;
        	oLayout.setConstraints (JPanel13,oConst);

        	// The analysis panel is added before its caption, JLabel4. Both have explicit gridx
        	// and gridy values, so the add order does not change where they appear: the caption
        	// still shows left of the panel in row 2.
        	analysisPanel = buildAnalysisPanel (); 
        	JPanel4.add (analysisPanel);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 1;
            oConst.gridy = 2;
            oConst.anchor = GridBagConstraints.WEST;
        	oLayout.setConstraints (analysisPanel,oConst);

        	JLabel4 = buildJLabel4 (); 
        	JPanel4.add (JLabel4);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 0;
            oConst.gridy = 2;
            oConst.anchor = GridBagConstraints.EAST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (JLabel4,oConst);
        	
        	JLabel16 = buildJLabel16 (); 
        	JPanel4.add (JLabel16);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 0;
            oConst.gridy = 3;
            oConst.anchor = GridBagConstraints.EAST;
            oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (JLabel16,oConst);
        	
        	JPanel26 = buildJPanel26 (); 
        	JPanel4.add (JPanel26);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 1;
            oConst.gridy = 3;
            oConst.anchor = GridBagConstraints.WEST;
        	oLayout.setConstraints (JPanel26,oConst);
        	
        	JLabel24 = buildJLabel24 (); 
        	JPanel4.add (JLabel24);
        	
        	// Unlike the other captions in column 0, this label gets no insets. It still lines up
        	// on the right edge because of its EAST anchor.
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 0;
            oConst.gridy = 4;
            oConst.anchor = GridBagConstraints.EAST;
        	oLayout.setConstraints (JLabel24,oConst);
        	
        	JPanel21 = buildJPanel21 (); 
        	JPanel4.add (JPanel21);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.gridx = 1;
            oConst.gridy = 4;
            oConst.anchor = GridBagConstraints.WEST;
        	oLayout.setConstraints (JPanel21,oConst);
        	
        	return JPanel4;
    	}

    public javax.swing.JButton buildCheckButton () {
        	checkButton = new javax.swing.JButton();
        	checkButton.setText ("Check Input Files");
        	return checkButton;
    	}

    public javax.swing.JButton buildRunButton () {
        	runButton = new javax.swing.JButton();
        	runButton.setText ("Run Extract");
        	return runButton;
    	}

    public javax.swing.JButton buildGenReportButton () {
        	genReportButton = new javax.swing.JButton();
        	genReportButton.setText ("Generate Report");
        	return genReportButton;
    	}

    public javax.swing.JButton buildSaveButton () {
        	saveButton = new javax.swing.JButton();
        	saveButton.setText ("Save");
        	return saveButton;
    	}

    public javax.swing.JButton buildCloseButton () {
        	closeButton = new javax.swing.JButton();
        	closeButton.setText ("Close");
        	return closeButton;
    	}

    /**
     * Lays out the five action buttons left to right in the order they are added, using RELATIVE
     * positions. None has weight, so the row is as wide as the buttons plus their insets.
     */
    public javax.swing.JPanel buildJPanel2 () {
        	javax.swing.JPanel JPanel2 = new javax.swing.JPanel();
        	java.awt.GridBagLayout oLayout = new java.awt.GridBagLayout();
        	JPanel2.setLayout(oLayout);
        	
        	checkButton = buildCheckButton (); 
        	JPanel2.add (checkButton);
        	
        	// The Check and Generate Report buttons get default constraints with no insets. The
        	// gaps in this row come only from the 2-pixel insets on Run, Save and Close.
        	java.awt.GridBagConstraints oConst = new java.awt.GridBagConstraints();
        	oLayout.setConstraints (checkButton,oConst);
        	
        	runButton = buildRunButton (); 
        	JPanel2.add (runButton);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (runButton,oConst);
        	
        	genReportButton = buildGenReportButton (); 
        	JPanel2.add (genReportButton);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oLayout.setConstraints (genReportButton,oConst);
        	
        	saveButton = buildSaveButton (); 
        	JPanel2.add (saveButton);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
        	oLayout.setConstraints (saveButton,oConst);
        	
        	closeButton = buildCloseButton ();
        	JPanel2.add (closeButton);
        	
        	oConst = new java.awt.GridBagConstraints();
        	oConst.insets.top = 2;
            oConst.insets.left = 2;
            oConst.insets.right = 2;
            oConst.insets.bottom = 2;
           	oLayout.setConstraints (closeButton,oConst);
        	
        	return JPanel2;
    	}

    /**
     * Sets a GridBagLayout on this panel itself and stacks the sections in a single column by
     * giving each one its own gridy. Each section is built first, then given its border, then
     * added, then constrained. The first four sections use weightx 1 with HORIZONTAL fill so they
     * stretch to the panel's width. No row has weighty, so any extra height is split above and
     * below the whole stack rather than given to one section.
     */
    void BuildFrame ()
    {
	    Container oPanel = this;
	    java.awt.GridBagLayout oLayout = new java.awt.GridBagLayout();
		oPanel.setLayout (oLayout);
		
		JPanel0 = buildJPanel0();
		oPanel.add (JPanel0);
		java.awt.GridBagConstraints oConst = new java.awt.GridBagConstraints();
		oConst.gridy = 0;
		oConst.weightx = 1;
		oConst.fill = GridBagConstraints.HORIZONTAL;
		oLayout.setConstraints (JPanel0,oConst);
		
		// The builder returns a new panel, and the border is applied to it here. The title
		// therefore belongs to the section panel, not to any of the components inside it.
		JPanel1 = buildJPanel1();
		JPanel1.setBorder (buildBorderForJPanel1());
		oPanel.add (JPanel1);
		oConst = new java.awt.GridBagConstraints();
		oConst.gridy = 1;
		oConst.weightx = 1;
		oConst.fill = GridBagConstraints.HORIZONTAL;
		oLayout.setConstraints (JPanel1,oConst);
		
		JPanel1a = buildJPanel1a();
		JPanel1a.setBorder (buildBorderForJPanel1a());
		oPanel.add (JPanel1a);
		oConst = new java.awt.GridBagConstraints();
		oConst.gridy = 2;
		oConst.weightx = 1;
		oConst.fill = GridBagConstraints.HORIZONTAL;
		oConst.insets.top = 2;
		oConst.insets.left = 2;
		oConst.insets.right = 2;
		oConst.insets.bottom = 2;
		oLayout.setConstraints (JPanel1a,oConst);
		
		JPanel4 = buildJPanel4();
		JPanel4.setBorder (buildBorderForJPanel4());
		oPanel.add (JPanel4);
		oConst = new java.awt.GridBagConstraints();
		oConst.gridy = 3;
		oConst.weightx = 1;
		oConst.fill = GridBagConstraints.HORIZONTAL;
		oConst.insets.top = 4;
		oConst.insets.left = 2;
		oConst.insets.right = 2;
		oConst.insets.bottom = 2;
		oLayout.setConstraints (JPanel4,oConst);

	    // The button bar has no fill, so it stays at its preferred width and is centred under the
	    // stretched sections. It gets a plain etched border with no title.
	    JPanel2 = buildJPanel2();
	    JPanel2.setBorder (javax.swing.BorderFactory.createEtchedBorder());
	    oPanel.add (JPanel2);	
	    oConst = new java.awt.GridBagConstraints();
	    // Row 4 holds no component, and an empty GridBagLayout row has zero height. That puts the
	    // button bar directly below JPanel4 with no visible gap.
	    oConst.gridy = 5;
	    oConst.insets.top = 2;
	    oConst.insets.left = 2;
	    oConst.insets.right = 2;
	    oConst.insets.bottom = 2;
	    oLayout.setConstraints (JPanel2,oConst);
    }
    
    /**
     * Builds the whole component tree once, through BuildFrame. After construction returns, every
     * public field refers to a component that is already in the layout. Because the builder
     * methods are public and non-final, a subclass override of one of them runs inside this
     * constructor, before that subclass's own field initializers have run.
     */
    public TraceLogAnalysisMainFrameBase()
    {
		BuildFrame();  
    }
}
