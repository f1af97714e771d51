/*
 * The calls a long-running task makes to report message text, progress-bar state and cancellation,
 * and to ask yes/no questions. Both the dialog and the SwingWorker base implement it.
 */
package com.ca.siteminder.util;

public interface TaskProgressMonitor {
	public void setProgressMessage(String msg);
	public void setProgressBarMessage(String msg);
	public void setProgressMessageTemplate(String msg) ;
	public boolean isCancelled();

	
	public void setMaximum(int max);
	public void setValue(int value);
	public void setIndeterminate(boolean indeterminate);
	public void askIfWantToContinueRun(String msg) ;
	public boolean ask(String msg);
	public boolean ask(String msg, boolean defaultValue);
}
