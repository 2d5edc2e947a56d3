package com.braretro.oms.guiom.iframe;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.CLGuiomBase;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.control.OMSEvent;
import com.braretro.oms.guiom.control.OMSEventListener;
import com.braretro.oms.guiom.control.OMSEventSource;
import com.braretro.oms.guiom.control.OMSEventSourceImpl;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.guiom.rbac.Access;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.apache.log4j.Logger;

/**
 * 
 * Base class for the internal frames of the client. It obtains the
 * CLDesktop and its CLBrowser on construction and can add itself
 * to the desktop.
 * <p>
 * It also implements the OMSEvent interfaces to receive and send events.
 * The way it is used is to extend the class and override the abstract methods.
 * The most important is init(), which is the equivalent of a constructor.
 *
 */
public abstract class CLInternalFrame extends JInternalFrame
implements OMSEventSource, OMSEventListener, 
InternalFrameListener, PropertyChangeListener, Access {
        
    // keeps track of the generated id
    private static int lastId;

    /**
     * Holds only this frame's listeners; global delivery goes through
     * OMSEventSourceImpl.getSingleton().
     */
    private OMSEventSourceImpl localeventsource;

    // security access mode
    private int mode;

    protected CLDesktop desk;

    protected CLBrowser browser;
    
    /**
     * A unique integer key assigned on construction.
     */
    private Integer key = new Integer(++lastId);
    
    /**
     * The key of the parent object that either created or
     * opened this CLInternalFrame.
     */
    private Integer parentKey;
    
    private Logger logger;

    /** 
     * This variable enables the categorization of internal frames
     * by concatenating String Objects that describe a certain frame and all
     * the aspects that are needed to identify it. A value for it can be
     * built with generateTypeKey.
     * @see CLInternalFrame#generateTypeKey
     */
    
    protected String typeKey;
    
    /**
     * The menu key of this frame.
     */
    public String menuKey;
    
    /**
     * Initializes this CLInternalFrame.
     * This method is used to set up any subclassing needed, and creates or
     * opens the frame.
     * @param action the Action to be done
     */
    public abstract void init(OMSAction action);
    
    /**
     * Initializes this CLInternalFrame.
     * This method should be overriden similarly to init(OMSAction).
     * @param evt the ActionEvent that initiated the action
    */
    public abstract void init(ActionEvent evt);
    
    /**
     * Constructs a CLInternalFrame, obtaining the desktop and its browser.
     * After construction, it is necessary to initialize the JInternalFrame 
     * by calling the init(OMSAction) or init(ActionEvent) methods.
     *  
     * @param parentKey the key of the parent object that either opened this
     * object or created this object.
     */
    public CLInternalFrame(Integer parentKey) {
	// Null title; the flags make the frame resizable, closable, maximizable and iconifiable.
	super(null, true, true, true, true);
	this.parentKey = parentKey;
	logger = Logger.getLogger(this.getClass());
	this.localeventsource = new OMSEventSourceImpl();
	// Closing is handled by internalFrameClosing, which disposes the frame, so the listener below
	// must stay registered or the frame never closes.
	this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	this.addInternalFrameListener(this);
	// The desktop must already be set on CLGuiomBase, or construction fails here.
	desk = CLGuiomBase.getDesk();
	browser = desk.getBrowser();
	// Capped at the screen size read once at construction; later resolution changes are not
	// tracked.
	this.setMaximumSize(Toolkit.getDefaultToolkit().getScreenSize());
    }
    
    /**
     * Constructs a CLInternalFrame with a parent key of 0.
     * After construction, it is necessary to initialize the JInternalFrame 
     * by calling the init(OMSAction) or init(ActionEvent) methods.
     */
    public CLInternalFrame() {	
	this(new Integer(0));
    }

    /**
     * Sends an OMSEvent first locally and then globally.
     * 
     * @param evt the OMSEvent to send
     */
    public void send(OMSEvent evt) throws Exception {
    	// Local listeners are notified first; if that send throws, the global send is skipped.
    	this.send(evt, true);
    	this.send(evt, false);
    }

    /**
     * Sends an OMSEvent to listeners of this CLInternalFrame or globally.
     * 
     * @param evt the OMSEvent to send
     * @param local whether to send just locally or globally
     */
    public void send(OMSEvent evt, boolean local) throws Exception {
    	if (local) {
    		this.localeventsource.send(evt);
    	}
    	else {
    		OMSEventSourceImpl.getSingleton().send(evt);
    	}
    }
    
    /**
     * Sends an OMSEvent for an execution of an OMSAction
     * locally and globally.
     * @param action the OMSAction that has been executed
     */
    public void send(final OMSAction action) throws Exception {
		// The event's source is this frame.
		this.send (new OMSEvent(this, action));	
    }

    /**
     * Sends an OMSEvent for an execution of an OMSAction
     * @param action the OMSAction that has been executed
     * @param local whether to send just locally or globally
     */
    public void send(final OMSAction action, boolean local) throws Exception {
    	this.send(new OMSEvent(this, action), local);
    }
    
    /**
     * Receives notification of events and refreshes this frame
     * on a "refresh" command.
     * 
     * @param ev the received OMSEvent
     * @return an error description, or null if the event was handled
     */
    public String onEvent(final OMSEvent ev) {  	
        logger.debug("Received event " + ev);
        // Stays null for any non-null command, so commands other than "refresh" are accepted
        // silently.
        String r = null;
	String command = null;
	if (ev == null) {
	    r = "event is null";
	}
	else {
	    logger.debug("Received event: " + ev.getName());
	    Action action = ev.getAction();
	    if (action == null) {
		r = "event action is null";
	    }
	    else {
		// Non-String command values are compared through their toString form.
		Object commandValue = action.getValue(Action.ACTION_COMMAND_KEY);
		command = commandValue == null ? null : commandValue.toString();
		if (command == null) {
		    r = "event action command not set";
		}
		else {
		    // Refresh runs on the caller's thread.
		    if (command.equals("refresh")) this.refresh();
		}
	    }	    
	}
	return r;	 
    }

    /**     
     * Returns the identifier of this CLInternalFrame, that
     * is unique for every CLInternalFrame.
     * @return the identifier of this CLInternalFrame
     */
    public Integer getKey() {
	return this.key;
    }

    /**     
     * Returns the Integer key of the parent CLInternalFrame,
     * that created it. The key of this CLInternalFrame is
     * unique for every CLInternalFrame, though.    
     * @return the parent Integer key of this CLInternalFrame
     */
    public Integer getParentKey() {
	return this.parentKey;
    }

    /**
     * Sets the key of the parent CLInternalFrame.
     * @param parentKey the key of the parent CLInternalFrame
     */
    public void setParentKey(Integer parentKey) {
	this.parentKey = parentKey;
    }
    
    /**
     * Adds a listener to the local OMSEventSource of this frame,
     * not to the global one.
     */
    public void addOMSEventListener(OMSEventListener listener) {
	localeventsource.addOMSEventListener(listener);
    }
    
	public void removeAllListeners() {
		// Needed because finalize clears localeventsource.
		if (this.localeventsource != null) {
			this.localeventsource.removeAllListeners();
		}
	}
	
	/**
	 * Default does nothing; onEvent calls it on a "refresh" command.
	 */
	public void refresh() {	    
	}
	
	protected void toDesktop() {
	    CLGuiom.getDesk().addFrame(this);
	}	

	/**
	 * Runs only when the frame is garbage collected; after it, send and addOMSEventListener would
	 * fail on the cleared source.
	 */
	protected void finalize() {
	    this.removeAllListeners();
	    this.localeventsource = null;
	}
	
	/** 
	 * Gets the type key of this CLInternalFrame. 
	 * @return the type key of this CLInternalFrame
	 */
	public String getTypeKey() {
	    return this.typeKey;
	}
	
	/** 
	 * Sets the type key of this CLInternalFrame. 
	 * @param typeKey the type key of this CLInternalFrame
	 */
	public void setTypeKey(String typeKey) {
	    this.typeKey = typeKey;
	}
	
	/** 
	 * Generates a type Key by joining the given arguments,
	 * each preceded by "|".
	 * @param o optional arguments that can be added to 
	 * the type key
	 * @return a String representing the type Key
	*/
	public static String generateTypeKey(Object[] o) {
	    // Example: {"open", 12} gives "|open|12"; null or empty gives ""; a null element adds
	    // "|null". Trim only removes outer whitespace.
	    return concat(o).trim();
	}
	
	private static String concat(Object[] s) {
	    if (s == null || s.length == 0) return "";
	    String r = "";
	    for (int i = 0; i < s.length; i++) {
	    	r += "|"+s[i];
	    }
	    return r;
	}
	    
	  /**
	   * Returns null if construction throws; if only addFrame throws, the frame is returned
	   * unattached. Errors are printed, not propagated.
	   */
	  public static CLInternalFrame getNewInstance() {
	    CLInternalFrame clif = null;
	    try {
	      clif = new BaseInternalFrame();        
	      CLGuiom.getDesk().addFrame(clif);
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }
	    return clif;
	}

	/** Implements InternalFrameListener Interface */
	  public void internalFrameOpened(InternalFrameEvent e) {}
	  /**
	   * This is the only close path, since the default close operation is DO_NOTHING_ON_CLOSE.
	   */
	  public void internalFrameClosing(InternalFrameEvent e) {
	      this.dispose();
	  }
	  public void internalFrameClosed(InternalFrameEvent e) {
	  }

	  public void internalFrameIconified(InternalFrameEvent e) {}
	  public void internalFrameDeiconified(InternalFrameEvent e) {}
	  public void internalFrameActivated(InternalFrameEvent e) {}
	  public void internalFrameDeactivated(InternalFrameEvent e) {}

	  /** PropertyChange methods */
	    public void propertyChange(PropertyChangeEvent evt) {}

	  /**
	   * Replaces the key assigned at construction; getKey then returns this value.
	   */
	  public void setKey(Integer i) {
	      this.key = i;
	  }
	  
	  /** implementation of Access interface **/
	  public void setAccessMode(int mode) {
		  // Stored only; this class does not check the mode itself.
		  this.mode = mode;
	  }

	  public int getAccessMode() {
		  return this.mode;
	  }
	  
	  protected void setFrameTitle(ClassVO cvo, Instance inst) {
	      // Example: name "Main" and label "Site" give "Main (Site)"; with neither name nor title,
	      // "Site #42".
	      if (inst.hasProperty("name")) title = inst.getValue("name")+" ("+cvo.getLabel()+")";
	      else {
	    	  if (inst.hasProperty("title")) title = inst.getValue("title")+" ("+cvo.getLabel()+")";
	          else title = cvo.getLabel()+" #"+inst.getId();
	      }
	      this.setTitle(title);
	      this.repaint();
	      // Lets the desktop menu show the new title.
	      desk.refreshMenu(this);		  
	  }

	  /** The editor gives a number field's value as a Number (or its text); null stays null. */
	  protected static Float asFloat(Object v) {
	      if (v == null || v instanceof Float) return (Float) v;
	      if (v instanceof Number) return ((Number) v).floatValue();
	      if (v.toString().length() == 0) return null;
	      try { return Float.valueOf(v.toString()); }
	      catch (NumberFormatException e) { throw new ClassCastException(e.getMessage()); }
	  }
}
