/*
 * Instance-picking frame that, after each of its four init variants calls the superclass, fills
 * the "owner" search filter with the signed-in user's id and disables it so the user cannot change
 * it.
 */
package com.braretro.omcrm.gui;

import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.iframe.CLJInternalFrameSelectInstances;
import com.braretro.oms.olapi.beans.ClassVO;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

public class SelectFolder extends CLJInternalFrameSelectInstances {
    /**
     * Runs after super.init in every override, so it reads the filter pane once the superclass has
     * set it up. A user id of 42 becomes the text "42". A filter component that is not a text
     * field is only disabled, not filled.
     */
    private void setFolderOwner() {
        Component comp = searchFiltersPane.getComponent("owner");
        comp.setEnabled(false);
        if(comp instanceof JTextComponent){
            JTextComponent textcomp = (JTextComponent)comp;
            textcomp.setText("" + desk.getUserInstance().getId());
        }
    }
    public void init(Object[] args) {
        super.init(args);
        setFolderOwner();
    }
    public void init(OMSAction action) {
        super.init(action);
        setFolderOwner();
    }
    public void init(ClassVO classvo) {
        super.init(classvo);
        setFolderOwner();
    }
    public void init(ActionEvent e) {
        super.init(e);
        setFolderOwner();
    }
}
