/*
 * A modal Swing dialog that a background task drives through the TaskProgressMonitor methods to
 * show a task name, a message, a progress bar and a cancel button. The first setProgressMessage
 * call packs, centers and shows the dialog, and later calls only replace the label text. Pressing
 * cancel sets a volatile flag that isCancelled reports. showCompletedMessage and
 * showCancelledMessage append a final line to the HTML message and block further message updates.
 * After that, one hides the dialog after a delay and the other swaps the cancel button for a close
 * button.
 */
package com.ca.siteminder.util;

import com.ca.siteminder.util.gen.TaskProgressDialogBase;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.Timer;

public class TaskProgressDialog extends TaskProgressDialogBase implements ActionListener, TaskProgressMonitor {


	public static TaskProgressDialog buildDialog(String taskName, Component parent) {
		TaskProgressDialog dialog = new TaskProgressDialog(parent);
		dialog.setTaskName(taskName);
		return dialog;
	}
	
	/**
	 * Set only by actionPerformed when cancel is pressed. Volatile makes that write visible to a
	 * thread that polls isCancelled without locking.
	 */
	volatile boolean reqCancel = false;
	public boolean isCancelled() {
		return reqCancel;
	}
	

	
	public void taskStarted() {
	}
	public void taskCompleted() {
		cancelButton.setVisible(false);
		closeButton.setVisible(true);
		
	}

	static Icon infoIcon = null;
	/**
	 * Loaded on the first call and then cached in the static field, so every dialog reuses one
	 * icon.
	 */
	static Icon getIcon() {
		if (infoIcon == null) {
			String iconName = "javax/swing/plaf/metal/icons/Inform.gif";
			infoIcon = GuiUtil.getSystemImageIcon(iconName);
		}
		return infoIcon;
	}
	
	/**
	 * Creates a modal progress dialog owned by the frame of the given component.
	 * 
	 */
	public TaskProgressDialog(Component parent) {
		// The second argument makes the dialog modal, owned by the frame that contains the given
		// component.
		super( GuiUtil.getParentFrame(parent), true);
		
		taskTitleLabel.setVisible(false);
		taskProgressBar.setStringPainted(true);
		
		cancelButton.addActionListener(this);
		iconLabel.setIcon(getIcon());
		iconLabel.setText(null);    // Remove the placeholder text
		
		// Started with cancel button and hidden close button
		cancelButton.setVisible(true);
		closeButton.setVisible(false);
		
		closeButton.addActionListener(this);
	}
	
	void setTaskName(String msg) {
		taskNameLabel.setText(msg);
	}
	
	/**
	 * Set by showCompletedMessage and showCancelledMessage. From then on setProgressMessage
	 * ignores calls, so the final text stays, while setProgressMessageTemplate still updates the
	 * label.
	 */
	boolean noMoreMessages = false;
	public void setProgressMessageTemplate(String msg) {
		taskProgressMsgLabel.setText(msg);
		pack();
	}
	public void setProgressMessage(String msg) {
		if(noMoreMessages) return;
		taskProgressMsgLabel.setText(msg);
		pack();
		// For a modal dialog setVisible(true) returns only after the dialog is hidden again, so
		// the first message call does not return until then.
		if(!isVisible()) {
			GuiUtil.moveToCenterOfParent(this);
			setVisible(true);
		}
	}
	
	public void showCompletedMessage() {
		String msg = taskProgressMsgLabel.getText();
		// Strips the closing tag so the appended lines land inside the HTML, for example
		// "<html>Copying</html>" becomes "<html>Copying<br><br>Completed</html>".
		if(msg.endsWith("</html>")) {
			msg = msg.replaceAll("</html>", "");			
		}
		msg = msg + "<br><br>Completed</html>";
		setProgressMessage(msg);
		
		// Set after the call, because setProgressMessage would otherwise skip this final text.
		noMoreMessages = true;
		hideAfterSmallDelay(800);
	}

	public void showCancelledMessage() {
		String msg = taskProgressMsgLabel.getText();
		if(msg.endsWith("</html>")) {
			msg = msg.replaceAll("</html>", "");			
		}
		msg = msg + "<br><br>Cancelled</html>";
		setProgressMessage(msg);
		
		noMoreMessages = true;
		enableManualCloseButton();
	}
	
	void enableManualCloseButton() {
		
		cancelButton.setVisible(false);
		closeButton.setVisible(true);
	}

	
	/**
	 * Default of 300 ms, replaced by each hideAfterSmallDelay call; the completed path passes 800.
	 */
	long smallDelay = 300;
	/**
	 * The delay is kept in a field that the timer reads. The dialog is hidden on the event thread
	 * once the delay has passed, without blocking that thread.
	 */
	void hideAfterSmallDelay(long time) {
		smallDelay = time;
		
		// javax.swing.Timer runs its listener on the event dispatch thread, and the long delay is
		// narrowed to the int milliseconds the timer takes.
		Timer hideTimer = new Timer((int) smallDelay,
		        new ActionListener() {
		          public void actionPerformed(ActionEvent e) {
		        		setVisible(false);
		          }
		        });
		// Without this the timer would keep firing setVisible(false) every interval.
		hideTimer.setRepeats(false);
		hideTimer.start();
		
	}
	
	
	public void setMaximum(int max) {
		taskProgressBar.setMaximum(max);
	}
	public void setValue(int value) {
		taskProgressBar.setValue(value);
	}
	public void setProgressBarMessage(String msg) {
		taskProgressBar.setString(msg);
		// Passing null both clears the text and turns painting off, undoing the string painting
		// the constructor enabled.
		taskProgressBar.setStringPainted(msg != null);
	}
	public void setIndeterminate(boolean indeterminate) {
		taskProgressBar.setIndeterminate( indeterminate );
	}
	
	public void askIfWantToContinueRun(String msg) {
	}
	
	/**
	 * Returns true without showing the question to anyone.
	 */
	public boolean ask(String msg) {
		return true;
	}

	public boolean ask(String msg, boolean defaultValue) {
		return true;
	}


	///////////////////////////////////////////
	// Implement the ActionListener interface
	///////////////////////////////////////////
	public void actionPerformed(ActionEvent event) {
		try {
			// Both buttons share this listener, so the event source decides whether to flag
			// cancellation or hide the dialog.
			if(event.getSource().equals(cancelButton)) {
				reqCancel = true;
				
			} else if(event.getSource().equals(closeButton)) {
					this.setVisible(false);
			} 
		} catch (Exception e) {
			// Any exception from the handling is printed and then shown to the user in a message
			// dialog over this one.
			e.printStackTrace();
			GuiUtil.showMessage(TaskProgressDialog.this, "The following error occurred \n" + e.getMessage() );
		}
	}

	
	
}
