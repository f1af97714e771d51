/*
 * Lays out a dialog for managing a list of selected log files. From top to bottom it shows a
 * heading, a scrolling file list beside an empty toolbar panel, a sort row (label, combo box,
 * button) and a row of five action buttons. Every constructor calls BuildFrame, which calls the
 * build methods. Each leaf builder creates a component, stores it in its public field and returns
 * it for nesting under GridBagLayout constraints. The list and combo box start empty, and no
 * listeners are attached, so callers populate and wire everything through the public fields.
 */
package com.ca.siteminder.policytraceanalysis.gui.gen;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SelectedFilesDialogBase                      extends JDialog
{
    /**
     * Each field is assigned during BuildFrame. Calling a build method again swaps in a new,
     * unattached component, and the field no longer points at what is on screen.
     */
    public JPanel       JPanel12;
    public JLabel       JLabel17;
    public JPanel       JPanel13;
    public JScrollPane  JScrollPane0;
    public JList        filesList;
    public JPanel       toolBarPanel;
    public JPanel       JPanel11;
    public JLabel       JLabel9;
    public JComboBox    sortOrderComboBox;
    public JButton      sortButton;
    public JPanel       JPanel14;
    public JButton      checkButton;
    public JButton      addButton;
    public JButton      deleteButton;
    public JButton      okButton;
    public JButton      cancelButton;

    public JLabel buildJLabel17()
    {
        JLabel17 = new JLabel();
        JLabel17.setText( "Selected Log Files" );

        return ( JLabel17 );
    }
        
    public JPanel buildJPanel12()
    {
        JPanel      headerPanel;
        
        headerPanel = new JPanel();
        GridBagLayout   oLayout = new GridBagLayout();
        headerPanel.setLayout( oLayout );

        JLabel17 = buildJLabel17();
        headerPanel.add( JLabel17 );
        GridBagConstraints oConst;
        oConst = new GridBagConstraints();
        oLayout.setConstraints( JLabel17, oConst );

        return ( headerPanel );
    }
        
    /**
     * JList() starts with an empty read-only model, so files must be supplied through filesList,
     * for example with setListData or setModel.
     */
    public JList buildFilesList()
    {
        filesList = new JList();

        return ( filesList );
    }
        
    public JScrollPane buildJScrollPane0()
    {
        JScrollPane filesScrollPane;
        
        filesScrollPane = new JScrollPane();
        filesList = buildFilesList();
        filesScrollPane.setViewportView( filesList );

        return ( filesScrollPane );
    }
        
    public JPanel buildToolBarPanel()
    {
        // This local shadows the toolBarPanel field, which is set only from the return value in
        // buildJPanel13. The panel has no children here.
        JPanel      toolBarPanel;
        
        toolBarPanel = new JPanel();
        GridBagLayout   oLayout = new GridBagLayout();
        toolBarPanel.setLayout( oLayout );

        return ( toolBarPanel );
    }
        
    public JPanel buildJPanel13()
    {
        JPanel      listPanel;
        
        listPanel = new JPanel();
        GridBagLayout   oLayout = new GridBagLayout();
        listPanel.setLayout( oLayout );

        JScrollPane0 = buildJScrollPane0();
        listPanel.add( JScrollPane0 );
        GridBagConstraints oConst;
        oConst = new GridBagConstraints();
        // The scroll pane sits in column 1 and the toolbar in column 0 to its left, even though
        // the toolbar is added second. Only the scroll pane has weights and fills both ways, so it
        // absorbs all extra space. The empty toolbar column stays near zero width.
        oConst.gridx = 1;
        oConst.weightx = 1.0;
        oConst.weighty = 1.0;
        oConst.fill = GridBagConstraints.BOTH;
        oLayout.setConstraints( JScrollPane0, oConst );

        toolBarPanel = buildToolBarPanel();
        listPanel.add( toolBarPanel );
        oConst = new GridBagConstraints();
        oConst.gridx = 0;
        oLayout.setConstraints( toolBarPanel, oConst );

        return ( listPanel );
    }
        
    public JLabel buildJLabel9()
    {
        JLabel9 = new JLabel();
        JLabel9.setText( "Sort Method:" );

        return ( JLabel9 );
    }
        
    public JComboBox buildSortOrderComboBox()
    {
        // JComboBox() starts with no items, so the sort choices must be added through
        // sortOrderComboBox before the Sort button is useful.
        sortOrderComboBox = new JComboBox();

        return ( sortOrderComboBox );
    }
        
    public JButton buildSortButton()
    {
        sortButton = new JButton();
        sortButton.setText( "Sort" );

        return ( sortButton );
    }
        
    public JPanel buildJPanel11()
    {
        JPanel      sortPanel;
        
        sortPanel = new JPanel();
        GridBagLayout   oLayout = new GridBagLayout();
        sortPanel.setLayout( oLayout );

        // All three sort-row components use default RELATIVE constraints with 2-pixel insets. They
        // line up left to right in add order: label, combo box, button.
        JLabel9 = buildJLabel9();
        sortPanel.add( JLabel9 );
        GridBagConstraints oConst;
        oConst = new GridBagConstraints();
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( JLabel9, oConst );

        sortOrderComboBox = buildSortOrderComboBox();
        sortPanel.add( sortOrderComboBox );
        oConst = new GridBagConstraints();
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( sortOrderComboBox, oConst );

        sortButton = buildSortButton();
        sortPanel.add( sortButton );
        oConst = new GridBagConstraints();
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( sortButton, oConst );

        return ( sortPanel );
    }
        
    public JButton buildCheckButton()
    {
        checkButton = new JButton();
        checkButton.setText( "Check Input Files" );

        return ( checkButton );
    }
        
    public JButton buildAddButton()
    {
        addButton = new JButton();
        addButton.setText( "Add" );

        return ( addButton );
    }
        
    public JButton buildDeleteButton()
    {
        deleteButton = new JButton();
        deleteButton.setText( "Remove" );

        return ( deleteButton );
    }
        
    public JButton buildOkButton()
    {
        okButton = new JButton();
        okButton.setText( "Ok" );

        return ( okButton );
    }
        
    public JButton buildCancelButton()
    {
        cancelButton = new JButton();
        cancelButton.setText( "Cancel" );

        return ( cancelButton );
    }
        
    public JPanel buildJPanel14()
    {
        JPanel      actionPanel;
        
        actionPanel = new JPanel();
        GridBagLayout   oLayout = new GridBagLayout();
        actionPanel.setLayout( oLayout );

        // The five buttons line up in one row in add order: Check, Add, Remove, Ok, Cancel. None
        // has weight, so when the frame stretches this panel horizontally, the row stays centred
        // at its preferred width.
        checkButton = buildCheckButton();
        actionPanel.add( checkButton );
        GridBagConstraints oConst;
        oConst = new GridBagConstraints();
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( checkButton, oConst );

        addButton = buildAddButton();
        actionPanel.add( addButton );
        oConst = new GridBagConstraints();
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( addButton, oConst );

        deleteButton = buildDeleteButton();
        actionPanel.add( deleteButton );
        oConst = new GridBagConstraints();
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( deleteButton, oConst );

        okButton = buildOkButton();
        actionPanel.add( okButton );
        oConst = new GridBagConstraints();
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( okButton, oConst );

        cancelButton = buildCancelButton();
        actionPanel.add( cancelButton );
        // Unlike the other four buttons, Cancel gets default constraints with no insets, so it has
        // no 2-pixel margin.
        oConst = new GridBagConstraints();
        oLayout.setConstraints( cancelButton, oConst );

        return ( actionPanel );
    }
        
    /**
     * Must run after the JDialog super-constructor, since it fills the existing content pane. Rows
     * 0–3 hold the header, list panel, sort panel and action panel. Only row 1 has weighty, so
     * making the dialog 200 pixels taller gives all 200 to the file list. The sort panel has no
     * insets or fill and stays centred. The action panel stretches horizontally. Nothing here
     * calls pack or setSize.
     */
    void BuildFrame()
    {
        Container   oPanel;
    
        oPanel = getContentPane();
        GridBagLayout   oLayout = new GridBagLayout();
        oPanel.setLayout( oLayout );

        JPanel12 = buildJPanel12();
        oPanel.add( JPanel12 );
        GridBagConstraints oConst;
        oConst = new GridBagConstraints();
        oConst.gridy = 0;
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( JPanel12, oConst );

        JPanel13 = buildJPanel13();
        JPanel13.setBorder( BorderFactory.createEtchedBorder() );
        oPanel.add( JPanel13 );
        oConst = new GridBagConstraints();
        oConst.gridy = 1;
        oConst.weightx = 1.0;
        oConst.weighty = 1.0;
        oConst.fill = GridBagConstraints.BOTH;
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( JPanel13, oConst );

        JPanel11 = buildJPanel11();
        oPanel.add( JPanel11 );
        oConst = new GridBagConstraints();
        oConst.gridy = 2;
        oLayout.setConstraints( JPanel11, oConst );

        JPanel14 = buildJPanel14();
        JPanel14.setBorder( BorderFactory.createEtchedBorder() );
        oPanel.add( JPanel14 );
        oConst = new GridBagConstraints();
        oConst.gridy = 3;
        oConst.weightx = 1.0;
        oConst.fill = GridBagConstraints.HORIZONTAL;
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( JPanel14, oConst );

    }

    /**
     * Each constructor passes its owner and modality straight to JDialog, then builds the
     * identical layout through BuildFrame.
     */
    public SelectedFilesDialogBase()
    {
        super();
        BuildFrame();
    }

    public SelectedFilesDialogBase(Dialog parent)
    {
        super(parent);
        BuildFrame();
    }

    public SelectedFilesDialogBase(Dialog parent, boolean modal)
    {
        super(parent, modal);
        BuildFrame();
    }

    public SelectedFilesDialogBase(Frame parent)
    {
        super(parent);
        BuildFrame();
    }

    public SelectedFilesDialogBase(Frame parent, boolean modal)
    {
        super(parent, modal);
        BuildFrame();
    }
}
