/*
 * Shows a Throwable to the user and logs it. showDialog() runs at once on the Swing event thread;
 * from any other thread it queues a ReportErrorLater so that showDialogInternal() still runs
 * there. A NormalTaskFailedException gets only a plain message box. Any other Throwable gets this
 * dialog, which showException() fills in, and whose checkbox reveals the stack trace.
 */
package com.ca.siteminder.util;

import com.ca.siteminder.util.gen.ReportErrorDialogBase;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 *  Show an exception dialog that makes exceptions more user friendly to
 *  the end user.  If not used users might think that the exception
 *  error messages are from a hung or non-working application.  
 */
public class ReportErrorDialog extends ReportErrorDialogBase 
implements ActionListener {

    // PUBLIC interface
    
    /**
     * Report an exception to a user in a GUI friendly way and log the error.
     */
    public static void showDialog( Throwable e, Component parent ) {
    	showDialog( e, null, parent );
    }
    /**
     * Report an exception to a user in a GUI friendly way and log the error.
     */
    public static void showDialog( Throwable e, String message, Component parent ) {
        // Called off the event thread, this returns before the dialog appears.
        if ( SwingUtilities.isEventDispatchThread() ) {
        	showDialogInternal( e, message, parent );
        }
        else {
        	ReportErrorLater later = new ReportErrorLater( e, message, parent );
        	SwingUtilities.invokeLater( later );
        }
    }
    
    /**
     * Carries the arguments across to the event thread.
     */
    static class ReportErrorLater implements Runnable {
    	Component parent = null;
    	String message = null;
    	Throwable e = null;
    	public ReportErrorLater( Throwable e, String message, Component parent ) {
    		this.parent = parent;
    		this.e = e;
    		this.message = message;
    	}
        public void run() {
        	showDialogInternal( e, message, parent );
        }
    }
    
    /**
     * Report an exception to a user in a GUI friendly way and log the error.
     */
    static void showDialogInternal( Throwable e, String message, Component parent ) {

        // Logging comes first, so every reported error is logged whichever way it is then shown.
        Utils.logException( e );

    	// Known task failures skip the dialog and show only their message, placed against the
    	// parent cast to JDialog, JFrame or JComponent.
    	if ( e instanceof NormalTaskFailedException ) {
    		if ( message == null ) {
    			message = e.getMessage();
    		}
    		if ( parent instanceof JDialog ) {
    		    GuiUtil.showMessage( ( (JDialog) parent ), e.getMessage() );
    		}
    		else if ( parent instanceof JFrame ) {
            	GuiUtil.showMessage( ( (JFrame) parent ), e.getMessage() );
    		}
    		else {
    			GuiUtil.showMessage( ( (JComponent) parent ), e.getMessage() );
    		}
    		return;
    	}
        
        ReportErrorDialog dialog = null;
        // A JDialog parent goes to the JDialog constructor; any other component is resolved to its
        // frame through GuiUtil.getParentFrame().
        if ( parent instanceof JDialog ) {
            dialog = new ReportErrorDialog( (JDialog)parent );
        }
        else {
            dialog = new ReportErrorDialog( parent );
        }
        dialog.showException( e, message );
    }
    
    static Icon errorIcon = null;
    /**
     * The icon is looked up on first use and kept in a static field for later dialogs.
     */
    static Icon getErrorIcon() {

        if ( errorIcon == null ) {
            String iconName = "javax/swing/plaf/metal/icons/Error.gif";
            errorIcon = GuiUtil.getSystemImageIcon( iconName );
        }

        return errorIcon;
    }

    public ReportErrorDialog( JDialog parent ) {
        super( parent, true );
        init();
    }
    
    public ReportErrorDialog( Component parent ) {
        super( GuiUtil.getParentFrame( parent ), true );
        init();
    }
    
    /**
     * The fields are read-only, and the stack trace panel stays hidden until the checkbox is
     * ticked.
     */
    void init() {
        
        errorMessageTextField.setEditable( false );
        exceptionNameTextField.setEditable( false );
        stackTraceTextArea.setEditable( false );
        
        showStackTraceCheckBox.addActionListener( this );
        closeButton.addActionListener( this );

        iconLabel.setIcon( getErrorIcon() );
        iconLabel.setText( null );
        
        stackTracePanel.setVisible( false );
    }
    
    void showException( Throwable e, String msg ) {

        String exceptionName = e.getClass().getCanonicalName();
        // With no caller message, the Throwable's message is split at its last ": ". For example,
        // "Wrapped: java.io.IOException: disk full" gives the name "Wrapped: java.io.IOException"
        // and the message ": disk full", which keeps the separator.
        if ( msg == null ) {
        	msg = e.getMessage();
        	if ( msg != null ) {
        		int splitPoint = msg.lastIndexOf( ": " );
        		if ( splitPoint != -1 ) {
        			exceptionName = msg.substring( 0, splitPoint );
        			msg = msg.substring( splitPoint );
        		}
        	}
        }
        exceptionNameTextField.setText( exceptionName );
        errorMessageTextField.setText( msg );

        // Past 80 or 60 characters the field width is capped and the caret moved to 0 so the start
        // of the text shows; a 100-character message gets 60 columns.
        if ( exceptionName != null && exceptionName.length() > 80 ) {
            exceptionNameTextField.setColumns( 80 );
            exceptionNameTextField.setCaretPosition( 0 );
        }

        if ( msg != null && msg.length() > 60 ) {
            errorMessageTextField.setColumns( 60 );
            errorMessageTextField.setCaretPosition( 0 );
        }
        
        // The full trace is written into the text area now, even while its panel is hidden, so
        // ticking the box only has to show it.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter( sw );
        e.printStackTrace( pw );
        pw.flush();
        pw.close();

        stackTraceTextArea.setText( sw.toString() );
        
        // pack() sizes the dialog to its content before it is centred on the parent.
        pack();
        
        GuiUtil.moveToCenterOfParent( this );
        
        setVisible( true );
    }
    
    /**
     * An error while handling a button is caught here and shown in a message instead of escaping
     * the listener.
     */
    public void actionPerformed( ActionEvent event ) {
        try {
            if ( event.getSource().equals( closeButton ) ) {
                setVisible( false );
            }
            else if ( event.getSource().equals( showStackTraceCheckBox ) ) {
                boolean showTrace = showStackTraceCheckBox.isSelected();
                // pack() after toggling the panel grows or shrinks the dialog to fit the trace.
                stackTracePanel.setVisible( showTrace );
                pack();
                invalidate();
            }
        }
        catch ( Exception e ) {
            e.printStackTrace();
            GuiUtil.showMessage(
                this,
                "The following error occurred \n" + e.getMessage()
           );
        }
    }

}
