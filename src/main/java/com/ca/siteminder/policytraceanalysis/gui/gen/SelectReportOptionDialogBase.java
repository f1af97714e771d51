/*
 * Lays out the contents of a dialog for choosing report options: a heading, two stacked note
 * editors, a pair of start/end time sliders with text fields, an empty options panel, and
 * Ok/Cancel buttons. Every constructor calls BuildFrame, which calls the build methods top-down.
 * Each leaf build method creates one component, stores it in its public field and returns it. The
 * panel builders nest those results with GridBagLayout constraints. Callers and subclasses reach
 * the widgets only through the public fields, since no listeners, values or sizing are set here.
 */
package com.ca.siteminder.policytraceanalysis.gui.gen;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Has no behaviour beyond construction. Slider positions, note text and button clicks can only be
 * read or wired through the public fields below, because no getters or listeners exist here.
 */
public class SelectReportOptionDialogBase                      extends JDialog
{
    /**
     * Each field is assigned while BuildFrame runs. Calling a build method again later replaces
     * the field with a fresh component that is not attached to the dialog, leaving the visible one
     * unreachable through the field.
     */
    public JPanel               JPanel6;
    public JPanel               iconPanel;
    public JLabel               iconLabel;
    public JLabel               JLabel2;
    public JPanel               JPanel5;
    public JScrollPane          textNoteScrollPane;
    public JTextArea            noteTextArea;
    public JScrollPane          editorNoteScrollPane;
    public JEditorPane          noteEditorPane;
    public JPanel               JPanel24;
    public JLabel               JLabel21;
    public JSlider              startTimeSlider;
    public JTextField           startTimeTextField;
    public JLabel               toLabel;
    public JSlider              endTimeSlider;
    public JTextField           endTimeTextField;
    public JPanel               optionsPanel;
    public JPanel               buttonPanel;
    public JButton              okButton;
    public JButton              cancelButton;

    /**
     * Returns a new etched, titled border on each call. It is applied in buildJPanel6 after
     * buildJPanel5 returns, not inside buildJPanel5.
     */
    Border buildBorderForJPanel5()
    {
        TitledBorder  oBorder =   // Title for Border
                BorderFactory.createTitledBorder(
                        BorderFactory.createEtchedBorder(),
                                "Note to add to Report:" );

        return ( oBorder );
    }

    Border buildBorderForJPanel24()
    {
        TitledBorder  oBorder =   // Title for Border
                BorderFactory.createTitledBorder(
                        BorderFactory.createEtchedBorder(),
                                "Restrict Analysis to subset of trace log:" );

        return ( oBorder );
    }
                    
    /**
     * The label gets empty text and no icon here, so the icon panel has almost no size until
     * something sets an icon or text through the field.
     */
    public JLabel buildIconLabel()
    {
        iconLabel = new JLabel();
        iconLabel.setText( "" );

        return ( iconLabel );
    }
        
    public JPanel buildIconPanel()
    {
        // This local shadows the iconPanel field. The field is set only when buildJPanel6 stores
        // the return value.
        JPanel      iconPanel;
        
        iconPanel = new JPanel();
        GridBagLayout   oLayout = new GridBagLayout();
        iconPanel.setLayout( oLayout );

        iconLabel = buildIconLabel();
        iconPanel.add( iconLabel );
        GridBagConstraints oConst;
        oConst = new GridBagConstraints();
        // Default constraints put the label alone in one centred cell with no fill and no insets.
        oLayout.setConstraints( iconLabel, oConst );

        return ( iconPanel );
    }
        
    public JLabel buildJLabel2()
    {
        JLabel2 = new JLabel();
        JLabel2.setText( "Select Reports Options:" );

        return ( JLabel2 );
    }
        
    public JTextArea buildNoteTextArea()
    {
        noteTextArea = new JTextArea();
        // Zero rows and columns make JTextArea base its preferred size on its text rather than a
        // fixed character count. An empty note therefore starts very small, and the GridBag fill
        // in buildJPanel5 is what stretches it.
        noteTextArea.setColumns( 0 );
        noteTextArea.setRows( 0 );

        return ( noteTextArea );
    }
        
    public JScrollPane buildTextNoteScrollPane()
    {
        JScrollPane textNoteScrollPane;
        
        textNoteScrollPane = new JScrollPane();
        // buildNoteTextArea also writes the noteTextArea field, so the field and the viewport
        // always hold the same instance after this call.
        noteTextArea = buildNoteTextArea();
        textNoteScrollPane.setViewportView( noteTextArea );

        return ( textNoteScrollPane );
    }
                    
    public JEditorPane buildNoteEditorPane()
    {
        noteEditorPane = new JEditorPane();

        return ( noteEditorPane );
    }
        
    public JScrollPane buildEditorNoteScrollPane()
    {
        JScrollPane editorNoteScrollPane;
        
        editorNoteScrollPane = new JScrollPane();
        noteEditorPane = buildNoteEditorPane();
        editorNoteScrollPane.setViewportView( noteEditorPane );

        return ( editorNoteScrollPane );
    }
        
    public JPanel buildJPanel5()
    {
        JPanel      notePanel;
        
        notePanel = new JPanel();
        GridBagLayout   oLayout = new GridBagLayout();
        notePanel.setLayout( oLayout );

        // Both scroll panes share column 0 at rows 0 and 1 with weighty 1.0 each, so extra height
        // is split evenly between them. The second has no insets, so it sits flush against the
        // first's 2-pixel margin.
        textNoteScrollPane = buildTextNoteScrollPane();
        notePanel.add( textNoteScrollPane );
        GridBagConstraints oConst;
        oConst = new GridBagConstraints();
        oConst.gridx = 0;
        oConst.gridy = 0;
        oConst.weightx = 1.0;
        oConst.weighty = 1.0;
        oConst.fill = GridBagConstraints.BOTH;
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( textNoteScrollPane, oConst );

        editorNoteScrollPane = buildEditorNoteScrollPane();
        notePanel.add( editorNoteScrollPane );
        oConst = new GridBagConstraints();
        oConst.gridx = 0;
        oConst.gridy = 1;
        oConst.weightx = 1.0;
        oConst.weighty = 1.0;
        oConst.fill = GridBagConstraints.BOTH;
        oLayout.setConstraints( editorNoteScrollPane, oConst );

        return ( notePanel );
    }
        
    public JLabel buildJLabel21()
    {
        JLabel21 = new JLabel();
        JLabel21.setText( "Start Time:" );

        return ( JLabel21 );
    }
        
    public JSlider buildStartTimeSlider()
    {
        startTimeSlider = new JSlider();
        // Tick spacing 0 with ticks and labels switched off shows a bare track. The 0–100 range is
        // not tied to any time value here, and no listener here links this slider to
        // startTimeTextField.
        startTimeSlider.setMajorTickSpacing( 0 );
        startTimeSlider.setMaximum( 100 );
        startTimeSlider.setMinimum( 0 );
        startTimeSlider.setMinorTickSpacing( 0 );
        startTimeSlider.setOrientation( 
                javax.swing.SwingConstants.HORIZONTAL );
        startTimeSlider.setPaintLabels( false );
        startTimeSlider.setPaintTicks( false );

        return ( startTimeSlider );
    }
        
    public JTextField buildStartTimeTextField()
    {
        startTimeTextField = new JTextField();
        startTimeTextField.setColumns( 10 );
        // Pinning the minimum size to the 10-column preferred size stops GridBagLayout from
        // shrinking the field toward zero width when the panel is narrower than preferred. Without
        // it, the field could collapse beside a stretching slider.
        startTimeTextField.setMinimumSize( startTimeTextField.getPreferredSize() );

        return ( startTimeTextField );
    }
        
    public JLabel buildToLabel()
    {
        toLabel = new JLabel();
        // The label reads "End Time:" even though its field is named toLabel.
        toLabel.setText( "End Time:" );

        return ( toLabel );
    }
        
    public JSlider buildEndTimeSlider()
    {
        endTimeSlider = new JSlider();
        endTimeSlider.setMajorTickSpacing( 0 );
        endTimeSlider.setMaximum( 100 );
        endTimeSlider.setMinimum( 0 );
        endTimeSlider.setMinorTickSpacing( 0 );
        endTimeSlider.setOrientation( 
                javax.swing.SwingConstants.HORIZONTAL );
        endTimeSlider.setPaintLabels( false );
        endTimeSlider.setPaintTicks( false );

        return ( endTimeSlider );
    }
        
    public JTextField buildEndTimeTextField()
    {
        endTimeTextField = new JTextField();
        endTimeTextField.setColumns( 10 );
        endTimeTextField.setMinimumSize( endTimeTextField.getPreferredSize() );

        return ( endTimeTextField );
    }
        
    public JPanel buildJPanel24()
    {
        JPanel      timePanel;
        
        timePanel = new JPanel();
        GridBagLayout   oLayout = new GridBagLayout();
        timePanel.setLayout( oLayout );

        // The grid uses column 0 for the right-anchored labels, column 2 for the left-anchored
        // text fields and column 3 for the sliders. Column 1 holds nothing, so GridBagLayout gives
        // it zero width and each text field sits right beside its label. Only the sliders carry
        // weightx. For example, 120 spare pixels all go to column 3, split between its two rows'
        // sliders by the shared column width.
        JLabel21 = buildJLabel21();
        timePanel.add( JLabel21 );
        GridBagConstraints oConst;
        oConst = new GridBagConstraints();
        oConst.gridx = 0;
        oConst.gridy = 0;
        oConst.anchor = GridBagConstraints.EAST;
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( JLabel21, oConst );

        startTimeSlider = buildStartTimeSlider();
        timePanel.add( startTimeSlider );
        oConst = new GridBagConstraints();
        // The slider is added before its text field but placed after it. GridBagLayout positions
        // by gridx, not by add order.
        oConst.gridx = 3;
        oConst.gridy = 0;
        oConst.weightx = 1.0;
        oConst.fill = GridBagConstraints.HORIZONTAL;
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( startTimeSlider, oConst );

        startTimeTextField = buildStartTimeTextField();
        timePanel.add( startTimeTextField );
        oConst = new GridBagConstraints();
        oConst.gridx = 2;
        oConst.gridy = 0;
        oConst.anchor = GridBagConstraints.WEST;
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( startTimeTextField, oConst );

        toLabel = buildToLabel();
        timePanel.add( toLabel );
        oConst = new GridBagConstraints();
        oConst.gridx = 0;
        oConst.gridy = 1;
        oConst.anchor = GridBagConstraints.EAST;
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( toLabel, oConst );

        endTimeSlider = buildEndTimeSlider();
        timePanel.add( endTimeSlider );
        oConst = new GridBagConstraints();
        oConst.gridx = 3;
        oConst.gridy = 1;
        oConst.weightx = 1.0;
        oConst.fill = GridBagConstraints.HORIZONTAL;
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( endTimeSlider, oConst );

        endTimeTextField = buildEndTimeTextField();
        timePanel.add( endTimeTextField );
        oConst = new GridBagConstraints();
        oConst.gridx = 2;
        oConst.gridy = 1;
        oConst.anchor = GridBagConstraints.WEST;
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( endTimeTextField, oConst );

        return ( timePanel );
    }
        
    public JPanel buildOptionsPanel()
    {
        JPanel      optionsPanel;
        
        // Returns an empty panel with a GridBagLayout and adds no children. Its preferred size is
        // therefore near zero until components are added through the optionsPanel field.
        optionsPanel = new JPanel();
        GridBagLayout   oLayout = new GridBagLayout();
        optionsPanel.setLayout( oLayout );

        return ( optionsPanel );
    }
        
    public JPanel buildJPanel6()
    {
        JPanel      contentPanel;
        
        contentPanel = new JPanel();
        GridBagLayout   oLayout = new GridBagLayout();
        contentPanel.setLayout( oLayout );

        // The icon panel takes column 0 across rows 0–1 (gridheight 2). Column 1 holds the
        // heading, note panel, time panel and options panel in rows 0–3. Only the note panel has
        // weighty, so all extra vertical space when the dialog grows goes to the notes.
        iconPanel = buildIconPanel();
        contentPanel.add( iconPanel );
        GridBagConstraints oConst;
        oConst = new GridBagConstraints();
        oConst.gridx = 0;
        oConst.gridy = 0;
        oConst.gridheight = 2;
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( iconPanel, oConst );

        JLabel2 = buildJLabel2();
        contentPanel.add( JLabel2 );
        oConst = new GridBagConstraints();
        oConst.gridx = 1;
        oConst.gridy = 0;
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( JLabel2, oConst );

        JPanel5 = buildJPanel5();
        // The border is set here instead of in buildJPanel5. A panel returned by buildJPanel5
        // elsewhere would therefore have no title.
        JPanel5.setBorder( buildBorderForJPanel5() );
        contentPanel.add( JPanel5 );
        oConst = new GridBagConstraints();
        oConst.gridx = 1;
        oConst.gridy = 1;
        oConst.weightx = 1.0;
        oConst.weighty = 1.0;
        oConst.fill = GridBagConstraints.BOTH;
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( JPanel5, oConst );

        JPanel24 = buildJPanel24();
        JPanel24.setBorder( buildBorderForJPanel24() );
        contentPanel.add( JPanel24 );
        oConst = new GridBagConstraints();
        oConst.gridx = 1;
        oConst.gridy = 2;
        oConst.weightx = 1.0;
        oConst.fill = GridBagConstraints.HORIZONTAL;
        // The time panel gets 4-pixel insets where its siblings use 2. It fills horizontally but
        // not vertically, so it keeps its preferred height.
        oConst.insets.top = 4;
        oConst.insets.left = 4;
        oConst.insets.right = 4;
        oConst.insets.bottom = 4;
        oLayout.setConstraints( JPanel24, oConst );

        optionsPanel = buildOptionsPanel();
        contentPanel.add( optionsPanel );
        oConst = new GridBagConstraints();
        oConst.gridx = 1;
        oConst.gridy = 3;
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( optionsPanel, oConst );

        return ( contentPanel );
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
        
    public JPanel buildButtonPanel()
    {
        JPanel      buttonPanel;
        
        buttonPanel = new JPanel();
        GridBagLayout   oLayout = new GridBagLayout();
        buttonPanel.setLayout( oLayout );

        // Default constraints use RELATIVE gridx and gridy, so the two buttons line up left to
        // right in one row in add order: Ok, then Cancel.
        okButton = buildOkButton();
        buttonPanel.add( okButton );
        GridBagConstraints oConst;
        oConst = new GridBagConstraints();
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( okButton, oConst );

        cancelButton = buildCancelButton();
        buttonPanel.add( cancelButton );
        oConst = new GridBagConstraints();
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( cancelButton, oConst );

        return ( buttonPanel );
    }
        
    /**
     * Must run after the JDialog super-constructor, since it fills the existing content pane. Row
     * 0 holds JPanel6, which takes every weight and fills both ways. Row 1 holds the button panel,
     * which has no weight or fill, so it stays centred at its preferred size. Nothing here calls
     * pack or setSize, so the dialog's size is left to the caller.
     */
    void BuildFrame()
    {
        Container   oPanel;
        oPanel = getContentPane();
        GridBagLayout   oLayout = new GridBagLayout();
        oPanel.setLayout( oLayout );

        JPanel6 = buildJPanel6();
        JPanel6.setBorder( BorderFactory.createEtchedBorder() );
        oPanel.add( JPanel6 );
        GridBagConstraints oConst;
        oConst = new GridBagConstraints();
        oConst.gridy = 0;
        oConst.weightx = 1.0;
        oConst.weighty = 1.0;
        oConst.fill = GridBagConstraints.BOTH;
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( JPanel6, oConst );

        buttonPanel = buildButtonPanel();
        buttonPanel.setBorder( BorderFactory.createEtchedBorder() );
        oPanel.add( buttonPanel );
        oConst = new GridBagConstraints();
        oConst.gridy = 1;
        oConst.insets.top = 2;
        oConst.insets.left = 2;
        oConst.insets.right = 2;
        oConst.insets.bottom = 2;
        oLayout.setConstraints( buttonPanel, oConst );

    }

    /**
     * Each constructor passes its owner and modality straight to JDialog, then builds the same
     * layout. Only the owner and modal flag differ between them.
     */
    public SelectReportOptionDialogBase()
    {
        super();
        BuildFrame();
    }

    public SelectReportOptionDialogBase(Dialog parent)
    {
        super(parent);
        BuildFrame();
    }

    public SelectReportOptionDialogBase(Dialog parent, boolean modal)
    {
        super(parent, modal);
        BuildFrame();
    }

    public SelectReportOptionDialogBase(Frame parent)
    {
        super(parent);
        BuildFrame();
    }

    public SelectReportOptionDialogBase(Frame parent, boolean modal)
    {
        super(parent, modal);
        BuildFrame();
    }
}
