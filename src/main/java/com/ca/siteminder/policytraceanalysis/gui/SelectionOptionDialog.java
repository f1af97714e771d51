/*
 * Asks a question with a message, a question icon and one button per option string, plus a Close
 * button, and returns the index of the option clicked. showSelectDialog creates the dialog as
 * modal, and showOptions adds the buttons and calls setVisible(true), which blocks until a button
 * hides the dialog. The clicked button's position is stored in selected and read back after
 * disposal. -1 means Close was pressed or no option was chosen.
 */
package com.ca.siteminder.policytraceanalysis.gui;

import com.ca.siteminder.policytraceanalysis.gui.gen.SelectOptionDialogBase;
import com.ca.siteminder.util.GuiUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;

public class SelectionOptionDialog extends SelectOptionDialogBase implements ActionListener {
    /**
     * A JDialog parent becomes the owner directly; any other component is replaced by its parent
     * frame. Example: with options Summary and Details, clicking Details returns 1.
     */
    public static int showSelectDialog(Component parent, String msg, ArrayList<String> options) {
        SelectionOptionDialog dialog = null;
        if (parent instanceof JDialog)
            dialog = new SelectionOptionDialog((JDialog) parent);
        else
            dialog = new SelectionOptionDialog(parent);

        dialog.showOptions(msg, options);
        dialog.dispose();
        // getSelected only reads a field, so it still works after dispose.
        return dialog.getSelected();
    }

    /**
     * Shared by all instances and loaded on first use only.
     */
    static Icon questionIcon = null;

    static Icon getQuestionIcon() {
        if (questionIcon == null) {
            // A resource path within Swing's Metal look-and-feel icons, loaded through GuiUtil.
            String iconName = "javax/swing/plaf/metal/icons/Question.gif";

            questionIcon = GuiUtil.getSystemImageIcon(iconName);
        }
        return questionIcon;
    }

    public SelectionOptionDialog(JDialog parent) {
        super(parent, true);
        init();
    }

    public SelectionOptionDialog(Component parent) {
        super(GuiUtil.getParentFrame(parent), true);
        init();
    }

    void init() {
        iconLabel.setIcon(getQuestionIcon());
        // Clearing the text leaves the label showing only the icon.
        iconLabel.setText(null);
        setTitle("Trace Analysis Report");
    }

    /**
     * Stays -1 unless an option button is clicked; Close never changes it.
     */
    int selected = -1;

    public int getSelected() {
        return selected;
    }

    void setSelected(int selected) {
        this.selected = selected;
    }

    ArrayList<JButton> selectOptions = null;
    JButton closeButton = null;

    /**
     * Buttons are added in option order, so a button's position in selectOptions equals its option
     * index. pack runs after every button is added so the dialog fits them, and setVisible then
     * blocks until a click hides the dialog.
     */
    void showOptions(String msg, ArrayList<String> options) {
        selectLabel.setText(msg);

        selectOptions = new ArrayList<JButton>();
        GridBagLayout layout = (GridBagLayout) (buttonPanel.getLayout());

        // An empty options list leaves only the Close button.
        for (int i = 0; i < options.size(); i++) {
            String option = options.get(i);
            JButton button = new JButton(option);
            // The action command holds the index, but actionPerformed matches buttons by identity
            // and never reads it.
            button.setActionCommand(Integer.toString(i));
            buttonPanel.add(button);
            selectOptions.add(button);

            button.addActionListener(this);
            layoutButton(layout, button);
        }
        // add close button
        closeButton = new JButton("Close");
        buttonPanel.add(closeButton);
        closeButton.addActionListener(this);
        layoutButton(layout, closeButton);

        pack();
        GuiUtil.moveToCenterOfParent(this);
        setVisible(true);
    }

    /**
     * Default constraints put each button in the next cell of one row, with a 2-pixel margin on
     * every side.
     */
    void layoutButton(GridBagLayout layout, JButton button) {
        GridBagConstraints constraint = new GridBagConstraints();
        constraint.insets.top = 2;
        constraint.insets.left = 2;
        constraint.insets.right = 2;
        constraint.insets.bottom = 2;

        layout.setConstraints(button, constraint);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            Object src = event.getSource();
            // Close hides the dialog and leaves selected unchanged, so the caller gets -1.
            if (src == closeButton) {
                setVisible(false);
            } else if (selectOptions != null) {
                // Compares by identity; the matching list position is the option index.
                for (int i = 0; i < selectOptions.size(); i++) {
                    JButton button = selectOptions.get(i);
                    if (src == button) {
                        setSelected(i);
                        setVisible(false);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are printed and shown in a message box rather than thrown on the event
            // thread.
            e.printStackTrace();
            GuiUtil.showMessage(this, "The following error occurred \n" + e.getMessage());
        }
    }
}
