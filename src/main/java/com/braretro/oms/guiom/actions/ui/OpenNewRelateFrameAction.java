/*
 * Asks an open-instance frame to create a new object of its related class and link it to the shown
 * instance. Each time it fires, it records the frame's related class and key as action values. It
 * then sends itself inside an OMSEvent through that frame and prints any failure.
 */
package com.braretro.oms.guiom.actions.ui;

import com.braretro.oms.guiom.control.OMSEvent;
import com.braretro.oms.guiom.iframe.CLJInternalFrameOpenInstance;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class OpenNewRelateFrameAction extends OMSUIAction {
    CLJInternalFrameOpenInstance theOpenForm;

    public OpenNewRelateFrameAction(CLJInternalFrameOpenInstance theOpenForm) {
        this.theOpenForm = theOpenForm;
        putValue(Action.ACTION_COMMAND_KEY, "newRelate");
        putValue(Action.NAME, "Add New...");
        putValue(Action.SHORT_DESCRIPTION, "Add a new object and link it to this.");

        try {

            Icon anIcon = new ImageIcon(getClass().getResource("/img/24/newrelate.png"));
            putValue(Action.SMALL_ICON, anIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionPerformed(ActionEvent e) {
        // These values are read on each firing rather than in the constructor, so they reflect the
        // frame's state at click time.
        putValue("class", theOpenForm.getRelatedClassVO());

        putValue("formKey", theOpenForm.getKey());
        OMSEvent omsevt = new OMSEvent(theOpenForm, this);

        try {
            theOpenForm.send(omsevt);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

}
