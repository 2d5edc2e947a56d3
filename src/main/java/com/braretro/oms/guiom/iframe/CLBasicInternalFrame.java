/*
 * A concrete internal frame with empty init and refresh; its constructors forward to the matching
 * CLInternalFrame constructors, so the no-argument form gets parent key 0.
 */
package com.braretro.oms.guiom.iframe;

import com.braretro.oms.guiom.actions.OMSAction;

import java.awt.event.ActionEvent;

public class CLBasicInternalFrame extends CLInternalFrame {
	
    public CLBasicInternalFrame(Integer parentkey) {
	super(parentkey);
    }
    
    public CLBasicInternalFrame() {
	super();
    }
    
    @Override
    public void init(OMSAction action) {
        
    }

    @Override
    public void init(ActionEvent evt) {
        
    }

    public static void main(String[] args) {

    }

    @Override
    public void refresh() {
        
    }
}
