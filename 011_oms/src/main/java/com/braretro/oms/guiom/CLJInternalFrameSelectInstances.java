/*
 * Shows a search frame for one class, with the toolbar and a filter panel above a split divider
 * and a results table below it. select turns each non-blank filter field into a Filter, runs a
 * query through the browser and hands the result set to the table. Moving the mouse over either
 * half shifts the divider to give that half more room, unless the user has dragged it since the
 * last automatic move. When the frame has a positive parent key, a left click in the table raises
 * notifySelect, which onEvent forwards before closing the frame.
 */
package com.braretro.oms.guiom;

import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.actions.data.SelectUseAction;
import com.braretro.oms.guiom.control.OMSEvent;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstanceSet;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.sql.Field;
import com.braretro.oms.sql.Filter;
import com.braretro.oms.sql.SelectQuery;
import com.braretro.util.Messages;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.apache.log4j.Logger;

public class CLJInternalFrameSelectInstances extends CLInternalFrame {
    
    protected Logger logger;
	protected ClassVO classVO;
    protected String  classname;         
    protected CLBrowser browser;            
    protected JPanelToolBar jPanelToolBar;
    protected CLJPanelInstanceFilter jPanelInstanceFilters;
    protected CLJPanelResults jPanelResultsTable;
    protected CLDesktop desk;    
    protected JPanel jPanelMain;
    protected JSplitPane jSplitPane;
    protected JPanel aboveDivider;

    /**
     * When false, the divider is never moved automatically.
     */
    public boolean autoAdjustDivider = true;
    /**
     * filterPanelShown and resultsPanelShown say which automatic move is allowed next. Each show
     * method clears its own flag and sets the other, so the two moves alternate.
     */
    private boolean filterPanelShown;
    private boolean resultsPanelShown;
    /**
     * Divider position after the last automatic move, or 0 when none is recorded.
     */
    private int lastDividerLocation;
    
    @Override
    public void init(ActionEvent action)
    {
    	// The menu item's key carries the class name, which init(Object[]) resolves against the
    	// first data model.
    	String classname = (String)((OMSMenuItem)action.getSource()).getKey();
    	init(new String[]{classname});
    }
    
    public void init(Object[] param)
    {
    	// param[0] may be a ClassVO or a class name, with a String handled in the catch. A second
    	// element that is not an Integer leaves the parent key unset.
    	try {
			classVO = (ClassVO) param[0];
			classname = classVO.getName();
		} catch (ClassCastException e) {
			classname = (String) param[0];
	    	classVO = CLGuiomBase.getDesk().getBrowser().getApp().getDataModelVOs()[0].getClassVO(classname);
		}    	
    	if ((param.length>=2) && (param[1] instanceof java.lang.Integer))
    	{
    		this.setParentKey((java.lang.Integer)param[1]);
    	}
        init(classVO);
    }
    
    /**
     * Builds the frame for the current class
     */
    public void init(ClassVO cls)
    {    
    	// Works from the classVO and classname fields rather than the argument, so callers set
    	// those fields first, as both other init methods do.
    	logger = Logger.getLogger(this.getClass ());
        logger.debug("initializing...");
        desk = CLGuiomBase.getDesk();
        this.browser = desk.getBrowser();
        initMainPanel();
        buildToolBarAndResults();
        title = Messages.getString("CLJInternalFrameSelectInstances.0") + classVO.getLabel();  //$NON-NLS-1$
    }
    
    private void initMainPanel()
    {
        jPanelMain = new JPanel();
	    BoxLayout lm = new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS);
        this.getContentPane().setLayout(lm);
        lm = new BoxLayout(jPanelMain, BoxLayout.Y_AXIS);
        jPanelMain.setLayout(lm);        
        this.getContentPane().add(jPanelMain);
        this.pack();
    }
    
    private void buildToolBarAndResults()
    {
    	jPanelToolBar = new JPanelToolBar();
    	JButton importButton = new JButton();
    	importButton.setIcon(new ImageIcon(getClass().getResource(Messages.getString("CLJInternalFrameSelectInstances.1")))); //$NON-NLS-1$
    	importButton.setText(Messages.getString("CLJInternalFrameSelectInstances.2"));     //$NON-NLS-1$
    	// Both toolbar buttons react to mouseClicked: importButton runs select and openButton
    	// opens the selected result.
    	importButton.addMouseListener(
      		new java.awt.event.MouseAdapter() {
      			@Override
      			public void mouseClicked(java.awt.event.MouseEvent e) {
      				onSelectClicked(e);
      			}
      		}
      	);
    	jPanelToolBar.add(importButton); 
    	JButton openButton = new JButton();
    	openButton.setIcon(new ImageIcon(getClass().getResource(Messages.getString("CLJInternalFrameSelectInstances.3")))); //$NON-NLS-1$
    	openButton.setText(Messages.getString("CLJInternalFrameSelectInstances.4"));     //$NON-NLS-1$
    	openButton.addMouseListener(
      		new java.awt.event.MouseAdapter() {
      			@Override
      			public void mouseClicked(java.awt.event.MouseEvent e) {
      				onOpenClicked(e);
      			}
      		}
      	);
    	jPanelToolBar.add(openButton); 
    	jPanelInstanceFilters = new CLJPanelInstanceFilter(classVO);    	
    	jPanelResultsTable = new CLJPanelResults(desk,classname);
    	jPanelResultsTable.setPopupEnabled(true);
    	// The table is detached from its UI controller and sends its OMS events to this frame,
    	// whose onEvent handles notifySelect.
    	jPanelResultsTable.unregisterUIController();
    	jPanelResultsTable.addOMSEventListener(this);
    	jPanelResultsTable.addMouseListener(new com.braretro.swing.MouseAdapter()
    	{
    		@Override
    		public void mouseEntered(java.awt.event.MouseEvent e) {
				showResultsPanel();
				
			}    		
    	});
    	// Only a positive parent key adds the select-use button and makes a left click in the
    	// table fire notifySelect. The table gets this frame's own key as its parent key.
    	if ((this.getParentKey()!=null) && this.getParentKey()>0)
    	{
          SelectUseAction selectAction = new SelectUseAction(this);
          JButton selectButton = new JButton();
          selectButton.setAction(selectAction);
          jPanelToolBar.add(selectButton);
          jPanelResultsTable.setParentKey(getKey());
          jPanelResultsTable.setDefaultAction(java.awt.event.MouseEvent.BUTTON1, "notifySelect");
      }
    	aboveDivider = new JPanel();
    	aboveDivider.setLayout(new BoxLayout(aboveDivider, BoxLayout.Y_AXIS));
    	aboveDivider.add(jPanelToolBar); 
    	aboveDivider.add(jPanelInstanceFilters); 
    	jSplitPane = new JSplitPane();
    	jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    	jSplitPane.setLeftComponent(aboveDivider);
    	jSplitPane.setRightComponent(jPanelResultsTable);
    	jSplitPane.setOneTouchExpandable(true);
    	aboveDivider.addMouseListener(new com.braretro.swing.MouseAdapter()
    	{
    		@Override
    		public void mouseEntered(java.awt.event.MouseEvent e) {
				showFilterPanel();
				
			}    		
    	});
    	jPanelMain.add(jSplitPane); 
        this.pack();
        this.setResizable(true);
        this.setClosable(true); 
        this.setIconifiable(true);
        this.setMaximizable(true);
        // Both flags start true, so the first hover over either half moves the divider.
        filterPanelShown = true;
        resultsPanelShown = true;
        
    }
    
    protected void showFilterPanel()
    {
    	if (filterPanelShown && this.autoAdjustDivider && !isDividerMoved())
    	{
    		// The top half grows to its maximum height but never so far that the table drops below
    		// its minimum. For example, a maximum of 500, a split of 400 and a table minimum of
    		// 100 give min(500, 300) = 300.
    		jSplitPane.setDividerLocation((int)min(aboveDivider.getMaximumSize().getHeight(), jSplitPane.getSize().getHeight()-jPanelResultsTable.getMinimumSize().getHeight()));
    		resultsPanelShown = true;
    		filterPanelShown = false;
    		this.lastDividerLocation = jSplitPane.getDividerLocation();
    	}
    }

    //both methods check if divider has been moved to do other stuff.
    private boolean isDividerMoved()
    {
    	// The divider counts as user-moved only when a position greater than 0 is recorded and the
    	// current one differs from it. A fresh frame, or one reset by select, always allows the
    	// automatic move.
    	boolean valueChanged = ((lastDividerLocation!=jSplitPane.getDividerLocation()));
    	boolean changeLastLoc = lastDividerLocation>0;
    	return (valueChanged && changeLastLoc);
    }

    protected void showResultsPanel()
    {
    	if (resultsPanelShown && this.autoAdjustDivider && !isDividerMoved())
    	{
    		// The top half shrinks to its minimum height and the table takes the rest.
    		jSplitPane.setDividerLocation((int)aboveDivider.getMinimumSize().getHeight());
    		resultsPanelShown = false;
    		filterPanelShown = true;
    		this.lastDividerLocation = jSplitPane.getDividerLocation();		
    	}    	
    }    
    private void onOpenClicked(java.awt.event.MouseEvent e) {
		open();
	}
    private void onSelectClicked(java.awt.event.MouseEvent e) {
    	select();
	}
    
    
    public String getClassname() {
        return classname;
    }

    /**
     * Rebuilding empties the content pane, then builds the panel, toolbar and results again for
     * the new class.
     */
    public void setClassname(String classname) {
        this.classname = classname;
        this.classVO = CLGuiomBase.getDesk().getBrowser().getApp().getDataModelVOs()[0].getClassVO(classname);
        getContentPane().removeAll();
        initMainPanel();
        buildToolBarAndResults();
    }

    public CLBrowser getBrowser() {
        return browser;
    }

    public void setBrowser(CLBrowser browser) {
        this.browser = browser;
    }

    /**
     * Opens the selected result
     */
    public void open()
    {
    	jPanelResultsTable.openResult();
    }

    
    public void delete() 
    {
    	jPanelResultsTable.deleteRecord();
    }
    
    public void select()
    {
		Vector<Filter> v = new Vector<Filter>();
    	Filter f=null;
    	String fieldname;
    	Object val;
		Instance i = jPanelInstanceFilters.getRefreshedInstance();
		// Each value of the refreshed filter instance becomes one Filter on this class's field of
		// the same name, and null or empty values are skipped.
		if ((i!=null) && (i.getValues()!=null))
		{
			for (int x=0; x<i.getValues().length; x++)
			{						
				fieldname = i.getName(x);
			    logger.debug(Messages.getString("CLJInternalFrameSelectInstances.5")+i.getName(x)+Messages.getString("CLJInternalFrameSelectInstances.6")+i.getValue(x)); //$NON-NLS-1$ //$NON-NLS-2$
				val = i.getValue(x);
				if ((val==null) || (val.toString().length()==0))	continue; //ignore blanks
				f = new Filter();
				f.setField1(new Field(classname, fieldname));
				// A String containing % forces operator 6 whatever operator the panel holds for
				// the field; otherwise the panel's operator is used.
				if ((val instanceof String) && ((String)val).contains("%"))
				{
					f.setOp(6);
				}
				else
				{
					f.setOp(jPanelInstanceFilters.getOperator(fieldname));
				}
				// Operator 7 takes a list, so the text is split on commas, and "a,b,c" becomes
				// three values.
				if (f.getOp()==7)
				{
					val = val.toString().split(",");
				}
				f.setField2(new Field(null,null,val));
				// Operator 12 needs a second date from the panel. When there is none, the filter
				// drops back to operator 1 with the single value.
				if (f.getOp()==12)
				{
					Date val2 = jPanelInstanceFilters.getSecondDate(fieldname);
					if (val2==null)
					{
						f.setOp(1);
					}
					else
					{
						f.setField2b(new Field(null, null, val2));
					}
				}
				v.addElement(f);
				logger.debug(Messages.getString("CLJInternalFrameSelectInstances.8")+i.getName(x)+Messages.getString("CLJInternalFrameSelectInstances.9")+val); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// All filters go into one row of the two-dimensional array; with no filters, null is
		// passed to the query instead.
		Filter[][] filters = null;
		if (v.size()>0)
		{
			filters = new Filter[1][v.size()];
			for (int k=0; k<v.size(); k++)
			{
				filters[0][k] = v.elementAt(k);
			}
		}
		SelectQuery select = new SelectQuery(new Field[]{new Field(classname,Messages.getString("CLJInternalFrameSelectInstances.10"))}
											,filters
											,null);
		
        logger.debug(Messages.getString("CLJInternalFrameSelectInstances.11")+select.toString()); //$NON-NLS-1$
        try {
			DataInstanceSet instances = browser.executeQuery(select, false);
			// A null result set returns at once, leaving the table and divider as they were and
			// posting no message.
			if (instances==null) return;
			instances.setClassname(classname);
			jPanelResultsTable.setResultSet(instances);
            // Clearing the recorded location and setting resultsPanelShown lets showResultsPanel
            // shrink the top half even after a manual divider move.
            this.lastDividerLocation = 0;
            resultsPanelShown = true;
            showResultsPanel();
			desk.send(1,"usermsg", instances.getInstanceCount()+ Messages.getString("CLJInternalFrameSelectInstances.12")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			e.printStackTrace();
			// Failures are posted to the desktop, and a failing send is only printed.
			try {
				desk.send(1,"usermsg", Messages.getString("CLJInternalFrameSelectInstances.13") +e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
    }

    private double min(double d1, double d2)
    {
    	if (d1<=d2) return d1;
    	return d2;
    }
    @Override
    public String onEvent(OMSEvent evt)
    {
    	logger.debug(Messages.getString("CLJInternalFrameSelectInstances.14")+evt.getName());    	 //$NON-NLS-1$
    	// notifySelect is passed on through send and the frame then closes, even when send throws.
    	// Other events go to the superclass, and null is returned in both cases.
    	if (evt.getName().equals("notifySelect")) //$NON-NLS-1$
    	{
    		try {
				send(evt);
			} catch (Exception e) {
				e.printStackTrace();
			}
    		doDefaultCloseAction();
    	}
    	else
    	{
    		super.onEvent(evt);
    	}
    	return null;    	    	
    }

	public ClassVO getClassVO() {
		return classVO;
	}

	public CLJPanelResults getJPanelResultsTable() {
		return jPanelResultsTable;
	}

	@Override
	public void init(OMSAction action) {
		// Here the action's class value must be a ClassVO, and a null formKey leaves the parent
		// key unset.
		classVO = (ClassVO) action.getValue("class");
        classname = classVO.getName();
        Integer parentKey = (Integer)action.getValue("formKey");
        if (parentKey!=null)
        {
        	this.setParentKey(parentKey);
        }
        init(classVO);		
	}

	public CLJPanelInstanceEditor getJPanelInstanceFilters() {
		return jPanelInstanceFilters;
	}
	
	public Component getFiltComponent(String property)
	{
		return jPanelInstanceFilters.getComponent(property);
	}

	public void setJPanelInstanceFilters(
			CLJPanelInstanceFilter jPanelInstanceFilters) {
		this.jPanelInstanceFilters = jPanelInstanceFilters;
	}

	public JPanel getJPanelMain() {
		return jPanelMain;
	}

	public void setJPanelMain(JPanel jPanelMain) {
		this.jPanelMain = jPanelMain;
	}

	public JPanelToolBar getJPanelToolBar() {
		return jPanelToolBar;
	}

	public void setJPanelToolBar(JPanelToolBar jPanelToolBar) {
		this.jPanelToolBar = jPanelToolBar;
	}

	public void setJPanelResultsTable(CLJPanelResults jPanelResultsTable) {
		this.jPanelResultsTable = jPanelResultsTable;
	}

	@Override
	public void refresh() {
		// Refreshing reruns the search with the current filter values.
		select();
		
	}

}
