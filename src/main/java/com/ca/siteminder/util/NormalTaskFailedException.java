package com.ca.siteminder.util;

/**
 * <p>
 * If a routine fails for a known and understood cause a Runtime Exception
 * can be thrown by the routine instead of reporting the error directly by
 * showing an error message to the user.     
 * </p>
 * <p>
 * This is useful when the routine is called from other gui components
 * that find it convenient to report the message thru the calling 
 * gui component before the activated routine has been able to free up
 * the calling component.  Showing the message in the activated routine
 * is painted over by the calling gui component that is not re-displayed until
 * the activated routine returns.
 * </p>
 *         
 */
public class NormalTaskFailedException extends RuntimeException {

    /**
     * ReportErrorDialog shows this type as a plain message box with no stack-trace dialog.
     */
    public NormalTaskFailedException( String message ) {
        super( message );
    }
    
    public NormalTaskFailedException( Throwable e, String message ) {
        // The message comes only from the argument. The cause is attached afterwards with
        // initCause, which Throwable allows once because super(message) leaves the cause unset.
        super( message );
        initCause( e );
    }

}
