/*
 * Shows and edits one business object in an internal frame. The upper half of a split pane holds a
 * toolbar of generated method buttons above the editor panel. The lower half holds relation
 * buttons, two role combo boxes and a tabbed pane with one tab per relation of the class, plus an
 * optional attachments tab. init resolves the class and loads the instance, initComponentsPostAuto
 * builds the widgets, and setValues fills the editor and sets button and title state. Tab or role
 * changes re-query related objects through refreshRel, and onEvent handles relate and refresh
 * events from other frames.
 */
package com.braretro.oms.guiom.iframe;

import com.braretro.oms.auth.Session;
import com.braretro.oms.guiom.CLGuiomBase;
import com.braretro.oms.guiom.actions.MethodActionHelper;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.actions.data.UnRelateAction;
import com.braretro.oms.guiom.actions.ui.InitAction;
import com.braretro.oms.guiom.actions.ui.OpenNewRelateFrameAction;
import com.braretro.oms.guiom.actions.ui.OpenSelectRelateFrameAction;
import com.braretro.oms.guiom.comp.AttachmentsPanel;
import com.braretro.oms.guiom.comp.JPanelToolBar;
import com.braretro.oms.guiom.comp.TabbedPane;
import com.braretro.oms.guiom.control.OMSEvent;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.guiom.panel.CLJPanelInstanceEditor;
import com.braretro.oms.guiom.panel.CLJPanelOpenInstanceTab;
import com.braretro.oms.guiom.panel.CLJPanelResults;
import com.braretro.oms.guiom.rbac.Access;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.DescriptionVO;
import com.braretro.oms.olapi.beans.DirectedRelationVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.RelationVO;
import com.braretro.oms.olapi.beans.RoleVO;
import com.braretro.oms.olapi.internal.DataModelException;
import com.braretro.oms.sql.Operator;
import com.braretro.util.ConfigException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;

import org.apache.log4j.Logger;

/**
 * Class CLJInternalFrameOpenInstance.<br/>
 * This class is the main visual container for a business object. Its composed of:<br/>
 * <ul>
 * 		<li>Edit form</li>
 * 		<li>Attachments panel</li>
 * 		<li>Related objects tabed panels</li>
 * </ul>
 */
public class CLJInternalFrameOpenInstance extends CLInternalFrame implements
		ChangeListener {
	protected CLDesktop desk;

	protected String classname;

	protected CLJPanelInstanceEditor jPanelInstance;

	protected JPanel jPanelTabs;

	protected JPanel jPanelSouth;

	protected AttachmentsPanel attPanel;

	protected JPanelToolBar jPanelToolBar;
	
	protected JPanelToolBar jPanelToolBarResults;

	/**
	 * Tabs are added together with their RelationVO through addRel, so getRel(index) gives the
	 * relation behind the tab at that index.
	 */
	protected TabbedPane tabpane;

	protected ClassVO classVO;

	protected AppVO app;
	
	protected Logger logger;

	/**
	 * Holds a prompt string, the browser's default role and the roles of this class for the active
	 * relation; it is shown only when such roles exist.
	 */
	protected JComboBox sourceRoles;

	/**
	 * Same as sourceRoles, but for the roles on the destination class of the active relation.
	 */
	protected JComboBox destRoles;

	protected JPanel jPanelMain;

	protected JSplitPane jSplitPane;

	/**
	 * Cached lazily by getRelatedClassVO and overwritten by refreshRel on every relation refresh.
	 */
	private ClassVO relatedClassVO;

	private DescriptionVO relatedDescVO;

	/**
	 * True only while a role combo listener runs refreshActiveTab, so that refreshRel reads the
	 * selected roles instead of rebuilding the combos.
	 */
	private boolean rolchanged;

	/**
	 * Set while refreshSelectRoleControls repopulates the combos, so the listeners and refreshRel
	 * ignore the events those changes fire.
	 */
	private boolean maskevents;

	/**
	 * Set by propertyChange when the editor reports an instance change, and cleared after a save
	 * or a refresh that carries a new key.
	 */
	private boolean dirty;

	/**
	 * True between save_pre and save_post, so that setValues skips the override prompt and refresh
	 * skips reloading an unsaved object.
	 */
	private boolean saving;

	JButton saveButton;

	JButton cloneButton;

	JButton addRelButton;

	JButton selRelButton;

	JButton unRelButton;

	/**
	 * Destination class of the relation being built or refreshed; refreshSelectRoleControls reads
	 * its label, so refreshRel sets it first.
	 */
	private ClassVO destClass;

	private DescriptionVO descvo;

	/**
	 * The second init argument as text, or null when no existing object is to be loaded.
	 */
	String primaryKeyValue;

	/**
	 * Buttons built by MethodActionHelper for the class's methods; their actions are enabled by
	 * setDynamicButtonState.
	 */
	private JButton[] dynbuttons;

	/**
	 * Maps each generated button's name to the button, which is how the save and clone buttons are
	 * found.
	 */
	private HashMap<String, JButton> buttonmap;

	/**
	 * The loaded or newly created instance; once the editor exists, getInstance returns the
	 * editor's instance instead.
	 */
	private Instance instance;
	
	public void init(Object[] args) {
		logger = Logger.getLogger(getClass());
		this.buttonmap = new HashMap<String, JButton>();
		this.dirty = false;
		// args[0] may be a ClassVO or a class name; a failed cast means a name, which is looked up
		// in the first data model of the app.
		try {
			this.classVO = (ClassVO) args[0];
			this.classname = classVO.getName();
		} catch (ClassCastException cce) {
			this.classname = (String) args[0];
			this.classVO = CLGuiomBase.getDesk().getBrowser().getApp()
					.getDataModelVOs()[0].getClassVO(classname);
		}
		this.primaryKeyValue = null;
		if ((args.length >= 2) && (args[1] != null)) {
			this.primaryKeyValue = args[1] + "";
		}
		// A third argument that is an Integer becomes the parent key; any other type is ignored.
		if ((args.length >= 3) && (args[2] instanceof Integer)) {
			setParentKey((Integer) args[2]);
		}
		// The content pane layout is set up before loading, and the rest of the widgets are built
		// only after the instance is known.
		initComponents();
		// The first property name is used as the primary key column for the lookup below.
		String primaryKeyName = classVO.getPropertyNames()[0];
		if (primaryKeyValue != null) {
			try {
				// Loads the rows whose primary key column matches the given value; when none is
				// found, the frame is closed and disposed.
				InstanceSet relatedinstanceset = browser.getInstanceSet(
						classname, primaryKeyName, primaryKeyValue);
				if ((relatedinstanceset != null)
						&& (relatedinstanceset.getInstanceCount() > 0)) {
					instance = relatedinstanceset.getInstance(0);
					if (instance == null) {
						setClosed(true);
						dispose();
					}
				} else {
					setClosed(true);
					dispose();
				}
			} catch (Exception e) {
				// If the lookup throws, the frame opens on a new empty instance of the class.
				e.printStackTrace();
				instance = new DataInstance(classVO);
			}
		} else {
			instance = new DataInstance(classVO);
		}
		try {
			// Runs while jPanelInstance is still null, so getInstance inside it returns the
			// instance loaded above.
			initComponentsPostAuto(classname);
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		try {
			// Fills the editor and sets the title, the clone, tab and attachment state, and the
			// access mode from the instance.
			setValues(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates new form CLJInternalFrameOpenInstance
	 */
	public CLJInternalFrameOpenInstance() {
	}

	public CLJInternalFrameOpenInstance(Object[] args) {
		init(args);
	}

	public CLJInternalFrameOpenInstance(Integer parentKey) {
		super(parentKey);
	}

	// GEN-BEGIN:initComponents
	protected void initComponents() {
		this.jPanelMain = new JPanel();
		getContentPane().setLayout(
				new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		this.jPanelMain.setLayout(new BoxLayout(this.jPanelMain,
				BoxLayout.Y_AXIS));
		getContentPane().add(this.jPanelMain);
	}

	// GEN-END:initComponents

	protected void initComponentsPostAuto(final String classname)
			throws RemoteException {
		// Can also be called again by setClassname, so every widget and helper reference is
		// recreated here.
		this.logger = Logger.getLogger(getClass());
		desk = CLGuiomBase.getDesk();
		browser = desk.getBrowser();
		app = browser.getApp();
		this.classname = classname;
		jPanelToolBar = new JPanelToolBar();
		jPanelToolBarResults = new JPanelToolBar();
		try {
			// Key 0 is passed as the last argument; the buttons are keyed by name so that save and
			// clone can be picked out below.
			dynbuttons = MethodActionHelper.createButtons(browser,
					jPanelToolBar, getInstance(), getSession(), getKey(), 0);
			if (dynbuttons != null) {
				for (int i = 0; i < dynbuttons.length; i++) {
					buttonmap.put(dynbuttons[i].getName(), dynbuttons[i]);
					dynbuttons[i].addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							methodButtonClicked(evt);
						}
					});
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The save and clone buttons are not built here; they are looked up by name among the
		// generated method buttons.
		this.saveButton = buttonmap.get("save");
		this.cloneButton = buttonmap.get("clone");
		// Each relation action is enabled only when the security manager allows its name for the
		// current session and instance, and its button stays hidden until a relation tab is
		// refreshed.
		OMSAction tabAction = new OpenNewRelateFrameAction(this);
		boolean checksec = desk.getSecMgr().exec(desk.getSession(),
				tabAction.getName(), getInstance(), null);
		tabAction.setEnabled(checksec);
		this.addRelButton = jPanelToolBarResults.addButton(tabAction);
		jPanelToolBarResults.add(this.addRelButton);
		addRelButton.setVisible(false);
		tabAction = new OpenSelectRelateFrameAction(this);
		checksec = desk.getSecMgr().exec(desk.getSession(),
				tabAction.getName(), getInstance(), null);
		tabAction.setEnabled(checksec);
		this.selRelButton = jPanelToolBarResults.addButton(tabAction);
		jPanelToolBarResults.add(selRelButton);
		selRelButton.setVisible(false);
		tabAction = new UnRelateAction(this);
		checksec = desk.getSecMgr().exec(desk.getSession(),
				tabAction.getName(), getInstance(), null);
		tabAction.setEnabled(checksec);
		this.unRelButton = jPanelToolBarResults.addButton(tabAction);
		jPanelToolBarResults.add(unRelButton);
		unRelButton.setVisible(false);
		this.sourceRoles = new JComboBox();
		// The switch on the event id has only a default branch, so every unmasked selection
		// refreshes the active tab.
		this.sourceRoles.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (maskevents) {
					return;
				}
				rolchanged = true;
				int id = e.getID();
				switch (id) {
				default:
					refreshActiveTab();
					break;
				}
				rolchanged = false;
			}
		});
		sourceRoles.setVisible(false);
		jPanelToolBarResults.add(sourceRoles);
		this.destRoles = new JComboBox();
		this.destRoles.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (maskevents) {
					return;
				}
				rolchanged = true;
				refreshActiveTab();
				rolchanged = false;
			}
		});
		destRoles.setVisible(false);
		jPanelToolBarResults.add(destRoles);
		// classVO is fetched again from the browser by name, replacing the value resolved in init.
		classVO = browser.getClass(classname);
		InitAction initAction = new InitAction(classVO, instance);
		try {
			desk.send(initAction);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The frame listens to the editor's property changes, which drive the dirty flag and the
		// save button through propertyChange.
		jPanelInstance = new CLJPanelInstanceEditor(classVO, instance);
		this.jPanelInstance.addPropertyChangeListener(this);
		jPanelTabs = new JPanel();
		jPanelTabs.setLayout(new BoxLayout(jPanelTabs, BoxLayout.Y_AXIS));
		classVO.getRelationVOs();
		DirectedRelationVO[] omsrelvos = classVO.getOmsRelationVOs();
		tabpane = new TabbedPane();
		tabpane.addChangeListener(this);
		// A blank first tab is paired with a null relation, which keeps tab indices in step with
		// getRel indices and makes stateChanged hide the relation buttons on it.
		tabpane.addTab("", null, new JPanel(), "");
		tabpane.addRel(null);
		// The tabs stay disabled until setValues sees an instance with a non-zero id.
		tabpane.setEnabled(false);
		if (omsrelvos != null) {
			for (int i = 0; i < omsrelvos.length; i++) {
				DirectedRelationVO drel = omsrelvos[i];
				RelationVO rel = drel.getForwardRelationVO();
				this.destClass = browser.getClass(rel.getDestClassName());
				// The tab title and tip come from the relation's description, else from the
				// destination class's description, else from the relation name.
				DescriptionVO descvo = browser.getDescriptionVO(rel.getDescId());
				if (descvo == null) {
					descvo = browser.getDescriptionVO(this.destClass
							.getDescId());
				}
				String tabTitle = descvo != null ? descvo.getShortDesc() : rel
						.getName();
				String tabTip = descvo != null ? descvo.getComment() : rel
						.getName();
				if (rel.getRelType() == RelationVO.RELTYPE_M2M) {
					CLJPanelResults jpr = new CLJPanelResults(desk, destClass
							.getName());
					jpr.setName(rel.getName());
					tabpane.addRel(rel);
					tabpane.addTab(tabTitle, null, jpr, tabTip);
				}
				// From the source class, an M2O relation shows a single related object; from the
				// destination side, it lists the matching objects in a results panel.
				if (rel.getRelType() == RelationVO.RELTYPE_M2O) {
					if (rel.getSrcClassName().equals(this.getClassname())) {
						CLJPanelOpenInstanceTab jPanelMainTab = new CLJPanelOpenInstanceTab(
								this, rel);
						tabpane.addRel(rel);
						tabpane.addTab(tabTitle, null, jPanelMainTab, rel
								.getName());
					} else {
						CLJPanelResults jpr = new CLJPanelResults(desk, destClass
								.getName());
						jpr.setName(rel.getName());
						tabpane.addRel(rel);
						tabpane.addTab(tabTitle, null, jpr, rel.getName());
					}
				}
				// Relation type 6 gets the same kind of results panel as RELTYPE_O2M.
				if ((rel.getRelType() == RelationVO.RELTYPE_O2M)
						|| (rel.getRelType() == 6)) {
					CLJPanelResults jp1 = new CLJPanelResults(desk, rel
							.getDestClassName());
					jp1.setName(rel.getName());
					tabpane.addTab(tabTitle, null, jp1, rel.getName());
					tabpane.addRel(rel);
				}
			}
		}
		// The attachments tab is added without a call to addRel.
		if (classVO.isAttachmentEnabled()) {
			attPanel = new AttachmentsPanel(getKey(), classVO,
					getInstance());
			JScrollPane scrollpane = new JScrollPane();
			scrollpane.getViewport().add(attPanel);
			tabpane.addTab("Attachments", null, scrollpane, "Attachments");
		}
		jPanelTabs.add(tabpane);
		addOMSEventListener(tabpane);
		// Set the title of the doc
		this.title = browser.getClass(classname).getLabel();
		
		jPanelSouth = new JPanel();
		jPanelSouth.setLayout(new BoxLayout(jPanelSouth, BoxLayout.Y_AXIS));
		jPanelSouth.add(this.jPanelToolBarResults);
		jPanelSouth.add(jPanelTabs);

		JPanel aboveDivider = new JPanel();
		aboveDivider.setLayout(new BoxLayout(aboveDivider, BoxLayout.Y_AXIS));
		aboveDivider.add(jPanelToolBar);
		aboveDivider.add(jPanelInstance);
		// The divider is placed at the preferred height of the upper panel, 450 pixels.
		aboveDivider.setPreferredSize(new Dimension(450, 450));

		jSplitPane = new JSplitPane();
		jSplitPane.setOneTouchExpandable(true);
		jSplitPane
				.setDividerLocation((int) aboveDivider.getPreferredSize()
						.getHeight());
		jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// A small minimum size on the lower panel lets the divider be dragged down almost to the
		// bottom.
		jPanelSouth.setMinimumSize(new Dimension(10, 10));
		jSplitPane.setLeftComponent(aboveDivider);
		jSplitPane.setRightComponent(jPanelSouth);

		jPanelMain.add(jSplitPane);
		pack();
		this.setResizable(true);
		this.setClosable(true);
		this.setIconifiable(true);
		this.setMaximizable(true);
	}

	private Session getSession() {
		return desk.getSession();
	}

	public void clearOID() {
		// Index 0 is the property that init treats as the primary key, so this blanks the object's
		// key in the editor.
		setValues(0, null);
	}

	public void setValues(final int i, final Object object) {
		jPanelInstance.setValue(i, object);
		jPanelInstance.refreshComponents();
	}

	public Instance getUser() {
		return desk.getUserInstance();
	}

	public ClassVO getClassVO() {
		return classVO;
	}

	public void refreshActiveTab() {
		refreshTab(tabpane.getSelectedIndex());
	}

	public void refreshTab(int tabIndex) {
		// Any failure during the refresh is printed and swallowed, so the tab keeps its previous
		// content.
		try {
			logger.debug("Refreshing tab " + tabIndex);
			RelationVO rvo = tabpane.getRel(tabIndex);
			refreshRel(rvo, tabIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshSelectRoleControls(RelationVO rel) {
		RoleVO[] roles = classVO.findRoles(rel);
		RoleVO[] otherRoles = classVO.findOtherRoles(rel);
		// Both combos are rebuilt under maskevents, so removing and adding items does not trigger
		// refreshes.
		maskevents = true;
		if ((roles != null) && (roles.length > 0)) {
			sourceRoles.removeAllItems();
			sourceRoles.addItem("-- Select Role for: " + classVO.getLabel());
			sourceRoles.addItem(browser.getDefaultRole());
			for (int i = 0; i < roles.length; i++) {
				sourceRoles.addItem(roles[i]);
			}
			sourceRoles.setVisible(true);
		} else {
			sourceRoles.setVisible(false);
		}
		if ((otherRoles != null) && (otherRoles.length > 0)) {
			destRoles.removeAllItems();
			destRoles.addItem("-- Select Role for: " + destClass.getLabel());
			destRoles.addItem(browser.getDefaultRole());
			for (int i = 0; i < otherRoles.length; i++) {
				destRoles.addItem(otherRoles[i]);
			}
			destRoles.setVisible(true);
		} else {
			destRoles.setVisible(false);
		}
		maskevents = false;
	}

	/**
	 * Refresh the tab with an specific relation.
	 * 
	 * @param rel
	 * @param tabIndex
	 * @throws RemoteException
	 */
	private void refreshRel(RelationVO rel, int tabIndex)
			throws RemoteException {
		// Also reached through stateChanged while the combos are being rebuilt, so the mask stops
		// recursive refreshes.
		if (maskevents) {
			return;
		}
		if (rel == null) {
			return;
		}
		logger.debug("Refreshing relation " + rel.getName());
		Instance instance = getInstance();
		// An object whose key value is still null has no related rows to show, so the tab is left
		// as it is.
		if (instance.getValue(0) == null) {
			return;
		}
		RoleVO selSrcRole = null;
		RoleVO selDstRole = null;
		destClass = browser.getClass(rel.getDestClassName());
		setRelatedClassVO(destClass);
		descvo = browser.getDescriptionVO(destClass.getDescId());
		// After a role change the combo selections are read; an item that is not a RoleVO, such as
		// the prompt string, counts as no role.
		if (rolchanged) {
			selSrcRole = sourceRoles.getSelectedItem() instanceof RoleVO ? (RoleVO) sourceRoles
					.getSelectedItem()
					: null;
			selDstRole = destRoles.getSelectedItem() instanceof RoleVO ? (RoleVO) destRoles
					.getSelectedItem()
					: null;
		} else {
			// Any other refresh rebuilds the combos for this relation, which resets the role
			// selections.
			refreshSelectRoleControls(rel);
		}
		String desc = descvo != null ? descvo.getShortDesc() : rel
				.getDestClassName();
		// With a description of "Order", the buttons read "Add Order", "Select Order" and
		// "Unrelate Order".
		addRelButton.setText("Add " + desc);
		selRelButton.setText("Select " + desc);
		unRelButton.setText("Unrelate " + desc);
		setRelButtonsVisible(true);
		// A type-4 relation seen from its destination has a results tab, filled as for type 3.
		switch (rel.getRelType() == RelationVO.RELTYPE_M2O && tabpane.getComponent(tabIndex) instanceof CLJPanelResults ? RelationVO.RELTYPE_O2M : rel.getRelType()) {
		case RelationVO.RELTYPE_O2M: {
			CLJPanelResults tabResults = (CLJPanelResults) tabpane
					.getComponent(tabIndex);
			try {
				// Finds the destination rows whose destination field equals this object's source
				// field value as text; for example, a value of 42 queries for "42".
				tabResults.setResultSet(browser.getInstanceSet(rel
						.getDestClassName(), rel.getDestField(), "" + getInstance().getValue(rel.getSrcField())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case RelationVO.RELTYPE_M2O: {
			CLJPanelOpenInstanceTab tabPanel = (CLJPanelOpenInstanceTab) tabpane
					.getComponent(tabIndex);
			try {
				InstanceSet is = browser.getInstanceSet(rel
						.getDestClassName(), rel.getDestField(), "" + getInstance().getValue(rel.getSrcField()));
				// Only an exact single match is shown; zero or several matches leave the panel
				// unchanged.
				if ((is != null) && (is.getInstanceCount() == 1)) {
					tabPanel.setInstance((DataInstance) is.getInstance(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case RelationVO.RELTYPE_M2M: {
			CLJPanelResults tabResults = (CLJPanelResults) tabpane
					.getComponent(tabIndex);
			try {
				// Node 0 is this class filtered by its primary key and by the relation's source
				// field, and node 1 follows the relation by name with the chosen roles; node 1's
				// rows fill the panel.
				QueryTree qt = new QueryTree();
				qt.setRoot(0, classname);
				qt.addFilter(0, classVO.getPropertyNames()[0], Operator.EQUAL, instance.getValue(0));
				qt.addFilter(0, rel.getSrcField(), Operator.EQUAL, getInstance().getValue(rel.getSrcField()));
				qt.addBranch(1, 0, rel.getName(), selSrcRole == null ? null
						: selSrcRole.getName(), selDstRole == null ? null
						: selDstRole.getName(), true);
				qt.prepareStatements();
				InstanceSet is = qt.getInstanceSet(1);
				tabResults.setResultSet(is);
			} catch (QueryTreeException e) {
				e.printStackTrace();
			}
		}
			break;
		case 6: {
			CLJPanelResults tabResults = (CLJPanelResults) tabpane
					.getComponent(tabIndex);
			try {
				QueryTree qt = new QueryTree();
				// For relation type 6, the tree is rooted at the instance itself rather than at
				// filters on its class.
				qt.setRoot(0, instance);
				qt.addBranch(1, 0, rel.getName(),
						selSrcRole == null ? null : selSrcRole.getName(),
						selDstRole == null ? null : selDstRole.getName(), true);
				qt.prepareStatements();
				InstanceSet is = qt.getInstanceSet(1);
				tabResults.setResultSet(is);
			} catch (QueryTreeException e) {
				e.printStackTrace();
			}
		}
			break;
		default:
			// Any relation type not handled above shows an error dialog instead of filling the
			// tab.
			JOptionPane.showMessageDialog(this, "Unsupported relation type",
					"Error", JOptionPane.ERROR_MESSAGE);
			break;
		}
	}

	protected boolean confirmOverrideChanges() {
		int option = JOptionPane.showConfirmDialog(this,
				"Unsaved changes will be lost. Override changes?");
		// Only the OK (Yes) answer returns true; No, Cancel or closing the dialog keep the current
		// edits.
		if (option == JOptionPane.OK_OPTION) {
			return true;
		}
		return false;
	}

	protected int confirmSaveChanges() {
		int option = JOptionPane.showConfirmDialog(this,
				"Do you want to save changes?");
		// The raw option is returned so that internalFrameClosing can tell No from Cancel.
		return option;
	}

	/**
	 * Set the values(data) of a business object in the editor
	 * 
	 * @param di
	 * @throws SQLException
	 * @throws ConfigException
	 */
	public void setValues(final Instance di) throws SQLException,
			ConfigException {
		// A null instance only disables save; the editor keeps its current content.
		if (di == null) {
			saveButton.setEnabled(false);
			return;
		}
		logger.debug("Setting data instance " + di);
		// Unsaved edits trigger the override prompt unless a save is in progress; declining leaves
		// the current instance in the editor.
		if (this.dirty && !saving) {
			saving = false;
			if (!confirmOverrideChanges()) {
				return;
			}
		}
		jPanelInstance.setInstance(di);
		// The save action receives the new instance as its "focus" value.
		this.saveButton.getAction().putValue("focus", di);
		try {
			setSaveButtonState(di);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String objname = null;
		if (di.hasProperty("name")) {
			objname = (String) di.getValue("name");
		}
		Long objid = (Long) di.getId();
		// The title is the class label, a colon, then the name property, else the id, else "<New>"
		// when the id is 0; for example "Customer:42".
		title = (browser.getClass(classname).getLabel() + ":") + ((objname != null) ? objname : (objid != 0) ? objid.toString()
				: "<New>");

		boolean checksec = desk.getSecMgr().exec(desk.getSession(),
				cloneButton.getActionCommand(), getInstance(), null);
		// Cloning and the relation tabs are available only for an object that has a non-zero id.
		this.cloneButton.setEnabled((objid != 0) && checksec);
		tabpane.setEnabled(objid != 0);
		if (classVO.isAttachmentEnabled()) {
			try {
				attPanel.setClassvo(classVO);
				attPanel.setFocus(di);
				attPanel.refresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The access mode and the method button permissions are applied last, after the editor
		// holds the new instance.
		setAccessMode();
		setDynamicButtonState();
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) throws RemoteException {
		this.classname = classname;
		// Switching the class rebuilds the whole frame from an empty content pane.
		this.getContentPane().removeAll();
		this.initComponents();
		this.initComponentsPostAuto(classname);
	}

	public CLBrowser getBrowser() {
		return browser;
	}

	public void setBrowser(CLBrowser browser) {
		this.browser = browser;
	}

	public void save_pre() {
		saving = true;
	}

	public void save_post() {
		saving = false;
		dirty = false;
		getInstance().setDirty(false);
	}

	public void save() {
		save_pre();
		// The save action is pointed at the instance currently held by the editor, and doClick
		// fires it at once.
		this.saveButton.getAction().putValue("focus", getInstance());
		this.saveButton.doClick();
		// save_post clears the dirty flags both on the frame and on the instance.
		save_post();
	}

	@Override
	public void init(ActionEvent evt) {
	}

	public ClassVO getRelatedClassVO() {
		// Only the first call looks the class up from the active relation; later calls return the
		// stored value until it is replaced.
		if (relatedClassVO == null) {
			relatedClassVO = browser
					.getClass(getActiveRelationVO().getDestClassName());
		}
		return relatedClassVO;
	}

	public Component getActiveTab() {
		return tabpane.getSelectedComponent();
	}

	public RelationVO getActiveRelationVO() {
		return tabpane.getRel(tabpane.getSelectedIndex());
	}

	public void stateChanged(ChangeEvent event) {
		try {
			RelationVO rel = getActiveRelationVO();
			// When the selected tab has no relation, the relation buttons are hidden and no query
			// is run.
			if (rel == null) {
				setRelButtonsVisible(false);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshActiveTab();
	}

	private void setRelButtonsVisible(boolean visible) {
		addRelButton.setVisible(visible);
		selRelButton.setVisible(visible);
		unRelButton.setVisible(visible);
	}

	public void setRelatedClassVO(ClassVO relatedClassVO) {
		this.relatedClassVO = relatedClassVO;
	}

	private void methodButtonClicked(ActionEvent evt) {
		if (evt.getSource() instanceof JButton) {
			JButton b = ((JButton) evt.getSource());
			Action action = b.getAction();
			// The action receives the user, the class and the current instance before its method
			// arguments are set.
			action.putValue("user", getUser());
			action.putValue("class", classVO);
			action.putValue("focus", getInstance());
			if (action instanceof OMSAction) {
				try {
					MethodActionHelper.setMethodArguments((OMSAction) action);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// Cloning blanks the key in the editor and disables clone until setValues sees a saved
			// object again.
			if (action.getValue(Action.ACTION_COMMAND_KEY).equals("clone")) {
				this.clearOID();
				cloneButton.setEnabled(false);
			}
		}
	}

	@Override
	public String onEvent(OMSEvent e) {
		OMSAction action = e.getAction();
		// "notifySelect" and "notifyNew" mean another frame chose or created objects to relate to
		// the active relation; a source from another parent is only logged.
		if ("notifySelect".equals(e.getName())
				|| "notifyNew".equals(e.getName())) {
			if ((e.getSource() instanceof CLInternalFrame)
					&& (((CLInternalFrame) e.getSource()).getParentKey()
							.intValue() != this.getKey().intValue())) {
				logger.warn("The source frame is not children form from this form.");
			}
			ClassVO destClass = (ClassVO) action.getValue("class");
			RelationVO rel = getActiveRelationVO();
			Instance relatedInstance = null;
			Vector<Instance> vRelatedInstances = new Vector<Instance>();
			Object focus = action.getValue("focus");
			Object oids = action.getValue("oids");
			// Related objects come from a DataInstance in "focus", else from "oids": a long[] is
			// fetched id by id and failed fetches are skipped, while a Long or String key is
			// looked up by primary key.
			if (focus != null && focus instanceof DataInstance) {
				relatedInstance = (DataInstance) action.getValue("focus");
				vRelatedInstances.add(relatedInstance);
			} else if (oids != null) {
				String rel_oid = "";
				if (oids instanceof long[]) {
					for (int ii = 0; ii < ((long[]) oids).length; ii++) {
						try {
							relatedInstance = browser.getInstance(destClass
									.getName(), ((long[]) oids)[ii]);
						} catch (Exception exx) {
							exx.printStackTrace();
							relatedInstance = null;
						}
						if (relatedInstance != null) {
							vRelatedInstances.add(relatedInstance);
						}
					}
				} else {
					if (oids instanceof Long) {
						rel_oid = oids + "";
					} else if (oids instanceof String) {
						rel_oid = (String) e.getValue()[1];
					}
					try {
						relatedInstance = browser.getInstanceSet(destClass
								.getName(), destClass.getPropertyNames()[0],
								rel_oid).getInstance(0);
						vRelatedInstances.add(relatedInstance);
					} catch (Exception re) {
						re.printStackTrace();
						// If the single-key lookup fails, the event ends here and nothing is
						// related.
						return null;
					}
				}
			}
			try {
				this.setSelected(true);
			} catch (Exception e1) {
			}
			for (int j = 0; j < vRelatedInstances.size(); j++) {
				relatedInstance = vRelatedInstances.elementAt(j);
				if (relatedInstance != null) {
					try {
						// Each related object is sent to the desk as a "relate" request together
						// with the active relation and this object.
						desk.send(2, "relate", new Object[] {
								rel, this.getInstance(), relatedInstance });
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			logger.info("Updating view after relation...");
			// The key of the last related object is copied into the local field, which is the
			// source field for an M2O relation from this class, or the destination field for an
			// O2M relation to this class.
			if ((rel.getRelType() == RelationVO.RELTYPE_M2O)
					&& rel.getSrcClassName().equals(this.classname)) {
				this.getInstance().setValue(rel.getSrcField(),
						relatedInstance.getValue(0));
			} else if (rel.getRelType() == RelationVO.RELTYPE_O2M
					&& rel.getDestClassName().equals(this.classname)) {
				this.getInstance().setValue(rel.getDestField(),
						relatedInstance.getValue(0));
			}
			this.jPanelInstance.refreshComponents();
			Component activetab = this.getActiveTab();
			if (activetab instanceof CLJPanelOpenInstanceTab) {
				try {
					((CLJPanelOpenInstanceTab) activetab)
							.setInstance((DataInstance) relatedInstance);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			refreshActiveTab();
			return null;
		} else if ("refresh".equals(e.getName())) {
			if (attPanel != null) {
				attPanel.refresh();
			}
			if ((action.getValue("panelKey") != null)) {
				logger.debug("Tab Event: Panel ID:"
						+ action.getValue("panelKey"));
			}
			// When "args" is present, the event value carries the new primary key, either as a
			// Long at index 0 of an Object[] or as the first long of a long[].
			if (action.getValue("args") instanceof Object[]) {
				try {
					Instance inst = this.getInstance();
					Object value = e.getValue();
					long pk = 0;
					if (value instanceof Object[]) {
						pk = ((Long) ((Object[]) value)[0]).longValue();
					}
					if (value instanceof long[]) {
						pk = ((long[]) value)[0];
					}
					inst.setId(pk);
					inst.setValue(0, new Long(pk));
					setValues((DataInstance) inst);
					// Both dirty flags are cleared after loading, so the just-saved object is not
					// shown as changed.
					this.dirty = false;
					inst.setDirty(false);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				refresh();
			}
		}
		return null;
	}

	/*
	 * Returns the instance held by the editor; before the editor exists, the
	 * loaded instance or else a new empty one.
	 */
	public Instance getInstance() {
		if (jPanelInstance != null) {
			return jPanelInstance.getInstance();
		}
		if (instance != null) {
			return instance;
		}
		// This fallback instance is not stored, so each call made before loading returns a fresh
		// empty object.
		return new DataInstance(classVO);
	}

	@Override
	public void init(OMSAction action) {
		// The action's class, oids and formKey values become args 0, 1 and 2 for init.
		Object[] args = new Object[3];
		args[0] = action.getValue("class");
		args[1] = action.getValue("oids");
		args[2] = action.getValue("formKey");
		init(args);
	}

	@Override
	public void internalFrameClosing(InternalFrameEvent e) {
		// The focused editor field is refreshed before the dirty flag is read.
		this.jPanelInstance.refreshFocused();
		if (dirty && saveButton.getAction().isEnabled()) {
			int option = confirmSaveChanges();
			// Yes saves and then closes, and No closes without saving; any other answer returns
			// without calling the superclass handler.
			switch (option) {
			case JOptionPane.YES_OPTION:
				save();
				break;
			case JOptionPane.NO_OPTION:
				break;
			default:
				return;
			}
		}
		super.internalFrameClosing(e);
	}

	private void setSaveButtonState(Instance inst) throws RemoteException,
			DataModelException {
		// Save is enabled only when verifyMandatory returns 0, the security manager allows the
		// save command and the instance is dirty.
		int propidx = browser.verifyMandatory(inst);
		boolean checksec = desk.getSecMgr().exec(desk.getSession(),
				saveButton.getActionCommand(), getInstance(), null);
		if (checksec && propidx == 0 && inst.isDirty()) {
			saveButton.setEnabled(true);
		} else {
			saveButton.setEnabled(false);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		try {
			// Only "instance" changes from the editor count as an edit; they mark the frame dirty
			// and recompute the save state.
			if (e.getPropertyName().equals("instance")) {
				setSaveButtonState((Instance) e.getNewValue());
				this.dirty = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//Initializes the information of the form
	@Override
	public void refresh() {
		try {
			Instance inst = getInstance();
			// An object that has never been saved, with id 0, is not reloaded while a save is
			// running.
			if (inst.getId() == 0 && saving) {
				return;
			}
			// The object is fetched again through the browser and fed through setValues, so
			// unsaved edits still raise the override prompt.
			setValues(browser.getInstance(getInstance()));
			this.refreshActiveTab();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getLocalizedMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		return;
	}

	public void setDynamicButtonState() {
		if ((dynbuttons == null) || (dynbuttons.length == 0)) {
			return;
		}
		for (int i = 0; i < dynbuttons.length; i++) {
			Action act = dynbuttons[i].getAction();
			// Each generated button's action is enabled by a security check on its action command
			// text.
			boolean checksec = desk.getSecMgr().exec(
					desk.getSession(),
					act.getValue(Action.ACTION_COMMAND_KEY) + "",
					getInstance(), null);
			act.setEnabled(checksec);
		}
	}

	public void setAccessMode() {
		// sets view or edition mode depending on the owner of the instance
		try {
			int ownerIndex = getInstance().getIndex("owner");
			// When the class has no "owner" property, the current access mode is left unchanged.
			if (ownerIndex == -1) {
				return;
			}
			Long oOwner;
			long lOwnerId, actualUser;
			// A missing or null owner counts as the current user, so the object opens in mode 1.
			boolean isOwner = true;
			if (getInstance().hasProperty("owner")) {
				oOwner = (Long) getInstance().getValue("owner");
				if (oOwner != null) {
					lOwnerId = oOwner.longValue();
					actualUser = new Long(desk.getUserInstance().getId())
							.longValue();
					isOwner = lOwnerId == actualUser;
				}
			}
			if (!isOwner) {
				setAccessMode(2);
			} else {
				setAccessMode(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setAccessMode(int mode) {
		this.jPanelInstance.setAccessMode(mode);
		// The mode goes to the editor and to every tab component that implements Access.
		for (int i = 0; i < tabpane.getComponentCount(); i++) {
			Component tc = tabpane.getComponentAt(i);
			if (tc instanceof Access) {
				((Access) tc).setAccessMode(mode);
			}
		}
	}
}
