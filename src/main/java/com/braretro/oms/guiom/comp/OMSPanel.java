package com.braretro.oms.guiom.comp;

import com.braretro.oms.guiom.control.OMSEvent;
import com.braretro.oms.guiom.control.OMSEventListener;
import com.braretro.oms.guiom.control.OMSEventSource;
import com.braretro.oms.guiom.control.OMSEventSourceImpl;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * This is the simplest Panel in the GUIOM package.
 * 1. it has no UI portion inside, so any panel can build on it.
 * 2. any panel can send and receive events.
 * 3. any panel has a Key which can be referenced then from outside
 */
public class OMSPanel extends JPanel implements OMSEventSource, OMSEventListener {
    
    /**
     * Shared by all panels, so keys count up from 0 in construction order: the first panel gets 0,
     * the next 1.
     */
    private static int lastId=0;
    
    private OMSEventSourceImpl localeventsource = new OMSEventSourceImpl();
    
    protected Logger logger = Logger.getLogger(this.getClass());
    
    Integer key = new Integer(lastId++);
    
    private Integer parentKey;
    
    public OMSPanel(Integer parentKey) {
    	this.parentKey=parentKey;
    }

    
    
    /**
     * The shared singleton source sends first, and its exceptions reach the caller. Errors from
     * this panel's own source are only printed.
     */
    public void send(OMSEvent e) throws Exception {
        OMSEventSourceImpl.getSingleton().send(e);
        try {
            localeventsource.send(e);
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
    }
    
    /**
     * The default handler only logs the event and returns null.
     */
    public String onEvent(OMSEvent ev) {
    	logger.debug("Received event: "+ev.getName());
        return null;
    }

    public Integer getKey() {
        return key;
    }
    /**
     * @return Returns the parentKey.
     */
    public Integer getParentKey() {
        return parentKey;
    }
    /**
     * @param parentKey The parentKey to set.
     */
    protected void setParentKey(Integer parentKey) {
        this.parentKey = parentKey;
    }
    
    public void addOMSEventListener(OMSEventListener listener) {
        localeventsource.addOMSEventListener(listener);
    }
    
    /**
     * Remove all listeners
     */
    public void removeAllListeners() {
        // Does nothing when this panel has no local event source.
        if(localeventsource!=null)
            localeventsource.removeAllListeners();
    }
    
}
