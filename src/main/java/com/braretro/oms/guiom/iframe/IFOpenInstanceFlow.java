/*
 * Runs an internal frame that edits one data instance of a model class in an upper editor and
 * shows its relations as tabs below a split divider. init reads the class, an optional primary key
 * and an optional parent key. It loads the stored instance or creates a blank one, then builds the
 * toolbars, editor and relation tabs in initComponentsPostAuto and pushes the instance in through
 * setValues. Tab changes and role-combo changes run refreshActiveTab, refreshTab and then
 * refreshRel, which queries the browser according to the relation type. onEvent relates instances
 * picked in child frames and handles refresh requests. The flags dirty, saving, maskevents and
 * rolchanged are shared across these paths to gate prompts and suppress re-entrant refreshes.
 */
package com.braretro.oms.guiom.iframe;

import com.braretro.oms.auth.Session;
import com.braretro.oms.guiom.CLGuiom;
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
import com.braretro.oms.guiom.panel.InstanceEditorFocusTraversalPolicy;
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
import com.braretro.syslog.LogManager;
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
 * Registers itself as the ChangeListener of its own tab pane, so selecting a tab refreshes that
 * tab's relation. It is also a property change listener of the editor panel, so edits update the
 * save button and the dirty flag.
 */
public class IFOpenInstanceFlow extends CLJInternalFrameOpenInstance implements ChangeListener
{
	protected CLDesktop desk;
	protected String classname;
	protected CLJPanelInstanceEditor jPanelInstance;
	protected JPanel jPanelTabs;
	protected JPanel jPanelSouth;
	protected AttachmentsPanel attPanel;
	protected JPanelToolBar jPanelToolBar;
	protected JPanelToolBar jPanelToolBarResults;
	protected TabbedPane tabpane;
	protected ClassVO classVO;
	protected AppVO app;
	protected Logger logger;
	/**
	 * Both role combos hold a prompt string at index 0, the browser's default role at index 1 and
	 * then the RoleVO entries; only a selected RoleVO is used as a role filter.
	 */
	protected JComboBox sourceRoles;
	protected JComboBox destRoles;

	protected JPanel jPanelMain;
	protected JSplitPane jSplitPane;

	/**
	 * Set by refreshRel each time a relation is shown; getRelatedClassVO fills it lazily from the
	 * active relation if it is still null.
	 */
	private ClassVO relatedClassVO;

	private DescriptionVO relatedDescVO;

	/**
	 * True only while a role combo's listener runs refreshActiveTab, so refreshRel reads the
	 * selected roles instead of rebuilding the combos, which would reset the selection.
	 */
	private boolean rolchanged;
	/**
	 * Set while the role combos are being refilled, because JComboBox fires action events when
	 * items are removed or the first item is added; both the combo listeners and refreshRel return
	 * early while it is set.
	 */
	private boolean maskevents;
	/**
	 * Set by propertyChange when the editor reports a changed instance, and cleared by save_post
	 * and by the key-update branch of the refresh event.
	 */
	private boolean dirty;
	/**
	 * True between save_pre and save_post; during that time setValues skips the override prompt
	 * and refresh skips reloading an instance whose id is still 0.
	 */
	private boolean saving;

	JButton saveButton;
	JButton cloneButton;

	JButton addRelButton;
	JButton selRelButton;
	JButton unRelButton;
	/**
	 * Overwritten for every relation while the tabs are built and again in refreshRel;
	 * refreshSelectRoleControls reads it for the destination combo's label.
	 */
	private ClassVO destClass;
	/**
	 * Filled by refreshRel from the destination class; the loop in initComponentsPostAuto uses a
	 * local variable of the same name instead.
	 */
	private DescriptionVO descvo;
	/**
	 * String form of the second init parameter, for example 42L becomes "42"; null means a new
	 * instance is created.
	 */
	String primaryKeyValue;

	private JButton[] dynbuttons;
	/**
	 * Dynamic buttons keyed by their component name; saveButton and cloneButton are taken from
	 * this map by the names "save" and "clone".
	 */
	private HashMap<String, JButton> buttonmap;
	/**
	 * Holds the loaded or newly created instance until the editor exists; after that, getInstance
	 * returns the editor's instance instead.
	 */
	private Instance instance;

	/**
	 * Accepts params[0] as a ClassVO or a class name, params[1] as a primary key value of any type
	 * and params[2] as an Integer parent key. The order matters: the content pane is prepared
	 * first, then the instance is resolved, because initComponentsPostAuto needs it for security
	 * checks and the editor, and setValues comes last.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void init( Object params[] )
	{
		// First initialize arguments
		logger=LogManager.getLogger(this.getClass());
		buttonmap=new HashMap<String, JButton>();
		dirty=false;
		try
		{
			// If the first parameter is not a ClassVO, the cast fails and the catch branch treats
			// it as a class name.
			classVO=(ClassVO)params[0];
			classname=classVO.getName();
		}
		catch (ClassCastException cce)
		{
			// Looks the name up in the first data model of the desk's application.
			classname=(String)params[0];
			classVO=CLGuiomBase.getDesk().getBrowser().getApp().getDataModelVOs()[0].getClassVO(classname);
		}

		primaryKeyValue=null;

		// A null or missing second element leaves primaryKeyValue null, so a blank instance is
		// created below.
		if( params.length >= 2 && params[1]!=null )
		{
			primaryKeyValue=""+params[1];
		}
		// The parent key is set only when the third element is an Integer; other types are
		// ignored.
		if( params.length >= 3 && params[2]instanceof Integer)
			setParentKey( (Integer)params[2] );

		initComponents();

		// Using the class vo object get a callback to the server to ask for old data (if required)
		String primaryKeyName=classVO.getPropertyNames()[0];
		// The key column is taken to be the class's first property, matching the use of value
		// index 0 as the key elsewhere in this class.
		if( primaryKeyValue!=null )
			try
			{
				// Looks up the instance whose first property equals the key. When nothing is
				// found, or the first result is null, the frame is closed and disposed.
				InstanceSet relatedinstanceset=browser.getInstanceSetValidStatus(classname,primaryKeyName,primaryKeyValue,false);
				if( relatedinstanceset!=null && relatedinstanceset.getInstanceCount()>0 )
				{
					instance=relatedinstanceset.getInstance(0);
					if( instance==null )
					{
						setClosed(true);
						dispose();
					}
				}
				else {
					setClosed(true);
					dispose();
				}
			}
			catch (Exception e)
			{
				// A failed lookup falls back to a blank DataInstance, so the frame still opens,
				// empty.
				e.printStackTrace();
				instance=new DataInstance(classVO);
			}
		else {
			// A new instance gets its automatic fields filled, and "creator" is set to the session
			// user's id when the class has that property.
			instance=new DataInstance(classVO);
			instance.setAutomaticFields();
			if( instance.hasProperty("creator") )
				instance.setValue("creator", CLGuiom.getDesk().getSession().getUserId() );
		}
		try
		{
			// Failures while building the components are printed, and init continues with
			// setValues.
			initComponentsPostAuto(classname);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}

		try
		{
			setValues(instance);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Dummy constructor
	 */
	public IFOpenInstanceFlow()
	{
	}

	/**
	 * Open instance with init parameters
	 * 
	 * @param args
	 */
	public IFOpenInstanceFlow( Object[] args )
	{
		// The no-argument constructor skips this call, so a frame built that way stays unbuilt
		// until one of the init methods runs.
		init(args);
	}

	/**
	 * Gives the content pane a vertical BoxLayout holding only jPanelMain; setClassname clears the
	 * content pane and calls this again before rebuilding.
	 */
	@Override
	protected void initComponents()
	{
		jPanelMain=new JPanel();
		getContentPane().setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));
		jPanelMain.setLayout(new BoxLayout(jPanelMain,BoxLayout.Y_AXIS));
		getContentPane().add(jPanelMain);
	}

	/**
	 * Builds the whole frame in order. First the toolbars and dynamic method buttons, then the
	 * three relation buttons and the role combos, then the editor, one tab per supported relation,
	 * the optional attachments tab and finally the split layout.
	 */
	@Override
	protected void initComponentsPostAuto( String classname ) throws RemoteException
	{
		// Looks up the desk, browser and app again on every call, so a rebuild through
		// setClassname uses the desk's current browser.
		logger=LogManager.getLogger(this.getClass());
		desk=CLGuiomBase.getDesk();
		browser=desk.getBrowser();
		app=browser.getApp();
		this.classname=classname;
		jPanelToolBar=new JPanelToolBar();
		jPanelToolBarResults=new JPanelToolBar();

		// Initialize instance level dynamic commands:
		logger.debug("Adding dynamic methods...");
		try
		{
			// The helper creates one button per instance-level method on jPanelToolBar. Each
			// button also gets a listener that sends the click to methodButtonClicked, which loads
			// user, class, focus and method arguments into the action.
			dynbuttons=MethodActionHelper.createButtons(browser,jPanelToolBar,getInstance(),getSession(),getKey(),0);
			if( dynbuttons!=null )
				for( int i=0 ; i<dynbuttons.length ; i++ )
				{
					buttonmap.put(dynbuttons[i].getName(),dynbuttons[i]);
					dynbuttons[i].addActionListener(new ActionListener()
					{

						@Override
						public void actionPerformed( ActionEvent evt )
						{
							methodButtonClicked(evt);
						}
					});
				}
			else {
				logger.error("No methods found!");
			}
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		saveButton=buttonmap.get("save");
		cloneButton=buttonmap.get("clone");

		// Each relation action is enabled only if the security manager allows its name for the
		// session and the instance at build time. The buttons start hidden, and refreshRel shows
		// them when a relation tab is displayed.
		OMSAction tabAction=new OpenNewRelateFrameAction(this);
		boolean checksec=desk.getSecMgr().exec(desk.getSession(),tabAction.getName(),getInstance(),null);
		tabAction.setEnabled(checksec);
		addRelButton=jPanelToolBarResults.addButton(tabAction);
		jPanelToolBarResults.add(addRelButton);
		addRelButton.setVisible(false);

		tabAction=new OpenSelectRelateFrameAction(this);
		checksec=desk.getSecMgr().exec(desk.getSession(),tabAction.getName(),getInstance(),null);
		tabAction.setEnabled(checksec);
		selRelButton=jPanelToolBarResults.addButton(tabAction);
		jPanelToolBarResults.add(selRelButton);
		selRelButton.setVisible(false);

		tabAction=new UnRelateAction(this);
		checksec=desk.getSecMgr().exec(desk.getSession(),tabAction.getName(),getInstance(),null);
		tabAction.setEnabled(checksec);
		unRelButton=jPanelToolBarResults.addButton(tabAction);
		jPanelToolBarResults.add(unRelButton);
		unRelButton.setVisible(false);

		sourceRoles=new JComboBox();
		sourceRoles.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed( ActionEvent e )
			{
				// Ignores the events fired while refreshSelectRoleControls refills the combo.
				if( maskevents )
					return;
				// rolchanged is raised only for the duration of the refresh, so refreshRel applies
				// the chosen roles instead of rebuilding the combos.
				rolchanged=true;
				e.getID();
				refreshActiveTab();
				rolchanged=false;
			}
		});
		sourceRoles.setVisible(false);
		jPanelToolBarResults.add(sourceRoles);

		destRoles=new JComboBox();
		destRoles.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed( ActionEvent e )
			{
				if( maskevents )
					return;
				rolchanged=true;
				refreshActiveTab();
				rolchanged=false;
			}
		});
		destRoles.setVisible(false);

		jPanelToolBarResults.add(destRoles);

		// Replaces the ClassVO received in init with the browser's copy for this class name.
		classVO=browser.getClass(classname);

		// Sends an InitAction for the class and instance to the desk before the editor is created;
		// a failure is printed and the build continues.
		InitAction initAction=new InitAction(classVO,instance);
		try
		{
			desk.send(initAction);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		// Registering this frame as listener routes editor changes into propertyChange.
		jPanelInstance=new CLJPanelInstanceEditor(classVO,instance);
		jPanelInstance.addPropertyChangeListener(this);

		jPanelTabs=new JPanel();
		jPanelTabs.setLayout(new BoxLayout(jPanelTabs,BoxLayout.Y_AXIS));
		classVO.getRelationVOs();
		// Each directed relation produces at most one tab, built from its forward RelationVO.
		DirectedRelationVO omsrelvos[]=classVO.getOmsRelationVOs();

		{
			tabpane=new TabbedPane();
			tabpane.addChangeListener(this);
			
			// Adds a placeholder tab at index 0 with a null relation, so the relation list stays
			// aligned with the tab indexes for getRel. Selecting that tab hides the relation
			// buttons. The pane stays disabled until setValues sees a nonzero id.
			tabpane.addTab("",null,new JPanel(),"");
			tabpane.addRel(null);
			tabpane.setEnabled(false);
			
			
			if( omsrelvos!=null )
				for( int i=0 ; i<omsrelvos.length ; i++ )
				{
					DirectedRelationVO drel=(DirectedRelationVO)omsrelvos[i];
					RelationVO rel=drel.getForwardRelationVO();

					destClass=browser.getClass(rel.getDestClassName());
					// The tab title and tip come from the relation's description, else from the
					// destination class's description, else from the relation name; for example, a
					// relation "orders" with no descriptions gets the title "orders".
					DescriptionVO descvo=browser.getDescriptionVO(rel.getDescId());
					if(descvo==null)
						descvo=browser.getDescriptionVO(destClass.getDescId());
					String tabTitle=descvo!=null ? descvo.getShortDesc() : rel.getName();
					String tabTip=descvo!=null ? descvo.getComment() : rel.getName();
					// Many-to-many relations get a results panel over the destination class.
					if( rel.getRelType()==RelationVO.RELTYPE_M2M )
					{
						CLJPanelResults jpr=new CLJPanelResults(desk,destClass.getName(),getKey(),0);
						jpr.setName(rel.getName());
						tabpane.addRel(rel);
						tabpane.addTab(tabTitle,null,jpr,tabTip);
					}
					// For many-to-one relations, a tab where this class is the source shows the
					// single related instance; otherwise a results panel is used, which refreshRel
					// fills as a one-to-many list.
					if( rel.getRelType()==RelationVO.RELTYPE_M2O )
					{
						if( rel.getSrcClassName().equals(this.getClassname()) )
						{
							CLJPanelOpenInstanceTab jPanelMainTab;
							jPanelMainTab=new CLJPanelOpenInstanceTab(this,rel);
							tabpane.addRel(rel);
							tabpane.addTab(tabTitle,null,jPanelMainTab,rel.getName());
						}
						else {
							// Add results panel
							CLJPanelResults jpr=new CLJPanelResults(desk,destClass.getName(),getKey(),0);
							jpr.setName(rel.getName());
							tabpane.addRel(rel);
							tabpane.addTab(tabTitle,null,jpr,rel.getName());
						}
					}
					if( rel.getRelType()==RelationVO.RELTYPE_O2M )
					{
						CLJPanelResults jp1=new CLJPanelResults(desk,rel.getDestClassName(),getKey(),0);
						jp1.setName(rel.getName());
						tabpane.addTab(tabTitle,null,jp1,rel.getName());
						tabpane.addRel(rel);
					}
					// Relations with type code 6 also get a results panel over the destination
					// class. Relations of any other type code get no tab.
					if( rel.getRelType()==6 )
					{
						CLJPanelResults jp1=new CLJPanelResults(desk,rel.getDestClassName(),getKey(),0);
						jp1.setName(rel.getName());
						tabpane.addTab(tabTitle,null,jp1,rel.getName());
						tabpane.addRel(rel);
					}
				}
			// The attachments tab is added without an addRel call, so it has no relation entry of
			// its own.
			if( classVO.isAttachmentEnabled() )
			{
				attPanel=new AttachmentsPanel(getKey(),classVO,getInstance());
				JScrollPane scrollpane=new JScrollPane();
				scrollpane.getViewport().add(attPanel);
				tabpane.addTab("Attachments",null,scrollpane,"Attachments");
			}
		}
		jPanelTabs.add(tabpane);

		// The tab pane is registered as an OMS event listener of this frame.
		addOMSEventListener(tabpane);
		title=browser.getClass(classname).getLabel();

		jPanelSouth=new JPanel();
		jPanelSouth.setLayout(new BoxLayout(jPanelSouth,BoxLayout.Y_AXIS));
		jPanelSouth.add(jPanelToolBarResults);
		jPanelSouth.add(jPanelTabs);

		// The upper half holds the method toolbar and the editor at a preferred 450x450.
		JPanel aboveDivider=new JPanel();
		aboveDivider.setLayout(new BoxLayout(aboveDivider,BoxLayout.Y_AXIS));
		aboveDivider.add(jPanelToolBar);
		aboveDivider.add(jPanelInstance);
		aboveDivider.setPreferredSize(new Dimension(450,450));
		jSplitPane=new JSplitPane();
		jSplitPane.setOneTouchExpandable(true);
		// Placing the divider at that preferred height, 450 pixels, shows the whole upper half
		// when the frame opens.
		jSplitPane.setDividerLocation((int)aboveDivider.getPreferredSize().getHeight());
		jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// A small minimum size lets the divider be pushed down almost to the bottom.
		jPanelSouth.setMinimumSize(new Dimension(10,10));
		jSplitPane.setLeftComponent(aboveDivider);
		jSplitPane.setRightComponent(jPanelSouth);
		jPanelMain.add(jSplitPane);
		// Wraps the default focus policy so that the Tab key moves through the editor's input
		// components.
		setFocusTraversalPolicy(new InstanceEditorFocusTraversalPolicy(getFocusTraversalPolicy(),jPanelInstance.getInputComponents()));
		pack();

		this.setResizable(true);
		this.setClosable(true);
		this.setIconifiable(true);
		this.setMaximizable(true);
	}

	@Override
	public Component getComponent( String name )
	{
		// Looks up a named input component in the editor; this needs jPanelInstance to be built.
		return jPanelInstance.getComponent(name);
	}

	@Override
	public Session getSession()
	{
		return desk.getSession();
	}

	@Override
	public void clearOID()
	{
		// Clears value index 0, the key, so the edited copy no longer carries the original key;
		// methodButtonClicked uses this for the clone command.
		setValues(0,null);
	}

	@Override
	public void setValues( int index,Object value )
	{
		// Writes one value into the editor, then redraws the editor's components so the change is
		// shown.
		jPanelInstance.setValue(index,value);
		jPanelInstance.refreshComponents();
	}

	@Override
	public Instance getUser()
	{
		return desk.getUserInstance();
	}

	@Override
	public ClassVO getClassVO()
	{
		return classVO;
	}

	@Override
	public void refreshActiveTab()
	{
		refreshTab( tabpane.getSelectedIndex() );		
	}

	@Override
	public void refreshTab(int tabIndex) 
	{
		try
		{
			logger.debug("Refreshing tab "+tabIndex);
			// The relation is looked up by tab index in the list built by addRel. Any exception,
			// such as an index with no entry, is printed and the tab is left as it was.
			RelationVO rvo=tabpane.getRel(tabIndex);		
			refreshRel(rvo,tabIndex);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the source combo with this class's roles for the relation and the destination combo
	 * with the other side's roles, and hides a combo that has no roles. It reads destClass, so
	 * refreshRel sets that field before calling this method.
	 */
	private void refreshSelectRoleControls(RelationVO rel)
	{
		int j;
        RoleVO[] roles=classVO.findRoles(rel);
        RoleVO[] otherRoles=classVO.findOtherRoles(rel);
        // The mask stays set until both combos are rebuilt, so the item changes do not trigger
        // refreshes.
        maskevents=true;
        if( roles!=null && roles.length>0 )
        {
            sourceRoles.removeAllItems();
            sourceRoles.addItem("-- Select Role for: "+classVO.getLabel());
            sourceRoles.addItem(browser.getDefaultRole());
            for( j=0 ; j<roles.length ; j++ )
                sourceRoles.addItem(roles[j]);
            sourceRoles.setVisible(true);
        }
        else
            sourceRoles.setVisible(false);
        if( otherRoles!=null && otherRoles.length>0 )
        {
            destRoles.removeAllItems();
            destRoles.addItem("-- Select Role for: "+destClass.getLabel());
            destRoles.addItem(browser.getDefaultRole());
            for( j=0 ; j<otherRoles.length ; j++ )
                destRoles.addItem(otherRoles[j]);
            destRoles.setVisible(true);
        }
        else
            destRoles.setVisible(false);
        maskevents=false;		
	}
	
	
	/**
	 * Returns without querying when events are masked, when the tab has no relation (the
	 * placeholder tab) or when the instance has no key yet. Otherwise it sets the destination
	 * class and role filters, relabels the relation buttons and then fills the tab according to
	 * the relation type.
	 */
	private void refreshRel( RelationVO rel, int tabIndex) throws RemoteException 
	{
		CLJPanelResults tabResults;
		CLJPanelOpenInstanceTab tabPanel;
		InstanceSet is;
		
		if(maskevents)
			return;
		if( rel==null )
			return;
		logger.debug("Refreshing relation "+rel.getName());
		Instance instance=getInstance();
		// A new, unsaved instance has a null key, so its relation tabs are not queried.
		if( instance.getValue(0)==null )
			return;
		RoleVO selSrcRole=null, selDstRole=null;
		destClass=browser.getClass(rel.getDestClassName());
		setRelatedClassVO(destClass);
		descvo=browser.getDescriptionVO(destClass.getDescId());
		if(rolchanged)
		{
			// A selection that is not a RoleVO, such as the prompt string, gives null, which means
			// no role filter.
			selSrcRole=sourceRoles.getSelectedItem() instanceof RoleVO ? (RoleVO)sourceRoles.getSelectedItem() : null;
			selDstRole=destRoles.getSelectedItem() instanceof RoleVO ? (RoleVO)destRoles.getSelectedItem() : null;
		}
		else
			refreshSelectRoleControls(rel);
		// For example, a destination short description "Customer" gives the labels "Add Customer",
		// "Select Customer" and "Unrelate Customer".
		String desc=descvo!=null ? descvo.getShortDesc() : rel.getDestClassName();
		addRelButton.setText("Add "+desc);
		selRelButton.setText("Select "+desc);
		unRelButton.setText("Unrelate "+desc);
		setRelButtonsVisible(true);
		// A type-4 relation seen from its destination has a results tab, filled as for type 3.
		switch( rel.getRelType()==RelationVO.RELTYPE_M2O && tabpane.getComponent(tabIndex) instanceof CLJPanelResults ? RelationVO.RELTYPE_O2M : rel.getRelType() )
		{
		case RelationVO.RELTYPE_O2M:
			tabResults=(CLJPanelResults)tabpane.getComponent(tabIndex);
			try
			{
				// Lists destination instances whose destField equals this instance's srcField
				// value as a string; for example, a srcField value of 42 matches a destField of
				// "42".
				tabResults.setResultSet(browser.getInstanceSet(rel.getDestClassName(),
																rel.getDestField(),
																""+getInstance().getValue(rel.getSrcField())));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		case RelationVO.RELTYPE_M2O:
			tabPanel=(CLJPanelOpenInstanceTab)tabpane.getComponent(tabIndex);
			try
			{
				InstanceSet is1=browser.getInstanceSet(rel.getDestClassName(),
						rel.getDestField(),""+getInstance().getValue(rel.getSrcField()));
				// The single-instance panel is updated only when exactly one match is found; zero
				// or several matches leave it unchanged.
				if(is1!=null && is1.getInstanceCount()==1)
					tabPanel.setInstance((DataInstance)is1.getInstance(0));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		case RelationVO.RELTYPE_M2M:
            tabResults=(CLJPanelResults)tabpane.getComponent(tabIndex);
            try
            {
                // Node 0 is this class, filtered on its key and on the relation's source field.
                // Node 1 follows the relation by name with the chosen roles, and its instance set
                // fills the results panel.
                QueryTree qt=new QueryTree();
                qt.setRoot(0,classname);
        		// instance here is the local copy from getInstance, not the field.
        		qt.addFilter(0,classVO.getPropertyNames()[0],Operator.EQUAL,instance.getValue(0));
    			qt.addFilter(0,rel.getSrcField(),Operator.EQUAL,getInstance().getValue(rel.getSrcField()));
                qt.addBranch(1,0,rel.getName(),
                		selSrcRole==null ? null : selSrcRole.getName(),
                		selDstRole==null ? null : selDstRole.getName(),
                        true);
                qt.prepareStatements();
                is=qt.getInstanceSet(1);
                tabResults.setResultSet(is);
            }
            catch (QueryTreeException e)
            {
                e.printStackTrace();
            }
            break;
        case 6:
            tabResults=(CLJPanelResults)tabpane.getComponent(tabIndex);
            try
            {
                QueryTree qt=new QueryTree();
                // For type 6, the root is the instance itself, with no extra filters, and the
                // relation branch is built as in the many-to-many case.
                qt.setRoot(0,instance);
                qt.addBranch(1,0,rel.getName(),
                		selSrcRole==null ? null : selSrcRole.getName(),
                		selDstRole==null ? null : selDstRole.getName(),
                        true);
                qt.prepareStatements();
                is=qt.getInstanceSet(1);
                tabResults.setResultSet(is);
            }
            catch (QueryTreeException e)
            {
                e.printStackTrace();
            }
            break;
		default:
			// A relation type reaching this point gets an error dialog instead of a refresh.
			JOptionPane.showMessageDialog(this,"Unsupported relation type","Error",JOptionPane.ERROR_MESSAGE);
		}
	}

	// end refresh jpanels

	@Override
	protected boolean confirmOverrideChanges()
	{
		// OK_OPTION and YES_OPTION share the value 0, so answering Yes allows the override, while
		// No, Cancel or closing the dialog keeps the current edits.
		if( JOptionPane.showConfirmDialog(this,"Unsaved changes will be lost. Override changes?")==JOptionPane.OK_OPTION )
			return true;
		else
			return false;
	}

	@Override
	protected int confirmSaveChanges()
	{
		// Returns YES_OPTION, NO_OPTION, CANCEL_OPTION or CLOSED_OPTION; internalFrameClosing
		// treats CLOSED_OPTION like Cancel.
		return JOptionPane.showConfirmDialog(this,"Do you want to save changes?");
	}

	@Override
	public void setValues( Instance instance ) throws SQLException,ConfigException
	{

		// A null instance only disables saving and leaves the editor as it is.
		if( instance==null )
		{
			saveButton.setEnabled(false);
			return;
		}
		// If the user refuses the override prompt, the method returns and the editor keeps its
		// unsaved contents.
		logger.debug("Setting data instance "+instance);
		// Verify if current values have been modified and prompt whether to cancel change or not, but only if I'm not saving the data.
		if( dirty && !saving )
		{
			saving=false;
			if( !confirmOverrideChanges() )
				return;
		}

		jPanelInstance.setInstance(instance);
		// Enable or not save Button based on security settings and Verify mandatory
		try
		{
			// The save action receives the instance as its "focus" value.
			saveButton.getAction().putValue("focus",instance);
			setSaveButtonState(instance);
		}
		catch (Exception e1)
		{
			logger.error("Unexpected error trying to initialize Save button "+saveButton);
			e1.printStackTrace();
		}
		String objname=null;
		if( instance.hasProperty("name") )
			objname=(String)instance.getValue("name");
		Long objid=instance.getId();
		// For example, with class label "Order": no name and id 0 gives "Order:<New>", id 17 gives
		// "Order:17", and the name "Alpha" gives "Order:Alpha".
		title=browser.getClass(classname).getLabel()+":"+(objname!=null ? objname : objid==0 ? "<New>" : objid.toString());
		boolean checksec=desk.getSecMgr().exec(desk.getSession(),cloneButton.getActionCommand(),getInstance(),null);
		// Cloning and the relation tabs are available only for a stored instance, one with a
		// nonzero id.
		cloneButton.setEnabled(objid!=0 && checksec);
		tabpane.setEnabled(objid!=0);
		if( classVO.isAttachmentEnabled() )
		{
			try
			{
				attPanel.setClassvo(classVO);
				attPanel.setFocus(instance);
				attPanel.refresh();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Runs after the editor holds the new instance, because setAccessMode reads the owner
		// through getInstance.
		setAccessMode();

		// Set dynamic bound buttons
		setDynamicButtonState();
	}

	// getters and setters for encapsulated fields
	@Override
	public String getClassname()
	{
		return classname;
	}

	@Override
	public void setClassname( String classname ) throws RemoteException
	{
		// remove all components
		this.classname=classname;
		// Clears the content pane and rebuilds all components for the new class.
		getContentPane().removeAll();

		this.initComponents();
		this.initComponentsPostAuto(classname);
	}

	@Override
	public CLBrowser getBrowser()
	{
		return browser;
	}

	@Override
	public void setBrowser( CLBrowser browser )
	{
		this.browser=browser;
	}

	@Override
	public void save_pre()
	{
		saving=true;

	}

	@Override
	public void save_post()
	{
		// Clears both the frame's flag and the instance's own dirty mark.
		saving=false;
		dirty=false;
		getInstance().setDirty(false);
	}

	@Override
	public void save()
	{
		// save_pre runs first so that any setValues call made during the click skips the override
		// prompt.
		save_pre();
		saveButton.getAction().putValue("focus",getInstance());
		// doClick fires the save button's listeners synchronously, so save_post runs after they
		// return.
		saveButton.doClick();
		save_post();
	}

	@Deprecated
	@Override
	public void init( ActionEvent evt )
	{

	}

	@Override
	public ClassVO getRelatedClassVO()
	{
		// Caches the destination class of the active relation; refreshRel replaces the cached
		// value each time it runs.
		if( relatedClassVO==null )
		{
			relatedClassVO=browser.getClass(getActiveRelationVO().getDestClassName());
		}
		return relatedClassVO;
	}

	@Override
	public Component getActiveTab()
	{
		return tabpane.getSelectedComponent();
	}

	@Override
	public RelationVO getActiveRelationVO()
	{
		return tabpane.getRel(tabpane.getSelectedIndex());
	}

	/**
	 * Called when the tab selection changes. The placeholder tab hides the relation buttons and
	 * skips the refresh; an exception while reading the relation still falls through to the
	 * refresh.
	 */
	@Override
	public void stateChanged( ChangeEvent arg0 )
	{
		try
		{
			RelationVO rel = getActiveRelationVO();
			if (rel == null)
			{
				setRelButtonsVisible(false);
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		refreshActiveTab();
	}

	private void setRelButtonsVisible( boolean visible )
	{
		addRelButton.setVisible(visible);
		selRelButton.setVisible(visible);
		unRelButton.setVisible(visible);

	}

	@Override
	public void setRelatedClassVO( ClassVO relatedClassVO )
	{
		this.relatedClassVO=relatedClassVO;
	}

	/**
	 * Runs for every dynamic method button besides its own action. It loads the current user,
	 * class and instance into the action and lets the helper set the method arguments.
	 */
	@Override
	void methodButtonClicked( ActionEvent evt)
	{
		if (!(evt.getSource() instanceof JButton))
			return;
		JButton b = (JButton) evt.getSource();
		Action action = b.getAction();
		action.putValue("user", getUser());
		action.putValue("class", classVO);
		action.putValue("focus", getInstance());
		if (action instanceof OMSAction)
		{
			try
			{
				MethodActionHelper.setMethodArguments((OMSAction) action);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		// Clone clears the key and disables the clone button, so the edited copy cannot be cloned
		// again before it has an id.
		if (action.getValue(Action.ACTION_COMMAND_KEY).equals("clone"))
		{
			clearOID();
			cloneButton.setEnabled(false);
		}
	}

	/**
	 * Handles "notifySelect" and "notifyNew", usually from child select or new frames. It collects
	 * the chosen instances, relates each one to this instance through the active relation and
	 * refreshes the view. A "refresh" event either adopts a key from the event or reloads from the
	 * browser. Any other event name does nothing.
	 */
	@Override
	public String onEvent( OMSEvent e )
	{
		OMSAction action=e.getAction();
		if( "notifySelect".equals(e.getName()) || "notifyNew".equals(e.getName()) )
		{
			if( e.getSource() instanceof CLInternalFrame )
			{
				// A source frame whose parent key differs from this frame's key is only logged;
				// the relation is still made.
				if( ((CLInternalFrame)e.getSource()).getParentKey().intValue()!=getKey().intValue() )
				{
					logger.warn("The source frame is not children form from this form.");
				}
			}
			ClassVO destClass=(ClassVO)action.getValue("class");
			RelationVO rel=getActiveRelationVO();

			Instance relatedInstance=null;
			Vector<Instance> vRelatedInstances=new Vector<Instance>();
			Object focus=action.getValue("focus");
			Object oids=action.getValue("oids");
			// A DataInstance in "focus" wins over "oids".
			if( focus!=null && focus instanceof DataInstance )
			{
				relatedInstance=(DataInstance)action.getValue("focus");
				vRelatedInstances.add(relatedInstance);
			}
			else if( oids!=null )
			{
				String rel_oid="";
				if (oids instanceof long[])
				{
					// A long[] of oids loads each instance by id; failed lookups are skipped and
					// do not stop the loop.
					for( int ii=0 ; ii<((long[])oids).length ; ii++ )
					{

						try
						{
							relatedInstance=browser.getInstance(destClass.getName(),((long[])oids)[ii]);
						}
						catch (Exception exx)
						{
							exx.printStackTrace();
							relatedInstance=null;
						}

						if( relatedInstance!=null )
						{
							vRelatedInstances.add(relatedInstance);
						}
					}
				}
				else
				{
					// A Long oid is turned into a string; for a String oid, the key is read from
					// index 1 of the event's value array.
					if( oids instanceof Long )
						rel_oid=""+oids;
					else if( oids instanceof String )
						rel_oid=(String)e.getValue()[1];
					try
					{
						// If the key lookup fails, the method returns null and nothing is related.
						relatedInstance=browser.getInstanceSet(destClass.getName(),destClass.getPropertyNames()[0],
								rel_oid).getInstance(0);
						vRelatedInstances.add(relatedInstance);
					}
					catch (Exception re)
					{
						re.printStackTrace();
						return null;
					}
				}
			}
			try
			{
				// Selects this frame; a vetoed selection is ignored.
				this.setSelected(true);
			}
			catch (Exception e1)
			{
			}
			// Each collected instance is sent to the desk as a "relate" request with the active
			// relation; a failure is printed and the loop continues.
			for( int j=0 ; j<vRelatedInstances.size() ; j++ )
			{
				relatedInstance=(Instance)vRelatedInstances.elementAt(j);
				if( relatedInstance!=null )
				{
					try
					{
						desk.send(2,"relate",new Object[] { rel,getInstance(),relatedInstance });
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
					}
				}
			}
			logger.info("Updating view after relation...");
			jPanelInstance.refreshComponents();
			Component activetab=getActiveTab();
			// A single-instance tab shows the last related instance.
			if( activetab instanceof CLJPanelOpenInstanceTab )
			{
				try
				{
					((CLJPanelOpenInstanceTab)activetab).setInstance((DataInstance)relatedInstance);
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
			refreshActiveTab();
		}
		else if( "refresh".equals(e.getName()) )
		{
			if (attPanel != null)
				attPanel.refresh();
			if( action.getValue("panelKey")!=null )
			{
				logger.debug("Tab Event: Panel ID:"+action.getValue("panelKey"));
			}
			// When the action carries an args array, the event value holds a stored key, either as
			// the first element of an Object[] or of a long[]. That key becomes the instance's id
			// and value 0, and the instance is shown again and marked clean. For example, a value
			// of {57L} gives id 57.
			if( action.getValue("args") instanceof Object[] )
			{
				try
				{
					Instance inst=getInstance();
					Object value=e.getValue();
					long pk=0L;
					if( value instanceof Object[] )
					{
						pk=(Long)((Object[])value)[0];
					}
					if( value instanceof long[] )
					{
						pk=((long[])value)[0];
					}
					inst.setId(pk);
					inst.setValue(0,new Long(pk));
					setValues(inst);
					dirty=false;
					inst.setDirty(false);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
			else
				refresh();
		}
		// Every path returns null, including the failed key lookup above.
		return null;
	}

	@Override
	public Instance getInstance()
	{
		// Prefers the editor's instance, then the loaded one. The final fallback builds a new
		// blank DataInstance on every call, so changes made to it are not kept.
		if( jPanelInstance!=null )
			return jPanelInstance.getInstance();
		else if(instance!=null)
			return instance;
		else 
			return new DataInstance(this.classVO);
	}

	@Override
	public void init( OMSAction action )
	{
		// Maps the action's "class", "oids" and "formKey" values to the three init parameters.
		Object[] args=new Object[3];
		args[0]=action.getValue("class");
		args[1]=action.getValue("oids");
		args[2]=action.getValue("formKey");
		init(args);
	}

	/**
	 * Called whenever the internal frame is being closed, including by X button.
	 */
	@Override
	public void internalFrameClosing( InternalFrameEvent e )
	{
		// The editor's focused field is refreshed before the dirty check.
		if( jPanelInstance!=null )
			jPanelInstance.refreshFocused();
		// The prompt appears only when there are unsaved edits and the save action is enabled.
		if( this.dirty && saveButton.getAction().isEnabled() )
		{
			int option=confirmSaveChanges();
			switch (option)
			{
			// Yes saves first and then lets the frame close; No closes and discards the edits.
			case JOptionPane.YES_OPTION:
				save();
				break;
			case JOptionPane.NO_OPTION:
				break;
			// Cancel or closing the dialog returns before the superclass handler runs.
			case JOptionPane.CANCEL_OPTION:
			default:
				return;
			}
		}
		super.internalFrameClosing(e);
	}

	/**
	 * Enables saving only when security allows it, no mandatory property is missing and the
	 * instance is dirty; otherwise the tooltip gives the first failing reason in that order.
	 */
	private void setSaveButtonState( Instance inst ) throws RemoteException,DataModelException
	{
		// A nonzero result is the index of a missing mandatory property; 0 means none is missing,
		// so the key at index 0 is never reported. For example, 3 names the fourth property.
		int propidx=browser.verifyMandatory(inst);
		boolean checksec=desk.getSecMgr().exec(desk.getSession(),saveButton.getActionCommand(),getInstance(),null);
		if( checksec && propidx==0 && inst.isDirty() )
			saveButton.setEnabled(true);
		else
		{
			saveButton.setEnabled(false);
			if( !checksec )
				saveButton.setToolTipText("Disabled by security policy.");
			else if( propidx!=0 )
				saveButton.setToolTipText("Property '"+classVO.getPropertyNames()[propidx]+"' is mandatory.");
			else if( !inst.isDirty() )
				saveButton.setToolTipText("There aren't any changes to save.");
		}

	}

	/**
	 * Endpoint for changed properties
	 */
	@Override
	public void propertyChange( PropertyChangeEvent e )
	{
		try
		{
			// Only the "instance" property is handled; its new value decides the save state.
			if( e.getPropertyName().equals("instance") )
			{
				setSaveButtonState((Instance)e.getNewValue());
				// Any edit marks the frame dirty, even when saving stays disabled.
				this.dirty=true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void refresh()
	{
		try
		{
			Instance inst=getInstance();
			// An unsaved new instance has no stored record to reload while a save is running.
			if( inst.getId()==0 && saving )
				return;
			// Reloads the instance from the browser, shows it through setValues and then refreshes
			// the active tab; errors appear in a dialog.
			setValues(browser.getInstance(getInstance()));
			refreshActiveTab();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this,e.getLocalizedMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	@Override
	public void setDynamicButtonState()
	{
		// Runs at the end of setValues, so the permissions of every dynamic action follow the
		// current instance.
		if( dynbuttons==null || dynbuttons.length==0 )
			return;
		for( int i=0 ; i<dynbuttons.length ; i++ )
		{
			Action act=dynbuttons[i].getAction();
			// The security check uses the action's command string and the current instance.
			boolean checksec=desk.getSecMgr().exec(desk.getSession(),""+act.getValue(Action.ACTION_COMMAND_KEY),getInstance(),null);
			act.setEnabled(checksec);
		}
	}

	@Override
	public void setAccessMode()
	{
		try
		{
			// Get the current instance and check its "owner" property
			if( getInstance().getIndex("owner")==-1 )
				return;
			// An owner that is null or 0 counts as owned by the current user.
			boolean isOwner=true;
			if( getInstance().hasProperty("owner") )
			{
				Long oOwner=(Long)getInstance().getValue("owner");
				// For example, owner 12 and user 12 give mode 1; owner 12 and user 5 give mode 2.
				// A class without an "owner" property returned earlier, leaving the mode
				// unchanged.
				if( oOwner!=null && oOwner!=0L )
				{
					long lOwnerId=oOwner;
					long actualUser=(new Long(desk.getUserInstance().getId()));
					isOwner=(lOwnerId==actualUser);
				}
			}
			if( !isOwner )
				setAccessMode(2);
			else
				setAccessMode(1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void setAccessMode( int mode )
	{
		// The mode goes to the editor and to each tab content that implements Access.
		jPanelInstance.setAccessMode(mode);
		for (int i = 0; i < tabpane.getComponentCount(); i++)
		{
			Component tc = tabpane.getComponentAt(i);
			if (tc instanceof Access)
				((Access)tc).setAccessMode(mode);
		}
	}
}
