/*
 * Shows a dialog with a task progress bar, a message label and a memory bar, and records whether
 * the user asked to cancel. Worker code drives it through the progress setters, which also sample
 * JVM memory, and reads isCancelled from its own thread. After showCompletedMessage or
 * showCancelledMessage, later progress messages are ignored. Completion hides the dialog after a
 * delay, while cancellation swaps Cancel for Close and leaves the dialog open. Questions to the
 * user run on the Swing event thread while the caller waits.
 */
package com.ca.siteminder.util;

import com.ca.siteminder.util.gen.TaskAndMemProgressDialogBase;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class TaskAndMemProgressDialog extends TaskAndMemProgressDialogBase implements ActionListener, TaskProgressMonitor
{
	public static TaskAndMemProgressDialog buildDialog(String taskName, Component parent)
	{
		TaskAndMemProgressDialog dialog = new TaskAndMemProgressDialog(parent);
		dialog.setTaskName(taskName);
		return dialog;
	}


	@Override
	public boolean isCancelled()
	{
		return reqCancel;
	}	
	public void taskStarted()
	{
	}
	public void taskCompleted()
	{
		cancelButton.setVisible(false);
		closeButton.setVisible(true);
	}
	static Icon infoIcon = null; 
	/**
	 * Sizes are shown in decimal megabytes of 1,000,000 bytes, so a 512 MiB heap appears as 536M.
	 */
	static final long FREEMEM_Meg = 1000000L; 
	static final long FREEMEM_UseDisk = 200 * FREEMEM_Meg;
	static final long FREEMEM_Warn = 30  * FREEMEM_Meg;
	static final long FREEMEM_Error = 10  * FREEMEM_Meg;

	/**
	 * Built on first use and then shared by every dialog through the static field.
	 */
	static Icon getIcon()
	{
		if (infoIcon == null)
		{
			String iconName =  "javax/swing/plaf/metal/icons/Inform.gif";
			infoIcon = GuiUtil.getSystemImageIcon(iconName);
		}
		return infoIcon;
	}
	public TaskAndMemProgressDialog(Component parent)
	{
		super(GuiUtil.getParentFrame(parent), true);

		taskTitleLabel.setVisible(false);
		taskProgressBar.setStringPainted(true);
		cancelButton.addActionListener(this);
		iconLabel.setIcon(getIcon());
		
		iconLabel.setText(null);
		
		// Only Cancel is offered while the task runs; taskCompleted and enableManualCloseButton
		// later swap in Close.
		cancelButton.setVisible(true);
		closeButton.setVisible(false);
		
		closeButton.addActionListener(this);
	}
	void setTaskName(String msg)
	{
		taskNameLabel.setText(msg);
	}
	// rolling sums over the last 100 samples, used to show averaged memory figures
	ArrayList<Long> lastFreeMem = new ArrayList<Long>();
	ArrayList<Long> lastTotalMem = new ArrayList<Long>();
	ArrayList<Long> lastMaxMem = new ArrayList<Long>();
	long rptFreeMemory=0;
	long rptTotalMemory = 0;
	long rptMaxMemory = 0;
	void updateMemUsage()
	{
		long freeMemory = Runtime.getRuntime().freeMemory(); 
		long totalMemory = Runtime.getRuntime().totalMemory(); 
		long maxMemory = Runtime.getRuntime().maxMemory(); 
		
		
		lastFreeMem.add(freeMemory);
		lastTotalMem.add(totalMemory);
		lastMaxMem.add(maxMemory);
		rptFreeMemory += freeMemory;
		rptTotalMemory += totalMemory;
		rptMaxMemory += maxMemory;
		// The window holds at most 100 samples: the 101st sample pushes out the oldest, whose
		// value is subtracted from each sum.
		if (lastFreeMem.size() > 100)
		{
			rptFreeMemory -= lastFreeMem.remove(0);
			rptTotalMemory -= lastTotalMem.remove(0);
			rptMaxMemory -= lastMaxMem.remove(0);
		}
		// Dividing by the current count gives the mean even before 100 samples exist; free samples
		// of 100M and 200M show as 150M.
		freeMemory = rptFreeMemory / lastFreeMem.size();
		maxMemory = rptMaxMemory / lastMaxMem.size();
		totalMemory = rptTotalMemory / lastTotalMem.size();
		
		int maxMem = (int)(maxMemory/FREEMEM_Meg);
		int totalMem = (int)(totalMemory/FREEMEM_Meg);
		int freeMem = (int)(freeMemory/FREEMEM_Meg);
		// Used memory comes from the already-rounded megabyte figures, and the bar is scaled to
		// the hard limit but filled with free memory, not used memory.
		int usedMem = totalMem-freeMem;
		memoryUsageProgressBar.setMaximum(maxMem);
		memoryUsageProgressBar.setValue(freeMem);
			
		String msg = "Memory Usage : Free " + freeMem + "M of " + totalMem + "M (" + usedMem + "M used, hard limit of " + maxMem + "M)"; 
		memoryUsageProgressBar.setString(msg);
		memoryUsageProgressBar.setStringPainted(msg != null);
	}
	boolean noMoreMessages = false; 
	public void setProgressMessageTemplate(String msg)
	{
		taskProgressMsgLabel.setText(msg);
		pack();
	}
	public void setProgressMessage(final String msg)
	{
		// Once a final Completed or Cancelled text is shown, later progress updates cannot
		// overwrite it.
		if (noMoreMessages)
			return;
		
		taskProgressMsgLabel.setText(msg);
		updateMemUsage();
		pack();
		// The first message centres the dialog on its parent and makes it visible.
		if (!isVisible())
		{
			GuiUtil.moveToCenterOfParent(this);
			setVisible(true);
		}
	}
	public void showCompletedMessage()
	{
		String msg = taskProgressMsgLabel.getText();
		// Removing the closing tag keeps the added lines inside the same html block, so
		// "<html>Step 3</html>" becomes "<html>Step 3<br><br>Completed</html>".
		if (msg.endsWith("</html>"))
			msg = msg.replaceAll("</html>", "");
		msg += "<br><br>Completed</html>";
		setProgressMessage(msg);
		// Set only after the final message has passed through setProgressMessage, which would
		// otherwise drop it.
		noMoreMessages = true;
		hideAfterSmallDelay(800);
	}
	public void showCancelledMessage()
	{
		String msg = taskProgressMsgLabel.getText();
		if (msg.endsWith("</html>"))
			msg = msg.replaceAll("</html>", "");
		msg += "<br><br>Cancelled</html>";
		setProgressMessage(msg);
		noMoreMessages = true;
		enableManualCloseButton();
	}
	void enableManualCloseButton()
	{
		cancelButton.setVisible(false);
		closeButton.setVisible(true);
	}
	long smallDelay = 300;
	void hideAfterSmallDelay(long time)
	{
		smallDelay = time;
	    // A one-shot Swing timer hides the dialog on the event thread after the delay without
	    // blocking the caller.
	    Timer hideTimer = new Timer ((int) smallDelay, new ActionListener ()
        {
            public void actionPerformed(ActionEvent e)
            {
        		setVisible(false);
            }
        });
		hideTimer.setRepeats(false);
		hideTimer.start();
		
			
	}	
	public void setMaximum(int max)
	{    
		taskProgressBar.setMaximum(max);
	}
	public void setValue(int value)
	{    
		taskProgressBar.setValue(value);
		updateMemUsage();
	}
	public void setProgressBarMessage(String msg)
	{
		taskProgressBar.setString(msg);
		taskProgressBar.setStringPainted(msg != null);
	}
	public void setIndeterminate(boolean indeterminate)
	{
		taskProgressBar.setIndeterminate(indeterminate);	   
	}
	/**
	 * Volatile because the Cancel button sets it on the event thread and the worker thread reads
	 * it through isCancelled.
	 */
	volatile boolean reqCancel = false;
	public void askIfWantToContinueRun(String msg)
	{
		// The run is cancelled only when the user declines to continue and then confirms the
		// cancel; any other pair of answers lets it go on.
		if (!ask(msg) && ask("Please confirm that you want to cancel the run"))
			reqCancel = true;
	}

	public boolean ask(String msg)
	{
		return ask(msg, false);
	}
	public boolean ask(String msg, boolean defaultValue)
	{
		AskQuestion quest = new AskQuestion(msg, defaultValue);
		try
		{
			// invokeAndWait blocks the caller until the question is answered, so this must be
			// called off the event thread, where invokeAndWait throws an Error. If the wait is
			// interrupted or the question throws, the exception is dropped and the default passed
			// in is returned.
			SwingUtilities.invokeAndWait(quest);
		} catch (InvocationTargetException | InterruptedException e)
		{}

		return quest.getResult();	
	}
	class AskQuestion implements Runnable 
	{
		boolean result = false;
		String msg = null;
		AskQuestion (String msg)
		{
			result = false;
			this.msg = msg;
		}
		AskQuestion(String msg, boolean defaultValue)
		{
			result = defaultValue;
			this.msg = msg;
		}
		public void run ()
		{
			result = GuiUtil.AskQuestion(TaskAndMemProgressDialog.this, msg);
		}
		boolean getResult()
		{
			return result;
		}
	}
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource().equals(cancelButton))
			{
				reqCancel = true;
			}
			else
			if (event.getSource().equals(closeButton))
			{
				setVisible(false);
			}		
		}
		catch (Exception e)
		{
			e.printStackTrace();
			GuiUtil.showMessage(this, "The following error occurred \n" + e.getMessage());
		}		
	}	
}
