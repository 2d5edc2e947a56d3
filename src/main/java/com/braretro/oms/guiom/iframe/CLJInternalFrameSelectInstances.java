/*
 * Provides a search window for the instances of one data-model class. The user fills in filter
 * fields in the upper pane, and the search button turns each non-empty field into a Filter, runs a
 * SelectQuery through the browser, passes the result through the security manager and shows it in
 * the lower results pane. Every init overload ends in init(ClassVO), which builds the scroll pane,
 * the toolbar, the filter and results panes and a vertical split between them. showFilterPanel and
 * showResultsPanel move the divider automatically, sharing two alternating flags and the last
 * auto-set location so that a divider dragged by the user is left alone. A notifySelect or
 * notifySelectClone event from the results pane is forwarded to this frame's listeners, and then
 * the frame closes.
 */
package com.braretro.oms.guiom.iframe;

import com.braretro.oms.guiom.CLGuiomBase;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.actions.data.SelectUseAction;
import com.braretro.oms.guiom.comp.JPanelToolBar;
import com.braretro.oms.guiom.comp.OMSMenuItem;
import com.braretro.oms.guiom.control.OMSEvent;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.guiom.panel.CLJPanelInstanceEditor;
import com.braretro.oms.guiom.panel.CLJPanelInstanceFilter;
import com.braretro.oms.guiom.panel.CLJPanelResults;
import com.braretro.oms.guiom.panel.InstanceEditorFocusTraversalPolicy;
import com.braretro.oms.guiom.panel.PDControlScrollPane;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.sql.Field;
import com.braretro.oms.sql.Filter;
import com.braretro.oms.sql.SelectQuery;
import com.braretro.util.Messages;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.apache.log4j.Logger;

public class CLJInternalFrameSelectInstances extends CLInternalFrame {
	/**
	 * Chooses the event name the results pane uses as its default action: NOTIFY_SELECT maps to
	 * "notifySelect" and NOTIFY_SELECT_CLONE maps to "notifySelectClone".
	 */
	public static enum SelectAction {
		NOTIFY_SELECT,
		NOTIFY_SELECT_CLONE}
	
	/*fields*/
	protected Logger logger;
	protected ClassVO classVO;
	protected String classname;
	protected CLBrowser browser;
	protected JPanelToolBar toolbarPane;
	protected CLJPanelInstanceFilter searchFiltersPane;
	protected CLJPanelResults southPane;
	protected CLDesktop desk;
	protected JPanel mainPane;
	protected JSplitPane splitPane;
	protected JPanel northPane;
	/**
	 * When false, neither showFilterPanel nor showResultsPanel ever moves the divider.
	 */
	public boolean autoAdjustDivider = true;
	/**
	 * These two flags alternate: each show method clears its own flag and sets the other, so each
	 * pane is auto-sized once per switch between them.
	 */
	private boolean bFirstEnteredFilter;
	private boolean bFirstEnteredResults;
	/**
	 * Divider position last set automatically; 0 means none is recorded, and
	 * userModifiedDividerLocation then reports no user change.
	 */
	private int autoAdjustedLocation;
	/**
	 * Event name given to the results pane as its default action; it is used only when the frame
	 * has a parent key.
	 */
	private String defaultAction;

	public CLJInternalFrameSelectInstances() {
		// With no argument, clicking a result uses the plain "notifySelect" action.
		this(SelectAction.NOTIFY_SELECT);
	}

	public CLJInternalFrameSelectInstances(SelectAction defaultActionOnClick) {
		super();
		switch (defaultActionOnClick) {
			case NOTIFY_SELECT:
				defaultAction = "notifySelect";
				break;
			case NOTIFY_SELECT_CLONE:
				defaultAction = "notifySelectClone";
				break;
		}
	}

	// called by the invoker on clicking from the menu
	@Override
	public void init(java.awt.event.ActionEvent e) {
		// The menu item's key is taken as the class name and passed on as a one-element argument
		// array.
		String classname = ((OMSMenuItem) e.getSource()).getKey();
		init(new String[] { classname });
	}

	public void init(Object args[]) {
		
		// args[0] may be a ClassVO or a class-name String. A failed cast selects the String path,
		// which looks up the class in the first data model. Any other type throws
		// ClassCastException from the second cast.
		try {					
			classVO = (ClassVO)args[0];
			classname = classVO.getName();
		} catch(ClassCastException cce) {
			classname = (String) args[0];
			classVO = CLGuiomBase.getDesk().getBrowser().getApp().getDataModelVOs()[0].getClassVO(classname);
		}
		// The optional Integer second argument must become the parent key before init(ClassVO)
		// runs, because initComponentsPostAuto reads it to decide whether to add the select
		// buttons.
		if (args.length >= 2 && args[1] instanceof Integer) {
			setParentKey((Integer) args[1]);
		}
		init(classVO);
	}
	
	/**
	 * Builds from the classVO field, which each calling overload assigns before calling here.
	 */
	public void init(ClassVO classvo) {
		logger = Logger.getLogger(getClass());
		logger.debug("initializing...");
		desk = CLGuiomBase.getDesk();
		browser = desk.getBrowser();
		initComponents();
		initComponentsPostAuto();
		title = Messages.getString("CLJInternalFrameSelectInstances.0") + classVO.getLabel(); //$NON-NLS-1$
	}

	private void initComponents() {
		// The content pane holds a single scroll pane whose viewport contains mainPane; the split
		// pane is added to mainPane later in initComponentsPostAuto.
		mainPane = new JPanel();
		getContentPane().setLayout(new BoxLayout(getContentPane(),
				BoxLayout.Y_AXIS));
		mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.Y_AXIS));
		PDControlScrollPane scrollpane = new PDControlScrollPane();
		scrollpane.getViewport().add(mainPane);
		scrollpane
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollpane
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollpane.getVerticalScrollBar().setUnitIncrement(16);
		getContentPane().add(scrollpane);
	}
	
	/** Initialize the components automatically created based on the classVO */ 
	private void initComponentsPostAuto(){
		// Builds the search and open buttons, with icon paths and labels read from the message
		// bundle.
		toolbarPane = new JPanelToolBar();
		JButton aButton = new JButton(); 
		ImageIcon anIcon = new ImageIcon(getClass().getResource(Messages.getString("CLJInternalFrameSelectInstances.1"))); //$NON-NLS-1$
		aButton.setIcon(anIcon);
		aButton.setText(Messages.getString("CLJInternalFrameSelectInstances.2")); //$NON-NLS-1$
		aButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				jButtonSearchMouseClicked(evt);
			}
		});
		toolbarPane.addButton(aButton);
		
		aButton = new JButton(); 
		anIcon = new ImageIcon(getClass().getResource(Messages.getString("CLJInternalFrameSelectInstances.3"))); //$NON-NLS-1$
		aButton.setIcon(anIcon);
		aButton.setText(Messages.getString("CLJInternalFrameSelectInstances.4")); //$NON-NLS-1$
		aButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				jButtonOpenMouseClicked(evt);
			}
		});
		toolbarPane.addButton(aButton);	
		
		searchFiltersPane = new CLJPanelInstanceFilter(classVO);
		searchFiltersPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		southPane = new CLJPanelResults(desk, classname);
		
		southPane.setPopupEnabled(true);
		southPane.unregisterUIController();
		southPane.addOMSEventListener(this);
		// Both SelectUseAction buttons, one plain and one cloning, appear only for a parent key
		// above zero. The results pane then gets this frame's key and the event name chosen in the
		// constructor.
		if(getParentKey()!=null && getParentKey() > 0){
			//Select buttons only when opened from a parent form
			boolean clone = false;
			SelectUseAction action = new SelectUseAction(this, clone);
			aButton = new JButton();					
			aButton.setAction(action);
			toolbarPane.add(aButton);
			//SelectNew
			clone=true;
			action = new SelectUseAction(this, clone);
			aButton = new JButton();					
			aButton.setAction(action);
			toolbarPane.add(aButton);			
			southPane.setParentKey(getKey());			
			southPane.setDefaultAction(1,defaultAction);
		}
		logger.debug("Creating North panel...");
		// create North panel
		northPane = new JPanel();
		northPane.setLayout(new BoxLayout(northPane, BoxLayout.Y_AXIS));
		logger.debug("Adding main toolbar panel...");
		toolbarPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		northPane.add(toolbarPane);
		logger.debug("Adding instance panel, searchFiltersPane ...");
		FlowLayout horflow = new FlowLayout(FlowLayout.LEFT, 0, 0);
		JPanel northContent = new JPanel(horflow);
		northContent.setAlignmentX(Component.LEFT_ALIGNMENT);
		northContent.add(searchFiltersPane);
		northContent.add(Box.createHorizontalGlue());
		northPane.add(northContent);
		southPane.setMinimumSize(new Dimension(10, 10));
		northPane.add(searchFiltersPane);
		logger.debug("Creating jSplitPane and adding North & South...");
		splitPane = new JSplitPane();
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// Each dimension is capped at the screen size minus 50, e.g. 1920x1080 gives 1870x1030.
		// The north height cap also bounds the divider position in showFilterPanel.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		screenSize.height -= 50;
		screenSize.width -= 50;
		searchFiltersPane.setMaximumSize(screenSize);
		northPane.setMaximumSize(screenSize);
		northPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		splitPane.setLeftComponent(northPane);
		splitPane.setRightComponent(southPane);
		splitPane.setOneTouchExpandable(true);
		logger.debug("Adding splitPane to mainPane...");
		mainPane.add(splitPane);
		logger.debug("Setting focus traversal policy...");
		setFocusTraversalPolicy(new InstanceEditorFocusTraversalPolicy(
				getFocusTraversalPolicy(),
				searchFiltersPane.getInputComponents()));
		// resizeSplit runs after pack, so its split height wins over the packed one.
		pack();
		resizeSplit();
		logger.debug("Setting frame properties (resizable, closable, iconifiable, maximizable...");
		setResizable(true);
		setClosable(true);
		setIconifiable(true);
		setMaximizable(true);
		logger.debug("Resizing split...");
		// Both flags start true, so the first call to either show method may adjust the divider.
		bFirstEnteredFilter = true;
		bFirstEnteredResults = true;
	}
	private void resizeSplit(){
		// Keeps the width and sets the height to the sum of the two panes' preferred heights, e.g.
		// 300 + 200 gives 500.
		Dimension d = splitPane.getSize();
		d.height = northPane.getPreferredSize().height + southPane.getPreferredSize().height; 
		splitPane.setSize(d);
	}

	protected void showFilterPanel() {
		//Move the divider down to show the filter pane
		if(bFirstEnteredFilter && autoAdjustDivider && !userModifiedDividerLocation()){
			resizeSplit();
			splitPane.setDividerLocation(
					(int)min(northPane.getMaximumSize().getHeight(), 
							splitPane.getSize().getHeight()
							)
				);
			bFirstEnteredResults = true;
			bFirstEnteredFilter = false;
			autoAdjustedLocation = splitPane.getDividerLocation();
		}
	}
	private boolean userModifiedDividerLocation(){
		// Counts as user-modified only when an automatic position was recorded and the divider has
		// moved since, e.g. recorded 120 and now 180 gives true, while recorded 0 always gives
		// false.
		boolean b = autoAdjustedLocation != splitPane.getDividerLocation();
		boolean b2 = autoAdjustedLocation > 0;
		return b && b2;
	}
	protected void showResultsPanel() {
		//show full results
		//Shrink the Filter Pane to its minimum
		if(bFirstEnteredResults && autoAdjustDivider && !userModifiedDividerLocation()){
			// Shrinks the filter pane to the north pane's minimum height so the results get the
			// most room.
			int minSize = (int)northPane.getMinimumSize().getHeight();
			splitPane.setDividerLocation(minSize);
			bFirstEnteredResults = false;
			bFirstEnteredFilter = true;
			autoAdjustedLocation = splitPane.getDividerLocation();
		}
	}

	private void jButtonOpenMouseClicked(final java.awt.event.MouseEvent evt) {
		open();
	}

	private void jButtonSearchMouseClicked(java.awt.event.MouseEvent evt) {
		select();
	}

	public String getClassname() {
		return classname;
	}

	/**
	 * Replacing the class rebuilds the whole content pane, so the toolbar, filters, results pane
	 * and listeners are created anew.
	 */
	public void setClassname(String classname) {
		this.classname = classname;
		this.classVO = CLGuiomBase.getDesk().getBrowser().getApp().getDataModelVOs()[0].getClassVO(classname);
		getContentPane().removeAll();
		initComponents();
		initComponentsPostAuto();
	}

	public CLBrowser getBrowser() {
		return browser;
	}

	public void setBrowser(CLBrowser browser) {
		this.browser = browser;
	}
	
	public void open() {
		southPane.openResult();
	}

	public void delete() {
		southPane.deleteRecord();
	}

	

	public void select() {
		// build the filters from the search fields
		Vector<Filter> filters = new Vector<Filter>();
		// Each named value of the refreshed filter instance becomes one Filter on that property of
		// this class.
		Instance filterInstance = searchFiltersPane.getRefreshedInstance();
		if (filterInstance != null && filterInstance.getValues() != null) {
			// first the user input fields
			for (int i = 0; i < filterInstance.getValues().length; i++) {
				String propertyName = filterInstance.getName(i);
				logger
						.debug(Messages.getString("CLJInternalFrameSelectInstances.5") + filterInstance.getName(i) + Messages.getString("CLJInternalFrameSelectInstances.6") + filterInstance.getValue(i)); //$NON-NLS-1$ //$NON-NLS-2$
				Object o = filterInstance.getValue(i);
				// Null or empty values add no filter. If every field is empty, farray stays null
				// and the query runs without filters.
				if (o == null || o.toString().length() == 0){
					continue;
				}
				Filter f = new Filter();
				f.setField1(new Field(classname, propertyName));
				// op 6 matches with '%' wildcards
				if(!(o instanceof String && ((String) o).contains("%"))){
					f.setOp(searchFiltersPane.getOperator(propertyName));
					if(f.getOp()==6 && o instanceof String){
						o="%"+o+"%";
					}
				} else {
					f.setOp(6);
				}
				// op 7 takes a comma separated list of values
				if(f.getOp()==7){
					// "a,b,c" becomes three strings. The parts are not trimmed, so "a, b" yields
					// "a" and " b".
					o = o.toString().split(",");
				}
				f.setField2(new Field(null, null, o));
				// op 12 needs a second date, without one fall back to op 1
				if(f.getOp()==12){
					Date d2 = searchFiltersPane.getSecondDate(propertyName);
					if(d2==null)
						f.setOp(1);
					else
						f.setField2b(new Field(null, null, d2));
				}
				filters.addElement(f);
				logger
						.debug(Messages.getString("CLJInternalFrameSelectInstances.8") + filterInstance.getName(i) + Messages.getString("CLJInternalFrameSelectInstances.9") + o); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// All filters are placed in the single row farray[0], e.g. three filters give a
		// Filter[1][3].
		Filter farray[][];
		SelectQuery q1;
		if (filters.size() > 0) {
			farray = new Filter[1][filters.size()];
			for (int i = 0; i < filters.size(); i++) {
				farray[0][i] = filters.elementAt(i);
			}
		} else {
			farray = null;
		}
		// The query selects the class's searchable properties.
		q1 = new SelectQuery(Field.getFields(classname, classVO.getSearchablePropertyNames()), farray, null);
		logger.debug(Messages.getString("CLJInternalFrameSelectInstances.11") + q1.toString()); //$NON-NLS-1$
		try {
			desk.setStatusMsg("Retrieving data...");
			InstanceSet is = browser.executeQuery(q1, false);
			// The count is taken before the security filter, so the user message reports rows
			// found, not rows shown. If the security manager returns null, the method returns with
			// the results pane and status unchanged.
			int instanceCount = is.getInstanceCount();
			is = desk.getSecMgr().filter(desk.getSession(), is, "SELECT");
			if(is == null)
				return;
			is.setClassname(classname);
			is.setClassVO(classVO);
			southPane.setResultSet(is);
			// Resetting the recorded location and the results flag makes showResultsPanel shrink
			// the filter pane after every search, even after a user drag.
			autoAdjustedLocation = 0;
			bFirstEnteredResults = true;
			desk.send(1, "usermsg",instanceCount+Messages.getString("CLJInternalFrameSelectInstances.12")); //$NON-NLS-1$ //$NON-NLS-2$
			showResultsPanel();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				desk.send(1, "usermsg",Messages.getString("CLJInternalFrameSelectInstances.13") + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	private double min(double height, double height2){
		return (height <= height2) ? height : height2;
	}
	
	@Override
	public String onEvent(OMSEvent ev){
		logger.debug(Messages.getString("CLJInternalFrameSelectInstances.14") + ev.getName()); //$NON-NLS-1$
		// A selection event is forwarded through send, and the frame closes even if send throws.
		// Every other event goes to the superclass, and the method always returns null.
		if(ev.getName().equals("notifySelect") || ev.getName().equals("notifySelectClone")){
			try {
				send(ev);
			} catch (Exception e) {
				e.printStackTrace();
			}
			doDefaultCloseAction();
		} else
			super.onEvent(ev);
		return null;
	}
	
	
	public ClassVO getClassVO() {
		return classVO;
	}

	public CLJPanelResults getJPanelResultsTable() {
		return southPane;
	}


	@Override
	public void init(OMSAction action) {
		// The action carries the ClassVO under "class" and an optional Integer parent key under
		// "formKey".
		ClassVO clsvo = (ClassVO)action.getValue("class");
		classVO = clsvo;
		classname = classVO.getName();
		Integer pfk = (Integer)action.getValue("formKey");
		if(pfk != null)
			setParentKey(pfk);
		init(classVO); 
	}
	@Override
	public void refresh() {
	}
	public CLJPanelInstanceEditor getJPanelInstanceFilters() {
		return searchFiltersPane;
	}
	
	public Component getComponent(String string) {
		return searchFiltersPane.getComponent(string);
	}
	
	public void setJPanelInstanceFilters(
			CLJPanelInstanceFilter panelInstanceFilters) {
		this.searchFiltersPane = panelInstanceFilters;
	}
	
	public JPanel getJPanelMain() {
		return mainPane;
	}
	
	public void setJPanelMain(JPanel panelMain) {
		this.mainPane = panelMain;
	}
	
	public JPanelToolBar getJPanelToolBar() {
		return toolbarPane;
	}
	
	public void setJPanelToolBar(JPanelToolBar panelToolBar) {
		this.toolbarPane = panelToolBar;
	}
	
	/**
	 * Only the field changes; the split height is then recomputed from the new panel's preferred
	 * height.
	 */
	public void setJPanelResultsTable(CLJPanelResults panelResultsTable) {
		this.southPane = panelResultsTable;
		resizeSplit();
	}
}
