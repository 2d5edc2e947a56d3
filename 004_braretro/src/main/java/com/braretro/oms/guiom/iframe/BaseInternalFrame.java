package com.braretro.oms.guiom.iframe;

import com.braretro.oms.guiom.actions.OMSAction;

import java.awt.event.ActionEvent;

/** 
 * For use in the MVC pattern.
 * Stores the parent as well its own key.
 */
class BaseInternalFrame extends CLInternalFrame {

    /**
     * Concrete frame whose hooks all do nothing, so that getNewInstance has a plain frame to
     * create.
     */
    public void refresh() {
    }

    public void init(OMSAction action) {
    }

    public void init(ActionEvent evt) {
    }

    public void setAccessMode(boolean bEnabled) {
        
    }
    
}
