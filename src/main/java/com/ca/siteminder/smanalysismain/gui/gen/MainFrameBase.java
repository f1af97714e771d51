/*
 * Builds a main window whose content pane is a three-row GridBagLayout: a selector row with a
 * label and a combo box, a bordered empty panel, and a tabbed pane with three bordered empty
 * panels. It also builds a menu bar with File, Settings and Help menus. BuildFrame calls the
 * builders, and each component ends up in a public field, either set inside its builder or
 * assigned from the returned value. The shown code adds no combo items, no listeners and no panel
 * content, so those fields are the points where further code attaches behaviour. Screen position
 * is decided by gridy, not by the order in which components are added.
 */
package com.ca.siteminder.smanalysismain.gui.gen;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class MainFrameBase extends JFrame
{
  public JTabbedPane tabbedPane;
  public JPanel traceLogAnalysisPanelSub;
  public JPanel statsAnalysisPanelSub;
  public JPanel agentLogAnalysisPanelSub;
  public JPanel selectAnalysisTypePanel;
  public JLabel JLabel7;
  public JComboBox analysisTypeComboBox;
  public JPanel cardLayoutPanel;
  public JMenuBar JMenuBar0;
  public JMenu JMenu0;
  public JMenuItem exitMenuItem;
  public JMenu JMenu2;
  public JMenuItem reloadLocalSettingsMenuItem;
  public JMenuItem editLocalSettingsMenuItem;
  public JMenu JMenu1;
  public JMenuItem aboutMenuItem;
  
  /**
   * The local variable shadows the field, so the field is set only when buildTabbedPane assigns
   * the returned panel. The other two sub-panel builders work the same way.
   */
  public JPanel buildTraceLogAnalysisPanelSub()
  {
    JPanel traceLogAnalysisPanelSub = new JPanel();
    GridBagLayout oLayout = new GridBagLayout();
    traceLogAnalysisPanelSub.setLayout(oLayout);

    return traceLogAnalysisPanelSub;
  }
  
  public JPanel buildStatsAnalysisPanelSub()
  {
    JPanel statsAnalysisPanelSub = new JPanel();
    GridBagLayout oLayout = new GridBagLayout();
    statsAnalysisPanelSub.setLayout(oLayout);

    return statsAnalysisPanelSub;
  }
  
  public JPanel buildAgentLogAnalysisPanelSub()
  {
    JPanel agentLogAnalysisPanelSub = new JPanel();
    GridBagLayout oLayout = new GridBagLayout();
    agentLogAnalysisPanelSub.setLayout(oLayout);

    return agentLogAnalysisPanelSub;
  }
  
  /**
   * Each sub-panel is bordered, added and then titled through its looked-up index. The add order
   * fixes the tab order: trace at index 0, stats at 1 and agent at 2. The titles are the literal
   * strings shown.
   */
  public JTabbedPane buildTabbedPane()
  {
    JTabbedPane tabbedPane = new JTabbedPane();
    tabbedPane.setTabPlacement(JTabbedPane.TOP);
    
    traceLogAnalysisPanelSub = buildTraceLogAnalysisPanelSub();
    traceLogAnalysisPanelSub.setBorder(BorderFactory.createEtchedBorder());
    tabbedPane.add(traceLogAnalysisPanelSub);
    tabbedPane.setTitleAt(tabbedPane.indexOfComponent(traceLogAnalysisPanelSub), "traceLogAnalysisPanelSub");
    
    statsAnalysisPanelSub = buildStatsAnalysisPanelSub();
    statsAnalysisPanelSub.setBorder(BorderFactory.createEtchedBorder());
    tabbedPane.add(statsAnalysisPanelSub);
    tabbedPane.setTitleAt(tabbedPane.indexOfComponent(statsAnalysisPanelSub), "statsAnalysisPanelSub");
    
    agentLogAnalysisPanelSub = buildAgentLogAnalysisPanelSub();
    agentLogAnalysisPanelSub.setBorder(BorderFactory.createEtchedBorder());
    tabbedPane.add(agentLogAnalysisPanelSub);
    tabbedPane.setTitleAt(tabbedPane.indexOfComponent(agentLogAnalysisPanelSub), "agentLogAnalysisPanelSub");
    
    return tabbedPane;
  }
  
  /**
   * The text is empty, so the label takes up almost no width until other code sets its text.
   */
  public JLabel buildJLabel7()
  {
    JLabel7 = new JLabel();
    JLabel7.setText("");
    return JLabel7;
  }
  
  /**
   * The combo box starts with no items, so its selection is null until items are added.
   */
  public JComboBox buildAnalysisTypeComboBox()
  {
    analysisTypeComboBox = new JComboBox();

    return analysisTypeComboBox;
  }
  
  /**
   * Both components keep the default RELATIVE grid position, so they sit side by side in a single
   * row, each with 2-pixel insets.
   */
  public JPanel buildSelectAnalysisTypePanel()
  {
    JPanel selectAnalysisTypePanel = new JPanel();
    GridBagLayout oLayout = new GridBagLayout();
    selectAnalysisTypePanel.setLayout(oLayout);

    JLabel7 = buildJLabel7();
    selectAnalysisTypePanel.add(JLabel7);

    GridBagConstraints oConst = new GridBagConstraints();
    oConst.insets.top = 2;
    oConst.insets.left = 2;
    oConst.insets.right = 2;
    oConst.insets.bottom = 2;
    oLayout.setConstraints(JLabel7, oConst);

    analysisTypeComboBox = buildAnalysisTypeComboBox();
    selectAnalysisTypePanel.add(analysisTypeComboBox);

    oConst = new GridBagConstraints();
    oConst.insets.top = 2;
    oConst.insets.left = 2;
    oConst.insets.right = 2;
    oConst.insets.bottom = 2;
    oLayout.setConstraints(analysisTypeComboBox, oConst);

    return selectAnalysisTypePanel;
  }
  
  /**
   * Returns an empty panel with its own GridBagLayout. BuildFrame adds the etched border after
   * this returns.
   */
  public JPanel buildCardLayoutPanel()
  {
    JPanel cardLayoutPanel = new JPanel();
    GridBagLayout oLayout = new GridBagLayout();
    cardLayoutPanel.setLayout(oLayout);

    return cardLayoutPanel;
  }
  
  public JMenuItem buildExitMenuItem()
  {
    exitMenuItem = new JMenuItem();
    exitMenuItem.setText("Exit");
    return exitMenuItem;
  }
  
  public JMenu buildJMenu0()
  {
    JMenu fileMenu = new JMenu();
    fileMenu.setText("File");
    fileMenu.setToolTipText(null);

    exitMenuItem = buildExitMenuItem();
    fileMenu.add(exitMenuItem);

    return fileMenu;
  }
  
  public JMenuItem buildReloadLocalSettingsMenuItem()
  {
    reloadLocalSettingsMenuItem = new JMenuItem();
    reloadLocalSettingsMenuItem.setText("Reload Local Settings");
    return reloadLocalSettingsMenuItem;
  }
  
  public JMenuItem buildEditLocalSettingsMenuItem()
  {
    editLocalSettingsMenuItem = new JMenuItem();
    editLocalSettingsMenuItem.setText("Edit Local Settings");
    return editLocalSettingsMenuItem;
  }
  
  public JMenu buildJMenu2()
  {
    JMenu settingsMenu = new JMenu();
    settingsMenu.setText("Settings");
    settingsMenu.setToolTipText(null);
    reloadLocalSettingsMenuItem = buildReloadLocalSettingsMenuItem();
    settingsMenu.add(reloadLocalSettingsMenuItem);
    editLocalSettingsMenuItem = buildEditLocalSettingsMenuItem();
    settingsMenu.add(editLocalSettingsMenuItem);

    return settingsMenu;
  }
  
  public JMenuItem buildAboutMenuItem()
  {
    aboutMenuItem = new JMenuItem();
    aboutMenuItem.setText("About");
    return aboutMenuItem;
  }
  
  public JMenu buildJMenu1()
  {
    JMenu helpMenu = new JMenu();
    helpMenu.setText("Help");
    helpMenu.setToolTipText(null);

    aboutMenuItem = buildAboutMenuItem();
    helpMenu.add(aboutMenuItem);

    return helpMenu;
  }
  
  /**
   * The order of adds sets the menu positions from left to right: File, Settings, glue, Help.
   */
  public JMenuBar buildJMenuBar0()
  {
    JMenuBar menuBar = new JMenuBar();

    JMenu0 = buildJMenu0();
    menuBar.add(JMenu0);

    JMenu2 = buildJMenu2();
    menuBar.add(JMenu2);

    // The glue absorbs any spare width and pushes the Help menu to the right edge of the bar.
    menuBar.add(Box.createHorizontalGlue());

    JMenu1 = buildJMenu1();
    menuBar.add(JMenu1);

    return menuBar;
  }
  
  /**
   * The tabbed pane is added first but placed in row 2 by gridy. Rows 1 and 2 both have weighty
   * 1.0, so extra height is split evenly between the card panel and the tabbed pane. Row 0 has no
   * weight and stays at its preferred height, centred horizontally.
   */
  void BuildFrame()
  {
    Container oPanel = getContentPane();
    GridBagLayout oLayout = new GridBagLayout();
    oPanel.setLayout(oLayout);

    tabbedPane = buildTabbedPane();
    oPanel.add(tabbedPane);

    GridBagConstraints oConst = new GridBagConstraints();
    oConst.gridy = 2;
    oConst.weightx = 1.0;
    oConst.weighty = 1.0;
    oConst.fill = GridBagConstraints.BOTH;
    oLayout.setConstraints(tabbedPane, oConst);

    selectAnalysisTypePanel = buildSelectAnalysisTypePanel();
    oPanel.add(selectAnalysisTypePanel);

    oConst = new GridBagConstraints();
    oConst.gridy = 0;
    oConst.insets.top = 2;
    oConst.insets.left = 2;
    oConst.insets.right = 2;
    oConst.insets.bottom = 2;
    oLayout.setConstraints(selectAnalysisTypePanel, oConst);

    cardLayoutPanel = buildCardLayoutPanel();
    cardLayoutPanel.setBorder(BorderFactory.createEtchedBorder());
    oPanel.add(cardLayoutPanel);

    oConst = new GridBagConstraints();
    oConst.gridy = 1;
    oConst.weightx = 1.0;
    oConst.weighty = 1.0;
    oConst.fill = GridBagConstraints.BOTH;
    oConst.insets.top = 2;
    oConst.insets.left = 2;
    oConst.insets.right = 2;
    oConst.insets.bottom = 2;
    oLayout.setConstraints(cardLayoutPanel, oConst);

    // The menu bar is installed through setJMenuBar, which places it outside the content pane, so
    // it does not take part in the grid rows.
    JMenuBar0 = buildJMenuBar0();
    setJMenuBar(JMenuBar0);
  }
  
  /**
   * This is the only constructor. All building happens here, so every public field is populated
   * once construction returns.
   */
  public MainFrameBase()
  {
    BuildFrame();
  }

}
