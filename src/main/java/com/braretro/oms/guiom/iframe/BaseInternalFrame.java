/*
 * Package-private concrete internal frame with empty init and refresh;
 * CLInternalFrame.getNewInstance builds one and adds it to the desktop.
 */
package com.braretro.oms.guiom.iframe;

import com.braretro.oms.guiom.actions.OMSAction;

import java.awt.event.ActionEvent;

class BaseInternalFrame extends CLInternalFrame {

    @Override
	public void init(OMSAction action) {
        
    }

    @Override
	public void init(ActionEvent evt) {
        
    }

    @Override
	public void refresh() {
        
    }

}
