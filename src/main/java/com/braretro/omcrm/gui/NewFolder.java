/*
 * Extends an instance-creation internal frame so that, after any of its three init variants runs
 * the inherited setup, the owner field is disabled and set to the current user's id.
 */
package com.braretro.omcrm.gui;

import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.iframe.CLJInternalFrameNewInstance;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

public class NewFolder extends CLJInternalFrameNewInstance {
    private void setFolderOwner() {
        Component comp = jPanelInstance.getComponent("owner");
        comp.setEnabled(false);
        // Only text components get the id, written as its string form; other components are just
        // disabled.
        if (comp instanceof JTextComponent) {
            JTextComponent textcomp = (JTextComponent) comp;
            textcomp.setText(desk.getUserInstance().getId() + "");
        }
    };

	public void init(Object[] args) {
		super.init(args);
		setFolderOwner();
	}

	public void init(OMSAction action) {
		super.init(action);
		setFolderOwner();
	}

	public void init(ActionEvent e) {
		super.init(e);
		setFolderOwner();
	}	
}
