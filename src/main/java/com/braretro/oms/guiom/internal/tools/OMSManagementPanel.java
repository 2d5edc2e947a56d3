/*
 * Builds a Swing management panel with a toolbar, a left pair of DOM trees and a right area of
 * category tabs, a results panel and property tabs, and routes every action by the name of the tab
 * component last selected. Any change on the three tabbed panes goes through one handler that sets
 * panelName. "oms_list" edits lists through two index-aligned tables backed by the helper.
 * PANEL_REGISTRY shows the application XML as text, which is parsed into the registry tree and can
 * be written back. Any other name loads an instance set into a CLJPanelResults, whose selection
 * feeds a CLJPanelInstanceEditor. The constructor needs a desk from CLGuiom, and the trees are
 * built lazily the first time the registry tab is selected.
 */
package com.braretro.oms.guiom.internal.tools;

import com.braretro.oms.dbh.ConnectionException;
import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.actions.ui.NewAction;
import com.braretro.oms.guiom.actions.ui.OpenDescriptionsPanel;
import com.braretro.oms.guiom.comp.JPanelToolBar;
import com.braretro.oms.guiom.comp.JScrollPaneManageRelations;
import com.braretro.oms.guiom.comp.TreePopUpMenu;
import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.guiom.panel.CLJPanelInstanceEditor;
import com.braretro.oms.guiom.panel.CLJPanelResults;
import com.braretro.oms.guiom.tablemodel.BaseTableModel;
import com.braretro.oms.guiom.tablemodel.ValueCellEditor;
import com.braretro.oms.olapi.QuerySaveException;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.ListElmVO;
import com.braretro.oms.olapi.beans.ListVO;
import com.braretro.oms.olapi.internal.DataModelException;
import com.braretro.swing.DOMTree;
import com.braretro.swing.XMLTreeCellRenderer;
import com.braretro.util.GeisaDefines;
import com.braretro.util.Messages;
import com.braretro.util.xml.DOMWriter;
import com.braretro.util.xml.BraretroDomParser;
import com.braretro.util.xml.ParseError;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OMSManagementPanel extends JPanel implements ChangeListener, ActionListener, GeisaDefines {
	static int WARNING = 0;
	static int ERROR = 1;
	static int FATAL_ERROR = 2;
	/**
	 * Name of the XML source tab. reset, refresh, save and the tab handler compare panelName with
	 * it to switch to the registry-tree behaviour; its text comes from the message bundle.
	 */
	static String PANEL_REGISTRY = Messages.getString("OMSManagementPanel.0"); //$NON-NLS-1$
	private CLDesktop desk;
	private CLJPanelResults jPanelResults;
	/**
	 * Instances selected in the results panel, set by resultsSelectionChanged and sent with
	 * "mSave" by save for tabs that are neither lists nor the registry.
	 */
	private Instance[] iset;
	private JButton jButtonListElementDown = new JButton();
	private JButton jButtonListElementUp = new JButton();
	private JButton jButtonListsAdd = new JButton();
	private JButton jButtonListsRemove = new JButton();
	/**
	 * Scratch reference reused while the toolbar is built; afterwards it holds the last button
	 * added.
	 */
	private JButton aButton;
	/**
	 * Shown only while the "oms_descriptions" tab is current; jTabbedPaneCategories_stateChanged
	 * toggles it.
	 */
	private JButton jButtonDescriptions;

	/**
	 * Shown only while the "oms_sch_model" panel is current.
	 */
	private JButton jButtonSchemaMgr;

	private JPanelToolBar jToolbar = new JPanelToolBar();
	
	private JPanel jPanelEvents = new JPanel();
	private JPanel jPanelGeneric = new JPanel();
	private JPanel jPanelListElmButtons = new JPanel();
	private JPanel jPanelLists = new JPanel();
	private JPanel jPanelProperties = new JPanel();
	/**
	 * panel, scroll, tabpane and tabpane2 record what the last tab change selected; scroll is the
	 * viewport where updateGenericInstanceEditionPanel places the instance editor.
	 */
	private JPanel panel = null;

	private JScrollPane jScrollPaneManageRelations = new JScrollPaneManageRelations();
	private JScrollPane jScrollPaneXMLAppVO = new JScrollPane();
	private JScrollPane jScrollPaneConfig = new JScrollPane();
	private JScrollPane jScrollPaneUsers = new JScrollPane();
	private JScrollPane jScrollPaneSequentials = new JScrollPane();
	private JScrollPane jScrollPaneDescriptions = new JScrollPane();
	private JScrollPane jScrollPaneDMModel = new JScrollPane();
	private JScrollPane jScrollPaneDMObjects = new JScrollPane();
	private JScrollPane jScrollPaneDMProperties = new JScrollPane();
	private JScrollPane jScrollPaneDMRelations = new JScrollPane();
	private JScrollPane jScrollPaneDMViews = new JScrollPane();
	private JScrollPane jScrollPaneGUIControls = new JScrollPane();
	private JScrollPane jScrollPaneGUIForms = new JScrollPane();
	private JScrollPane jScrollPaneGUISpaces = new JScrollPane();

	private JScrollPane jScrollPaneBrowser = new JScrollPane();
	private JScrollPane jScrollPaneBrowserGeneral = new JScrollPane();
	private JScrollPane jScrollPaneBrowserLocal = new JScrollPane();
	private JScrollPane jScrollPaneCategoriesTabsAndCommon = new JScrollPane();
	private JScrollPane jScrollPaneProperties = new JScrollPane();
	private JScrollPane scroll = null;
	

	private JSplitPane jSplitCategoriesTabsAndCommon = new JSplitPane();
	private JSplitPane jSplitPaneBrowser = new JSplitPane();
	private JSplitPane jSplitPaneCategoriesProperties = new JSplitPane();
	private JSplitPane jSplitPaneMain = new JSplitPane();
	
	private JTabbedPane jTabbedPaneCategories = new JTabbedPane();
	private JTabbedPane jTabbedPaneDataModel = new JTabbedPane();
	private JTabbedPane jTabbedPaneGUI = new JTabbedPane();
	private JTabbedPane jTabbedPaneProperties = new JTabbedPane();
	private JTabbedPane tabpane = null;
	private JTabbedPane tabpane2 = null;


	private JTable jTableElements = new JTable();
	private JTable jTableEvents = new JTable();
	private JTable jTableLists = new JTable();
	private JTable jTableProperties = new JTable();

	private DOMTree jTreeRegistry = new DOMTree();    
	private DOMTree jTreeViewLocal = new DOMTree();    
	private Logger logger;
	/**
	 * Holds the list data and loads instance sets; the list tables are built row for row from
	 * helper.getLists() and helper.getListElms(), so a row index is used directly as an array
	 * index.
	 */
	private OMSManagementPanelHelper helper;
	/**
	 * Name of the currently selected tab component; null until a tab change happens or when the
	 * unnamed first tab is selected, and add and save then return at once.
	 */
	private String panelName;
	private String tabpaneName;
	private String tabpane2Name;
	String src, dest;
	String programIndex;
	String headingParam;
	
	String DocHeading;
	Document doc;
	/**
	 * Deep copy of a DOM node filled by cut or copy; paste clones it again, so one clip can be
	 * pasted many times as separate nodes.
	 */
	Node clipNode;
	BraretroDomParser parser;
	DOMTree myDOMTree;
	/**
	 * The last two registry tree selections; nodeSelected writes the edited label of the previous
	 * one back into its DOM node.
	 */
	TreeNode preSelectedTreeNode = null;
	TreeNode selectedTreeNode = null;
	JTextArea sourceText = new JTextArea();
	JTextArea messageText = new JTextArea();
	/**
	 * Character offsets at which each line of sourceText begins, rebuilt by document2tree and used
	 * by nodeSelected to highlight the line of a parse error.
	 */
	Vector textLine;
	Image openFolder;
	Image closedFolder;
	Image leafImage;
	TreePopUpMenu treepopup;
	
	/**
	 * desk must be available from CLGuiom before construction, because the helper and
	 * initComponents() use it. Any exception is printed and thrown again, so no partly built
	 * panel is returned.
	 */
	public OMSManagementPanel() {
		super(new BorderLayout());
		try {
			logger = Logger.getLogger(this.getClass());
			logger.debug(Messages.getString("OMSManagementPanel.1")); //$NON-NLS-1$
			desk = CLGuiom.getDesk();
			helper = new OMSManagementPanelHelper(desk);
			// jbInit builds the component tree first; initComponents then attaches the tab
			// listeners, names the components those listeners read, and loads the application XML
			// into sourceText.
			jbInit();
			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Builds the layout only. Apart from the toolbar buttons, which send their action command to
	 * actionPerformed, all listeners are added later by initComponents and initListsTab.
	 */
	void jbInit() throws Exception {
		logger.debug(Messages.getString("OMSManagementPanel.2")); //$NON-NLS-1$

		this.setMinimumSize(new Dimension(100,100));

		// Each action command chosen here selects one branch in actionPerformed: "new", "mSave",
		// "reset", "release" and "refresh".
		aButton = jToolbar.addButton(Messages.getString("OMSManagementPanel.3")); //$NON-NLS-1$
		aButton.setActionCommand("new"); //$NON-NLS-1$
		aButton.addActionListener(this);

		aButton = jToolbar.addButton(Messages.getString("OMSManagementPanel.4")); //$NON-NLS-1$
		aButton.setActionCommand("mSave"); //$NON-NLS-1$
		aButton.addActionListener(this);

		aButton = jToolbar.addButton(Messages.getString("OMSManagementPanel.5")); //$NON-NLS-1$
		aButton.setActionCommand("reset"); //$NON-NLS-1$
		aButton.addActionListener(this);

		aButton = jToolbar.addButton(Messages.getString("OMSManagementPanel.6")); //$NON-NLS-1$
		aButton.setActionCommand("release"); //$NON-NLS-1$
		aButton.addActionListener(this);

		aButton = jToolbar.addButton(Messages.getString("OMSManagementPanel.7")); //$NON-NLS-1$
		aButton.setActionCommand("refresh"); //$NON-NLS-1$
		aButton.addActionListener(this);
		
		aButton = jToolbar.addButton(Messages.getString("OMSManagementPanel.8")); //$NON-NLS-1$
		// The descriptions button runs its own Action rather than this panel's listener, and it
		// stays hidden until the descriptions tab is selected.
		aButton.setAction(new OpenDescriptionsPanel());
		jButtonDescriptions=aButton;
		jButtonDescriptions.setVisible(false);
		aButton = jToolbar.addButton(Messages.getString("OMSManagementPanel.9")); //$NON-NLS-1$
		aButton.setActionCommand(Messages.getString("OMSManagementPanel.10")); //$NON-NLS-1$
		aButton.addActionListener(this);
		aButton.setVisible(false);
		jButtonSchemaMgr=aButton;
		// The schema button starts hidden; the tab handler shows it only for the "oms_sch_model"
		// panel.
		jButtonSchemaMgr.setVisible(false);


		this.add(jToolbar, BorderLayout.PAGE_START);

		this.add(jSplitPaneMain, BorderLayout.CENTER);
		jSplitPaneMain.setMinimumSize(new Dimension(100, 100));
		// Preferred size is 90% of the screen width and 70% of its height; for example a 1920x1080
		// screen gives 1728x756.
		jSplitPaneMain.setPreferredSize(scale(getToolkit().getScreenSize(), 0.9, 0.70));
		jSplitPaneMain.setDividerLocation(150);
		jSplitPaneMain.add(jScrollPaneBrowser, "left");
		
		jSplitPaneMain.add(jSplitPaneCategoriesProperties, "right"); //$NON-NLS-1$

		// -----------------TREES------------------------------

		jScrollPaneBrowser.setMinimumSize(new Dimension(100,500));
		jScrollPaneBrowser.getViewport().add(jSplitPaneBrowser, null);
		// The left side is split vertically, with the registry tree on top and the local view tree
		// below, each in its own scroll pane.
		jSplitPaneBrowser.setOrientation(JSplitPane.VERTICAL_SPLIT);
		jSplitPaneBrowser.setMinimumSize(new Dimension(100, 100));
		jSplitPaneBrowser.add(jScrollPaneBrowserGeneral, "top"); //$NON-NLS-1$
		jSplitPaneBrowser.add(jScrollPaneBrowserLocal, "bottom"); //$NON-NLS-1$
		jScrollPaneBrowserGeneral.getViewport().add(jTreeRegistry, null);
		jScrollPaneBrowserLocal.getViewport().add(jTreeViewLocal, null);

		//----------------------------------------------------

		jSplitPaneCategoriesProperties.setBackground(SystemColor.inactiveCaptionText);
		jSplitPaneCategoriesProperties.setDividerLocation(750);
		jSplitPaneCategoriesProperties.add(jScrollPaneCategoriesTabsAndCommon, "top"); //$NON-NLS-1$
		jSplitPaneCategoriesProperties.add(jScrollPaneProperties, "bottom"); //$NON-NLS-1$
		jScrollPaneCategoriesTabsAndCommon.getViewport().setPreferredSize(scale(jSplitPaneCategoriesProperties.getSize(), 0.9,0.9));
		
		jScrollPaneCategoriesTabsAndCommon.getViewport().add(jSplitCategoriesTabsAndCommon);
		jSplitCategoriesTabsAndCommon.setPreferredSize(scale(jSplitPaneCategoriesProperties.getSize(), 0.9,0.9));
		jSplitCategoriesTabsAndCommon.setDividerLocation(350);
		jSplitCategoriesTabsAndCommon.add(jTabbedPaneCategories, "top"); //$NON-NLS-1$
		jSplitCategoriesTabsAndCommon.add(jPanelGeneric, "bottom"); //$NON-NLS-1$
		// Orientation 0 is JSplitPane.VERTICAL_SPLIT, so the category tabs sit above
		// jPanelGeneric, where fillResultsTable puts the results panel.
		jSplitCategoriesTabsAndCommon.setOrientation(0);
		
		// Set the tabs 
		jTabbedPaneCategories.add(new JPanel());  // unnamed placeholder tab
		// The first tab added above is a JPanel with no name, so selecting it sets panelName to
		// null and the tab handler empties the results area.
		jTabbedPaneCategories.add(jTabbedPaneDataModel, Messages.getString("OMSManagementPanel.11")); //$NON-NLS-1$
		jTabbedPaneCategories.add(jTabbedPaneGUI, Messages.getString("OMSManagementPanel.12")); //$NON-NLS-1$
		jTabbedPaneCategories.add(jPanelLists, Messages.getString("OMSManagementPanel.13")); //$NON-NLS-1$
		
		jTabbedPaneCategories.add(jScrollPaneConfig, Messages.getString("OMSManagementPanel.14")); //$NON-NLS-1$
		jTabbedPaneCategories.add(jScrollPaneDescriptions,Messages.getString("OMSManagementPanel.15")); //$NON-NLS-1$
		jTabbedPaneCategories.add(jScrollPaneUsers, Messages.getString("OMSManagementPanel.16")); //$NON-NLS-1$
		jTabbedPaneCategories.add(jScrollPaneSequentials, Messages.getString("OMSManagementPanel.17")); //$NON-NLS-1$
		jTabbedPaneCategories.add(jScrollPaneXMLAppVO, Messages.getString("OMSManagementPanel.18")); //$NON-NLS-1$
		jTabbedPaneCategories.add(jScrollPaneManageRelations, Messages.getString("OMSManagementPanel.19")); //$NON-NLS-1$
	
		jTabbedPaneDataModel.setMinimumSize(new Dimension(100, 100));
		// The data model sub-tabs are scroll panes; initComponents names each one, and that name
		// is the class name passed to helper.getInstanceSet when the sub-tab is selected.
		jTabbedPaneDataModel.add(jScrollPaneDMModel, Messages.getString("OMSManagementPanel.20"));
		jTabbedPaneDataModel.add(jScrollPaneDMObjects, Messages.getString("OMSManagementPanel.21"));
		jTabbedPaneDataModel.add(jScrollPaneDMProperties, Messages.getString("OMSManagementPanel.22"));
		jTabbedPaneDataModel.add(jScrollPaneDMRelations, Messages.getString("OMSManagementPanel.23"));
		jTabbedPaneDataModel.add(jScrollPaneDMViews, Messages.getString("OMSManagementPanel.24"));

		jTabbedPaneGUI.setMinimumSize(new Dimension(100, 100));
		jTabbedPaneGUI.add(jScrollPaneGUISpaces, Messages.getString("OMSManagementPanel.25"));
		jTabbedPaneGUI.add(jScrollPaneGUIControls, Messages.getString("OMSManagementPanel.26"));
		jTabbedPaneGUI.add(jScrollPaneGUIForms, Messages.getString("OMSManagementPanel.27"));

		jPanelLists.setMinimumSize(new Dimension(725, 100));
		jPanelLists.setLayout(new FlowLayout());
		// The lists table and the elements table each get their own scroll pane and sit side by
		// side under FlowLayout, followed by the column of list buttons.
		JScrollPane jScrollTmp =new JScrollPane(jTableLists);
		jScrollTmp.getViewport().setMinimumSize(new Dimension(100,100));
		jScrollTmp.getViewport().setPreferredSize(new Dimension(200,200));
		jPanelLists.add(jScrollTmp, null);

		jScrollTmp=new JScrollPane(jTableElements);
		jScrollTmp.getViewport().setMinimumSize(new Dimension(100,100));
		jScrollTmp.getViewport().setPreferredSize(new Dimension(300,200));
		jPanelLists.add(jScrollTmp, null);
		jPanelLists.add(jPanelListElmButtons, null);

		BoxLayout box = new BoxLayout(jPanelListElmButtons, BoxLayout.Y_AXIS);
		jPanelListElmButtons.add(jButtonListElementUp, null);
		jPanelListElmButtons.add(jButtonListElementDown, null);
		jPanelListElmButtons.add(jButtonListsAdd, null);
		jPanelListElmButtons.add(jButtonListsRemove, null);
		jButtonListElementDown.setText(Messages.getString("OMSManagementPanel.28")); //$NON-NLS-1$
		jButtonListElementDown.setActionCommand(Messages.getString("OMSManagementPanel.29")); //$NON-NLS-1$

		jButtonListElementUp.setText(Messages.getString("OMSManagementPanel.30")); //$NON-NLS-1$
		jButtonListElementUp.setActionCommand(Messages.getString("OMSManagementPanel.31")); //$NON-NLS-1$

		jButtonListsAdd.setText(Messages.getString("OMSManagementPanel.32")); //$NON-NLS-1$
		jButtonListsRemove.setText(Messages.getString("OMSManagementPanel.33")); //$NON-NLS-1$

		jScrollPaneConfig.setMinimumSize(new Dimension(100,100));
		jScrollPaneConfig.setMaximumSize(jTabbedPaneCategories.getSize());
		
		jScrollPaneDescriptions.setMinimumSize(new Dimension(100,100));
		jScrollPaneDescriptions.setMaximumSize(jTabbedPaneCategories.getSize());

		jScrollPaneUsers.setMinimumSize(new Dimension(100,100));
		jScrollPaneUsers.setMaximumSize(jTabbedPaneCategories.getSize());
		
		jScrollPaneSequentials.setMinimumSize(new Dimension(100,100));
		jScrollPaneSequentials.setMaximumSize(jTabbedPaneCategories.getSize());

		// The XML tab stacks sourceText, which holds the application XML, above messageText, which
		// shows parse errors or the selected node, with 20-pixel struts around them.
		Box box1 = new Box(BoxLayout.Y_AXIS);
		box1.add(Box.createVerticalStrut(20));
		
		sourceText.setMinimumSize(new Dimension(100,100));
		box1.add(sourceText);
		box1.add(Box.createVerticalStrut(20));
		
		messageText.setMinimumSize(new Dimension(100,100));
		box1.add(messageText);
		box1.add(Box.createVerticalStrut(20));
		jScrollPaneXMLAppVO.getViewport().add(box1);

		// -----------------PROPERTIES----------------------------------------------------------------


		jPanelGeneric.setMinimumSize(new Dimension(50, 50));
		jPanelGeneric.setPreferredSize(new Dimension(500, 300));

		jPanelGeneric.setLayout(new BorderLayout());
		
		jScrollPaneProperties.setMinimumSize(new Dimension(50,50));
		// The lower property area is a tab pane holding a properties tab and an events tab, each
		// with its own table.
		jScrollPaneProperties.getViewport().add(jTabbedPaneProperties, null);
		jTabbedPaneProperties.setMinimumSize(new Dimension(50,50));

		jTabbedPaneProperties.add(jPanelProperties, Messages.getString("OMSManagementPanel.34")); //$NON-NLS-1$
		jTabbedPaneProperties.add(jPanelEvents, Messages.getString("OMSManagementPanel.35")); //$NON-NLS-1$
		
		jPanelProperties.setMinimumSize(new Dimension(50,50));
		jPanelProperties.add(jTableProperties, null);
		
		jPanelEvents.setMinimumSize(new Dimension(50,50));
		jPanelEvents.add(jTableEvents, null);

	}
	/**
	 * Initialize the components.
	 */
	void initComponents() {
		logger.debug(Messages.getString("OMSManagementPanel.36")); //$NON-NLS-1$

		// All three tabbed panes share one handler, so a change at either level, outer category or
		// inner sub-tab, recomputes panelName.
		jTabbedPaneCategories.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				jTabbedPaneCategories_stateChanged(e);
			}
		});
		jTabbedPaneGUI.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				jTabbedPaneCategories_stateChanged(e);
			}
		});
		jTabbedPaneDataModel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				jTabbedPaneCategories_stateChanged(e);
			}
		});

		// Component names act as routing keys. The tab handler loads instances by them, add builds
		// a NewAction for the class of the same name, and each nested tabbed pane carries the name
		// of its first sub-tab.
		jTabbedPaneCategories.setName(Messages.getString("OMSManagementPanel.37")); //$NON-NLS-1$
		jTabbedPaneGUI.setName("oms_gui_space");
		jScrollPaneGUISpaces.setName("oms_gui_space");
		jScrollPaneGUIForms.setName("oms_gui_form");
		jScrollPaneGUIControls.setName("oms_gui_control");
		jTabbedPaneDataModel.setName("oms_sch_model");
		jScrollPaneDMModel.setName("oms_sch_model");
		jScrollPaneDMObjects.setName("oms_sch_class");
		jScrollPaneDMProperties.setName("oms_sch_property");
		jScrollPaneDMRelations.setName("oms_sch_relation");
		// The two relation scroll panes share one name, so selecting either loads the same
		// instance set.
		jScrollPaneManageRelations.setName("oms_sch_relation");
		jScrollPaneDMViews.setName("oms_sch_view_joins");
		jPanelLists.setName("oms_list");
		jScrollPaneConfig.setName("oms_config");
		jScrollPaneDescriptions.setName("oms_descriptions");
		jScrollPaneUsers.setName("oms_user");
		jScrollPaneSequentials.setName("oms_seq");
		jScrollPaneXMLAppVO.setName(PANEL_REGISTRY);

		
		// Wires the list tables, then renders the application as XML into sourceText after marking
		// it dirty, the same order reset uses.
		initListsTab();
		desk.getBrowser().getApp().setDirty(true);
		sourceText.setText(desk.getBrowser().getApp().toXML());
		messageText.setText(Messages.getString("OMSManagementPanel.38")); //$NON-NLS-1$
	}
	/**
	 * An ActionListener for the various buttons contained on this panel.
	 */
	public void actionPerformed(ActionEvent e) {
		// Define an action for each button
		try {
			// Dispatches on the action command. A null command raises NullPointerException in the
			// first test, and that is caught below like any failure. Handlers for the tree
			// commands follow the toolbar ones.
			if (e.getActionCommand().equals("new")) { //$NON-NLS-1$
				add();
			} else if ("delete".equals(e.getActionCommand())) { //$NON-NLS-1$
				remove();
			} else if ("reset".equals(e.getActionCommand())) { //$NON-NLS-1$
				reset();
			} else if ("refresh".equals(e.getActionCommand())) { //$NON-NLS-1$
				refresh();
			} else if ("release".equals(e.getActionCommand())) { //$NON-NLS-1$
				release();
			} else if ("mSave".equals(e.getActionCommand())) { //$NON-NLS-1$
				save();
			}
			else if ("cutNode".equals(e.getActionCommand())) { //$NON-NLS-1$
				cutNode();
			} else if ("copyNode".equals(e.getActionCommand())) { //$NON-NLS-1$
				copyNode();
			} else if ("pasteNode".equals(e.getActionCommand())) { //$NON-NLS-1$
				pasteNode();
			} else if ("delNode".equals(e.getActionCommand())) { //$NON-NLS-1$
				delNode();
			} else if ("expand".equals(e.getActionCommand())) { //$NON-NLS-1$
				expandTree();
			} else if ("collapse".equals(e.getActionCommand())) { //$NON-NLS-1$
				collapseTree();
			} else if ("tree2document".equals(e.getActionCommand())) { //$NON-NLS-1$
				tree2document();
			} else if ("document2tree".equals(e.getActionCommand())) { //$NON-NLS-1$
				document2tree();
			} else {
				// Any other command shows a warning dialog that includes the command text.
				JOptionPane.showMessageDialog(this, Messages.getString("OMSManagementPanel.39") //$NON-NLS-1$
						+ e.getActionCommand(), Messages.getString("OMSManagementPanel.40"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
			}
		} catch (Exception ex) {
			// Every exception thrown by a handler, including the checked exceptions of release,
			// ends in this error dialog, and its stack trace is printed.
			JOptionPane.showMessageDialog(this, Messages.getString("OMSManagementPanel.41") + ex.getLocalizedMessage(), //$NON-NLS-1$
					Messages.getString("OMSManagementPanel.42"), JOptionPane.ERROR_MESSAGE ); //$NON-NLS-1$
			ex.printStackTrace();
		}
	}
	/**
	 * Selecting a row in the lists table reloads that list's elements; the four list buttons call
	 * the element handlers below.
	 */
	private void initListsTab() {
		logger.debug(Messages.getString("OMSManagementPanel.43")); //$NON-NLS-1$
		ListSelectionModel lsm = jTableLists.getSelectionModel();
		lsm.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				loadListElements();
			}
		});
		jButtonListsAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addListElement();
			}
		});
		jButtonListsRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeListElement();
			}
		});
		jButtonListElementUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveListElementUp();
			}
		});
		jButtonListElementDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveListElementDown();
			}
		});
	}
	/**
	 * Does nothing when no named tab is selected. For "oms_list" it appends a new list, rebuilds
	 * the table and selects the last row so the elements table shows the new list. Otherwise it
	 * sends the desk a NewAction for the class named by panelName.
	 */
	private void add() {
		logger.debug(Messages.getString("OMSManagementPanel.44")); //$NON-NLS-1$
		if (panelName == null) { return; }
		if (panelName.equals("oms_list")) { //$NON-NLS-1$
			helper.addNewList();
			loadLists();
			jTableLists.setRowSelectionInterval(jTableLists.getRowCount() - 1, jTableLists.getRowCount() - 1);
			loadListElements();
		} else {
			NewAction action = new NewAction(
					desk.getBrowser().getClass(panelName));
			try {
				desk.send(action);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, Messages.getString("OMSManagementPanel.41") + e.getLocalizedMessage(), //$NON-NLS-1$
						Messages.getString("OMSManagementPanel.42"), JOptionPane.ERROR_MESSAGE ); //$NON-NLS-1$
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only the registry tab reacts: the tree is rebuilt from sourceText, so tree edits not written
	 * back through tree2document are lost.
	 */
	private void refresh() {
		if(PANEL_REGISTRY.equals(panelName)){
			document2tree();
		}
	}
	private void remove() {
		logger.debug(Messages.getString("OMSManagementPanel.45")); //$NON-NLS-1$
	}
	/**
	 * For the registry tab, regenerates the XML from the application and reparses it into the
	 * tree; other tabs only log.
	 */
	private void reset() {
		logger.debug(Messages.getString("OMSManagementPanel.46")); //$NON-NLS-1$
		if (PANEL_REGISTRY.equals(panelName)) {
			desk.getBrowser().getApp().setDirty(true);
			sourceText.setText(desk.getBrowser().getApp().toXML());
			document2tree(); 
		}
	}
	/**
	 * Saving depends on the tab. Lists are saved through the helper, the registry XML text is sent
	 * as "saveAppVO", and anything else sends the selected instances as "mSave".
	 */
	private void save() {
		try {
			logger.debug(Messages.getString("OMSManagementPanel.47")); //$NON-NLS-1$
			if (panelName == null) { return; }
			if (panelName.equals("oms_list")) { //$NON-NLS-1$
				// Stopping open cell edits first commits the typed values into the models, which
				// fires listChanged or listElementChanged and marks the lists dirty before
				// saveLists runs.
				if (jTableLists.getCellEditor() != null) {
					jTableLists.getCellEditor().stopCellEditing();
				}
				if (jTableElements.getCellEditor() != null) {
					jTableElements.getCellEditor().stopCellEditing();
				}
				helper.saveLists();
				loadListElements();
			} else if (PANEL_REGISTRY.equals(panelName)) {
				desk.send(2, "saveAppVO", sourceText.getText()); //$NON-NLS-1$
			} else {
				desk.send(2, "mSave", iset); //$NON-NLS-1$
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Error:" + e.getLocalizedMessage(), //$NON-NLS-1$
					"Error (List Save)", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			e.printStackTrace();
		}
	}
	/**
	 * Delegates to the helper; any exception propagates to actionPerformed, which reports it in a
	 * dialog.
	 */
	private void release() throws RemoteException, SQLException, QueryTreeException, QuerySaveException, DataModelException, ConnectionException {
		logger.debug(Messages.getString("OMSManagementPanel.48")); //$NON-NLS-1$
		helper.releaseModel();
	}
	private void addListElement() {
		logger.debug(Messages.getString("OMSManagementPanel.49")); //$NON-NLS-1$
		// Clearing and reselecting the same list row fires the selection listener, which reloads
		// the elements before the new element is added and the table is loaded again.
		int listIndex = jTableLists.getSelectedRow();
		jTableLists.clearSelection();
		jTableLists.getSelectionModel().setSelectionInterval(listIndex, listIndex);
		ListElmVO elm = new ListElmVO();
		
		helper.addListElement(listIndex, elm);
		loadListElements();
	}
	private void removeListElement() {
		logger.debug(Messages.getString("OMSManagementPanel.50")); //$NON-NLS-1$
		int listIndex = jTableLists.getSelectedRow();
		int listElmIndex = jTableElements.getSelectedRow();
		helper.removeListElement(listIndex, listElmIndex);
		loadListElements();
	}
	/**
	 * The move is allowed only when an element is selected and it is not the last row. With 5
	 * rows, row 4 gives a warning, while row 2 moves to 3 and the selection follows it to row 3.
	 */
	private void moveListElementDown() {
		logger.debug(Messages.getString("OMSManagementPanel.51")); //$NON-NLS-1$
		int listIndex = jTableLists.getSelectedRow();
		int listElmIndex = jTableElements.getSelectedRow();
		if (listElmIndex < 0 || listElmIndex >= jTableElements.getRowCount() - 1) {
			JOptionPane.showMessageDialog(this, Messages.getString("OMSManagementPanel.52"), //$NON-NLS-1$
					Messages.getString("OMSManagementPanel.53"), //$NON-NLS-1$
					JOptionPane.WARNING_MESSAGE);
		} else {
			helper.moveListElementDown(listIndex, listElmIndex);
			loadListElements();
			jTableElements.setRowSelectionInterval(listElmIndex + 1,
					listElmIndex + 1);
		}
	}
	/**
	 * Allowed rows run from 1 to rowCount-1; row 0 or no selection gives a warning, while row 3
	 * moves to 2 and the selection follows it.
	 */
	private void moveListElementUp() {
		logger.debug(Messages.getString("OMSManagementPanel.54")); //$NON-NLS-1$
		int listIndex = jTableLists.getSelectedRow();
		int listElmIndex = jTableElements.getSelectedRow();
		if (listElmIndex <= 0 || listElmIndex >= jTableElements.getRowCount()) {
			JOptionPane.showMessageDialog(this, Messages.getString("OMSManagementPanel.55"), //$NON-NLS-1$
					Messages.getString("OMSManagementPanel.56"), JOptionPane.WARNING_MESSAGE);	 //$NON-NLS-1$
		} else {
			helper.moveListElementUp(listIndex, listElmIndex);
			loadListElements();
			jTableElements.setRowSelectionInterval(listElmIndex - 1,
					listElmIndex - 1);
		}
	}
	/**
	 * Shows the panel alone in a frame; the constructor still reads its desk from CLGuiom.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		OMSManagementPanel panel = new OMSManagementPanel();
		frame.getContentPane().add(panel);
		frame.pack();
		frame.setVisible(true);
	}
	/**
	 * The panel's own ChangeListener only logs; tab changes reach
	 * jTabbedPaneCategories_stateChanged through the anonymous listeners added in initComponents.
	 */
	public void stateChanged(ChangeEvent e) {
		logger.debug(e);
	}
	/**
	 * The event source is the tabbed pane that changed. A selected JPanel or JScrollPane gives
	 * panelName directly. A nested tabbed pane takes its own name as tabpaneName and its selected
	 * scroll pane's name as panelName; for example the GUI tab on its Spaces sub-tab gives
	 * "oms_gui_space" for both.
	 */
	private void setCurrentTabAndPanel(ChangeEvent e) {
		logger.debug(Messages.getString("OMSManagementPanel.57")); //$NON-NLS-1$
		logger.debug(e);
		try {
			tabpane = (JTabbedPane) e.getSource();
			tabpaneName = tabpane.getName();

			if (tabpane.getSelectedComponent() instanceof JPanel) {
				panel = (JPanel) tabpane.getSelectedComponent();
				panelName = panel.getName();
				scroll = null;
				tabpane2 = null;
				tabpane2Name = null;
			} else if (tabpane.getSelectedComponent() instanceof JScrollPane) {
				scroll = (JScrollPane) tabpane.getSelectedComponent();
				panelName = scroll.getName();
				tabpane2 = null;
				tabpane2Name = null;
			} else if (tabpane.getSelectedComponent() instanceof JTabbedPane) {
				tabpane2 = (JTabbedPane) tabpane.getSelectedComponent();
				tabpaneName = tabpane2.getName();
				scroll = (JScrollPane) tabpane2.getSelectedComponent();
				panelName = scroll.getName();
			}
		} catch (ClassCastException cce){
			// If a nested pane's selected child is not a JScrollPane, the cast fails after
			// tabpane2 is set, and scroll and panelName keep their previous values.
			cce.printStackTrace();
		}
		logger.debug(Messages.getString("OMSManagementPanel.58")+tabpaneName); //$NON-NLS-1$
		logger.debug(Messages.getString("OMSManagementPanel.59")+panelName); //$NON-NLS-1$
		logger.debug(Messages.getString("OMSManagementPanel.60")); //$NON-NLS-1$
	}
	/**
	 * The order of checks matters. Null clears the results area and lists load their own view,
	 * both returning before the toolbar buttons are toggled. The registry tab builds the trees
	 * only while parser is still null, and every other name loads its instance set.
	 */
	private void jTabbedPaneCategories_stateChanged(ChangeEvent e) {
		logger.debug(Messages.getString("OMSManagementPanel.61")); //$NON-NLS-1$
		setCurrentTabAndPanel(e);
		System.out.println(Messages.getString("OMSManagementPanel.62")+tabpaneName+Messages.getString("OMSManagementPanel.63")+panelName); //$NON-NLS-1$ //$NON-NLS-2$
		if (panelName == null) {
			jPanelGeneric.removeAll();
			jPanelGeneric.repaint();
			return;
		} else if (panelName.equals("oms_list")) { //$NON-NLS-1$
			jPanelGeneric.setVisible(true);
			loadLists();
			return;
		} else if (panelName.equals("oms_descriptions")) { //$NON-NLS-1$
			jButtonDescriptions.setVisible(true);
		} else{
			jButtonDescriptions.setVisible(false);
		}
		if (panelName.equals("oms_sch_model")) {
			jButtonSchemaMgr.setVisible(true);
		} else {
			jButtonSchemaMgr.setVisible(false);
		}
		if (panelName.equals(PANEL_REGISTRY)) {
			if (parser == null) {
				initTrees();
			}
			return;
		}
		loadInstanceSet(panelName);
	}
	/**
	 * Shows the "oms_list" instance set in the results panel and then rebuilds the lists table
	 * with one name column, one row per helper list in the same order. A fresh model and listener
	 * are created on each call, so listChanged can use the row number as the list index.
	 */
	private void loadLists() {
		logger.debug(Messages.getString("OMSManagementPanel.64")); //$NON-NLS-1$
		try {
			fillResultsTable(helper.getInstanceSet("oms_list")); //$NON-NLS-1$
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), Messages.getString("OMSManagementPanel.65"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
		}
		ListVO[] listvos = helper.getLists();
		String[] listDescs = new String[listvos.length];
		for (int i = 0; i < listvos.length; i++) {
			listDescs[i] = listvos[i].getName();
		}
		Object[][] data = new String[listDescs.length][1];
		for (int i = 0; i < listDescs.length; i++) {
			data[i][0] = listDescs[i];
		}
		String[] colnames = { Messages.getString("OMSManagementPanel.66") }; //$NON-NLS-1$
		BaseTableModel dtm = new BaseTableModel(data, colnames);
		dtm.setEditable(true);
		jTableLists.setModel(dtm);
		dtm.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				listChanged(e);
			}
		});
		jTableLists.getTableHeader().setVisible(true);
	}
	/**
	 * With no list selected the elements table gets a model with no rows. Otherwise each element
	 * of the selected list fills a row with name, value, order and child list id, and a new model
	 * with its own listener replaces the old one.
	 */
	private void loadListElements() {
		ListElmVO[] elmvos = (ListElmVO[]) null;
		logger.debug(Messages.getString("OMSManagementPanel.67")); //$NON-NLS-1$

		int sel = jTableLists.getSelectedRow();
		if (sel >= 0) {
			elmvos = helper.getListElms(sel);
		}
		String[] colnames = { Messages.getString("OMSManagementPanel.68"), Messages.getString("OMSManagementPanel.69"), Messages.getString("OMSManagementPanel.70"), Messages.getString("OMSManagementPanel.71") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		Object[][] data;
		
		if (elmvos != null) {
			data = new Object[elmvos.length][4];

			// erased elements keep an empty row
			for (int i = 0; i < elmvos.length; i++) {
				// Erased elements still take a row, left empty, so row i always matches
				// helper.getListElms(sel)[i], which listElementChanged relies on.
				if (elmvos[i].isErased() == false) {
					data[i][0] = elmvos[i].getName();
					data[i][1] = elmvos[i].getValue();
					// Order and child list id are boxed as Integer and Long for the table cells.
					data[i][2] = new Integer(elmvos[i].getOrd());
					data[i][3] = new Long(elmvos[i].getChildListId());
				}
			}
		} else {
			data = new Object[0][0];
		}
		BaseTableModel dtm = new BaseTableModel(data, colnames);
		dtm.setEditable(true);
		dtm.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				listElementChanged(e);
			}
		});
		jTableElements.setCellEditor(new ValueCellEditor());
		jTableElements.setModel(dtm);
	}
	/**
	 * The changed row is the list index, and the table has one column, so the edited text becomes
	 * both the name and the value of that list, which is then marked dirty for saveLists.
	 */
	private void listChanged(TableModelEvent e) {
		logger.debug(Messages.getString("OMSManagementPanel.72")); //$NON-NLS-1$
		TableModel tm = (TableModel) e.getSource();
		int x = e.getFirstRow();
		int y = e.getColumn();
		int lstIndex = x;
		helper.getLists()[lstIndex].setDirty(true);
		helper.getLists()[lstIndex].setName((String) tm.getValueAt(x, y));
		helper.getLists()[lstIndex].setValue((String) tm.getValueAt(x, y));
	}
	/**
	 * The list index comes from the current lists selection and the element index from the changed
	 * row. Both the list and the element are marked dirty before the edited column picks which
	 * field to set.
	 */
	private void listElementChanged(TableModelEvent e) {
		logger.debug(Messages.getString("OMSManagementPanel.73")); //$NON-NLS-1$
		TableModel tm = (TableModel) e.getSource();
		int x = e.getFirstRow();
		int y = e.getColumn();
		int lstindex = jTableLists.getSelectedRow();
		int elmIndex = x;
		// If the helper's lists are missing or too short for the selected index, they are reloaded
		// before being indexed.
		if (helper.getLists() == null || helper.getLists().length <= lstindex) {
			helper.loadLists();
		}	
		helper.getLists()[lstindex].setDirty(true);
		ListElmVO[] elmvos = helper.getListElms(lstindex);
		elmvos[elmIndex].setDirty(true);
		switch (e.getColumn()) {
		case 0:
			elmvos[elmIndex].setName((String) tm.getValueAt(x, y));
			break;
		case 1:
			elmvos[elmIndex].setValue((String) tm.getValueAt(x, y));
			break;
		case 2:
			// Order is typed as text, so the cell value is parsed; for example "3" sets ord 3.
			elmvos[elmIndex].setOrd(Integer.parseInt((String) tm.getValueAt(x,y)));	
			break;
		case 3:
			// Child id is a new value
			// It should be checked if childId is an existent then update.
			// else an error message should be pop-up.
			int childId = Integer.parseInt((String) tm.getValueAt(x, y));
			
			// A positive id must name an existing list. For example, 7 with list 7 present stores
			// that list's id, while 7 with no such list shows an error and resets the cell. Zero
			// or a negative number clears the link to 0.
			if (childId > 0) {
				ListVO child = helper.getList(childId);
				if (child != null) {
					elmvos[elmIndex].setChildListId(child.getId());
				} else {
					JOptionPane.showMessageDialog(this, Messages.getString("OMSManagementPanel.74") //$NON-NLS-1$
							+ childId + Messages.getString("OMSManagementPanel.75"), //$NON-NLS-1$
							Messages.getString("OMSManagementPanel.76"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
					tm.setValueAt(Messages.getString("OMSManagementPanel.77"), x, y); //$NON-NLS-1$
				}
			} else {
				elmvos[elmIndex].setChildListId(0L);
			}
			break;
		}
	}
	/**
	 * A failure to load is printed and shown in a dialog; the results panel then keeps what it
	 * showed before, because fillResultsTable is not reached.
	 */
	private void loadInstanceSet(String classname) {
		logger.debug(Messages.getString("OMSManagementPanel.78")); //$NON-NLS-1$
		try {
			fillResultsTable(helper.getInstanceSet(classname));
		} catch (Exception e) {			
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), Messages
					.getString("OMSManagementPanel.79"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
		logger.debug(Messages.getString("OMSManagementPanel.80")); //$NON-NLS-1$
	}


	/**
	 * Replaces the results panel. The old one is unregistered from both property names on
	 * jPanelGeneric, and a new CLJPanelResults for the set's class is registered for the same two
	 * names and given a selection listener. Its preferred size copies jPanelGeneric's current
	 * size.
	 */
	private void fillResultsTable(InstanceSet is) {		
		logger.debug(Messages.getString("OMSManagementPanel.81") + is); //$NON-NLS-1$
		jPanelGeneric.removeAll();
		if (jPanelResults != null) {
			jPanelGeneric.removePropertyChangeListener(Messages.getString("OMSManagementPanel.82"), jPanelResults); //$NON-NLS-1$
			jPanelGeneric.removePropertyChangeListener(Messages.getString("OMSManagementPanel.83"), jPanelResults); //$NON-NLS-1$
		}
		jPanelResults = new CLJPanelResults(desk, is.getClassname());
		jPanelGeneric.addPropertyChangeListener(Messages.getString("OMSManagementPanel.82"), //$NON-NLS-1$
				jPanelResults);
		jPanelGeneric.add(jPanelResults, "Center"); //$NON-NLS-1$
		jPanelResults.setResultSet(is);
		jPanelResults.setMinimumSize(new Dimension(50, 50));
		jPanelResults.setPreferredSize(jPanelResults.getParent().getSize());
		jPanelResults.setPopupEnabled(true);
		jPanelResults.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						resultsSelectionChanged(e);
					}
				});
		// The second property name is registered last, after the results panel is built and
		// filled.
		jPanelGeneric.addPropertyChangeListener(Messages.getString("OMSManagementPanel.83"), //$NON-NLS-1$
				jPanelResults);
	}
	
	/**
	 * Updates genericInstanceEditorPanel with a new Instance selected by the
	 * user.
	 * 
	 * @param e
	 *            The selection event of the results table.
	 */
	public void resultsSelectionChanged(ListSelectionEvent e) {
		// Adjusting events are skipped so that only the final selection is handled. The list tab
		// is excluded because lists are edited in their own tables. Only the first selected
		// instance goes to the editor, while iset keeps all of them for save.
		logger.debug(Messages.getString("OMSManagementPanel.84") + e); //$NON-NLS-1$
		if (e.getValueIsAdjusting()) { return; }
		if (panelName.equals("oms_list")) { return; } //$NON-NLS-1$
		
		iset = jPanelResults.getSelectedResultInstances();
		
		if (iset != null) {
			updateGenericInstanceEditionPanel((DataInstance) iset[0]);
		}
	}
	/**
	 * Updates the tabbed about panels.
	 * 
	 * @param di
	 *            The data instance to be used to create about forms.
	 */
	
	public void updateGenericInstanceEditionPanel(DataInstance di) {
		// Uses the scroll pane chosen by the last tab change. The first selection on a tab creates
		// an editor whose property changes go to the results panel current at that time. Later
		// selections call setInstance on each viewport child that is a CLJPanelInstanceEditor, and
		// other children are skipped through the caught ClassCastException.
		if (di == null) {
			logger.error(Messages.getString("OMSManagementPanel.85")); //$NON-NLS-1$
			return;
		}
		logger.debug(Messages.getString("OMSManagementPanel.86") + di); //$NON-NLS-1$
		if (scroll.getViewport().getComponentCount() != 0) {
			for (int i = 0; i < scroll.getViewport().getComponentCount(); i++) {
				try {
					CLJPanelInstanceEditor genericInstanceEditorPanel = (CLJPanelInstanceEditor) scroll.getViewport().getComponent(i);
					genericInstanceEditorPanel.setInstance(di);
				} catch (ClassCastException e) { // others panels
				
				}
			}
		} else { // init editors
			CLJPanelInstanceEditor genericInstanceEditorPanel = new CLJPanelInstanceEditor(di);
			genericInstanceEditorPanel.addPropertyChangeListener(jPanelResults);
			genericInstanceEditorPanel.setPreferredSize(scroll.getViewport().getViewSize());
			scroll.getViewport().add(genericInstanceEditorPanel);
			scroll.repaint();
		}
	}
	/**
	 * Runs when the registry tab is first selected. The renderer marks nodes using the new
	 * parser's error storer, which getDoc fills while parsing. Selection is single; each selection
	 * shifts the current node to previous, reloads it and calls nodeSelected. Right clicks open
	 * the popup, and the text is parsed into the tree at the end.
	 */
	private void initTrees() {
		logger.debug(Messages.getString("OMSManagementPanel.87")); //$NON-NLS-1$

		parser = new BraretroDomParser();

		jTreeRegistry.setCellRenderer(new XMLTreeCellRenderer(parser.getErrorStorer()));
		jTreeRegistry.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		jTreeRegistry.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				logger.debug(Messages.getString("OMSManagementPanel.88")+e); //$NON-NLS-1$
				if (selectedTreeNode != null) {
					preSelectedTreeNode = selectedTreeNode;
				}
				selectedTreeNode = (TreeNode) e.getPath().getLastPathComponent();
				jTreeRegistry.reload(selectedTreeNode);
				nodeSelected();
				logger.debug(Messages.getString("OMSManagementPanel.89")); //$NON-NLS-1$
			}
		});
		treepopup=new TreePopUpMenu();
		try{
		treepopup.initialize(desk, this, null);
		} catch(GuiException e1){
			// A popup that fails to initialize is printed, and the tree is still built.
			e1.printStackTrace();
		}

		jTreeRegistry.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (SwingUtilities.isRightMouseButton(evt)) {
					treeRightClick(evt);					
				}
			}
		});

		jTreeRegistry.setRowHeight(18);
		jTreeRegistry.setFont(new Font(Messages.getString("OMSManagementPanel.90"), Font.PLAIN, 12));		 //$NON-NLS-1$
		jTreeRegistry.setEditable(true);
		document2tree();  
	}

	/**
	 * Converts the click point from tree coordinates to this panel's coordinates, so the popup
	 * opens where the user clicked.
	 */
	void treeRightClick(MouseEvent e) {
		java.awt.Point pt = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), this);
		treepopup.show(this, pt.x, pt.y);		
	}

	/**
	 * Builds the message shown for a selected node. A stored parse error is shown in red with its
	 * source line highlighted; otherwise the text is black and the selection is cleared. The node
	 * text is then appended for element, text and CDATA nodes, and the previous node's edited
	 * label is written back.
	 */
	void nodeSelected() {
		logger.debug(Messages.getString("OMSManagementPanel.91")); //$NON-NLS-1$
		Node node = jTreeRegistry.getNode(selectedTreeNode);
		Node preNode = null;
		if (preSelectedTreeNode != null) {
			preNode = jTreeRegistry.getNode(preSelectedTreeNode);
		}
		if (node == null) { return; }

		StringBuffer sb = new StringBuffer();
		// The area is emptied before the new message is built.
		messageText.setText(""); //$NON-NLS-1$

		Object errorObject = (parser.getErrorStorer() == null) ? null : 
			parser.getErrorStorer().getError(node);

		if (errorObject != null) {
			messageText.setForeground(Color.red);
			ParseError eip = (ParseError) errorObject;
			
			sb.append(Messages.getString("OMSManagementPanel.92") + eip.getMsg() + Messages.getString("OMSManagementPanel.93")); //$NON-NLS-1$ //$NON-NLS-2$
			
			int lineNo = eip.getLineNo();
			int pos = 0;
			int next = 0;
			int sizeOfTextLine = textLine.size();

			if (lineNo < sizeOfTextLine) {
				pos = ((Integer) textLine.elementAt(lineNo - 1)).intValue();
				next = (lineNo == sizeOfTextLine) ? pos : ((Integer) textLine.elementAt(lineNo)).intValue();
			} else {
				pos = ((Integer) textLine.elementAt(sizeOfTextLine - 1)).intValue();
				next = pos + 2;
			}
			this.sourceText.select(pos, next);
			

		} else {

			messageText.setForeground(Color.black);
			sourceText.select(0, 0);

		}

		if (node.getNodeType() == Node.ELEMENT_NODE || node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
			sb.append(node.toString());
		}

		// write the edited label of the previously selected node back into the DOM
		if (preNode != null && (preNode.getNodeType() == Node.TEXT_NODE || preNode.getNodeType() == Node.CDATA_SECTION_NODE)) {
			// For text or CDATA nodes, the tree label text becomes the node's value.
			preNode.setNodeValue(preSelectedTreeNode.toString());

		} else if (preNode != null && preNode.getNodeType() == Node.ELEMENT_NODE) {

			// An element label is split with its delimiters kept as tokens; the delimiters and
			// markers come from the message bundle. From the fourth token on, a token preceded by
			// the separator token is an attribute value, and the token two places before it is the
			// attribute name.
			String sElement = preSelectedTreeNode.toString();
			logger.debug(Messages.getString("OMSManagementPanel.94") + sElement); //$NON-NLS-1$
			StringTokenizer st = new StringTokenizer(sElement, Messages.getString("OMSManagementPanel.95"), true);  //$NON-NLS-1$
			
			int ntokens = st.countTokens();
			String[] tokens = new String[ntokens];
			String attrib;

			for (int t = 0; t < ntokens; t++) {

				tokens[t] = st.nextToken();
				logger.debug(Messages.getString("OMSManagementPanel.96") + t + Messages.getString("OMSManagementPanel.97") + tokens[t] );	 //$NON-NLS-1$ //$NON-NLS-2$
				if (t > 2 && tokens[t - 1].equals(Messages.getString("OMSManagementPanel.98"))) {   //$NON-NLS-1$
					int posName = t - 2;
					// A value that opens with the quoting marker is joined from the following
					// tokens up to the closing marker, so values containing delimiters are rebuilt
					// whole before setAttribute.
					if (tokens[t].equals(Messages.getString("OMSManagementPanel.99"))) { //$NON-NLS-1$
						attrib = Messages.getString("OMSManagementPanel.100"); //$NON-NLS-1$
						while (st.hasMoreTokens()) {
							tokens[++t] = st.nextToken();
							if (tokens[t].equals(Messages.getString("OMSManagementPanel.101"))) { //$NON-NLS-1$
								((Element) preNode).setAttribute(tokens[posName], attrib);
								break;
							}
							attrib += tokens[t];
						}
					} else {
						((Element) preNode).setAttribute(tokens[posName], tokens[t]);
					}
				}
			}
		}
		// messageText was cleared at the start and receives the whole message in one step here.
		messageText.setText(sb.toString());
		logger.debug(Messages.getString("OMSManagementPanel.102")); //$NON-NLS-1$
	}

	public void changedUpdate(DocumentEvent evt) {
	}

	public void removeUpdate(DocumentEvent evt) {
	}

	public void insertUpdate(DocumentEvent evt) {
	}

	/**
	 * Computes an insertion index: 0 when the same node is selected twice in a row, otherwise the
	 * child count of the previously selected node.
	 */
	void createNode() {
		if (selectedTreeNode == null) { return; }
		int index;

		if (preSelectedTreeNode == selectedTreeNode) {
			index = 0;
		} else {
			index = ((DefaultTreeModel) jTreeRegistry.getModel()).getChildCount(preSelectedTreeNode);;
		}
		logger.debug(Messages.getString("OMSManagementPanel.103") + selectedTreeNode + Messages.getString("OMSManagementPanel.104") + index); //$NON-NLS-1$ //$NON-NLS-2$
		logger.debug(Messages.getString("OMSManagementPanel.105") + jTreeRegistry.getNode(selectedTreeNode).toString()); //$NON-NLS-1$
		logger.debug(Messages.getString("OMSManagementPanel.106")); //$NON-NLS-1$
	}

	/**
	 * Removal is delegated to the DOMTree; selectedTreeNode still refers to the removed tree node.
	 */
	void delNode() {
		if (selectedTreeNode == null) { return; }
		jTreeRegistry.delNode(selectedTreeNode);	
		logger.debug(Messages.getString("OMSManagementPanel.107")); //$NON-NLS-1$
	}

	void cutNode() {
		if (selectedTreeNode == null) { return; }

		// The deep clone is taken before the deletion, so the clip keeps the whole subtree after
		// it leaves the tree.
		clipNode = jTreeRegistry.getNode(selectedTreeNode).cloneNode(true);
		delNode();
		logger.debug(Messages.getString("OMSManagementPanel.108") + selectedTreeNode); //$NON-NLS-1$
		logger.debug(Messages.getString("OMSManagementPanel.109") + jTreeRegistry.getNode(selectedTreeNode).toString()); //$NON-NLS-1$
		logger.debug(Messages.getString("OMSManagementPanel.110")); //$NON-NLS-1$
	}

	void copyNode() {
		if (selectedTreeNode == null) { return; }

		// A deep clone means later edits in the tree do not change the clip.
		clipNode = jTreeRegistry.getNode(selectedTreeNode).cloneNode(true);
		logger.debug(Messages.getString("OMSManagementPanel.111") + selectedTreeNode); //$NON-NLS-1$
		logger.debug(Messages.getString("OMSManagementPanel.112") + jTreeRegistry.getNode(selectedTreeNode).toString()); //$NON-NLS-1$
		logger.debug(Messages.getString("OMSManagementPanel.113") + clipNode); //$NON-NLS-1$
		logger.debug(Messages.getString("OMSManagementPanel.114") + clipNode.toString()); //$NON-NLS-1$
		logger.debug(Messages.getString("OMSManagementPanel.115")); //$NON-NLS-1$
	}
	
	void moveUpNode() {
		if (selectedTreeNode == null) { return; }
		// After the move the tree is expanded through expandTree's passes.
		jTreeRegistry.moveUpNode(selectedTreeNode);
		expandTree();
		logger.debug(Messages.getString("OMSManagementPanel.116")); //$NON-NLS-1$
	}
	void pasteNode() {
		if (selectedTreeNode == null) { return; }
		
		// Each paste inserts a fresh clone, so pasting the same clip twice gives two independent
		// subtrees; before any cut or copy, clipNode is null and the failure is reported by
		// actionPerformed.
		jTreeRegistry.pasteNode(clipNode.cloneNode(true),selectedTreeNode);
		logger.debug(Messages.getString("OMSManagementPanel.117")); //$NON-NLS-1$
	}

	void expandTree() {
		int rows = 0;
		// Expanding rows adds rows, so the count is read again on each of 11 passes, and each pass
		// opens one more level; nodes up to about 11 levels deep end up expanded.
		for (int levels = 0; levels <= 10; levels++) {
			rows = jTreeRegistry.getRowCount();
			for (int i = 0; i <= rows; i++) {
				jTreeRegistry.expandRow(i);
			}
		}
		logger.debug(Messages.getString("OMSManagementPanel.118")); //$NON-NLS-1$
	}

	void collapseTree() {
		int rows = 0;
		// One pass over the rows counted at the start, collapsing each in turn.
		for (int levels = 0; levels <= 0; levels++) {
			rows = jTreeRegistry.getRowCount();
			for (int i = 0; i < rows; i++) {
				jTreeRegistry.collapseRow(i);
			}
		}
	}

	/**
	 * Creates the parser if needed and parses the XML text. Parse errors go to messageText and a
	 * dialog, but the document is still returned, which may be null; any exception returns null.
	 */
	public org.w3c.dom.Document getDoc(String xml) {
		try {
			if (parser == null) {
				parser = new BraretroDomParser();
			}
			org.w3c.dom.Document document = parser.parseXML(xml); 

			String parseErrors = parser.getErrorsString();

			if (parseErrors.length() == 0 && document != null) {
				logger.debug(Messages.getString("OMSManagementPanel.119")); //$NON-NLS-1$
			} else {
				messageText.setText(parseErrors);
				JOptionPane.showMessageDialog(this, parseErrors, Messages.getString("OMSManagementPanel.120"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
			}
			return document;
		} catch (Exception e) {
			logger.debug(Messages.getString("OMSManagementPanel.121")); //$NON-NLS-1$
			e.printStackTrace();
			return null;
		}
	}

	public void document2tree() { 
		try {
			// Line starts are rebuilt from the same text that is parsed, so the line numbers of
			// parse errors match the offsets nodeSelected uses.
			textLine = lineStarts(sourceText.getText());
			// This local doc is separate from the doc field, which is not updated here.
			Document doc = getDoc(sourceText.getText());
			jTreeRegistry.setDocument(doc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serializes the tree's current document back into sourceText; save on the registry tab sends
	 * sourceText, so tree edits are saved only after this step.
	 */
	public void tree2document() {
		Document doc = jTreeRegistry.getDocument();
		DOMWriter domwriter = new DOMWriter(doc);
		this.sourceText.setText(domwriter.getText());
	}

	/**
	 * Scales each side and truncates toward zero; for example 1000x800 with 0.9 and 0.7 gives
	 * 900x560.
	 */
	private static Dimension scale(Dimension d, double scaleX, double scaleY) {
		int x = new Double(d.getWidth() * scaleX).intValue();
		int y = new Double(d.height * scaleY).intValue();
		return new Dimension(x, y);
	}

	/**
	 * Returns the offset of the first character of each line: "ab\ncd\n" gives [0,3,6] and empty
	 * text gives [0]. Only '\n' counts, so with "\r\n" each line start falls just after the '\n'.
	 */
	private static Vector lineStarts(String text) {
		Vector v = new Vector();
		v.addElement(new Integer(0));
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				v.addElement(new Integer(i + 1));
			}
		}
		return v;
	}

	/**
	 * @see java.lang.Object#finalize()
	 */
	public void finalize() {
		/* clean memory */
		this.doc = null;
		// Drops the parser and document references, empties the tree and source text, removes all
		// children and requests a garbage collection.
		this.parser = null;
		if (myDOMTree != null) {
			myDOMTree.removeAll();
		}
		if (sourceText != null) {
			sourceText.setText(null);
		}
		removeAll();
		java.lang.System.gc();
	}

}
