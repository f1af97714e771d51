/*
 * Serves as the application entry point and main window. A first argument of "cmd" sends control
 * to the command-line runner. Otherwise the memory check runs first and may relaunch the JVM; then
 * arguments fill a shared static ParamMap, the look and feel is set, and the frame is built on the
 * Swing event thread. The frame stacks one analysis panel per log type in a CardLayout. Each panel
 * is keyed by a label string that is also added to a combo box, so picking an item shows the panel
 * with the same label. Menu items route through actionPerformed to close, about and local-config
 * handlers, and any exception is shown in an error dialog.
 */
package com.ca.siteminder.smanalysismain.gui;

import com.ca.siteminder.agentwwsii.gui.WWSIAnalysisMainFrame;
import com.ca.siteminder.asaweblogic.gui.TraceLogAnalysisMainFrame_AsaWebLogicAgent;
import com.ca.siteminder.cadirquerylog.gui.TraceLogAnalysisMainFrame_CaDirQuery;
import com.ca.siteminder.fwsagenttraceanalysis.gui.FwsAgentTraceLogAnalysisMainFrame;
import com.ca.siteminder.imjbossserver.gui.ImServerTraceLogAnalysisMainFrame;
import com.ca.siteminder.odbctracelog.gui.TraceLogAnalysisMainFrame_OdbcTraceLog;
import com.ca.siteminder.oracleldapaccesslog.gui.TraceLogAnalysisMainFrame_OracleLdapAccessLog;
import com.ca.siteminder.policystatsanalysis2.gui.SmStatsAnalysisMainFrame;
import com.ca.siteminder.policytraceanalysis.gui.TraceLogAnalysisMainFrame;
import com.ca.siteminder.policytraceanalysis.gui.TraceLogAnalysisMainPanel_Abstract;
import com.ca.siteminder.smagenttraceanalysis.gui.AgentTraceLogAnalysisMainFrame;
import com.ca.siteminder.smanalysismain.cmd.Config;
import com.ca.siteminder.smanalysismain.cmd.MainCmd;
import com.ca.siteminder.smanalysismain.gui.gen.MainFrameBase;
import com.ca.siteminder.smasaagent.gui.TraceLogAnalysisMainFrame_AsaAgent;
import com.ca.siteminder.smsdkagent.gui.SmSDKTraceAnalysisMainFrame;
import com.ca.siteminder.spsagenttraceanalysis.gui.SpsAgentTraceLogAnalysisMainFrame;
import com.ca.siteminder.util.GuiUtil;
import com.ca.siteminder.util.ReportErrorDialog;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import rennovel.util.ParamMap;
import rennovel.util.ParamsNames;

public class MainFrame extends MainFrameBase implements ActionListener 
{
    
    /**
     * Uses Nimbus when installed and otherwise keeps the default. Failures are only printed, so
     * startup continues.
     */
    static void setLookAndFeel()
    {
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    static MainFrame frame = null;

    /**
     * Filled by parseArgs before the frame exists, so panels built later can read it.
     */
    static ParamMap paramMap = new ParamMap();
    
    public static ParamMap getParamMap()
    {
        return paramMap;
    }
    
    static void parseArgs( String[] argv )
    {
        // A fresh list replaces the static one. The same list is handed to extractParams and later
        // returned by getArgs.
        args = new ArrayList<String>();
        args.addAll( Arrays.asList(argv) );
        paramMap.extractParams( args );
    }
    
    public static String getParamDirName() 
    {
        // Passes null as the fallback, so callers get null when no RunDir parameter was given.
        String dirName = paramMap.getParam( ParamsNames.RunDir, null );
        return dirName;
    }
    
    public static ArrayList<String>  args = new ArrayList<String>();
    
    public static ArrayList<String> getArgs()
    {
        return args;
    }
    
    /**
     * Arguments are parsed and the look and feel set before invokeLater queues the build. This
     * ensures every component is created with the chosen look and the parameters in place.
     */
    public static void runMain( final String args[])
    {
        parseArgs( args );
        setLookAndFeel();
        
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                
                createAndShowGui();
            }

        });
        
    }
    
    public static void createAndShowGui()
    {
        frame = new MainFrame();
        // EXIT_ON_CLOSE ends the JVM on close; doClose relies on this.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        GuiUtil.moveToCenterOfScreen( frame );
        frame.setVisible(true);        
    }
    
    public MainFrame() {
        init();
    }
    
    void init() 
    {
        setTitle( "SMPolicyTraceAnalysis v" + GuiUtil.getBuildTag() );
        exitMenuItem.addActionListener( this );
        aboutMenuItem.addActionListener( this );
        
        initCardLayout();
        
        // The combo box and card panel are the visible way to switch analyses, so the base class's
        // tabbed pane is hidden.
        tabbedPane.setVisible( false );
        
        editLocalSettingsMenuItem.addActionListener( this );
        reloadLocalSettingsMenuItem.addActionListener( this );
    }
    
    /**
     * Each label is both a card name and a combo item, and the show call matches them by exact
     * string.
     */
    String policyTraceAnalysisTab = "Analysis Type: SM Policy Trace Log Analysis";
    String policyStatsAnalysisTab = "Analysis Type: SM Policy Stats (SMPS) Log Analysis";
    String OldPolicyStatsAnalysisTab = "Analysis Type: Old SM Policy Stats (SMPS) Log Analysis";
    String agentTraceAnalysisTab = "Analysis Type: SM Agent Trace Log Analysis";
    String spsAgentTraceAnalysisTab = "Analysis Type: SPS Agent Trace Log Analysis";
    String fwsAgentTraceAnalysisTab = "Analysis Type: FWS Agent Trace Log Analysis";
    String sdkTraceAnalysisTab = "Analysis Type: SM SDK Trace Log Analysis";
    String imServerLogAnalysisTab = "Analysis Type: Identity Minder Server Log Analysis";
    String wwsiAnalysisTab = "Analysis Type: WWSI Log Analysis";
    String asaWebSphereAgentTab = "Analysis Type: ASA WebSphere Agent Trace Log Analysis";
    
    String asaWebLogicAgentTab = "Analysis Type: ASA WebLogic Agent Trace Log Analysis";
    String caDirQueryLogTab = "Analysis Type: CA Directory Query Log Analysis";
    String odbcTraceLogTab = "Analysis Type: ODBC Trace Log Analysis";
    String oracleLdapAccessLogTab = "Analysis Type: Oracle Ldap Access Log Analysis";
    
    void initCardLayout() 
    {
        // CardLayout first shows the first card added. That card is the policy trace panel, which
        // is also the combo's first item, so the initial view and the selection agree.
        cardLayoutPanel.setLayout( new CardLayout());

        cardLayoutPanel.add(new TraceLogAnalysisMainFrame(), policyTraceAnalysisTab );
        cardLayoutPanel.add(new SmStatsAnalysisMainFrame(), policyStatsAnalysisTab );
        cardLayoutPanel.add(new AgentTraceLogAnalysisMainFrame(), agentTraceAnalysisTab );

        cardLayoutPanel.add(new SpsAgentTraceLogAnalysisMainFrame(), spsAgentTraceAnalysisTab );
        cardLayoutPanel.add(new FwsAgentTraceLogAnalysisMainFrame(), fwsAgentTraceAnalysisTab );
        cardLayoutPanel.add(new SmSDKTraceAnalysisMainFrame(), sdkTraceAnalysisTab );
        
        cardLayoutPanel.add(new ImServerTraceLogAnalysisMainFrame(), imServerLogAnalysisTab );
 
        cardLayoutPanel.add(new WWSIAnalysisMainFrame(), wwsiAnalysisTab );
        
        cardLayoutPanel.add(new TraceLogAnalysisMainFrame_AsaAgent(), asaWebSphereAgentTab );
        cardLayoutPanel.add(new TraceLogAnalysisMainFrame_AsaWebLogicAgent(), asaWebLogicAgentTab );
        cardLayoutPanel.add(new TraceLogAnalysisMainFrame_CaDirQuery(), caDirQueryLogTab );
        cardLayoutPanel.add(new TraceLogAnalysisMainFrame_OdbcTraceLog(), odbcTraceLogTab );
        cardLayoutPanel.add(new TraceLogAnalysisMainFrame_OracleLdapAccessLog(), oracleLdapAccessLogTab );
        
        // The combo order differs from the card order, for example the ASA items come before the
        // server log items. This is harmless because cards are found by name, not position.
        analysisTypeComboBox.addItem( policyTraceAnalysisTab );
        analysisTypeComboBox.addItem( policyStatsAnalysisTab);

        analysisTypeComboBox.addItem( agentTraceAnalysisTab);
        analysisTypeComboBox.addItem( spsAgentTraceAnalysisTab);
        analysisTypeComboBox.addItem( fwsAgentTraceAnalysisTab);
        analysisTypeComboBox.addItem( sdkTraceAnalysisTab);
        analysisTypeComboBox.addItem( asaWebSphereAgentTab);
        analysisTypeComboBox.addItem( asaWebLogicAgentTab);
        
        analysisTypeComboBox.addItem( imServerLogAnalysisTab);
        analysisTypeComboBox.addItem( wwsiAnalysisTab);

        analysisTypeComboBox.addItem( caDirQueryLogTab);
        analysisTypeComboBox.addItem( odbcTraceLogTab);
        analysisTypeComboBox.addItem( oracleLdapAccessLogTab);
        
        analysisTypeComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // Item was just selected, so get the item
                CardLayout cl = (CardLayout)(cardLayoutPanel.getLayout());
                // A selection change fires a deselect event for the old item, then a select event
                // for the new one. The last show call therefore leaves the selected card visible.
                cl.show(cardLayoutPanel, (String)evt.getItem());
            }
        });
        
    }
    
    public TraceLogAnalysisMainFrame getTraceLogAnalysisPanel()
    {
        // The cast expects the base-class field to hold the TraceLogAnalysisMainFrame that
        // buildTraceLogAnalysisPanelSub returns.
        return (TraceLogAnalysisMainFrame) traceLogAnalysisPanelSub;
    }

    @Override
    public JPanel buildTraceLogAnalysisPanelSub()
    {
        return new TraceLogAnalysisMainFrame();
    }
    
    public com.ca.siteminder.policystatsanalysis.gui.SmStatsAnalysisMainFrame getStatsAnalysisPanel()
    {
        // Uses the policystatsanalysis class, not the policystatsanalysis2 class used for the
        // stats card.
        return (com.ca.siteminder.policystatsanalysis.gui.SmStatsAnalysisMainFrame) statsAnalysisPanelSub;
    }

    @Override
    public JPanel buildStatsAnalysisPanelSub()
    {
        return new com.ca.siteminder.policystatsanalysis.gui.SmStatsAnalysisMainFrame();
    }
    
    public AgentTraceLogAnalysisMainFrame getAgentTraceAnalysisPanel()
    {
        return(AgentTraceLogAnalysisMainFrame) agentLogAnalysisPanelSub;
    }

    @Override
    public JPanel buildAgentLogAnalysisPanelSub()
    {
        return new AgentTraceLogAnalysisMainFrame();
    }
    
    void doClose() 
    {
        // Sends WINDOW_CLOSING through the normal event path, so the menu exit behaves like
        // closing the window and triggers EXIT_ON_CLOSE.
        this.processWindowEvent(new WindowEvent( this, WindowEvent.WINDOW_CLOSING));
    }
    
    void doAbout()
    {
        AboutDialog.showDialog( this );
    }
    
    void doEditLocalSettings()
    {
        Config config = Config.get();

        // With no local file, the user must agree before one is created. Declining returns without
        // opening anything.
        if ( !config.doesLocalConfigFileExist()) 
        {
            if ( !GuiUtil.AskQuestion(this, "You do not have a local config file - would you like to create one?" ))
            {
                return;
            }
            config.createLocalConfigFile();
        }
        TraceLogAnalysisMainPanel_Abstract.launchFile( config.getLocalConfigFile());
    }

    void doReloadLocalSettings()
    {
        Config config = Config.get();

        // Reloading is offered only once a local file exists; otherwise an info message is shown.
        if ( !config.doesLocalConfigFileExist()) 
        {
            GuiUtil.showInfoMessage( this, "You have not created a local config file as yet");
            return;
        }
        config.reloadConfig();
    }

    public void actionPerformed(ActionEvent ae) {
        try {
            // Sources are matched by identity against the four menu items that registered this
            // listener.
            if ( ae.getSource() == exitMenuItem ) {
                doClose();
            } else if ( ae.getSource() == aboutMenuItem) {
                doAbout();
            } else if ( ae.getSource() == editLocalSettingsMenuItem) {
                doEditLocalSettings();
            } else if (ae.getSource() == reloadLocalSettingsMenuItem) {
                doReloadLocalSettings();
            }
        } catch( Exception e ) {
                ReportErrorDialog.showDialog( e, this );
        }    
    }

    static String[] policyArgs = null;
    
    public static void Xmain( final String argv[])
    {
        test();
    }
    
    static long requiredMemMeg = 800;
    
    public static void main( final String argv[])
    {
        // MainCmd receives the whole array, including the leading "cmd".
        if ( argv.length > 0 && argv[0].equals("cmd") ) {
            MainCmd.runMain( argv );
        } else {
            // The memory check runs before any window is built. If the user accepts and the
            // relaunch starts, System.exit stops this JVM before runMain.
            CheckAppMemory.checkMemory();
            runMain( argv );
        }
    }
    
    static void test()
    {
        String line ="2013-05-06 12:11:30,705 INFO  [ims.ui] (http-0.0.0.0-8180-30) Security provider 'SUN' is being used to generate the random token.";
        
        // Six groups capture the date, time with milliseconds, level, bracketed category,
        // parenthesised thread and message. For the sample line, group 3 is "INFO" and group 4 is
        // "ims.ui".
        Pattern logLine = Pattern.compile( "(\\d{4}-\\d{2}-\\d{2}) (\\d{2}:\\d{2}:\\d{2},\\d{3}) (\\w+) *\\[(.+)\\] \\((.+)\\) (.*)$");
        
        Matcher match = logLine.matcher( line );
        if ( match.find())
        {
            System.out.println( "found");
            // The loop runs to groupCount inclusive, so group 0, the whole match, is printed too.
            for ( int ii = 0; ii <= match.groupCount(); ii++) 
            {
                System.out.println( " group " + ii + " " + match.group(ii));
            }
        }
    }
    
}
