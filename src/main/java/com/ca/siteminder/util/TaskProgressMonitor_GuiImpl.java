/*
 * Base for a background task run as a SwingWorker whose subclass does the work in doInBackground
 * and reports through the monitor setters. Each setter stores the new value and fires a bound
 * property change. SwingWorker delivers these on the event dispatch thread, where the listener
 * registered in init forwards them to the progress dialog. init must run before showDialog, the
 * ask methods and done, because it creates the dialog they use. done then shows Completed or
 * Cancelled depending on cancellation and the completed flag.
 */
package com.ca.siteminder.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.SwingWorker;

public abstract class TaskProgressMonitor_GuiImpl extends SwingWorker<Void, Void> implements TaskProgressMonitor {

	TaskProgressDialog progressDialog = null;
	
	public TaskProgressDialog getProgressDialog() { return progressDialog;	}
		
	public void init(JComponent parent, String titleMsg, String dialogTitle) {
		
		
		String title = titleMsg;
		
		progressDialog = TaskProgressDialog.buildDialog(title, parent);
		progressDialog.setTitle(dialogTitle);
		progressDialog.setName(title);
				
		// A second listener on the cancel button: besides the dialog setting its own flag, this
		// cancels the worker and allows interruption of a running doInBackground.
		progressDialog.cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				cancel(true);
			}
		});
		
		//  Pass property change from the worker to the dialog
		addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) { 
				// Matches the property names declared below and casts each new value to the type
				// its setter fires: String, Integer or Boolean.
				if(evt.getPropertyName().equals(PROPERTY_ProgressMsg)) {
					String msg = (String)evt.getNewValue();
					progressDialog.setProgressMessage(msg);
				} else if(evt.getPropertyName().equals(PROPERTY_ProgressBarMsg)) {
					String msg = (String)evt.getNewValue();
					progressDialog.setProgressBarMessage(msg);
				} else if(evt.getPropertyName().equals(PROPERTY_ProgressMsgTemplate)) {
					String msg = (String)evt.getNewValue();
					progressDialog.setProgressMessageTemplate(msg);
				} else if(evt.getPropertyName().equals(PROPERTY_SetMax)) {
					Integer value = (Integer)evt.getNewValue();
					progressDialog.setMaximum( value.intValue() );
				} else if(evt.getPropertyName().equals(PROPERTY_SetValue)) {
					Integer value = (Integer)evt.getNewValue();
					progressDialog.setValue(value.intValue());
				} else if(evt.getPropertyName().equals(PROPERTY_SetIndeterminate)) {
					Boolean indeterminate = (Boolean)evt.getNewValue();
					progressDialog.setIndeterminate(indeterminate.booleanValue());
				}
			}
		});


	}
	
	public void showDialog() {
		// Calls the dialog directly rather than through a property event. As the first message it
		// shows the modal dialog, which blocks the caller until the dialog is hidden.
		progressDialog.setProgressMessage("<html>Starting</html>");
	}
	
	
	public void askIfWantToContinueRun(String msg) {
		// The dialog's method does nothing, so the effect here is only to cancel the worker if the
		// cancel button was pressed.
		progressDialog.askIfWantToContinueRun(msg);
		if(progressDialog.reqCancel) {
			cancel(true);
		}
	}
	
	public boolean ask(String msg) {
		return progressDialog.ask(msg);
	}

	public boolean ask(String msg, boolean defaultValue) {
		return progressDialog.ask(msg, defaultValue);
	}

	/**
	 * done reports Completed only when the subclass set this to true and the worker was not
	 * cancelled.
	 */
	boolean completed = false;
	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
	
	// Bound property support
    final String PROPERTY_ProgressMsg = "progressMessage";
    final String PROPERTY_ProgressBarMsg = "progressBarMessage";
    final String PROPERTY_ProgressMsgTemplate = "progressMessageTemplate";
    final String PROPERTY_SetMax = "setMaxValue";
    final String PROPERTY_SetValue = "setValue";
    final String PROPERTY_SetIndeterminate = "setIndeterminate";


    String progressMessageTemplate = "smtracedefault_20100219_133300.log";
    public void setProgressMessageTemplate(String progressMessageTemplate) {
        String oldValue = this.progressMessageTemplate;
        // Only an opening tag is added, so the label renders the text as HTML, for example
        // "Reading" becomes "<html>Reading".
        this.progressMessageTemplate = "<html>" + progressMessageTemplate;
        firePropertyChange(PROPERTY_ProgressMsgTemplate, oldValue, this.progressMessageTemplate);
    }

    String progressBarMessage = null;
    public void setProgressMessage(String progressMessage) {
        String oldValue = this.progressMessage;
        this.progressMessage = "<html>" + progressMessage;
        // PropertyChangeSupport drops events whose old and new values are equal, so repeating the
        // same message fires nothing.
        firePropertyChange(PROPERTY_ProgressMsg, oldValue, this.progressMessage);
    }

   String progressMessage = "";
    public void setProgressBarMessage(String progressBarMessage) {
        String oldValue = this.progressBarMessage;
        this.progressBarMessage = progressBarMessage;
        firePropertyChange(PROPERTY_ProgressBarMsg, oldValue, this.progressBarMessage);
    }
    
    
    /**
     * Stays -1 until setMaximum is first called and serves only as the event's old value.
     */
    int maxValue = -1;
    public void setMaximum(int maxValue) {
        Integer oldValue = new Integer(this.maxValue);
        this.maxValue = maxValue;
        firePropertyChange(PROPERTY_SetMax, oldValue, new Integer(maxValue));
    }

    int value = 0;
    public void setValue(int value) {
        Integer oldValue = new Integer(this.value);
        this.value = value;
        // With equal old and new values no event fires, so setValue(5) twice updates the bar once.
        firePropertyChange(PROPERTY_SetValue, oldValue, new Integer(value));
    }

    boolean indeterminate = true;
    public void setIndeterminate(boolean indeterminate) {
        Boolean oldValue = new Boolean(this.indeterminate);
        this.indeterminate = indeterminate;
        firePropertyChange(PROPERTY_SetIndeterminate, oldValue, new Boolean(indeterminate));
    }
    
    abstract public Void doInBackground();

    /**
     * Runs on the event dispatch thread after doInBackground ends. If that method returns or
     * throws without setCompleted(true), the dialog reports Cancelled just as an explicit cancel
     * does.
     */
    public void done() {
        if (isCancelled()) {
        	progressDialog.showCancelledMessage(); 
        } else if(!completed){
        	progressDialog.showCancelledMessage(); 
        } else {
        	progressDialog.showCompletedMessage(); 
        }
    }

}
