/*
 * Same pattern as the new-relate action, but under command key selectRelate. Firing copies the
 * frame's related class and key into the action's values, then routes the action through the frame
 * as an OMSEvent.
 */
package com.braretro.oms.guiom.actions.ui;

import com.braretro.oms.guiom.CLJInternalFrameOpenInstance;
import com.braretro.oms.guiom.control.OMSEvent;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Action class to select an existing instance and relate it.
 *
 */
public class OpenSelectRelateFrameAction extends OMSUIAction {

	CLJInternalFrameOpenInstance instance;
	
	public OpenSelectRelateFrameAction(CLJInternalFrameOpenInstance instance) {
		this.instance = instance;
		this.putValue(Action.ACTION_COMMAND_KEY, "selectRelate");
		this.putValue(Action.NAME, "Select & Use...");
		this.putValue(Action.SHORT_DESCRIPTION, "Select and link an existing object to this.");
		try {
				this.putValue(Action.SMALL_ICON, 
							  new ImageIcon(this.getClass().getResource("/img/24/selectrelate.png")));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// These values are rewritten on every fire, so listeners that read class and formKey see
		// this frame's current state. Failures from send are only printed.
		this.putValue("class", instance.getRelatedClassVO());
		this.putValue("formKey", instance.getKey());
		OMSEvent omsEvt = new OMSEvent(instance, this);
		try {
			instance.send(omsEvt);
		} catch (Exception e1) {
			e1.printStackTrace();
		}		
	}

}
