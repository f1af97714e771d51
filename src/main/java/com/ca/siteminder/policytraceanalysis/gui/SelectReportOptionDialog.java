/*
 * Modal dialog that lets the user narrow the analysed time window with two sliders, edit a note
 * and choose the report options listed in the trace item properties, then writes those choices
 * back to the TraceReportData. showSelectDialog builds the dialog, showOptions fills and shows it,
 * and isOk reports whether OK finished. Slider ticks map to times as whole multiples of
 * timeIncPerTick milliseconds after the trace start, and the change listeners keep the start from
 * passing the end. doOk compares the chosen window with the stored one, asks before discarding an
 * existing extract and resets the analysis state on a change; it then stores the note and the
 * enabled option names.
 */
package com.ca.siteminder.policytraceanalysis.gui;

import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData_Abstract;
import com.ca.siteminder.policytraceanalysis.gui.gen.SelectReportOptionDialogBase;
import com.ca.siteminder.util.GuiUtil;
import com.ca.siteminder.util.RuntimeProperties;
import com.ca.siteminder.util.Utils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;

public class SelectReportOptionDialog extends SelectReportOptionDialogBase implements ActionListener {

    public static boolean showSelectDialog(Component parent, TraceReportData traceData) {
        SelectReportOptionDialog dialog = null;
        
        // A JDialog parent is used as the owner directly; any other component is replaced by its
        // enclosing frame from GuiUtil.getParentFrame.
        if (parent instanceof JDialog) {
            dialog = new SelectReportOptionDialog((JDialog) parent);
        } else {
            dialog = new SelectReportOptionDialog(parent);
        }
        
        dialog.showOptions(traceData);
        dialog.dispose();
        
        // ok is a plain field, so it can still be read after dispose; it is true only if the OK
        // handler reached setOk(true).
        return dialog.isOk();
    }       
    
    // ==========================================================================================

    static Icon questionIcon = null;
    
    static Icon getQuestionIcon() {
        // Loaded once and cached in a static field shared by all dialogs.
        if (questionIcon == null) {
            String iconName = "javax/swing/plaf/metal/icons/Question.gif";
            
            questionIcon = GuiUtil.getSystemImageIcon(iconName); 
        }
        return questionIcon;
        
    }
    
    // ==========================================================================================

    public SelectReportOptionDialog(JDialog parent) {
        super(parent, true);
        init();
    }
    
    // ------------------------------------------------------------------------------------------
    
    public SelectReportOptionDialog(Component parent) {
        super(GuiUtil.getParentFrame(parent), true);
        init();
    }
    
    // ------------------------------------------------------------------------------------------
    
    void init() {
        setTitle("Trace Analysis Report");

        iconPanel.setVisible(false);
        textNoteScrollPane.setVisible(false);
        
        // The time fields are read-only because they only display times derived from the slider
        // positions.
        GuiUtil.setEditable(startTimeTextField, false);
        GuiUtil.setEditable(endTimeTextField, false);
        noteEditorPane.setContentType("text/plain");
        noteEditorPane.setPreferredSize(GuiUtil.getDimensionForText(noteEditorPane, 50, 6));
                
        // Both buttons route to actionPerformed, which tells them apart by event source.
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
    }
    
    // ------------------------------------------------------------------------------------------
    
    Date traceStartTime = null;
    Date traceEndTime = null;
    Date selectStartTime = null;
    Date selectEndTime = null;
    
    /**
     * timeDelta and timeIncPerTick stay 0 until showDateRangeOptions runs with both trace times
     * present.
     */
    long timeDelta = 0;
    long timeIncPerTick = 0;

    protected SimpleDateFormat timeFormat = null;
    
    // -------------------------------------------------------------------------------------------
    
    SimpleDateFormat getTimeFormat() {
        // Built once from the trace start and end, so those must be set before the first call;
        // later calls reuse the cached format.
        if (timeFormat == null) {
            timeFormat = Utils.getTimeFormatForDelta(traceStartTime, traceEndTime);
        }
        return timeFormat;
    }
        
    
    // -------------------------------------------------------------------------------------------
    
    void showNewStartTime() {
        // Example: tick 250 with 3600 ms per tick puts the start 900,000 ms, or 15 minutes, after
        // the trace start. selectStartTime is a private copy, so traceData is not touched until
        // doOk.
        long offset = timeIncPerTick * startTimeSlider.getValue();
        long time = traceStartTime.getTime() + offset;
        selectStartTime.setTime(time);
        String timeStr = getTimeFormat().format(selectStartTime);
        startTimeTextField.setText(timeStr);
    }
    
    // -------------------------------------------------------------------------------------------
    
    void showNewEndTime() {
        long offset = timeIncPerTick * endTimeSlider.getValue();
        long time = traceStartTime.getTime() + offset;
        selectEndTime.setTime(time);
        String timeStr = getTimeFormat().format(selectEndTime);
        endTimeTextField.setText(timeStr);
    }
    
    // -------------------------------------------------------------------------------------------
    
    void initTimeSelection() {
        startTimeSlider.addVetoableChangeListener(new VetoableChangeListener() {
            public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
                if (startTimeSlider.getValue() >= endTimeSlider.getValue()) {
                    throw new PropertyVetoException("Cannot start after end", evt);
                }
            }
        });

        startTimeSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Moving the start past the end drags the end slider to the same tick; that
                // setValue fires the end slider's listener, which refreshes the end time text.
                // Equal positions are left alone, so a zero-length window can occur.
                if (startTimeSlider.getValue() > endTimeSlider.getValue()) {
                    endTimeSlider.setValue(startTimeSlider.getValue());
                }
                showNewStartTime();
            }
        });
        
        endTimeSlider.addVetoableChangeListener(new VetoableChangeListener() {
            public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
                if (startTimeSlider.getValue() >= endTimeSlider.getValue()) {
                    throw new PropertyVetoException("Cannot start after end", evt);
                }
            }
        });

        endTimeSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Mirror of the start listener: pulling the end below the start moves the start
                // slider down to match.
                if (startTimeSlider.getValue() > endTimeSlider.getValue()) {
                    startTimeSlider.setValue(endTimeSlider.getValue());
                }
                showNewEndTime();
            }
        });
        
    }

    // -------------------------------------------------------------------------------------------
    
    boolean ok = false;
    public boolean isOk() {
        return ok;
    }
    
    void setOk(boolean ok) {
        this.ok = ok;
    }
    
    // -------------------------------------------------------------------------------------------
    
    ArrayList<JCheckBox> selectOptions = null;
    TraceReportData traceData = null;
    
    RuntimeProperties props = null;

    void showOptions(TraceReportData traceData) {
        this.traceData = traceData;
        // props must be set before showPropertyOptions, which reads the option lists from it.
        this.props = traceData.getTraceItemProperties();

        showDateRangeOptions();
        
        String userNote = traceData.getUserNote();
        noteEditorPane.setText(userNote);
        
        showPropertyOptions();
        
        pack();
        GuiUtil.moveToCenterOfParent(this);
        setVisible(true);
    }

    // -------------------------------------------------------------------------------------------
    
    void enableDateSelection(boolean enabled) {
        // Disabling also blanks both time fields so no stale times are shown.
        if (!enabled) {
            startTimeTextField.setText("");
            endTimeTextField.setText("");
        }
        startTimeSlider.setEnabled(enabled);
        endTimeSlider.setEnabled(enabled);
    }
    
    // -------------------------------------------------------------------------------------------
    
    void showDateRangeOptions() {
        traceStartTime = traceData.getTraceStartTime();
        traceEndTime = traceData.getTraceEndTime();
        
        // Without both trace times the sliders are disabled and the selection dates stay null.
        if (traceStartTime == null || traceEndTime == null) {
            enableDateSelection(false);
            return;
        } else {
            enableDateSelection(true);
        }
        
        // Copies are taken so slider moves change only this dialog's dates; this expects traceData
        // to return non-null selection times here.
        selectStartTime = new Date(traceData.getSelectStartTime().getTime());
        selectEndTime = new Date(traceData.getSelectEndTime().getTime());
        
        //-----------------------------------------------------------
        // keep the selection within the trace range
        //-----------------------------------------------------------
            
        if (selectStartTime.before(traceStartTime)) {
            // Clamps the selection into the trace range. If it is still inverted after clamping,
            // the start is reset to the trace start, which keeps the clamped end.
            selectStartTime.setTime(traceStartTime.getTime());
        }
        if (selectEndTime.after(traceEndTime)) {
            selectEndTime.setTime(traceEndTime.getTime());
        }
        if (selectStartTime.after(selectEndTime)) {
            selectStartTime.setTime(traceStartTime.getTime());
        }
        
        timeDelta = traceEndTime.getTime() - traceStartTime.getTime();
        // Integer division: a one-hour trace (3,600,000 ms) with a maximum of 1000 gives 3600 ms
        // per tick. A trace shorter in ms than the maximum uses 1 ms per tick.
        timeIncPerTick = Math.max(1, timeDelta / startTimeSlider.getMaximum());
        
        // A start 1,800,000 ms into the trace with 3600 ms per tick places the start slider at
        // tick 500.
        long value = selectStartTime.getTime() - traceStartTime.getTime();
        // The slider is placed at the whole tick at or below the value. The selection keeps its
        // exact time until a slider is moved.
        int valueInt = (int) (value/timeIncPerTick);
        startTimeSlider.setValue(valueInt);
        startTimeTextField.setText(getTimeFormat().format(selectStartTime));
        
        value = selectEndTime.getTime() - traceStartTime.getTime();
        valueInt = (int)(value / timeIncPerTick);
        endTimeSlider.setValue(valueInt);
        endTimeTextField.setText(getTimeFormat().format(selectEndTime));
        // Listeners are attached only after the initial setValue calls, so the initial placement
        // does not fire them and the exact times shown above are not replaced by rounded tick
        // times.
        initTimeSelection();

    }
    
    // -------------------------------------------------------------------------------------------
    
    void showPropertyOptions() {
        selectOptions = new ArrayList<JCheckBox>();
        
        GridBagLayout layout = (GridBagLayout) optionsPanel.getLayout();

        // ReportOptionList gives the option names in order; ReportOptionList_Enabled is the subset
        // that starts checked, which doOk writes back.
        List<String> options = props.getPropertyAsStringList("ReportOptionList", null);
        List<String> selectedOptions = props.getPropertyAsStringList("ReportOptionList_Enabled", null);
        if (options == null) {
            // With no option list, ok is set only when the user presses OK.
            setOk(false);
            return;
        }

        int gridy = 0;
        for (int i = 0; i < options.size(); i++) {
            String option = options.get(i);
            JCheckBox checkBox = new JCheckBox(option);
            // The action command holds the index, which matches the position doOk uses to pair
            // each check box with its option name.
            checkBox.setActionCommand(Integer.toString(i));
            // For option "Auth" the key is the reportOptionsPrefix value followed by
            // "_Auth_ToolTip"; an option with no such property gets no tooltip.
            String toolTipKey = buildReportOptionKey(option, "ToolTip");
            String toolTip = props.getProperty(toolTipKey, null);
            if (toolTip != null) {
                checkBox.setToolTipText(toolTip);
                
            }
            optionsPanel.add(checkBox);
            selectOptions.add(checkBox);
            
            checkBox.setSelected(selectedOptions.contains(option));
            checkBox.addActionListener(this);
            
            // Each option gets its own grid row, stacking the check boxes in list order.
            layoutButton(layout, gridy++, checkBox);
        }
    }

    // -------------------------------------------------------------------------------------------
    
    String buildReportOptionPefix(String item) {
        // Joining this prefix with an item through buildReportOptionKeyWithPrefix yields the same
        // key as buildReportOptionKey.
        String prefix = TraceReportData_Abstract.reportOptionsPrefix + "_" + item;
        return prefix;
    }
    
    // -------------------------------------------------------------------------------------------
    
    public static String buildReportOptionKey(String optionName, String item) {
        String prefix = TraceReportData_Abstract.reportOptionsPrefix + "_" + optionName + "_" + item;
        return prefix;
    }
    
    // -------------------------------------------------------------------------------------------
    
    String buildReportOptionKeyWithPrefix(String prefix, String item) {
        return prefix + "_" + item;
    }
    
    // -------------------------------------------------------------------------------------------
    
    void doOk() {
        boolean selectTimeChange = false;
        Date oldSelectStartTime = traceData.getSelectStartTime();
        Date oldSelectEndTime = traceData.getSelectEndTime();
                
        // A null stored time is treated as unchanged, so only a differing non-null stored time
        // sets the flag.
        if (oldSelectStartTime != null) {
            if (!oldSelectStartTime.equals(selectStartTime)) {
                selectTimeChange = true;
            }
        }
        if (oldSelectEndTime != null) {
            if (!oldSelectEndTime.equals(selectEndTime)) {
                selectTimeChange = true;
            }
        }
        if (selectTimeChange) {
            if (traceData.getAnalysisState() == TraceReportData.AnalysisState.ANALYSIS_ExtractRun ||
                traceData.getAnalysisState() == TraceReportData.AnalysisState.ANALYSIS_ReportGenerated) {
                
                // Declining returns before setOk(true), so actionPerformed keeps the dialog open
                // and neither the note nor the options are saved.
                if (!GuiUtil.AskQuestion(this, "<html>Analysis selection time has changed - this will require rerun of the extract<br><br>Do you want to continue? ")) {
                    return;
                }
            }
            traceData.setSelectStartTime(selectStartTime);
            traceData.setSelectEndTime(selectEndTime);
            // Both calls use FilesChecked as the target and name the two states the prompt guards,
            // so a changed window steps a finished extract or report back to the checked-files
            // stage.
            traceData.changeAnalysisState(TraceReportData.AnalysisState.ANALYSIS_ExtractRun, TraceReportData.AnalysisState.ANALYSIS_FilesChecked);
            traceData.changeAnalysisState(TraceReportData.AnalysisState.ANALYSIS_ReportGenerated, TraceReportData.AnalysisState.ANALYSIS_FilesChecked);
        }
        
        String userNote = "";
        try {
            // If the document range is rejected, the exception is swallowed and an empty note is
            // stored.
            userNote = noteEditorPane.getText(0, noteEditorPane.getDocument().getLength());
        } catch (BadLocationException e) {}
        
        traceData.setUserNote(userNote);
        
        List<String> options = props.getPropertyAsStringList("ReportOptionList", null);
        String selected = "";
        
        if (selectOptions != null) {
            // The i-th check box pairs with the i-th entry of ReportOptionList because
            // showPropertyOptions built the boxes from that list in the same order.
            for (int i = 0; i < selectOptions.size(); i++) {
                JCheckBox button = selectOptions.get(i);
                String optionName = options.get(i);

                boolean enabled = button.isSelected();
                
                traceData.setReportOptions(optionName, enabled);
                if (enabled) {
                    // Builds a space-separated list: with options A and C checked it gives "A C "
                    // and trim removes the trailing space. Nothing checked stores "".
                    selected += options.get(i) + " ";                    
                }
            }
        }
        selected = selected.trim();
        // Written back to props, so the next showPropertyOptions starts with these boxes checked.
        props.setProperty("ReportOptionList_Enabled", selected);
        
        setOk(true);
    }
    
    // -------------------------------------------------------------------------------------------
    
    void XshowOptions(RuntimeProperties props) {
        // Same build as showPropertyOptions, but it reads the "Reports" and "SelectedReports" keys
        // and shows the dialog itself; XdoOk writes the matching key.
        this.props = props;
        selectOptions = new ArrayList<JCheckBox>();
        
        
        GridBagLayout layout = (GridBagLayout) optionsPanel.getLayout();

        List<String> options = props.getPropertyAsStringList("Reports", null);
        List<String> selectedOptions = props.getPropertyAsStringList("SelectedReports", null);

        int gridy = 0;
        for (int i = 0; i < options.size(); i++) {
            String option = options.get(i);
            JCheckBox checkBox = new JCheckBox(option);
            checkBox.setActionCommand(Integer.toString(i));
            optionsPanel.add(checkBox);
            selectOptions.add(checkBox);
            
            checkBox.setSelected(selectedOptions.contains(option));
            checkBox.addActionListener(this);
            
            layoutButton(layout, gridy++, checkBox);
        }

        pack();
        GuiUtil.moveToCenterOfParent(this);
        setVisible(true);
    }
    
    // -------------------------------------------------------------------------------------------
    
    void layoutButton(GridBagLayout layout, int gridy, JComponent button) {
        // Single left-aligned column with a 2-pixel inset on every side; gridy gives the row.
        GridBagConstraints constraint = new GridBagConstraints();
        constraint.gridx = 0;
        constraint.gridy = gridy;
        constraint.anchor = GridBagConstraints.WEST;
        constraint.insets.top = 2;
        constraint.insets.left = 2;
        constraint.insets.right = 2;
        constraint.insets.bottom = 2;
        
        layout.setConstraints(button, constraint);
    }
    
    // -------------------------------------------------------------------------------------------
    
    void XdoOk() {
        String selected = "";
        
        List<String> options = props.getPropertyAsStringList("Reports", null);

        if (selectOptions != null) {
            for (int i = 0; i < selectOptions.size(); i++) {
                JCheckBox button = selectOptions.get(i);
                if (button.isSelected()) {
                    selected += options.get(i) + " ";                    
                }
            }
        }
        
        selected = selected.trim();
        // Saves the checked names from "Reports" under "SelectedReports" as a space-separated
        // list, mirroring doOk.
        props.setProperty("SelectedReports", selected);
        
        setOk(true);
    }
    
    // -------------------------------------------------------------------------------------------
    
    public void actionPerformed(ActionEvent event) {
        // Any exception from doOk is printed and shown to the user, and the dialog stays open
        // because ok is not set.
        try {
            Object src = event.getSource();
            
            if (src == okButton) {
                doOk();
                // OK hides the dialog only if doOk reached setOk(true); a declined confirmation
                // leaves it showing.
                if (isOk()) {
                    setVisible(false);
                }
            } else if (src == cancelButton) {
                setVisible(false);
            } 
        } catch(Exception e) {
            e.printStackTrace();
            GuiUtil.showMessage(this, "The following error occurred \n" + e.getMessage());
        }
    }    
}
