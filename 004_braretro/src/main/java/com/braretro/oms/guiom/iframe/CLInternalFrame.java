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
 * Supercharged JInternalFrame (has events, etc.).
 * For use in the MVC pattern.
 * Stores the parent as well its own key.
 */
public abstract class CLInternalFrame extends JInternalFrame
        implements OMSEventSource, OMSEventListener, InternalFrameListener, PropertyChangeListener, Access {
    
    /**
     * Source of default frame keys. Each new frame takes the current value and then bumps it, so
     * the first frame gets key 0 and the next gets 1.
     */
    private static int lastId = 0;

    private OMSEventSourceImpl localeventsource;
    protected CLDesktop desk;
    protected CLBrowser browser;
    /**
     * Assigned before the constructor body runs. setKey can replace it later.
     */
    private Integer key = new Integer(lastId++);
    /** usually used as a lookup key for managed frames */
    protected String typeKey;
    /** for use in setting menu state */
    public String menuKey;
    private Integer parentKey;

	private Logger logger;

    public abstract void init(OMSAction action);
    public abstract void init(ActionEvent evt);

    /** Constructs the frame.
     *
     */
    public CLInternalFrame(Integer parentKey) {
        // No title; the frame is resizable, closable, maximizable and iconifiable.
        super(null, true, true, true, true);
        this.parentKey = parentKey;
        logger = Logger.getLogger(this.getClass());
        localeventsource = new OMSEventSourceImpl();
		// closing is handled in internalFrameClosing
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // The frame is its own listener. With DO_NOTHING_ON_CLOSE set, this is the only thing that
        // makes the close button reach internalFrameClosing.
        addInternalFrameListener(this);
        // The desk must already exist when any frame is built. Its browser is cached here for
        // subclasses.
        desk = CLGuiomBase.getDesk();
        browser = desk.getBrowser();
        // The frame can never be made larger than the screen.
        setMaximumSize(Toolkit.getDefaultToolkit().getScreenSize());
    }
    
    public CLInternalFrame() {
    	// The parent key defaults to 0, not null, so getParentKey returns null only after
    	// setParentKey(null).
    	this(new Integer(0));
    }

    /** Sends an event to both the local listeners and to all the default event listeners.
     * @param evt
     */
    public void send(OMSEvent evt) throws Exception {
		// Local listeners are sent the event first. If that send throws, the global send is
		// skipped.
		send(evt, true);
		send(evt, false);
    }

    /** Sends an event to either the local listeners or the default event listeners.
     * Convenience method.
     * @param local If true, then local listeners are notified; if false then global listeners are notified.
     * @param evt
     */
    public void send(OMSEvent evt, boolean local) throws Exception {
        if(local) {
            localeventsource.send(evt);
        } else {
            OMSEventSourceImpl.getSingleton().send(evt);
        }
    }

    /** Convenience method. Sends an action as an event. */
 	public void send(OMSAction action) throws Exception{
 		send(new OMSEvent(this,action));
 	}

    /** Convenience method. Sends an action as an event. */
 	public void send(OMSAction action, boolean local) throws Exception {
 		send(new OMSEvent(this, action), local);
 	}
    
 	/**
 	 * Returns null when the event is handled, or a short error text otherwise. Only the "refresh"
 	 * command does anything here.
 	 */
 	public String onEvent(OMSEvent ev) {
        // Logs before the null check, so a null event is logged as "null".
        logger.debug("Received event " + ev);
        if(ev == null) return "event is null";

        logger.debug ("Received event: " + ev.getName());
        Action action = ev.getAction();
        if(action == null) return "event action is null";
        Object commandValue = action.getValue(Action.ACTION_COMMAND_KEY);
        if(commandValue == null) return "event action command not set";
        String command = commandValue.toString();
        if(command.equals("refresh")) {
            refresh();
        }
        
        return null;
    }
    
    public Integer getKey() {
		return key;
	}

 	/** Retrieves the containing frame's key. */
    public Integer getParentKey() {
        return parentKey;
    }

 	/** Sets the containing frame's key. */
    public void setParentKey(Integer parentKey) {
        this.parentKey = parentKey;
    }

    /** Convenience method. */
 	public void addOMSEventListener(OMSEventListener el) {
 		localeventsource.addOMSEventListener(el);
 	}

    public void removeAllListeners() {
        if(localeventsource != null) {
	        localeventsource.removeAllListeners();
        }
    }

    public void refresh() {
    }

    protected void toDesktop() {
        CLGuiom.getDesk().addFrame(this);
    }
        
    /**
     * Drops local listeners when the frame is collected. The null field makes any later
     * removeAllListeners call do nothing.
     */
    protected void finalize() {
        removeAllListeners();
        localeventsource = null;
    }

    /**
     * @return Returns the typeKey.
     */
    public String getTypeKey() {
        return typeKey;
    }
    /**
     * @param typeKey The typeKey to set.
     */
    public void setTypeKey(String typeKey) {
        this.typeKey = typeKey;
    }
    
    /**
     * Each value gets a "|" prefix: {"a", 5} gives "|a|5" and a null element gives "|null". A null
     * or empty array gives "". trim only strips whitespace at the ends.
     */
    public static String generateTypeKey(Object[] vals) {
		return CLInternalFrame.concat(vals).trim();
    }

	private static String concat(Object[] keys) {
		if((keys == null) || (keys.length == 0)) {
			return "";
		}
		String key = "";
		for(int i=0; i<keys.length; i++) {
			key += "|" + keys[i]; 
		}
		return key;
	}

    /**
     * Returns null if construction fails. If only addFrame fails, the frame is still returned even
     * though the desk never received it.
     */
    public static CLInternalFrame getNewInstance() {
        CLInternalFrame clif = null;
        try {
            clif = new BaseInternalFrame();
            CLGuiom.getDesk().addFrame(clif);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clif;
    }
    
    /* (non-Javadoc)
     * @see javax.swing.event.InternalFrameListener#internalFrameOpened(javax.swing.event.InternalFrameEvent)
     */
    public void internalFrameOpened(InternalFrameEvent e) {
        
    }
    
    /* (non-Javadoc)
     * @see javax.swing.event.InternalFrameListener#internalFrameClosing(javax.swing.event.InternalFrameEvent)
     */
    public void internalFrameClosing(InternalFrameEvent e) {
        // With DO_NOTHING_ON_CLOSE set, closing happens only here. Subclasses that ask before
        // closing must call this to actually dispose.
        dispose();
    }

    /* (non-Javadoc)
     * @see javax.swing.event.InternalFrameListener#internalFrameClosed(javax.swing.event.InternalFrameEvent)
     */
    public void internalFrameClosed(InternalFrameEvent e) {
        
    }

    /* (non-Javadoc)
     * @see javax.swing.event.InternalFrameListener#internalFrameIconified(javax.swing.event.InternalFrameEvent)
     */
    public void internalFrameIconified(InternalFrameEvent e) {
        
    }

    /* (non-Javadoc)
     * @see javax.swing.event.InternalFrameListener#internalFrameDeiconified(javax.swing.event.InternalFrameEvent)
     */
    public void internalFrameDeiconified(InternalFrameEvent e) {
        
    }

    /* (non-Javadoc)
     * @see javax.swing.event.InternalFrameListener#internalFrameActivated(javax.swing.event.InternalFrameEvent)
     */
    public void internalFrameActivated(InternalFrameEvent e) {
        
    }

    /* (non-Javadoc)
     * @see javax.swing.event.InternalFrameListener#internalFrameDeactivated(javax.swing.event.InternalFrameEvent)
     */
    public void internalFrameDeactivated(InternalFrameEvent e) {
        
    }
    
    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt) {
        
    }

	public void setKey(Integer key) {
		this.key = key;
	}

	public void setAccessMode(int accessMode) {
	}

}
