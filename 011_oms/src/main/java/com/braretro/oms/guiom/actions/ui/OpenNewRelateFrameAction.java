/*
 * Swing action that links a new object to the frame it was built for. When fired, it copies that
 * frame's related class and key into its own values and sends itself as an OMSEvent through the
 * frame's send.
 */
package com.braretro.oms.guiom.actions.ui;

import com.braretro.oms.guiom.CLJInternalFrameOpenInstance;
import com.braretro.oms.guiom.control.OMSEvent;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class OpenNewRelateFrameAction extends OMSUIAction {

	
	CLJInternalFrameOpenInstance instance;
	
	public OpenNewRelateFrameAction(CLJInternalFrameOpenInstance instance) {
		this.instance = instance;
		this.putValue(Action.ACTION_COMMAND_KEY, "newRelate");
		this.putValue(Action.NAME, "Add New...");
		this.putValue(Action.SHORT_DESCRIPTION, "Add a new object and link it to this.");
		// If the icon resource is missing, getResource returns null and ImageIcon throws. The
		// trace is printed and the action stays without an icon.
		try {
				this.putValue(Action.SMALL_ICON, 
							  new ImageIcon(this.getClass().getResource("/img/24/newrelate.png")));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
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
