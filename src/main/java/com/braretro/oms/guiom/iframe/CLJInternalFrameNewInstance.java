/*
 * Builds a form for entering and saving a new instance of one class. init resolves the class from
 * a ClassVO or a class name and takes an optional parent form key. initComponents then lays out
 * the main panel, and initComponentsPostAuto fills it with a toolbar and an instance editor. The
 * toolbar has a save button, plus an add-use button when a parent key is set. Edits reach
 * propertyChange, which marks the form dirty and enables save once all mandatory values are set.
 * Closing a dirty form asks whether to save first.
 */
package com.braretro.oms.guiom.iframe;

import com.braretro.oms.guiom.CLGuiomBase;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.actions.data.AddUseAction;
import com.braretro.oms.guiom.actions.data.SaveAction;
import com.braretro.oms.guiom.comp.JPanelToolBar;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.guiom.panel.CLJPanelInstanceEditor;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameEvent;

import org.apache.log4j.Logger;

public class CLJInternalFrameNewInstance extends CLInternalFrame {
    
    /**
     * These desk and browser fields hide the inherited ones, and code in this class reads these
     * copies, set in initComponentsPostAuto.
     */
    protected CLDesktop desk;
    protected ClassVO classVO;
    protected String classname;
    protected Logger logger;
    protected SaveAction saveAction;
    protected CLBrowser browser;
    protected CLJPanelInstanceEditor jPanelInstance;
    protected JPanelToolBar jPanelToolBar;
    protected JButton saveButton;
    private JButton addUseButton;
	private boolean rolchanged;
	private boolean maskevents;
	/**
	 * Set by any "instance" change from the editor and cleared by save_post. It decides whether
	 * closing asks to save.
	 */
	private boolean dirty;
	private boolean saving;
	private JPanel jPanelMain;
	
    /**
     * options[0] is a ClassVO or a class name. options[1], if it is an Integer, becomes the parent
     * key. The components are built only after classVO and classname are known.
     */
    public void init(Object[] options) {
        logger = Logger.getLogger(this.getClass());
        dirty = false;

        // Tied to this frame's key, which comes from the static counter in CLInternalFrame.
        saveAction = new SaveAction(getKey().intValue());
        try {
            classVO = (ClassVO) options[0];
            classname = classVO.getName();
        } catch (ClassCastException cce) {
            // A String in options[0] fails the ClassVO cast and is looked up in the first data
            // model. Any other type throws ClassCastException out of init.
            classname = (String)options[0];
            classVO = CLGuiomBase.getDesk().getBrowser().getApp().getDataModelVOs()[0].getClassVO(classname);
        }
        if (options.length >= 2 && options[1] != null && options[1] instanceof Integer)
        	this.setParentKey((Integer) options[1]);
        
        dirty = false;

		initComponents();
		initComponentsPostAuto(classname);
    }

	public void init(ActionEvent evt) {
	}
    
    /**
     * The implicit super() runs the CLInternalFrame constructor with parent key 0 before init can
     * replace it.
     */
    public CLJInternalFrameNewInstance(Object[] options) {
    	init(options);
    }
    
    public CLJInternalFrameNewInstance() {
        logger = Logger.getLogger(this.getClass());
    }

    public void setValues(DataInstance i) {
        jPanelInstance.setInstance(i);
    }

    /**
     * Stacks everything vertically: jPanelMain in the content pane, and later the toolbar and
     * editor inside jPanelMain.
     */
    private void initComponents() {
		jPanelMain = new JPanel();
		jPanelMain.setName("jPanelMain"); //$NON-NLS-1$
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		jPanelMain.setLayout(new BoxLayout(jPanelMain, BoxLayout.Y_AXIS));
        getContentPane().add(jPanelMain);
        pack();
    }

	private void initComponentsPostAuto(String classname) {

		jPanelToolBar = new JPanelToolBar();
		desk = CLGuiomBase.getDesk();
		browser = desk.getBrowser();
		this.classname = classname;
	    this.title = "New " + browser.getClass(classname).getLabel(); //$NON-NLS-1$
		
		saveButton = new JButton(saveAction);
	    jPanelToolBar.add(saveButton);
	    // The add-use button appears only when the parent key is non-null.
	    if (this.getParentKey() != null)
	    {
	        AddUseAction action = new AddUseAction(this);
	        addUseButton = new JButton();
	        addUseButton.setAction(action);
	        jPanelToolBar.add(addUseButton);
	    }
	    // The button both fires saveAction and runs this listener.
	    saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonSaveMouseClicked(evt);
			}
		});
        jPanelInstance = new CLJPanelInstanceEditor(browser.getClass(this.classname));
        // propertyChange below checks the mandatory values of each edit
        jPanelInstance.addPropertyChangeListener(this);
		
		jPanelMain.add(jPanelToolBar);
		jPanelMain.add(jPanelInstance);
    }
	
	/** Fills the save action with the focused instance, its class and the current user. */
    void jButtonSaveMouseClicked(ActionEvent evt) {
        try {
        	// save_pre and save_post bracket the fill. An exception skips save_post, so dirty
        	// stays set, and it is reported through a dialog and a desk message.
        	save_pre();
            saveAction.putValue("focus", new Instance[] {this.getInstance()});
            saveAction.putValue("class", this.getClassVO());
            saveAction.putValue("user", this.getUser());
            save_post();
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), "Error:",JOptionPane.ERROR_MESSAGE);
            try {
                desk.send(1, "usermsg", "Operation FAILED: " + e.getMessage());
            } catch (Exception e1) { e1.printStackTrace(); }
        }
    }
    
    public String getClassname() {
        return classname;
    }

	public Instance getInstance() {
		return jPanelInstance.getRefreshedInstance();
	}


    /**
     * Rebuilds the whole form for another class. The content pane is emptied and both build steps
     * run again, which creates a new editor; saveAction is kept.
     */
    public void setClassname(String classname) {
        this.classname = classname;
        this.classVO = CLGuiomBase.getDesk().getBrowser().getApp().getDataModelVOs()[0].getClassVO(classname);
        getContentPane().removeAll();
        initComponents();
        initComponentsPostAuto(classname);
    }

    public CLBrowser getBrowser() {
        return browser;
    }

    public void setBrowser(CLBrowser olapi) {
        this.browser = olapi;
    }
    
    public ClassVO getClassVO() {
        return classVO;
    }

    /** 
     * Interprets the action parameters to create a new instance.
     * The parameters needed are the class (ClassVO)
     * or classname (String), and the parent form key.
     */
    public void init(OMSAction action) {
    	// class may be a ClassVO or a class name. formKey becomes the parent key only if it is an
    	// Integer.
    	Object[] args = new Object[2];
    	args[0] = action.getValue("class");  //$NON-NLS-1$
    	args[1] = action.getValue("formKey"); //$NON-NLS-1$
		init(args);
	}
    
    protected void save_pre() {
    	saving = true;
    }
    
    protected void save_post() {
    	dirty = false;
    	this.getInstance().setDirty(false);
    }
    
	public Instance getUser() {
		return desk.getUserInstance();
	}
    
    /**
     * Saving goes through the button itself, so the listener and saveAction run as they do on a
     * click.
     */
    public void save() {
    	save_pre();
    	saveButton.doClick();
    	save_post();
    }
    
    public void save2() {
    	save_pre();
    	saveButton.doClick();
    	save_post();
    }

    /**
     * Returns true only for the OK/Yes answer. No, Cancel or closing the dialog all return false.
     */
    protected boolean confirmOverrideChanges() {
		int option = JOptionPane.showConfirmDialog(this, "Unsaved changes will be lost. Override changes?");
		if (option == JOptionPane.OK_OPTION) {
			return true;
		}
		return false;
    }

	protected int confirmSaveChanges() {
    	// Returns the JOptionPane answer: YES_OPTION, NO_OPTION, CANCEL_OPTION or CLOSED_OPTION.
    	return JOptionPane.showConfirmDialog(this, "Do you want to save changes?");
    }
    
    public void internalFrameClosing(InternalFrameEvent e) {
    	jPanelInstance.refreshFocused();
    	// Yes saves and then closes, and No closes without saving. Cancel or closing the dialog
    	// returns early; the base frame does nothing on close, so the frame stays open.
    	if(dirty) {
			int option = this.confirmSaveChanges();
			switch (option) {
			case JOptionPane.YES_OPTION:
				save();
				break;
			case JOptionPane.NO_OPTION:
				// do nothing
				break;
			default:
				return;
			}
    	}
		super.internalFrameClosing(e);
	}

	public void propertyChange(PropertyChangeEvent e) {
    	try {
    		// Only "instance" changes count as edits. verifyMandatory returns 0 when all mandatory
    		// values are set; otherwise its result indexes the property names, so a result of 2
    		// shows "Fill " with the third name.
    		if(e.getPropertyName().equals("instance")) {
    			dirty = true;
    	        int propidx = browser.verifyMandatory(
    	        		(Instance) e.getNewValue());
    	        if(propidx == 0) {
    	        	saveButton.setEnabled(true);
    	        } else {
        	        JOptionPane.showMessageDialog(this, "Fill "
        	                + classVO.getPropertyNames()[propidx]);
    	        }
    		}
    	} catch (Exception ex){
    		ex.printStackTrace();
    	}
	}
    
	/**
	 * Reached through CLInternalFrame.onEvent when an event's action command is "refresh".
	 */
	public void refresh() {
		// SaveAction sends "refresh" after a save: the form shows the key the save gave the
		// instance, so that later reads of the form (Use & Done, Save again) keep it
		jPanelInstance.refreshComponents();
	}

}
