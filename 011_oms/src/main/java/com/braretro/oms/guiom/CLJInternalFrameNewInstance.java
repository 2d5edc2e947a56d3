/*
 * Shows an editor form for a new instance of one class with a save button, plus an add-use button
 * when a parent key is given. init resolves the class from a ClassVO or a class name and records
 * an Integer parent key. It then builds the panel before the form, because the form is added into
 * that panel. Edits reported through propertyChange mark the form dirty and check mandatory
 * fields, and closing a dirty form asks whether to save.
 */
package com.braretro.oms.guiom;

import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.actions.data.AddUseAction;
import com.braretro.oms.guiom.actions.data.SaveAction;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameEvent;

import org.apache.log4j.Logger;

public class CLJInternalFrameNewInstance extends com.braretro.oms.guiom.CLInternalFrame {

    protected CLDesktop desk;
    protected ClassVO classVO;
    protected String  classname; 
    protected Logger logger;
    protected SaveAction saveAction;


    protected CLBrowser browser;
    protected CLJPanelInstanceEditor jPanelInstance;
    protected JPanelToolBar jPanelToolBar;

    protected JButton saveButton;    
    private JButton addUseButton;
    private boolean ready, initialized;
    private boolean dirty;
    private boolean saving;
    private JPanel mainPanel;

    public void init(Object[] param)
    {
       	logger = Logger.getLogger(this.getClass ());
    	dirty = false;
        saveAction = new SaveAction(this.getKey().intValue());
    	// param[0] may be a ClassVO or a class name. A String makes the cast throw, and the catch
    	// looks the name up in the first data model of the browser's app, so new
    	// Object[]{"oms_sch_property"} goes through the catch.
    	try {
			classVO = (ClassVO) param[0];
			classname = classVO.getName();
		} catch (ClassCastException e) {
			classname = (String) param[0];
	    	classVO = CLGuiomBase.getDesk().getBrowser().getApp().getDataModelVOs()[0].getClassVO(classname);
		}
    	// The parent key is optional: a missing, null or non-Integer second element leaves it
    	// unset, and buildForm adds the add-use button only when it is set.
    	if (param.length>=2)    	
    	{    		
	    	if ((param[1]!=null) && (param[1] instanceof java.lang.Integer))
	    	{
	    		this.setParentKey((java.lang.Integer)param[1]);
	    	}
    	}
    	dirty = false;
    	initMainPanel();
    	buildForm(classname);	

    }


    @Override
    public void init(ActionEvent action)
    {
    	
    }
    public CLJInternalFrameNewInstance(Object[] param)
    {
    	init(param);
    }    

    public CLJInternalFrameNewInstance()
    {
       	logger = Logger.getLogger(this.getClass ());
    }
    
    
    public void setValues(DataInstance instance)
    {
    	jPanelInstance.setInstance(instance);
    }
    
    private void initMainPanel()
    {
        mainPanel = new JPanel();
        mainPanel.setName("jPanelMain"); 
	    BoxLayout lm = new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS);
        this.getContentPane().setLayout(lm);
        lm = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
        mainPanel.setLayout(lm);        
        this.getContentPane().add(mainPanel);
        this.pack();
    }
    
    private void buildForm(String classname)
    {
    	  jPanelToolBar = new JPanelToolBar();    	  
   	  this.desk = CLGuiomBase.getDesk();
   	  this.browser = desk.getBrowser();
   	  this.classname = classname;
   	  this.title="New "+browser.getClass(classname).getLabel();
      saveButton = new JButton(saveAction);
      jPanelToolBar.add(saveButton);
      if (this.getParentKey()!=null)
      {
          AddUseAction addUseAction = new AddUseAction(this);
          addUseButton = new JButton();
          addUseButton.setAction(addUseAction);
          jPanelToolBar.add(addUseButton);
      }      

      saveButton.addActionListener(
      		new java.awt.event.ActionListener() {
      			@Override
      			public void actionPerformed(ActionEvent e) {
      				onSaveClicked(e);
      			}});

   	  jPanelInstance = new CLJPanelInstanceEditor(browser.getClass(this.classname));
   	  mainPanel.add(jPanelToolBar);
   	  mainPanel.add(jPanelInstance);
    }
    
    /**
     * Any exception here is shown in an error dialog and also posted to the desktop, with that
     * second send guarded so its own failure is only printed.
     */
    void onSaveClicked(ActionEvent e)    
    {
    	try
    	{
    		save_pre();
    		// The instance, class and user are stored under the keys focus, class and user in
    		// saveAction, which is also the save button's action.
    		saveAction.putValue("focus", new Instance[]{this.getInstance()});
    		saveAction.putValue("class", this.getClassVO());
    		saveAction.putValue("user", this.getUser());
    		save_post();
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    		javax.swing.JOptionPane.showMessageDialog(null, ex.getLocalizedMessage(), "Error:", javax.swing.JOptionPane.ERROR_MESSAGE);
    		try {
				desk.send(1,"usermsg","Operation FAILED: "+ex.getMessage());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
    	}
    }
    
    public String getClassname() {
        return classname;
    }

    public com.braretro.oms.olapi.beans.Instance getInstance()
    {
    	return jPanelInstance.getRefreshedInstance();
    }

    /**
     * Changing the class rebuilds the frame: the content pane is emptied, then the panel and form
     * are built again for the new class looked up in the first data model.
     */
    public void setClassname(String classname) {
        this.classname = classname;
        this.classVO = CLGuiomBase.getDesk().getBrowser().getApp().getDataModelVOs()[0].getClassVO(classname);
        getContentPane().removeAll();
        initMainPanel();
        buildForm(classname);
    }

    public CLBrowser getBrowser() {
        return browser;
    }

    public void setBrowser(CLBrowser browser) {
        this.browser = browser;
    }

	@Override
	public void refresh() {
		
	}


	public ClassVO getClassVO() {
		return classVO;
	}

	@Override
	public void init(OMSAction action) {
		// The action's class value may be a ClassVO or a class name, and its formKey becomes the
		// parent key only when it is an Integer.
		Object[] params = new Object[2];
		params[0] = action.getValue("class");
		params[1] = action.getValue("formKey");
		init(params);
		
	}
	
	protected void save_pre()
	{
		saving=true;
	}

	protected void save_post()
	{
		dirty = false;
		getInstance().setDirty(false);
	}
	
	public Instance getUser()
	{
		return desk.getUserInstance();
	}
	/**
	 * save_pre and save_post run around doClick here, and doClick also reaches onSaveClicked
	 * through the button's listener, which calls them again.
	 */
	public void save()
	{
		save_pre();
		saveButton.doClick();
		save_post();
	}
	

	public void save2()
	{
		save_pre();
		saveButton.doClick();
		save_post();
	}	

	protected boolean confirmOverrideChanges()
    {
    	if (JOptionPane.showConfirmDialog(this,"Unsaved changes will be lost. Override changes?")==JOptionPane.OK_OPTION)
    	{
    		return true;
    	}
    	return false;
    }
	/**
	 * Returns the JOptionPane option chosen by the user
	 */
	protected int confirmSaveChanges()
	{
		return JOptionPane.showConfirmDialog(this,"Do you want to save changes?");
	}
	
	@Override
	public void internalFrameClosing(InternalFrameEvent e) {
		jPanelInstance.refreshFocused();
		// YES saves and then closes, NO closes without saving, and any other answer, such as
		// cancel, returns before the superclass handler, so the frame stays open.
		if (dirty)
	    {
	    	switch (confirmSaveChanges())
	    	{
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
	
    /** Listen to the data-binding field properties*/
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        try
        {
            // Only the instance property counts. It marks the form dirty and enables save once
            // verifyMandatory returns 0; a nonzero result is used as an index into the class's
            // property names to name the field to fill.
            if (evt.getPropertyName().equals("instance"))
            {
                dirty = true;
            	int result = browser.verifyMandatory((com.braretro.oms.olapi.beans.Instance)evt.getNewValue());
                if (result!=0)
                {
                	JOptionPane.showMessageDialog(this, "Fill "+classVO.getPropertyNames()[result]);
                }
                else
                {
                	saveButton.setEnabled(true);
                }
            }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }



	 } // end of com.braretro.oms.guiom.CLJInternalFrameNewInstance class definition
