/*
 * Searches instances of one data-model class in an internal frame: a toolbar and filter panel sit
 * above a vertical split, and a results table sits below it. The init variants take a ClassVO or
 * class name and an optional parent key, then build the components. select turns each filled
 * filter field into a Filter, runs a SelectQuery through the browser and loads the results into
 * the table. The divider moves on its own when the mouse enters either half, using shared flags
 * and the last location it set. When a parent key is set, the frame acts as a picker that forwards
 * notifySelect and then closes.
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

@SuppressWarnings({"all"})
public class CLJInternalFrameSelectInstances extends CLInternalFrame {

	// Created in init(ClassVO), so select and onEvent depend on an init call having run first.
	protected Logger logger;
	
	protected ClassVO classVO;
	protected String classname;
	protected CLBrowser browser; 
	protected JPanelToolBar jPanelToolBar;
	protected CLJPanelInstanceFilter jPanelInstanceFilters;
	protected CLJPanelResults jPanelResultsTable;
	protected CLDesktop desk;

	
	protected JPanel jPanelMain;
	protected JSplitPane jSplitPane;
	protected JPanel aboveDivider;
	
	// When false, showFilterPanel and showResultsPanel never move the divider.
	public boolean autoAdjustDivider = true;
	
	public void init(ActionEvent e) {
		// The event source must be an OMSMenuItem whose key is the class name, so the array passed
		// on holds a String and init(Object[]) takes its lookup path.
		String classname = (String)((OMSMenuItem)e.getSource()).getKey();
		init(new String[] {classname}); 
	}
	
	public void init(Object[] args) {
		try {
			// args[0] may be a ClassVO or a String. Casting a String throws ClassCastException,
			// and the handler below then resolves the name against the first data model.
			classVO = (ClassVO) args[0];
			classname = classVO.getName();
		}
		catch(ClassCastException cce) {
			classname = (String) args[0];
			classVO = CLGuiomBase.getDesk().getBrowser().getApp().getDataModelVOs()[0].getClassVO(classname);
		}
		// An optional Integer second argument becomes the parent key. It must be set before
		// init(classVO), because initComponentsPostAuto reads it to decide on picker mode.
		if(args.length>=2 && args[1] instanceof Integer)
			setParentKey((Integer)args[1]);
		init(classVO);
		
	}
	
	// Relies on the classVO and classname fields set by the caller: the filter panel, results
	// table and title are built from those fields.
	public void init(ClassVO classvo) {
		logger = Logger.getLogger(getClass());
		logger.debug("initializing...");
		desk = CLGuiomBase.getDesk();
		browser = desk.getBrowser();
		initComponents();
		initComponentsPostAuto();
		title = Messages.getString("CLJInternalFrameSelectInstances.0")+classVO.getLabel(); //$NON-NLS-1$
	}
	
    // Only stacks an empty jPanelMain vertically in the content pane; initComponentsPostAuto fills
    // it afterwards.
    private void initComponents() {
        jPanelMain = new JPanel();

        getContentPane().setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));

        jPanelMain.setLayout(new BoxLayout(jPanelMain,BoxLayout.Y_AXIS));

        getContentPane().add(jPanelMain);

        pack();
    }

    private void initComponentsPostAuto() {
    
    	jPanelToolBar = new JPanelToolBar();
    	
		JButton button = new JButton();
        ImageIcon icon = new ImageIcon(getClass().getResource(Messages.getString("CLJInternalFrameSelectInstances.1"))); //$NON-NLS-1$
        button.setIcon(icon);
        button.setText(Messages.getString("CLJInternalFrameSelectInstances.2")); //$NON-NLS-1$
        // Search runs from a mouse click listener and calls select().
        button.addMouseListener(new java.awt.event.MouseAdapter() {
        	public void mouseClicked(java.awt.event.MouseEvent evt) {
        		jButtonSearchMouseClicked(evt);
        	}
        });
        jPanelToolBar.add(button);
        
		button = new JButton();
        icon = new ImageIcon(getClass().getResource(Messages.getString("CLJInternalFrameSelectInstances.3"))); //$NON-NLS-1$
        button.setIcon(icon);
        button.setText(Messages.getString("CLJInternalFrameSelectInstances.4")); //$NON-NLS-1$
        button.addMouseListener(new java.awt.event.MouseAdapter() {
        	public void mouseClicked(java.awt.event.MouseEvent evt) {
        		jButtonOpenMouseClicked(evt);
        	}
        });
        jPanelToolBar.add(button);
        jPanelInstanceFilters = new CLJPanelInstanceFilter(classVO);
		jPanelResultsTable = new CLJPanelResults(desk,classname);
		jPanelResultsTable.setPopupEnabled(true);
		jPanelResultsTable.unregisterUIController();
		// Registers this frame so that events from the results panel, including notifySelect,
		// reach onEvent.
		jPanelResultsTable.addOMSEventListener(this);
		// Entering the results area gives it most of the height through showResultsPanel.
		jPanelResultsTable.addMouseListener(new com.braretro.swing.MouseAdapter() {
        	public void mouseEntered(java.awt.event.MouseEvent evt) {
        		showResultsPanel();
        	}
        });
		
		
		// Picker mode, used only for a positive parent key: adds a SelectUseAction button, gives
		// the table this frame's key as its parent key, and sets the default action to the
		// notifySelect event that onEvent handles.
		if(getParentKey()!=null && getParentKey().intValue()>0) {// search panel embedded in another form
			SelectUseAction action = new SelectUseAction(this);
	        button = new JButton();
	        button.setAction(action);
	        jPanelToolBar.add(button);
	        jPanelResultsTable.setParentKey(getKey());
	        jPanelResultsTable.setDefaultAction(1, "notifySelect");
		}
		
		aboveDivider = new JPanel();
		aboveDivider.setLayout(new BoxLayout(aboveDivider,BoxLayout.Y_AXIS));
		aboveDivider.add(jPanelToolBar);
		aboveDivider.add(jPanelInstanceFilters);
		
		// In a vertical split, the "left" component is the top part (toolbar and filters) and the
		// "right" component is the bottom part (results).
		jSplitPane = new JSplitPane();
        jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane.setLeftComponent(aboveDivider);
        jSplitPane.setRightComponent(jPanelResultsTable);
        jSplitPane.setOneTouchExpandable(true);
        aboveDivider.addMouseListener(new com.braretro.swing.MouseAdapter() {
        	public void mouseEntered(java.awt.event.MouseEvent evt) {
        		showFilterPanel();
        	}
        });

   
		jPanelMain.add(jSplitPane);
		pack();
		
		setResizable(true);
        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
		
        // Both flags start true, so the first entry into either half adjusts the divider.
        bFirstEnteredFilter = true;
        bFirstEnteredResults = true; 
    }

    
    // Moves the divider down as far as the filter area's maximum height allows, but leaves the
    // results their minimum height. Example: with a maximum of 300, a split of 500 and a results
    // minimum of 250, min(300, 500-250) puts the divider at 250. The flags then flip so that the
    // next entry into the results collapses it again.
    protected void showFilterPanel() {
    	if(bFirstEnteredFilter && autoAdjustDivider && !userModifiedDividerLocation()) {
    		jSplitPane.setDividerLocation((int)min(aboveDivider.getMaximumSize().getHeight(),jSplitPane.getSize().getHeight()-jPanelResultsTable.getMinimumSize().getHeight()));
    		bFirstEnteredResults = true;
    		bFirstEnteredFilter = false;
    		lastAdjustedDividerLocation = jSplitPane.getDividerLocation();
    	}
    }
    
    // Returns true only when a location has been recorded (greater than 0) and the divider now
    // sits elsewhere. Example: last set to 250 and dragged to 320 gives true, and auto-adjusting
    // stops until select resets the record to 0.
    private boolean userModifiedDividerLocation() {
    	boolean changed = (lastAdjustedDividerLocation!=jSplitPane.getDividerLocation());
    	boolean wasAdjusted = (lastAdjustedDividerLocation>0);
    	if(changed && wasAdjusted) return true;
    	return false;
    }
    
    private boolean bFirstEnteredFilter;
    private boolean bFirstEnteredResults;
    private int lastAdjustedDividerLocation;
    // Moves the divider up to the filter area's minimum height, which leaves the rest of the split
    // to the results table.
    protected void showResultsPanel() {
    	if(bFirstEnteredResults && autoAdjustDivider && !userModifiedDividerLocation()) {
    		jSplitPane.setDividerLocation((int)aboveDivider.getMinimumSize().getHeight());
    		bFirstEnteredResults = false;
    		bFirstEnteredFilter = true;
    		lastAdjustedDividerLocation = jSplitPane.getDividerLocation();
    	}
    }
    
    private void jButtonOpenMouseClicked(java.awt.event.MouseEvent evt) {
    	open();
    }
    
    private void jButtonSearchMouseClicked(java.awt.event.MouseEvent evt) {
    	select();
    }
    
	public String getClassname() {
		return classname;
	}

	// Clears the content pane and runs both build stages again for the new name.
	public void setClassname(String classname) {
		this.classname = classname;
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
		jPanelResultsTable.openResult();
	}
	
	public void delete() {
		jPanelResultsTable.deleteRecord();
	}
	
	// Builds one AND-row of filters from the filter panel, runs the query and shows the result
	// count as a user message.
	public void select() {
		

		Vector<Filter> filters = new Vector<Filter>();
		Instance filterInstance = jPanelInstanceFilters.getRefreshedInstance();
		if (filterInstance != null && filterInstance.getValues()!=null) {
			for (int i = 0; i < filterInstance.getValues().length; i++) {
				String propertyName = filterInstance.getName(i);
				
                // builds a filter for every property that has a value
                logger.debug(Messages.getString("CLJInternalFrameSelectInstances.5")+filterInstance.getName(i)+Messages.getString("CLJInternalFrameSelectInstances.6")+filterInstance.getValue(i)); //$NON-NLS-1$ //$NON-NLS-2$				
				
				Object o = (Object)filterInstance.getValue(i);
				// Null or empty values are skipped, so only filled-in fields restrict the query.
				if (o == null || o.toString().length() == 0) continue;

				Filter f = new Filter();
				f.setField1(new Field(classname, propertyName));
                
                // selects the operator; a value containing '%' uses the LIKE operator
                if ((o instanceof String) && ((String)o).contains("%")) {
                    // This overrides whatever operator the user picked for the field.
                    f.setOp(6);
                } else {
                    f.setOp(jPanelInstanceFilters.getOperator(propertyName));
                }

                // For operator 7, the value is split on commas, so "a,b,c" becomes {"a","b","c"}.
                if (f.getOp() == 7) {
                    String[] ins = o.toString().split(",");
                    o = (Object) ins;                    
                }
				f.setField2(new Field(null, null, o));
				
                // Operator 12 takes a second date from the filter panel. Without one, the operator
                // falls back to 1 and only the first value is used.
                if (f.getOp() == 12) {
                    Date secondDate = jPanelInstanceFilters.getSecondDate(propertyName);
                    if (secondDate == null) {
                        f.setOp(1);
                    } else
                        f.setField2b(new Field(null, null, secondDate));                     
                }

                filters.addElement(f);
                logger.debug(Messages.getString("CLJInternalFrameSelectInstances.8")+filterInstance.getName(i)+Messages.getString("CLJInternalFrameSelectInstances.9")+o); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
        
		// All filters go into a single row of a 1×n array. farray stays null when no field is
		// filled, so the query is sent without filters.
		Filter[][] farray = null;
		if (filters.size() > 0) {
			farray = new Filter[1][filters.size()];
			for (int i = 0; i < filters.size(); i++) {
				farray[0][i] = (Filter) filters.elementAt(i);
			}
		}
		SelectQuery query = new SelectQuery(new Field[] {new Field(classname,Messages.getString("CLJInternalFrameSelectInstances.10"))},farray,null); //$NON-NLS-1$
		logger.debug(Messages.getString("CLJInternalFrameSelectInstances.11")+query.toString()); //$NON-NLS-1$
		try {
			DataInstanceSet results = browser.executeQuery(query,false);
			// A null result leaves the table, the divider and the status message unchanged.
			if (results == null) return;
			results.setClassname(classname);
			jPanelResultsTable.setResultSet(results);
			// Clearing the recorded location and the flag means userModifiedDividerLocation
			// returns false, so the results area expands after every search as long as
			// autoAdjustDivider is true.
			lastAdjustedDividerLocation = 0;
			bFirstEnteredResults = true;
			showResultsPanel();	// do this to maximize results window
			desk.send(1,"usermsg",""+results.getInstanceCount()+Messages.getString("CLJInternalFrameSelectInstances.12")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			// Failures go to stderr and then to the desktop as a user message; if sending that
			// message also fails, it is only printed.
			e.printStackTrace();
			try {
				desk.send(1,"usermsg",Messages.getString("CLJInternalFrameSelectInstances.13")+e.getMessage()); //$NON-NLS-1$
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	private double min(double one, double other) {
		if(one<=other) return one;
		return other;
	}
	
	@SuppressWarnings("unused")
	public String onEvent(OMSEvent ev) {
		logger.debug(Messages.getString("CLJInternalFrameSelectInstances.14")+ev.getName()); //$NON-NLS-1$
		if(ev.getName().equals("notifySelect")) { //$NON-NLS-1$
			try {
				send(ev);
			} catch (Exception e) {
				e.printStackTrace();
			}
			doDefaultCloseAction();
		}
		else super.onEvent(ev);
		return null;
	}

	public ClassVO getClassVO() {
		return classVO;
	}

	public CLJPanelResults getJPanelResultsTable() {
		return jPanelResultsTable;
	}
	
	// The action must carry a ClassVO under "class" and may carry an Integer parent key under
	// "formKey". A null key leaves picker mode off.
	public void init(OMSAction action) {
		ClassVO classVo = (ClassVO)action.getValue("class"); //$NON-NLS-1$
		classVO = classVo;
		classname = classVO.getName();
		Integer parentKey = (Integer)action.getValue("formKey"); //$NON-NLS-1$
		if(parentKey!=null)
			setParentKey(parentKey);
		init(classVO);
	}
	
	public CLJPanelInstanceEditor getJPanelInstanceFilters() {
		return jPanelInstanceFilters;
	}
	
	public Component getFiltComponent(String name) {
		return jPanelInstanceFilters.getComponent(name);
	}
	
	public void setJPanelInstanceFilters(CLJPanelInstanceFilter panelInstanceFilters) {
		jPanelInstanceFilters = panelInstanceFilters;
	}

	public JPanel getJPanelMain() {
		return jPanelMain;
	}

	public void setJPanelMain(JPanel panelMain) {
		jPanelMain = panelMain;
	}

	public JPanelToolBar getJPanelToolBar() {
		return jPanelToolBar;
	}

	public void setJPanelToolBar(JPanelToolBar panelToolBar) {
		jPanelToolBar = panelToolBar;
	}

	public void setJPanelResultsTable(CLJPanelResults panelResultsTable) {
		jPanelResultsTable = panelResultsTable;
	}

	// Runs the query again with the filters currently entered.
	public void refresh() {
		select();
	}



}
