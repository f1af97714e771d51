package com.ca.siteminder.util;

/**
 * Tracks progress as a long. It scales values down to ints for an optional monitor and builds a
 * "done of total, percent, time left" title.
 */
public class ProgressTracker_Impl
         implements ProgressTracker {

    /**
     * If we can show the progress status while a task is running 
     * we use this method to point to a monitor designed to show 
     * the status of the progress.  If no monitor is present this is just
     * set to null and no additional monitor is used to show progress.
     */
    public ProgressTracker_Impl( TaskProgressMonitor monitor ) {
        this.monitor = monitor;
    }

    TaskProgressMonitor monitor = null;
    
    public void setTaskProgressMonitor( TaskProgressMonitor monitor ) {
        this.monitor = monitor;
    }

    static final long LIMIT_1K  = 1000;
    /**
     * Decimal steps, used both as divisor thresholds and as the divisors themselves.
     */
    static final long LIMIT_1M  = LIMIT_1K * 1000;
    static final long LIMIT_1G  = LIMIT_1M * 1000;
    static final long LIMIT_1T  = (int) ( LIMIT_1G * 1000 );
    
    long progressLimit = 0;
    long progressDividor = 1;
    String progressDividorName = "";
    
    /**
     * The divisor keeps int views within range. Example: a limit of 5,000,000 is under 10,000,000,
     * so the divisor is 1000 and the label "k". Progress of 2,500,000 then shows as "2500k of
     * 5000k". A limit of 50,000,000,000 uses "M".
     */
    public void setProgressLimit( long newLimit ) {
        
        if ( newLimit < LIMIT_1K * 10 ) {
            progressDividor = 1;
            progressDividorName = "";
        }
        else if ( newLimit < LIMIT_1M * 10 ) {
            progressDividor = LIMIT_1K;
            progressDividorName = "k";
        }
        else if ( newLimit < LIMIT_1G * 100 ) {
            progressDividor = LIMIT_1M;
            progressDividorName = "M";
        }
        else {
            progressDividor = LIMIT_1G;
            progressDividorName = "G";
        }
        
        progressLimit = newLimit;
        // Any new limit restarts progress at zero.
        progress = 0; 
        
    }
    
    public int getProgressLimitAsInt() {
        int newValue = (int) ( progressLimit / progressDividor );
        return newValue;
    }
    
    public long getProgressLimit() {
        return progressLimit;
    }
    
    long startTime = 0;
    
    /**
     * The limit is set before start() so the monitor maximum uses the new divisor.
     */
    public void start( long newLimit ) {
        setProgressLimit( newLimit );
        start();
    }
    
    /**
     * Start task tracking.  Run before any call to update methods.
     */
    public void start() {
        // Elapsed time for stop() and the time-left estimate is measured from here.
        startTime = System.currentTimeMillis();
        if ( monitor != null ) {
            monitor.setMaximum( getProgressLimitAsInt() );
            monitor.setValue( 0 );
        }
    }


    /**
     * Task can be cancelled
     */
    public boolean isCancelled() {
        // Without a monitor, nothing can cancel the task.
        if ( monitor != null ) {
            return monitor.isCancelled();
        }
        return false;
    }

    /**
     * End task tracking.  Run after all calls to update methods.
     */
    public void stop( String msg ) {
        long timeTaken = System.currentTimeMillis() - startTime;
        // Replaces the running progress title with the caller's text plus the elapsed time.
        title = msg + " " + Utils.convertMilliToHuman( timeTaken );
        if ( monitor != null ) {
            monitor.setProgressBarMessage( getProgressMessage() );
        }
    }
    
    boolean indeterminate = false;
    /**
     * false indicates task starts from 0 and is updated as it runs.
     * true indicates no change data yet and task is just on and running.
     */
    public boolean isIndeterminate() {
        return indeterminate;
    }

    /**
     * false indicates task starts from 0 and is updated as it runs.
     * true indicates no change data yet and task is just on and running.
     */
    public void setIndeterminate( boolean newValue ) {
         this.indeterminate = newValue;
         if ( monitor != null ) {
             // While this is true, updateProgressTitle leaves the title unchanged.
             monitor.setIndeterminate( this.indeterminate );
         }
     }

     
    long progress = 0;
    /**
     * Get progress as long.
     */
    public long getProgress() {
        return progress;
    }

    /**
     * Progress int if GUI progress monitor is used.
     * If progress is not int convertable look at the divider used to make
     * it convertable.
     */
    public int getProgressAsInt() {
        // Uses the same divisor as getProgressLimitAsInt, so both values share one scale.
        int newValue = (int) ( progress / progressDividor );
        return newValue;
    }

    /**
     * % complete as a double
     */
    public double getPercentComplete() {
        // Returns a fraction, not a percentage. Example: progress 250 of limit 1000 gives 0.25.
        return (float) progress / progressLimit;
    }
    
    String currentItemName = null;
    /**
     * Set current item.  Must be called before setProgress().
     */
    public void setCurrentItemName( String currentItemName ) {
        this.currentItemName = currentItemName;
        updateProgressTitle();
        if ( monitor != null ) {
            // The item name is placed inside HTML tags as given.
            monitor.setProgressMessage( 
                "Processing : " +
                "<i>" +
                "<font color=blue>" +
                currentItemName +
                "</font></i>" 
            );
        }
    }
    
    /**
     * Set current item.  Show the statusLine to the user.
     */
    public void setCurrentItemName( String currentItemName, String statusLine ) {
        setCurrentItemName( currentItemName, statusLine, null );
    }

    /**
     * Set current item.  Show the statusLine to the user.
     * If an optional warning message is present highlight that.
     */
    public void setCurrentItemName( 
        String currentItemName, String statusLine, String message
    ) {
        this.currentItemName = currentItemName;
        updateProgressTitle();
        if ( monitor != null ) {
            // statusLine, the optional warning and the file name are each placed inside HTML tags
            // as given. The warning line is added only when message is non-null.
            String msg ="Processing log entry : " +
            "<i>" +
            "<font color=blue>" +
            statusLine +
            "</font></i>";
            if ( message != null ) {
                msg += "<br>" +
                "<i>" +
                "<font color=red>" +
                "*Warning* - " +
                message +
                "</font></i>";
            }
            msg += "<br>" +
                   "File : " + 
                   "<i>" +
                   "<font color=blue>" +
                   currentItemName +
                   "</font></i>";
            monitor.setProgressMessage( msg );
        }
    }
    
    public String getCurrentItemName() {
        return currentItemName;
    }
    
    /**
     * Set progress.  Must be called after setCurrentItem().
     */
    public void setProgress( long newValue ) {
        progress = newValue;
        updateProgressTitle();
        if ( monitor != null ) {
            // The bar value is the scaled int, while the title shows both the scaled values and
            // the unit label.
            monitor.setValue( getProgressAsInt() );
            monitor.setProgressBarMessage( getProgressMessage() );
        }
    }

    String title = null;
    /**
     * Get the current progress tracking update message.
     */
    public String getProgressMessage() {
        return title;
    }
    
    /**
     * Low level progress message update.
     */
    public void setProgressMessage( String msg ) {
        title = msg;
        if ( monitor != null ) {
            monitor.setProgressBarMessage( getProgressMessage() );
        }
    }
    
    /**
     * Rebuilt on every item or progress change, so the time-left value keeps moving.
     */
    void updateProgressTitle() {
        if ( isIndeterminate() ) return;
        int percent = (int) ( getPercentComplete() * 100 );
        String fileName = currentItemName == null ? "" : currentItemName;
        long timeTaken = System.currentTimeMillis() - startTime;
        // Example: 30 s elapsed at 0.25 projects 120 s in all, which leaves 90 s.
        long projectedTotalTime = (long) ( timeTaken / getPercentComplete() );
        long timeRemaining = (long)
             ( projectedTotalTime * ( 1 - getPercentComplete() ) );
        String title =
                 fileName + 
                 " " +
                 getProgressAsInt() + progressDividorName +
                 " of " + 
                 getProgressLimitAsInt() + progressDividorName +
                 " " + 
                 Integer.toString( percent ) + "% : time left : " +
                 Utils.convertMilliToHuman( timeRemaining );
        this.title = title;
    }
    
    /**
     * Confirm cancelling a long running task.
     */
    public void askIfWantToContinueRun( String msg ) {
        // Without a monitor, the run simply continues.
        if ( monitor != null ) monitor.askIfWantToContinueRun( msg );
    }

    /**
     * Confirm with user.
     */
    public boolean ask( String msg ) {
        return monitor != null && monitor.ask( msg );
    }

    public boolean ask( String msg, boolean defaultResult ) {
        return monitor == null ? defaultResult : monitor.ask( msg, defaultResult );
    }

}
