/*
 * Runs a background task under a TaskAndMemProgressDialog. A subclass supplies doInBackground and
 * done, calls init to build the dialog, and then calls execute. execute starts a worker thread
 * that waits until the dialog is active, runs doInBackground and then posts the final Completed or
 * Cancelled message to the event thread. Progress setters called from the worker queue
 * PropertyChangeEvents, which are drained on the event thread by one listener that applies them to
 * the dialog. Cancellation lives in a volatile flag, set by the dialog's Cancel button or by
 * askIfWantToContinueRun and read by the task through isCancelled.
 */
package com.ca.siteminder.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public abstract class TaskAndMemProgressMonitor_GuiImpl implements TaskProgressMonitor 
{

	TaskAndMemProgressDialog progressDialog = null;
	public TaskAndMemProgressDialog getProgressDialog() {
		return progressDialog;
	}
	

	volatile boolean cancelled = false;
	
	@Override
	public boolean isCancelled()
	{
		return cancelled;
	}
	public void cancel(boolean cancelled)
	{
		this.cancelled = cancelled;
	}
	/**
	 * Must run before execute, since execute and every event handler use progressDialog. The
	 * listener registered here replaces any earlier one, because only one listener is held.
	 */
	public void init(JComponent parent, String titleMsg, String dialogTitle)
	{
		String title = titleMsg;
		progressDialog = TaskAndMemProgressDialog.buildDialog(title, parent);
		progressDialog.setTitle(dialogTitle);
		progressDialog.setName(title);
		// This runs alongside the dialog's own Cancel handling, so one click sets both the
		// dialog's flag and this object's cancelled flag.
		progressDialog.cancelButton.addActionListener( 
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					cancel(true);
				}
			});
		this.addPropertyChangeListener(
			new PropertyChangeListener ()
			{
				public void propertyChange(PropertyChangeEvent evt) 				
				{
					// Each event name maps to one dialog setter; an event with any other name is
					// ignored.
					if (evt.getPropertyName().equals(PROPERTY_ProgressMsg))
					{		
						String msg = (String)evt.getNewValue();
						progressDialog.setProgressMessage(msg);
					}
					else				
					if (evt.getPropertyName().equals(PROPERTY_ProgressBarMsg))
					{		
						String msg = (String)evt.getNewValue();
						progressDialog.setProgressBarMessage(msg);
					}
					else
					if (evt.getPropertyName().equals(PROPERTY_ProgressMsgTemplate))
					{		
						String msg = (String)evt.getNewValue();
						progressDialog.setProgressMessageTemplate(msg);
					}
					else
					if (evt.getPropertyName().equals(PROPERTY_SetMax))
					{		
						Integer value = (Integer)evt.getNewValue();
						progressDialog.setMaximum(value);
					}
					else
					if (evt.getPropertyName().equals(PROPERTY_SetValue))
					{		
						Integer value = (Integer)evt.getNewValue();
						progressDialog.setValue(value);
					}
					else					
					if (evt.getPropertyName().equals(PROPERTY_SetIndeterminate))
					{		
						Boolean indeterminate = (Boolean)evt.getNewValue();
						progressDialog.setIndeterminate(indeterminate);
					}
				}
		 	});
	}
	Thread workerThread = null;
	public void execute()
	{
		// The worker waits, polling, until the dialog is active, so doInBackground never starts
		// before the dialog is on screen.
		workerThread = new Thread()
			{
				public void run()
				{
					waitUntilDialogIsVisible();
					doInBackground();
					SwingUtilities.invokeLater(finishTask);
				}			
			};
		workerThread.start();
		showDialog();
	}	
	void waitUntilDialogIsVisible()
	{
		while (true)
		{
			// Polls every 200 ms and leaves the loop only once the dialog is the active window; an
			// interrupt just starts the next poll.
			if (progressDialog.isActive())
				break;
			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException e) {}
		}
		System.out.println("Proceeding");
	}	
	public abstract Void doInBackground();
	public abstract void done();
	Runnable finishTask = new Runnable ()
	{
		public void run ()
		{
			showCompletionMessage();
		}
	};

	/**
	 * The dialog shows Completed only when the task was not cancelled and setCompleted(true) was
	 * called, so a doInBackground that never sets it ends as Cancelled.
	 */
	public void showCompletionMessage()
	{
		if (isCancelled())
			progressDialog.showCancelledMessage();		
		else if (!completed)
			progressDialog.showCancelledMessage();		
		else
			progressDialog.showCompletedMessage();
	}
	public void showDialog()
	{
		progressDialog.setProgressMessage("<html>Starting</html>");
		// done() is called here, right after the first message is shown, not after doInBackground
		// returns.
		done();		
	}
	boolean completed = false;	    

	public boolean isCompleted()
	{
		return completed;
	}

	public void setCompleted(boolean completed)
	{
		this.completed = completed;
	}

	@Override
	public void askIfWantToContinueRun(String msg)
	{
		progressDialog.askIfWantToContinueRun(msg);
		// Copies the dialog's cancel decision into this object's flag so that isCancelled reports
		// it.
		if (progressDialog.reqCancel)
			cancel(true);		
	}
	@Override
	public boolean ask(String msg)
	{
		return progressDialog.ask(msg);
	}
	@Override
	public boolean ask(String msg, boolean defaultValue)
	{
		return progressDialog.ask(msg, defaultValue);
	}
	
	/** PropertyChange **/
	
	final String PROPERTY_ProgressMsg = "progressMessage"; 
	final String PROPERTY_ProgressBarMsg = "progressBarMessage"; 
	final String PROPERTY_ProgressMsgTemplate = "progressMessageTemplate"; 
	final String PROPERTY_SetMax = "setMaxValue"; 
	final String PROPERTY_SetValue = "setValue"; 
	final String PROPERTY_SetIndeterminate = "setIndeterminate";
	
	
	/**
	 * Initial values only become the old values of the first events; the listener reads just the
	 * new value.
	 */
	String progressMessageTemplate = "smtracedefault_20100219_133300.log";
	String progressBarMessage = null;
	String progressMessage = "";
	int maxValue = -1;
	int value = 0;
	boolean indeterminate = true;

	
	PropertyChangeListener listener = null;
		   
	void addPropertyChangeListener(PropertyChangeListener newChangeListener)
	{
		listener = newChangeListener;
	}

	/**
	 * Events waiting for the event thread, in the order they were fired; this list and
	 * eventHandlerRequested are both guarded by locking the list.
	 */
	LinkedList<PropertyChangeEvent> pendingEvents = new LinkedList<PropertyChangeEvent>();
	/**
	 * True while a drain is scheduled or running, so a burst of updates triggers only one
	 * invokeLater.
	 */
	boolean eventHandlerRequested = false;
	void firePendingEvents()
	{
		// From a worker thread the drain is posted to the event thread; on the event thread it
		// runs at once.
		if (!SwingUtilities.isEventDispatchThread()) 
		{
			SwingUtilities.invokeLater(doRefresh);
		}
		else
			handlePendingEvents();
	}
	Runnable doRefresh = new Runnable ()
	{
		public void run ()
		{
			handlePendingEvents();
		}
	};
	void handlePendingEvents()
	{
		PropertyChangeEvent evt = null;
		do
		{
			synchronized (pendingEvents)
			{
				evt = pendingEvents.poll();
				// The flag is cleared under the same lock that finds the queue empty, so an event
				// added just afterwards sees the flag false and schedules a new drain, and no
				// event is left waiting.
				if (evt == null)
					eventHandlerRequested = false;
			}
			if (evt != null)
			{
				if (listener != null)
					listener.propertyChange(evt);
			}              
		} while (evt != null);
	}
    void firePropertyChange (String name, Object oldValue, Object newValue) 
	{
    	PropertyChangeEvent evt = new PropertyChangeEvent(this, name, oldValue, newValue);               
        boolean runPendingEvents = false;
    	synchronized (pendingEvents)
        {
    		// For example, setValue(1), setValue(2) and setValue(3) called quickly from the worker
    		// add three events, but only the first schedules a drain, which then delivers all
    		// three in order.
    		pendingEvents.add(evt);
    		if (!eventHandlerRequested)
            {
            	eventHandlerRequested = true;
            	runPendingEvents = true;
            }   		
    	}
         if (runPendingEvents)
    		firePendingEvents();
	}  	
	public void setProgressMessageTemplate(String progressMessageTemplate)
	{
		String oldValue = this.progressMessageTemplate;
		// Only the opening tag is added so the label renders html; the dialog appends the closing
		// tag when it adds its final message.
		this.progressMessageTemplate = "<html>" + progressMessageTemplate;
		firePropertyChange(PROPERTY_ProgressMsgTemplate, oldValue, this.progressMessageTemplate);
	}		
	public void setProgressMessage(String progressMessage)
	{
		String oldValue = this.progressMessage;
		this.progressMessage = "<html>" + progressMessage;
		firePropertyChange(PROPERTY_ProgressMsg, oldValue, this.progressMessage);
	}		
	public void setProgressBarMessage(String progressBarMessage)
	{
		String oldValue = this.progressBarMessage;
		this.progressBarMessage = progressBarMessage;
		firePropertyChange(PROPERTY_ProgressBarMsg, oldValue, this.progressBarMessage);
	}
	@Override
	public void setMaximum(int maxValue)
	{
		Integer oldValue = new Integer(this.maxValue);
		this.maxValue = maxValue;
		firePropertyChange(PROPERTY_SetMax, oldValue, new Integer(maxValue));
	}
	@Override
	public void setValue(int value)
	{
		Integer oldValue = new Integer(this.value);
		this.value = value;
		firePropertyChange(PROPERTY_SetValue, oldValue, new Integer(value));
	}
	@Override
	public void setIndeterminate(boolean indeterminate)
	{
		Boolean oldValue = new Boolean(this.indeterminate);
		this.indeterminate = indeterminate;
		firePropertyChange(PROPERTY_SetIndeterminate, oldValue, new Boolean(indeterminate));
	}
}
