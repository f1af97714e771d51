package com.ca.siteminder.util;

/**
 * Expected call order: optionally setTaskProgressMonitor (null means no monitor), then start, then
 * setCurrentItemName before each setProgress, and stop last. A limit set by start or
 * setProgressLimit fixes the scale used by the int getters, so that the values fit a GUI progress
 * bar.
 */
public interface ProgressTracker {

    /**
     * If we can show the progress status while a task is running 
     * we use this method to point to a monitor designed to show 
     * the status of the progress.  If no monitor is present this is just
     * set to null and no additional monitor is used to show progress.
     */
    public void setTaskProgressMonitor( TaskProgressMonitor monitor );

    /**
     * Start task tracking.  Run before any call to update methods.
     */
    public void start( long endValue );
    
    /**
     * Restart progress tracking.  Run before any call to update methods.
     */
    public void start();

    /**
     * Task can be cancelled
     */
    public boolean isCancelled();

    /**
     * End task tracking.  Run after all calls to update methods.
     */
    public void stop( String workDone );
    
    /**
     * false indicates task starts from 0 and is updated as it runs.
     * true indicates no change data yet and task is just on and running.
     */
    public abstract boolean isIndeterminate();

    /**
     * false indicates task starts from 0 and is updated as it runs.
     * true indicates no change data yet and task is just on and running.
     */
    public abstract void setIndeterminate( boolean isIndeterminate );

    /**
     * Progress limit as int if GUI progress monitor is used. 
     */
    public abstract int getProgressLimitAsInt();

    /**
     * Progress limit as long. 
     */
    public abstract long getProgressLimit();
    
    /**
     * Set the progress limit.
     */
    public abstract void setProgressLimit( long newLimit );
    
    /**
     * Get progress as long.
     */
    public abstract long getProgress();

    /**
     * Progress int if GUI progress monitor is used.
     * If progress is not int convertable look at the divider used to make
     * it convertable.  The divider is set by the progress limit.
     */
    public int getProgressAsInt();

    /**
     * % complete as a double
     */
    public double getPercentComplete();

    /**
     * Low level progress message update.  Message directed to the UI
     * if none specified the title created by update methods is used.
     */
    public void setProgressMessage( String msg );

    /**
     * Set current item.  Must be called before setProgress().
     */
    public void setCurrentItemName( String itemName );
    
    /**
     * Set current item.  Must be called before setProgress().
     */
    public void setCurrentItemName( String itemName, String statusLine );

    /**
     * Set current item.  Must be called before setProgress().
     */
    public void setCurrentItemName( 
            String itemName, String statusLine, String auxMessage
        );
    
    /**
     * Get current item name.
     */
    public String getCurrentItemName();
    
    /**
     * Set progress.  Must be called after setCurrentItem().
     */
    public void setProgress( long newValue );

    /**
     * Get the current progress tracking update message.
     */
    public String getProgressMessage();

    /**
     * Confirm cancelling a long running task.
     */
    public void askIfWantToContinueRun( String msg );
    
    /**
     * Confirm with user.
     */
    public boolean ask( String msg );
    /**
     * Same as ask(String), but also passes a default answer to the implementation.
     */
    public boolean ask( String msg, boolean defaultResult );

}
