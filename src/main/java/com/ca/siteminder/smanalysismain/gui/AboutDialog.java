/*
 * Shows the tool's About box: init builds one long HTML string and puts it in topLabel, which
 * comes from the base class, and wires closeButton to this dialog. Both showDialog overloads
 * create the dialog, size it and center it on its parent via makeVisible, and dispose it once
 * makeVisible returns. Clicking close only hides the dialog, which lets makeVisible return so that
 * showDialog can dispose it.
 */
package com.ca.siteminder.smanalysismain.gui;

import com.ca.siteminder.smanalysismain.gui.gen.AboutDialogBase;
import com.ca.siteminder.util.GuiUtil;
import com.ca.siteminder.util.ReportErrorDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JFrame;

//----------------------------------------------------------------------
public class AboutDialog extends AboutDialogBase  implements ActionListener 
//----------------------------------------------------------------------
{
    //----------------------------------------------------------------------
    public static void showDialog(JComponent parent) {

        // Resolves the enclosing frame from the component, so callers holding any child widget can
        // open the dialog.
        AboutDialog dialog = new AboutDialog(GuiUtil.getParentFrame(parent));
        dialog.makeVisible();
        // Disposed as soon as makeVisible returns, so the dialog is never reused; each call builds
        // a new one.
        dialog.dispose();

    }

    //----------------------------------------------------------------------
    public static void showDialog(JFrame parent) {

        AboutDialog dialog = new AboutDialog(parent);
        dialog.makeVisible();
        dialog.dispose();

    }
    //----------------------------------------------------------------------
    public AboutDialog(JFrame parent)
    {
        // The true flag goes to the base constructor, and init must follow it, because it fills in
        // topLabel and closeButton created there.
        super(parent, true);
        init();
    }

    //----------------------------------------------------------------------
    void makeVisible() {
        // pack sets the dialog's size from its content, and centering needs that size, so pack
        // must come first.
        pack();
        GuiUtil.moveToCenterOfParent(this);
        setVisible(true);
    }

    //----------------------------------------------------------------------
    void init() {


        setTitle("SMPolicyTraceAnalyis - About");

        // Starting with "<html>" makes the Swing label render the rest as HTML, so the layout
        // below uses tags such as br, ul and blockquote instead of newline characters.
        String msg = "<html><br><b>About <font=+1>SMPolicyTraceAnalysis Tool: </font></b><br>";
        msg += "<blockquote>";
        // The version shown comes from the build tag at runtime rather than from fixed text.
        msg += "Version " + GuiUtil.getBuildTag();
        msg += "<br><br>";


        msg += "<b>SMPolicyTraceAnalysis</b> a tool to help with the analysis of Siteminder Policy and Web Agent log files";
        msg += "<br><br>";

        msg += "This analysis tool has been developed by <b><i>CA Technologies Support Engineers</b><i> to help them in analysis<br>";
        msg += "of complex customer support cases - development is ongoing as time and caseload permit.</i><br><br>";

        msg += "</blockquote>";

        msg += "<b>Opensource components used :</b><br>";
        msg += "<ul>";

        msg += "<li><b>jfreechart 1.0.13:</b> jChart rendering <i>http://www.jfreechart.org</i></li>";
        msg += "<li><b>iText 2.1.5:</b> PDF rendering <i>http://itextpdf.com</i></li>";
        msg += "</ul>";
        msg += "<blockquote>";
        msg += "<i>Note: These specific release versions use licences LGPL and MPL 1.1 respectively,<br>";
        msg += "although latter releases of these projects use different licences.";
        msg += "</blockquote>";


        msg += "<p><p>";
        msg += "<b>Usage Notes :</b>";

        msg += "<ul>";
        msg += "<li>";

        msg += "<b>Community Upload Edition</b> This release has been uploaded to the MyCA community site.";
        msg += "<p><p>";
        msg += "Please post any feedback in the on the CA communities site at <b>https://forum.example</b> In the discussion <br>";
        msg += "group <b>CA SiteMinder General Discussion</b>.";

        msg += "</li>";

        msg += "<p>";
        msg += "<li>";

        msg += "Below is the disclaimer for usage that accompanies files released on the CA community site<p>" ;
        msg += "<p>";
        msg += "Folders may contain scripts, tools and documents ('Files') for the CA SiteMinder solutions from CA Technologies.<br>";
        msg += "This content has been uploaded by fellow community members and has not been checked, tested, or approved by <br>";
        msg += "CA Technologies (or anyone else).  NEITHER CA, INC. NOR ANY OF ITS SUBSIDIARIES AND AFFILIATES (CA's) NOR ANY <br>";
        msg += "COMMUNITY MEMBER SHALL BE LIABLE TO THE OTHER OR ANY OTHER MEMBER OR THIRD PARTY FOR DIRECT, CONSEQUENTIAL,<br>";
        msg += "INCIDENTAL, INDIRECT AND/OR SPECIAL DAMAGES FOR ANY CLAIMS ARISING FROM OR IN ANY WAY CONNECTED WITH YOUR<br>";
        msg += "DECISION TO ACCESS OR USE ANY SUCH FILES, EVEN IF THE POSSIBILITY OF SUCH DAMAGES IS, OR SHOULD HAVE BEEN,<br>";
        msg += "KNOWN. THESE FILES ARE PROVIDED AS IS WITHOUT ANY warranty or representation of any kind express or implied<br>";
        msg += "including without limitation Any Implied warranty of merchantability/satisfactory quality, fitness for<br>";
        msg += "a particular purpose or non-infringment. Your usage of any such Files is at your own risk. You are solely<br>";
        msg += "responsible for testing such Files prior to implementing them in either a test or production environment.<br>";
        msg += "We encourage you to check for any documentation (if provided) by looking in the document comments or on the<br>";
        msg += "message boards for a corresponding thread for additional information (if available). It is recommended to<br>";
        msg += "deploy/implement in a test or QA environment before implementing in a production environment.<br>";        
        msg += "Such Files are not covered by CA's Support Policy and Terms. CA will not under any circumstances support them.<br>";
        msg += "</li>";
        msg += "<p>";

        msg += "<li>";
        msg += "All rights reserved &#169 <br>";
        msg += "</li>";

        msg += "<p>";
        msg += "<li>";
        msg += "For more details or to report problems, contact : <br>";
        msg += "<blockquote>Jane Example (<i>support@contact.example</i>)</blockquote>";
        msg += "</li>";


        msg += "</ul>";

        // All text is set in one call after the string is complete; the label is not touched again
        // later.
        topLabel.setText(msg);

        // Registered once per dialog instance; actionPerformed tests the event source, so only
        // this button closes the dialog.
        closeButton.addActionListener(this);


    }
    //----------------------------------------------------------------------
    void doClose() {
        // Hides rather than disposes; showDialog disposes the dialog after makeVisible returns.
        setVisible(false);
    }

    //----------------------------------------------------------------------
    public void actionPerformed(ActionEvent ae) {

        try {
            if(ae.getSource() == closeButton) {
                doClose();
            }
        } catch(Exception e) {
            // Any exception during close is shown in an error dialog instead of propagating to the
            // Swing event thread.
            ReportErrorDialog.showDialog(e, this);
        }
    }
    
}
