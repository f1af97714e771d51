/*
 * Static helpers for a Swing desktop tool that find a component's owning window, centre windows,
 * and show option, message and text-input dialogs through JOptionPane. They also load text,
 * properties and images from a per-user application data directory or the classpath. Local files
 * are written with rotating backups, and there are small text, table and menu helpers. The
 * find-methods return null when nothing is found and the need-methods turn that null into a
 * RuntimeException; findResource tries the local directory before the classpath, so a user's copy
 * shadows a bundled file of the same name. Writing always goes through saveLocalBackup first: it
 * moves the live file into a numbered backup slot, and the writer then refuses to continue if the
 * live file is still there. Screen midpoints, the data and backup directories and the build
 * properties are each cached in static fields on first use, and setBatchApp clears the two
 * directory caches when the mode changes.
 */
package com.ca.siteminder.util;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 *  This class contains methods and common constants that 
 *  will are useful for dealing with GUI's
 */

public class GuiUtil
{

    /**
     * Applet reference read by getApplet and getAppletParent; it stays null until setApplet is
     * called, and getAppletParent returns null in that case.
     */
    static Applet oApplet = null;
    static boolean bCanPrintFlg = false;

	static GridBagConstraints oFieldConst = null;
	static GridBagConstraints oStreachFieldConst = null;
	static GridBagConstraints oLabelConst = null;
	static GridBagConstraints oButtonConst = null;
	static GridBagConstraints oButtonPanelConst;


	/**
	 * Builds a Grid Bag Constraint object that specifies a row oriented component
	 *   which may resize both vertically and horizontally
	 * 
	 * @return A grid bag constraint that fills available space
	 */
    static GridBagConstraints BuildVerticalConst() 
    {    
       // A new object is built on each call, so callers can change it without affecting other
       // components: REMAINDER ends the row after this component, BOTH lets it grow in both
       // directions, and there is a 10 pixel margin on every side.
       GridBagConstraints oConst = new GridBagConstraints();
       oConst.fill = GridBagConstraints.BOTH;
       oConst.gridwidth = GridBagConstraints.REMAINDER;
       oConst.insets = new Insets(10,10,10,10);
       return( oConst );
	} 

	static Applet getApplet()
	{
		return( oApplet );
	}

	static void setApplet( Applet oNew )
	{
		oApplet = oNew;
	}

    /** Returns a default set of empty borders  **/
	
	public static Border createDefaultEmptyBorder()
	{
		// Returns a new 5 pixel empty border on each call rather than a shared instance.
		return( BorderFactory.createEmptyBorder(5,5,5,5) );
	}

	static Frame getAppletParent()
	{
		// First find parent frame
		if ( oApplet != null )
		{
			// Walks up the containment chain from the applet until it reaches a Frame; if none is
			// found the loop ends on null, and casting null returns null.
			Component oParent = oApplet.getParent();
			while ( (oParent != null) && (! (oParent instanceof Frame) ) )
			{
				oParent = oParent.getParent();	
			}
			return( (Frame) oParent );
		}

		return( null );
	}

    /** This function returns the parent frame/dialog for a given component or null if not found
      **/

    public static Component getParentComponent( Component oComp )
	{
    	// The walk starts at oComp itself, so a Frame, JFrame or JDialog passed in is returned
    	// unchanged; a null argument, or a component with no such ancestor, gives null.
    	Component oParent = oComp;
		while ( (oParent != null) &&
                (!((oParent instanceof Frame) ||
                (oParent instanceof JFrame) ||
                (oParent instanceof JDialog))) )
		{
			oParent = oParent.getParent();	
		}

		return( oParent );
	}
    public static JFrame getParentFrame( Component oComp )
	{
    	// Stops only at a JFrame, not at a JDialog; the result is null when no JFrame is found,
    	// and the dialog methods below pass that null straight to JOptionPane, which then uses its
    	// default frame.
    	Component oParent = oComp;
		while ( (oParent != null) && (!((oParent instanceof JFrame)) ) )
		{
			oParent = oParent.getParent();	
		}

		return( (JFrame) oParent );
	}

    public static JDialog getParentDialog( Component oComp )
	{
    	// Same walk as getParentFrame, but it stops at the nearest JDialog, including the
    	// component itself.
    	Component oParent = oComp;
		while ( (oParent != null) && (!((oParent instanceof JDialog)) )  )
		{
			oParent = oParent.getParent();	
		}

		return( (JDialog) oParent );
	}


	
	
	
	/**
	 * Empty body; calling it has no effect.
	 */
	public static void InitApplication() 
	{
	}

	static void InitWindow( Component oComponent )
	{
	}

	static Component oLastFrame;
	
	/**
	 * Stores the frame in the static oLastFrame field.
	 */
	public static void setLastFrame( Frame oNewFrame )
	{
		oLastFrame = oNewFrame;
	}


    /**
     * Centers the component in the middle of the current parent frame or screen
     * @param oComponent - Component to move to center
	 */

    public static void moveToCenterOfParent( final Component oComponent ) 
    {
        // Only a JFrame ancestor counts as the parent here; a component that sits only inside a
        // JDialog has no such ancestor and is centred on the screen instead.
        final Component c = getParentFrame(oComponent);
		if ( c != null )
		{
			moveToCenterOfParent( oComponent, c );
		}
		else
		{
			moveToCenterOfScreen( oComponent );
		}
	}

    /**
     * Centers the component in the middle of the passed in frame
     * @param oComponent - Component to move to center
     * @param oParent - component that is parent frame
	 */
	public static void moveToCenterOfParent( final Component oComponent, final Component oParent ) 
    {

        if ( oParent == null )
		{
			moveToCenterOfScreen( oComponent );
		}
		else
		{
			// getLocationOnScreen needs the parent to be showing on screen; AWT throws
			// IllegalComponentStateException otherwise.
			Point screenOffset = oParent.getLocationOnScreen();
            Rectangle screenBounds = oParent.getGraphicsConfiguration().getBounds();

			Rectangle bounds = oParent.getBounds();
			Rectangle abounds = oComponent.getBounds();
			// Centres within the parent. Example: a parent at screen point (100,50) sized 800x600
			// and a 400x300 component give newX = 100 + (800-400)/2 = 300 and newY = 50 +
			// (600-300)/2 = 200.
			int newX = screenOffset.x + (bounds.width - abounds.width)/2;
			int newY = screenOffset.y + (bounds.height - abounds.height)/2;
			
            // Make sure we don't move off screen
			if ( newX < screenBounds.x )
				newX = screenBounds.x;
			// Only the left and top edges are clamped, to the bounds of the parent's screen
			// device. A component wider than its parent gets a negative offset; for example, a
			// parent at x=0 that is 300 wide and a 500 wide component give -100, which becomes
			// screenBounds.x.
			if ( newY < screenBounds.y )
				newY = screenBounds.y;

			oComponent.setLocation(newX,newY);
		}	
	}	

    
	/**
	 * Same centring arithmetic as moveToCenterOfParent, but with no clamping to the screen, so the
	 * component can end up at negative coordinates.
	 */
	public static void moveToCenterOfParentOld( final Component oComponent, final Component oParent) 
	{

		if ( oParent == null )
		{
			moveToCenterOfScreen( oComponent );
		}
		else
		{
			Point pt = oParent.getLocationOnScreen();
			oParent.getGraphicsConfiguration().getBounds();

			Rectangle bounds = oParent.getBounds();
			Rectangle abounds = oComponent.getBounds();
			int newX = pt.x + (bounds.width - abounds.width)/2;
			int newY = pt.y + (bounds.height - abounds.height)/2;
			oComponent.setLocation(newX,newY);
		}	
	}	

	/**
	 * Half the screen width and height, with -1 meaning not yet measured. isASmallScreen or
	 * moveToCenterOfScreen fills them on first use and they are not refreshed afterwards, so a
	 * resolution change after that first call is not seen.
	 */
	static int MidWidth = -1;
	static int MidHeight = -1;
	
	public static boolean isASmallScreen()
	{
		boolean status = false;
		if ( MidWidth == -1 )
		{

    		Dimension ScreenBounds = Toolkit.getDefaultToolkit().getScreenSize();
    		MidWidth = ScreenBounds.width / 2;
    		MidHeight = ScreenBounds.height / 2;			
		}
			
		// Only the width is checked. An 800x600 screen gives MidWidth 400 and counts as small; a
		// 1024x768 screen gives 512 and does not.
		if ( MidWidth <= 401 ) // Under 1024x768
		{
	        status = true;
		}
		return( status );
	}
	
    /**
     * Centers the component in the middle of the screen
     * @param   oComponent - Component to move to center of screen
     *
	 */
	
    public static void moveToCenterOfScreen( final Component oComponent ) 
    {
    	if ( MidWidth == -1 )
    	{
    		// Measured through the component's own toolkit; the cached values are then shared with
    		// isASmallScreen.
    		Dimension ScreenBounds = oComponent.getToolkit().getScreenSize();
    		MidWidth = ScreenBounds.width / 2;
    		MidHeight = ScreenBounds.height / 2;
    	}
	    // The size is read before the pause below, so any resize made during the pause is not
	    // used.
	    Dimension oSize = oComponent.getSize();
    	try {
  			// Blocks the calling thread for 300 ms before positioning; an interrupt ends the pause
  			// early and is ignored.
  			Thread.sleep( 300 );
		}
		catch( InterruptedException e ) 
		{
		}


        int newX;
        int newY;
        
            // Example: a 1920x1080 screen caches 960x540, so a 600x400 component is placed at
            // (660,340).
            newX = MidWidth - oSize.width/2;
            newY = MidHeight- oSize.height/2;

        // Components larger than the screen are pinned to the top-left corner; a 2000 pixel wide
        // window on a 1920 screen gives 960-1000 = -40, which becomes 0.
        if ( newX < 0 )
        {
            newX = 0;
        }
        if ( newY < 0 )
        {
            newY = 0;
        }
        
	    oComponent.setLocation(newX,newY);	

    }

	static final int ASCII_BACKSPACE = 0x08;
	static final int ASCII_DELETE    = 0x7f;

	
	
	/**
	 * Returns true when the value already has iLength or more characters, unless the key is
	 * backspace or delete, which always give false so a full field can still be shortened.
	 * Example: with a limit of 10 and a 10 character value, 'a' gives true and 0x08 gives false.
	 * sValue is only read for other keys.
	 */
	static boolean ExceededLength(int Key,String sValue,int iLength)
	{

		// Check for max field length 
		if ( (Key==ASCII_BACKSPACE) ||
        	 (Key==ASCII_DELETE) )
		{
			return( false );
		}

        int iSize = sValue.length();

        if ( iSize < iLength )
        {
			return(false); 
        }
        else
        {
			return( true );
        }
	}

	/**
	 * These codes are this class's own and differ from JOptionPane's, where YES_OPTION is 0, so
	 * callers must compare against these constants. None of the methods shown returns
	 * CANCEL_OPTION.
	 */
	public final static int YES_OPTION = 1;
	public final static int NO_OPTION = 2;
	public final static int ALL_OPTION = 3;
	public final static int CANCEL_OPTION = 4;

	public static int AskYesNoYesToAll( Frame oParent, String message )
	{
		Object[] possibleValues = { "Yes", "No", "Yes to All"};
		
		// The options are custom, so the dialog returns the index of the chosen button: 0, 1 or 2.
		// Closing the window returns JOptionPane.CLOSED_OPTION (-1), which falls to the final else
		// and counts as No.
		int result = JOptionPane.showOptionDialog(oParent,
				message,
				"StarClient",
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				possibleValues,
				possibleValues[0]);

		if ( result == 0 )
		{
			return( YES_OPTION );
		}
		else if ( result == 1 )
		{
			return( NO_OPTION );
		}
		else if ( result == 2 )
		{
			return( ALL_OPTION );
		}
		else 
		{
			return(NO_OPTION);
		}
	}

	public static int AskYesNoYesToAll( JDialog oParent, String message )
	{
		Object[] possibleValues = { "Yes", "No", "Yes to All"};
		
		// Same mapping as the Frame overload, but the dialog is owned by a JDialog so it is
		// parented to that dialog.
		int result = JOptionPane.showOptionDialog(oParent,
				message,
				"StarClient",
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				possibleValues,
				possibleValues[0]);

		if ( result == 0 )
		{
			return( YES_OPTION );
		}
		else if ( result == 1 )
		{
			return( NO_OPTION );
		}
		else if ( result == 2 )
		{
			return( ALL_OPTION );
		}
		else 
		{
			return(NO_OPTION);
		}
	}

	static public int CheckOverwriteFileAndAll( JComponent component, String sFileName )
	{
		// The owner frame may be null, in which case JOptionPane uses its default frame.
		JFrame frame = getParentFrame(component);
	
		File oFile = new File( sFileName );
		// A file that does not exist needs no prompt and is reported as YES_OPTION. A relative
		// name is resolved against the working directory, not the local application data
		// directory.
		if ( oFile.exists() ==false )
		{
			return( YES_OPTION );
		}

	
		Object[] possibleValues = { "Yes", "No", "Yes to All"};
		
		int result = JOptionPane.showOptionDialog(frame,
				"Do you wish to overwrite " + sFileName,
				"Pepcat",
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				possibleValues,
				possibleValues[0]);

		// Button indexes map as in AskYesNoYesToAll; closing the dialog gives NO_OPTION.
		if ( result == 0 )
		{
			return( YES_OPTION );
		}
		else if ( result == 1 )
		{
			return( NO_OPTION );
		}
		else if ( result == 2 )
		{
			return( ALL_OPTION );
		}
		else 
		{
			return(NO_OPTION);
		}
	}


	/**
	 * If the passed file name exists, then prompt user
	 * and ask if they want to overwrite?
	 * 
	 * @param sFileName
	 * @return true is ok to write file, false otherwise
	 */
	static public boolean CheckOverwriteFile( JComponent component, String sFileName )
	{
		// A missing file returns true without any dialog; otherwise the Yes/No answer from
		// AskQuestion decides.
		File oFile = new File( sFileName );
		if ( oFile.exists() ==false )
		{
			return(true);
		}

		return (AskQuestion(component,"Do you wish to overwrite " + sFileName ));			
	}

	/**
	 * Public and mutable: AskQuestion reads it on every call, so a change here retitles all later
	 * two-argument questions.
	 */
	public static String appName="SMPolicyTraceTool";
	
	static public boolean AskQuestion( Component component, String sMsg )
	{
		return( AskQuestion(component,sMsg,appName) );
	}

				
	static public boolean AskQuestion( Component component, String sMsg, String sTitle )
	{
		boolean bRes = false;
		
		// The question is owned by the nearest JFrame ancestor, so a component inside a JDialog
		// gets a prompt parented to that dialog's frame or to JOptionPane's default frame.
		JFrame frame = getParentFrame(component);
				
		int n = JOptionPane.showConfirmDialog(
			    frame,sMsg,sTitle,					    
			    JOptionPane.YES_NO_OPTION);
		// No, or closing the dialog (-1), gives false.
		if ( n == JOptionPane.YES_OPTION )
		{
			bRes = true;
		}
		return( bRes );			
	}


	public static void showMessage( JApplet component, String sMsg )
	{
		// Each of the component-based overloads below finds the nearest JFrame and then hands off
		// to one of the two JFrame overloads, which actually show the dialog.
		JFrame parent = getParentFrame(component);
		
		showMessage( parent, sMsg );
	}

    
	public static void showInfoMessage( JApplet component, String sMsg )
	{
		JFrame parent = getParentFrame(component);		
		// Unlike the two-argument showMessage variants, which use the error icon, the info
		// variants pass INFORMATION_MESSAGE.
		showMessage( parent, sMsg, JOptionPane.INFORMATION_MESSAGE );
	}

    public static void showInfoMessage( JFrame parent, String sMsg )
    {
        showMessage( parent, sMsg, JOptionPane.INFORMATION_MESSAGE );
	}
    

	public static void showMessage( JDialog component, String sMsg )
	{
		JFrame parent = getParentFrame(component);		
		showMessage( parent, sMsg );
	}

	public static void showMessage( JComponent component, String sMsg )
	{
		JFrame parent = getParentFrame(component);
		showMessage( parent, sMsg );
	}

	public static void showMessage( JApplet component, String sMsg, int iconOption )
	{
		JFrame parent = getParentFrame(component);		
		showMessage( parent, sMsg, iconOption );
	}
	
	public static void showMessage( JComponent component, String sMsg, int iconOption )
	{
		JFrame parent = getParentFrame(component);
		showMessage( parent, sMsg, iconOption );
	}

    public static void showInfoMessage( JComponent component, String sMsg )
    {
        JFrame parent = getParentFrame(component);        
        showMessage( parent, sMsg, JOptionPane.INFORMATION_MESSAGE );
    }


	public static void showMessage( JFrame parent, String sMsg )
	{
		String title = "Trace - Msg";
		// Every two-argument message uses the error icon and the same fixed title, whatever the
		// message says.
		JOptionPane.showMessageDialog( parent, sMsg, title, JOptionPane.ERROR_MESSAGE );
	}

	public static void showMessage( JFrame parent, String sMsg, int iconOption )
	{
		String title = "Trace - Msg";
        
		// iconOption must be one of JOptionPane's message-type constants, such as
		// INFORMATION_MESSAGE or WARNING_MESSAGE.
		JOptionPane.showMessageDialog( parent, sMsg, title, iconOption );
		return;		
	}
    
    

    
    public static void showMessageLater( final Component component, final String msg )
    {
        // The message is wrapped in a DeferredShowMessage runnable and queued with invokeLater, so
        // it runs on the event dispatch thread after pending events; SwingUtilities.invokeLater
        // may be called from any thread.
        DeferredShowMessage reporter = new DeferredShowMessage( component, msg );
        
        SwingUtilities.invokeLater(reporter);
    }

    /**
     * This allows user to enter an arbitrary one line string query
     * @param component
     * @param sMsg
     * @return String they entered or null if canceled
     */
	public static String AskStringQuestion( JDialog component, String sMsg)
	{
        // Looks up only the nearest JFrame; the dialog argument itself is not used as the owner.
        JFrame parent = getParentFrame(component);
        
        return( AskStringQuestion( parent, sMsg ) );
}

	public static String AskStringQuestion( JComponent component, String sMsg)
	{
		JFrame parent = getParentFrame(component);
			
		return( AskStringQuestion( parent, sMsg ) );
	}

	public static String AskStringQuestion( JComponent component, String sMsg, String defaultValue )
	{
		// Finds the nearest Frame or JDialog. If it is a JDialog, the prompt is parented to that
		// dialog; otherwise the search continues from that window for a JFrame, which may be null.
		Component comp = getParentComponent(component);
        
        if ( comp instanceof JDialog )
        {
            JDialog dialog = (JDialog) comp;
            return( AskStringQuestion( dialog, sMsg, defaultValue ) );
        }
        else
        {
            JFrame parent = getParentFrame( comp );
            return( AskStringQuestion( parent, sMsg, defaultValue ) );
        }
	}

    public static String AskStringQuestion( JDialog parent, String sMsg, String defaultValue )
    {
        // With no selection values the input dialog shows a free-text field filled with
        // defaultValue. It returns the typed text, or null when the user cancels or closes it.
        String s  = (String)JOptionPane.showInputDialog( parent, 
                sMsg,
                "StarClient", JOptionPane.PLAIN_MESSAGE, null, null, defaultValue);
        return( s );
    }     
    
    public static String AskStringQuestion( JFrame parent, String sMsg, String defaultValue )
    {
        String s  = (String)JOptionPane.showInputDialog( parent, 
                sMsg,
                "StarClient", JOptionPane.PLAIN_MESSAGE, null, null, defaultValue);
        return( s );
    }
    
	public static String AskStringQuestion( JFrame parent, String sMsg)
	{
		// Passing null as the initial value leaves the field empty.
		String s  = (String)JOptionPane.showInputDialog( parent, 
				sMsg,
				"StarClient", JOptionPane.PLAIN_MESSAGE, null, null,null);
		return( s );
	}

	public static String toTitleCase(String str)
	{
          if (str == null) 
          {
           return null;
          }

          boolean space = true;
          // The whole string is lowercased first, and then only the first letter after the start
          // or after a space is uppercased. Example: "hELLO wORLD" becomes "Hello World", and
          // "1abc" becomes "1Abc" because the flag waits past non-letters. Only a plain space
          // resets the flag, so "mary-ann" becomes "Mary-ann".
          StringBuilder builder = new StringBuilder(str.toLowerCase());
          final int len = builder.length();
          for (int i = 0; i < len; ++i)         
          {
          	if ( space )
          	{
          		char c = builder.charAt(i);
          		
          		if ( Character.isLetter(c) )
          		{
          			builder.setCharAt(i, Character.toUpperCase(c));
          			space = false;
          		}
          	}
          	else if ( builder.charAt(i) == ' ')
          	{
          		space = true;
          	}
          }
          return builder.toString();
   }

  /** Searches for a resource, first checking the context classloader then falling back to the system class loader.
	  If found returns a BufferedReader for instreaming it's contents , otherwise returns null
	  **/

  public static BufferedReader findSystemResource( String fileName )
  {
      BufferedReader br = null;
      
      // The caller owns the returned reader and must close it; InputStreamReader is built without
      // a charset, so the platform default encoding is used.
      ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

      InputStream is = classLoader.getResourceAsStream(fileName);

      if (is == null)
      {
          // The context classloader hasn't found it but the system class loader might know of it
          is = ClassLoader.getSystemResourceAsStream(fileName);
      }


      if (is != null)
      {
          // We found it. 
          br = new  BufferedReader(new InputStreamReader(is));
      }

      return( br );
  }

  /** Find a resource using classloaders, if can't be found throw an exception
	  **/
	
  public static BufferedReader needSystemResource( String fileName )
  {
      BufferedReader br = findSystemResource( fileName );
      if ( br == null )
      {
          throw( new RuntimeException( "Unable to find resource : " + fileName));
      }

      return( br );
  }
  
  
  public static BufferedReader findResource( String fileName )
  {
    // A file in the local application data directory takes priority over a classpath resource with
    // the same name.
    BufferedReader br = findLocalResource( fileName );
    if ( br != null )
    {
      return( br );
    }
    else
    {
      return( findSystemResource( fileName ) );
    }
  }

  public static BufferedReader needResource( String fileName )
  {
    BufferedReader br = findResource( fileName );
    if ( br == null )
    {
      throw( new RuntimeException( "Unable to find resource : " + fileName));      
    }

    return( br );
  }


  public static BufferedInputStream findLocalInputStreamResource( String fileName )
  {
    try
    {
      // Calling getLocalAppDataDir here creates the data directory if it is missing, even when the
      // file itself is absent.
      File file = new File( getLocalAppDataDir(), fileName );

      if ( file.exists() == false )
      {
        return( null );
      }
      
      // An exists check can still be followed by FileNotFoundException, for example when the path
      // is a directory or cannot be read; that case also returns null.
      FileInputStream  fr = new FileInputStream( file );
      BufferedInputStream br = new BufferedInputStream( fr );
      
      return( br );
    }
    catch( FileNotFoundException e )
    {
      return( null );
    }
    
  }

  public static BufferedReader findLocalResource( String fileName )
  {
    try
    {
      File file = new File( getLocalAppDataDir(), fileName );

      if ( file.exists() == false )
      {
        return( null );
      }
      
      // FileReader uses the platform default encoding; the caller must close the returned reader.
      FileReader fr = new FileReader( file );
      BufferedReader br = new BufferedReader( fr );
      
      return( br );
    }
    catch( FileNotFoundException e )
    {
      return( null );
    }
    
  }

  

  public static BufferedReader needLocalResource( String fileName )
  {
    BufferedReader br = findLocalResource( fileName );
    if ( br == null )
    {
      throw( new RuntimeException( "Unable to find local resource : " + fileName));      
    }

    return( br );
  }  



  public static Properties findSystemPropertiesResource( String name )
  {
    // The reader is closed on both the success path and the IOException path. A load failure is
    // logged and returns null, so needSystemPropertiesResource then reports the resource as not
    // found even though it exists.
    BufferedReader reader = findSystemResource(name);

    if ( reader == null )
    {
      return( null );
    }
    else
    {
      Properties properties = new Properties();

      try
      {
        properties.load( reader );
        reader.close();

        return( properties );
      }
      catch( IOException e )
      {
        closeQuietly( reader );
    Utils.logException( e );
        return( null );
      }
    }
  }

    
  public static Properties needSystemPropertiesResource( String name )
  {
    // Turns the null from findSystemPropertiesResource, whether from a missing resource or a
    // failed load, into a RuntimeException.
    Properties properties = findSystemPropertiesResource(name);

    if ( properties == null )
    {
      throw( new RuntimeException( "Unable to find System Properties Resource " + name ));
    }
    
    return( properties );
  }

  

  public static Properties findLocalPropertiesResource( String name )
  {
    // Same load-and-close steps as findSystemPropertiesResource, but the file comes only from the
    // local application data directory.
    BufferedReader reader = findLocalResource(name);

    if ( reader == null )
    {
      return( null );
    }
    else
    {
      Properties properties = new Properties();

      try
      {
        properties.load( reader );
        reader.close();

        return( properties );
      }
      catch( IOException e )
      {
        closeQuietly( reader );
    Utils.logException( e );
        return( null );
      }
    }
  }


		
  public static Properties needLocalPropertiesResource( String name )
  {
    // Turns the null from findLocalPropertiesResource into a RuntimeException.
    Properties properties = findLocalPropertiesResource(name);

    if ( properties == null )
    {
      throw( new RuntimeException( "Unable to find Local Properties Resource" + name ));
    }
    
    return( properties );
  }


  public static Properties findPropertiesResource( String name )
  {
    // Uses findResource, so a local file overrides the classpath copy; the load and error handling
    // match the other two properties loaders.
    BufferedReader reader = findResource(name);

    if ( reader == null )
    {
      return( null );
    }
    else
    {
      Properties properties = new Properties();

      try
      {
        properties.load( reader );
        reader.close();

        return( properties );
      }
      catch( IOException e )
      {
        closeQuietly( reader );
    Utils.logException( e );
        return( null );
      }
    }
  }

  public static Properties needPropertiesResource( String name )
  {
    // Turns the null from findPropertiesResource into a RuntimeException.
    Properties properties = findPropertiesResource(name);

    if ( properties == null )
    {
      throw( new RuntimeException( "Unable to find Properties Resource" + name ));
    }
    
    return( properties );
  }


	public static String readLocalResourceAsText( String fileName )
	{
		String rval = "";
		BufferedReader br = null;
		
		try
		{		
			// Uses findResource, so the classpath is searched as well as the local directory. When
			// nothing is found, br is null and readLine throws a NullPointerException, which the
			// catch below turns into a null result.
			br = findResource(fileName);
			
			String line = null;
			while ( (line = br.readLine()) != null )
			{
				// Lines are joined with no separator, so line breaks are lost: a file containing
				// "a" and "b" on separate lines reads as "ab". An empty file gives "".
				rval = rval + line;
			}
			
			br.close();
			
			return( rval );
		}
		catch( Exception e )
		{
			closeQuietly( br );
			return( null );
		}
	}

	public static boolean writeLocalResourceFile( String fileName, String text )
	{
		BufferedWriter bw = null;
		try
		{		
			// Opening the writer first rotates any existing file into the backups. Exceptions
			// thrown from that rotation are RuntimeExceptions and are also caught below, giving
			// false.
			bw = getWriterToLocalResource(fileName);
			if ( bw == null )
			{
				return( false );
			}
			
			bw.write( text );
			bw.flush();
			bw.close();			
			
			return( true );
		}
		catch( Exception e )
		{
	        System.out.println("Cannot open ["+fileName+"]");
	        Utils.logException(e);
	        closeQuietly( bw );

			return( false );
		}
	}


  /** This function save a backup of the current local resource with 
    * the maxBackups counts
    **/

static int defaultMaxBackups = 10;

  static void saveLocalBackup( String fileName )
  {
    // Uses the shared defaultMaxBackups count.
    saveLocalBackup( fileName, defaultMaxBackups );
  }

  /** This function save a backup of the current local resource with 
    * the maxBackups counts
    **/
  
  
  static void saveLocalBackup( String fileName, int maxBackups )
  {
    // Backups live in the backup subdirectory as name.1 to name.N, with .1 the newest. The steps
    // are: delete name.N, then for i from N down to 1 rename name.(i-1) to name.i, where the live
    // file in the data directory plays the part of name.0. Going from the top down means each
    // target slot has just been emptied. Example with N=3 and all files present: .3 is deleted, .2
    // becomes .3, .1 becomes .2, and the live file becomes .1.
    File oldestBackupFile = new File( getLocalAppBackupDataDir(), fileName + "." + maxBackups );


    // fileName may contain subdirectories, so the backup file's own parent directory is created
    // here.
    File backupDir = oldestBackupFile.getParentFile();
    if ( backupDir.exists() == false )
    {
      backupDir.mkdirs();
    }
    
    if ( oldestBackupFile.exists() )
    {
      oldestBackupFile.delete();
    }
      
    // With maxBackups of 0 or less the loop does not run, so an existing live file stays in place
    // and the writers then refuse to open it.
    for( int i = maxBackups ; i > 0 ; i-- )
    {
      File olderBackupFile = new File( getLocalAppBackupDataDir(), fileName + "." + i );

      // Take the file & shift it to the next highest backup
      
      String extension = "";
      File   backupFile = null;
      if ( i > 1 )
      {
        extension = "." + Integer.toString(  i - 1 );
        backupFile   = new File( getLocalAppBackupDataDir(), fileName + extension );
      }
      else
      {
        // The end of chain is the top level file
        backupFile = new File( getLocalAppDataDir(), fileName );
      }        
      

      // Rename the file to the backup filename on disk
      if ( olderBackupFile.exists() )
      {
        // Each target slot must be empty before its rename, for example after the delete of name.N
        // above succeeded; otherwise the rotation stops with an exception.
        throw( new RuntimeException( "Unable to save backup since " + olderBackupFile.getAbsolutePath() + " exists" ));
      }
      
      if ( backupFile.exists() )
      {
        // renameTo returns false rather than throwing, so a failed move, such as a file held open
        // elsewhere, is turned into an exception here.
        if ( backupFile.renameTo( olderBackupFile ) == false )
        {
          throw( new RuntimeException( "Unable to save new  files since existing " + backupFile.getAbsolutePath() + " seems to be open by another program" ));
        }
      }	
    }
  }


	static void saveLocalBackupOrig( String fileName, int maxBackups )
	{
		// Same rotation as saveLocalBackup, but the numbered backups sit beside the live file in
		// the data directory rather than in the backup subdirectory, and no directories are
		// created.
		File oldestBackupFile = new File( getLocalAppDataDir(), fileName + "." + maxBackups );
		if ( oldestBackupFile.exists() )
		{
			oldestBackupFile.delete();
		}


		for( int i = maxBackups ; i > 0 ; i-- )
		{
			File olderBackupFile = new File( getLocalAppDataDir(), fileName + "." + i );
			
			// Take the file & shift it to the next highest backup
			
			String extension = "";
			if ( (i) > 1 )
			{
				extension = "." + Integer.toString(  i - 1 );
			}
			
	        File backupFile   = new File( getLocalAppDataDir(), fileName + extension );
			
	        // Rename the file to the backup filename on disk
	        if ( olderBackupFile.exists() )
	        {
	        	throw( new RuntimeException( "Unable to save backup since " + olderBackupFile.getAbsolutePath() + " exists" ));
	        }
	        
	        if ( backupFile.exists() )
	        {
	        	if ( backupFile.renameTo( olderBackupFile ) == false )
	        	{
	        		throw( new RuntimeException( "Unable to save new  files since existing " + backupFile.getAbsolutePath() + " seems to be open by another program" ));
	        	}
	        }	
		}
	}


    
	public static BufferedWriter getWriterToLocalResource( String fileName )
	{
		// Each call rotates the backups, so every save uses one slot and, with the default of 10,
		// drops the oldest copy.
		return( getWriterToLocalResource( fileName, defaultMaxBackups ) );
	}

	public static BufferedWriter getWriterToLocalResource( String fileName, int numBackups )
	{
		try
		{
			// Now save to the file
	        saveLocalBackup( fileName, numBackups );

	        // The top most one should not exist
			File localFile   = new File( getLocalAppDataDir(), fileName );
	        // After rotation the live file must be gone; if it is still there, the method throws
	        // instead of truncating it.
	        if ( localFile.exists() )
	        {
	        	throw( new RuntimeException( "Unable to save new  files since existing " + localFile.getAbsolutePath() + " was not renamed" ));
	        }

			File parentDir  = localFile.getParentFile();
			// Creates any subdirectories named in fileName below the data directory.
			if ( parentDir.exists() == false )
			{
				parentDir.mkdirs();
			}    			

			// The caller owns the writer and must close it. FileWriter uses the platform default
			// encoding, and checked I/O errors are rethrown as unchecked RuntimeExceptions.
			FileWriter fw = new FileWriter( localFile );
			BufferedWriter bw = new BufferedWriter( fw);

			return( bw );
			
		}
		catch( FileNotFoundException e )
		{
			throw( new RuntimeException( e ));
		}
		catch( IOException e )
		{
			throw( new RuntimeException( e ));
		}


	}

	public static BufferedOutputStream getOutputStreamToLocalResource( String fileName )
	{
		return( getOutputStreamToLocalResource( fileName, defaultMaxBackups ) );
	}

	public static BufferedOutputStream getOutputStreamToLocalResource( String fileName, int numBackups )
	{
		try
		{
			// Now save to the file
			saveLocalBackup( fileName, numBackups );

	        // The top most one should not exist
			File localFile   = new File( getLocalAppDataDir(), fileName );
	        if ( localFile.exists() )
	        {
	        	throw( new RuntimeException( "Unable to save new  files since existing " + localFile.getAbsolutePath() + " was not renamed" ));
	        }

			File parentDir  = localFile.getParentFile();
			if ( parentDir.exists() == false )
			{
				parentDir.mkdirs();
			}    			

			 FileOutputStream fw = new FileOutputStream( localFile );
			BufferedOutputStream bw = new BufferedOutputStream( fw ); 

			return( bw );
			
		}
		catch( FileNotFoundException e )
		{
			throw( new RuntimeException( e ));
		}
	}

	public static Image getImage( String name )
	{
		String realName = "images/" + name;
		// Looks in the images folder on the context class loader and prints the resolved URL to
		// standard output. Toolkit.getImage returns at once and the pixels load lazily.
		URL imageUrl = Thread.currentThread().getContextClassLoader().getResource(realName);
		System.out.println( imageUrl );
		
		Image image = Toolkit.getDefaultToolkit().getImage( imageUrl );
		
		return( image );
	}


	public static ImageIcon getImageIcon( String name )
	{
		String realName = "images/" + name;
		URL imageUrl = Thread.currentThread().getContextClassLoader().getResource(realName);
		// A missing image gives a null icon rather than an exception, so callers must handle null.
		if ( imageUrl == null )
		{
			return( null );
		}
		
		ImageIcon image = new ImageIcon( imageUrl );
		
		return( image );
	}

    public static ImageIcon getSystemImageIcon( String name )
    {
        // The name is used as the full resource path, without the images/ prefix that getImageIcon
        // adds.
        String realName = name;
        URL imageUrl = Thread.currentThread().getContextClassLoader().getResource(realName);
        if ( imageUrl == null )
        {
            return( null );
        }
        
        ImageIcon image = new ImageIcon( imageUrl );
        
        return( image );
    }

	/**
	 * Directory caches, where null means not resolved yet. batchApp chooses a directory relative
	 * to the working directory instead of one under the user's home.
	 */
	static File userAppData = null;
	static File userAppBackupData = null;
    static boolean batchApp = false;

    public static void setBatchApp( boolean batchApp )
	  {
        // The caches are cleared only when the mode actually changes, so the next lookup resolves
        // the directories again; directories already created stay on disk.
        if ( GuiUtil.batchApp != batchApp )
        {
            GuiUtil.batchApp = batchApp;

            userAppData = null;
            userAppBackupData = null;
        }
    }


	public static File getLocalAppDataDir()
	{
		if ( userAppData == null )
		{
            if ( batchApp )
            {
                // In batch mode the path is relative, so it depends on the process's working
                // directory.
                String appDirName = "conf-local";
                userAppData = new File( appDirName );

            }
            else
            {
                
                String userHome = System.getProperty("user.home");
                String os       = System.getProperty("os.name");
                String localConfDir = ".smpolicytracetool";
                
                // The more specific "Windows 7" prefix must be tested before the plain "Windows"
                // one, because both match; other Windows versions such as "Windows 10" take the
                // second branch, and every other operating system gets a hidden dot directory.
                if ( os.startsWith("Windows 7") )
                {
                    localConfDir = "AppData/Roaming/CA/smpolicytracetool";
                }
                else if ( os.startsWith("Windows") )
                {
                    localConfDir = "Application Data/CA/smpolicytracetool";
                }
                
                String appDirName = userHome + "/" + localConfDir;
                userAppData = new File( appDirName );

            }

			// The directory is created on first lookup, so callers can create files in it straight
			// away.
			if ( userAppData.exists() == false )
			{
				userAppData.mkdirs();
			}
		}

		return( userAppData );
	}

    public static File Old_getLocalAppDataDir()
    {
        // Shares the userAppData cache with getLocalAppDataDir, so whichever of the two runs first
        // fixes the directory for both; this one ignores batch mode.
        if ( userAppData == null )
        {
            String userHome = System.getProperty("user.home");
            String os       = System.getProperty("os.name");
            String localConfDir = "Application Data/CA/smpolicytracetool";
            if ( os.startsWith("Windows") == false )
            {
                localConfDir = ".smpolicytracetool";
            }
            
            String appDirName = userHome + "/" + localConfDir;
            userAppData = new File( appDirName );

            if ( userAppData.exists() == false )
            {
                userAppData.mkdirs();
            }
        }

        return( userAppData );
    }

	public static File getLocalAppBackupDataDir()
	{
		if ( userAppBackupData == null )
		{
			File localAppDir = getLocalAppDataDir();
			// A fixed "backup" subdirectory of the data directory, cached separately and also
			// cleared by setBatchApp.
			userAppBackupData = new File( localAppDir, "backup" );
			if ( userAppBackupData.exists() == false )
			{
				userAppBackupData.mkdirs();
			}
		}
		
		return(userAppBackupData );
	}

		
	/** 
	 * This function copies the given input file to the passed in output file
	 * 
	 */
	
	public static void copyFile(File in, File out)  throws IOException 
	{
	    FileChannel inChannel = new  FileInputStream(in).getChannel();
	    FileChannel outChannel = null;
	    try
	    {
	        // FileOutputStream creates the output file or truncates an existing one, and the whole
	        // input is then passed to transferTo in a single call.
	        outChannel = new FileOutputStream(out).getChannel();
	        inChannel.transferTo(0, inChannel.size(), outChannel);
	    }
	     catch (IOException e)
	    {
			throw( e );
	    }
	    finally
	    {
	        // Both channels are closed in finally, so they are closed whether the copy succeeds or
	        // throws; the catch above rethrows the same exception unchanged.
	        if (inChannel != null)
	    	{
	            inChannel.close();
	    	}
	        if (outChannel != null)
	        {
	            outChannel.close();
	        }
	    }
	}

	private static void closeQuietly( Closeable c )
	{
		// Accepts null and ignores close errors. It is used on failure paths, where the first
		// error is the one that matters.
		try
		{
			if ( c != null )
			{
				c.close();
			}
		}
		catch( IOException e )
		{
		}
	}

	/**
	 * This function returns the height & width of a dimension in pixels
	 * For the given number of rows & columns
	 * 
	 * @param comp - component to use to figure out space
	 * @param columns - number of columns for text
	 * @param rows - number of rows for text
	 * @return Dimension
	 */
	public static Dimension getDimensionForText( Component comp, int columns, int rows )
	{
		// Uses the width of 'W' as a wide character, so the size is a generous bound for
		// proportional fonts. Example: a 'W' of 11 pixels and a line height of 16 give 440x80 for
		// 40 columns and 5 rows.
		int charWidth = comp.getFontMetrics(comp.getFont()).charWidth( 'W' );
		int charHeight = comp.getFontMetrics(comp.getFont()).getHeight();
		
		return( new Dimension( charWidth * columns, charHeight * rows ));
	}
	
	/**
	 * This function returns the number of text columns (chars)
	 * for the given number of pixels
	 * 
	 * @param comp - component to use to figure out space
	 * @param dim - space available for text
	 * @return number of columns
	 */
	public static int getTextCharsWidthForDimension( Component comp, Dimension dim )
	{
		int charWidth = comp.getFontMetrics(comp.getFont()).charWidth( 'W' );
		int charHeight = comp.getFontMetrics(comp.getFont()).getHeight();
		
		// The column count is rounded down: 450 pixels with an 11 pixel 'W' gives 40 columns.
		return( (int) (dim.getWidth() / charWidth));
	}

	public static Properties readLocalConfig( String confFileName )
	{
	    Properties newProperties = new Properties();
	    
		try
		{
		  File localUserConfig = new File( getLocalAppDataDir(), confFileName );
		  System.out.println( "Local config file will be from: " + localUserConfig.getAbsolutePath() );
		  if ( localUserConfig.exists() == false )
		  {
		    // A missing config file is created empty, so the first run returns empty Properties
		    // and later saves find a file to rotate.
		    localUserConfig.createNewFile();
		  }

		  if ( localUserConfig.exists() )
		  {
			  // The reader is closed in finally, so it is released even when load throws; I/O
			  // errors are rethrown as RuntimeExceptions.
			  FileReader reader = new FileReader( localUserConfig );
			  try
			  {
			    newProperties.load( reader );
			  }
			  finally
			  {
	
			  reader.close();
			  }
		  }
		  
		  return( newProperties );
		}
		catch( FileNotFoundException e )
		{
			throw( new RuntimeException( e ));			
		}
		catch( IOException e )
		{
			throw( new RuntimeException( e ));
		}
	}

	public static void saveLocalConfig( String confFileName, Properties newProperties, String desc )
	{
		try
		{
			// Now save to the file
	        saveLocalBackup( confFileName );

	        // The top most one should not exist
			File localUserConfig   = new File( getLocalAppDataDir(), confFileName );
	        if ( localUserConfig.exists() )
	        {
	        	throw( new RuntimeException( "Unable to save new  files since existing " + localUserConfig.getAbsolutePath() + " was not renamed" ));
	        }
	        

			FileWriter writer = new FileWriter( localUserConfig );
			try
			{
				// Properties.store writes the desc text as a comment line, followed by a timestamp
				// comment, before the entries.
				newProperties.store( writer,desc);
			}
			finally
			{

			writer.close();
			}
			return;
		}
		catch( FileNotFoundException e )
		{
			throw( new RuntimeException( e ));
		}
		catch( IOException e )
		{
			throw( new RuntimeException( e ));
		}   
    }

    /**
     * Loaded once from conf/build.properties, with a local file taking priority over the
     * classpath. If the load throws, the cache stays null and the next call tries again.
     */
    static Properties buildProperties = null;

    public static String getBuildTag()
    {
        if ( buildProperties == null )
        {
            buildProperties = needPropertiesResource( "conf/build.properties" );
        }

        String value = buildProperties.getProperty("build.full.version");
        if ( value == null )
        {
            // A missing version key gives the placeholder text rather than null.
            value = "[Unknown]";
        }

        return( value );
    }

    public static JMenu createCutAndPasteMenu( JComponent component )
    {
        Action action;
        JMenuItem menuItem = null;

        JMenu menu = new JMenu("Edit");
        
        // Grab the select-all action from the component
        action = component.getActionMap().get("select-all");
        menuItem = new JMenuItem(action);
        // The label is set after the item is built from the action, so it replaces the action's
        // own name.
        menuItem.setText("Select All");
        if ( action == null )
        {
            menuItem.setEnabled( false );
        }
        menu.add(menuItem);

        // Grab the cut-to-clipboard action from the component
        action = component.getActionMap().get("cut-to-clipboard");
        menuItem = new JMenuItem(action);
        menuItem.setText("Cut");
        menuItem.setMnemonic(KeyEvent.VK_T);
        if ( action == null )
        {
            menuItem.setEnabled( false );
        }
        menu.add(menuItem);
        
        // Grab the copy-to-clipboard action from the component
        action = component.getActionMap().get("copy-to-clipboard");
        menuItem = new JMenuItem(action);
        menuItem.setText("Copy");
        menuItem.setMnemonic(KeyEvent.VK_C);
        if ( action == null )
        {
            menuItem.setEnabled( false );
        }
        menu.add(menuItem);

        // Grab the paste-from-clipboard action from the component
        action = component.getActionMap().get("paste-from-clipboard");
        menuItem = new JMenuItem(action);
        menuItem.setText("Paste");
        menuItem.setMnemonic(KeyEvent.VK_P);
        if ( action == null )
        {
            menuItem.setEnabled( false );
        }
        menu.add(menuItem);


        return( menu );
    }

    public static Rectangle getRowBounds( JTable table, int row )
    {
        // A column of -1 is outside the table, so JTable returns the row's y and height but not a
        // usable x or width; those are then set to span the table's full width inside its insets.
        Rectangle result = table.getCellRect( row, -1, true );
        Insets i = table.getInsets();
        result.x = i.left;
        result.width = table.getWidth() - i.left - i.right;
        return result;
    }

    /**
     * This function sets the table's preferred viewport height to the given row count
     */
    public static void setVisibleRowCount( JTable table, int rows  )
    {
        // Keeps the current preferred width and sets the height to rows times the uniform row
        // height; for example, 10 rows of 16 pixels give 160.
        table.setPreferredScrollableViewportSize( new Dimension( table.getPreferredScrollableViewportSize().width, rows * table.getRowHeight() ));
    }


    /** This function sets the field to editable with the text field background or
     * not editable with the panel background.
     *
     * @param field
     * @param isEnabled
     */

    public static void setEditable( JTextField field, boolean isEnabled )
    {
      field.setEditable(isEnabled);
    
      if ( isEnabled )
      {
        // Restores the look-and-feel text field background, which is a UIResource that a later
        // look-and-feel update may replace.
        field.setBackground( UIManager.getColor("TextField.background") );
      }
      else
      {
        // Copying the panel colour into a plain Color makes it a value that is not a UIResource,
        // which look-and-feel updates leave in place, so a read-only field keeps the panel
        // background.
        Color color = new Color(UIManager.getColor("Panel.background").getRGB());
        field.setBackground( color);
      }
    
    }
  

}
