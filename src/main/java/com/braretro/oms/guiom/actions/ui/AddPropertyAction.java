/*
 * Requests a new property for an entity class. When fired, it sends the desktop the number 2, its
 * own action command "addProperty" and the stored ClassVO, and failures are only printed.
 * setClassVO lets one instance be pointed at another class before it fires.
 */
package com.braretro.oms.guiom.actions.ui;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.control.OMSEvent;
import com.braretro.oms.olapi.beans.ClassVO;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class AddPropertyAction extends OMSUIAction {
    ClassVO classVO;

    public AddPropertyAction(ClassVO c) {
        classVO = c;
        putValue(Action.ACTION_COMMAND_KEY, "addProperty");
        putValue(Action.NAME, "Add Property...");
        putValue(Action.SHORT_DESCRIPTION, "Add a new property to this entity");

        try {

            ImageIcon anIcon = new ImageIcon(getClass().getResource("/img/24/addProperty.png"));
            putValue(Action.SMALL_ICON, anIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // The command is read back from the action values, so changing ACTION_COMMAND_KEY
            // changes what the desktop receives.
            CLGuiom.getDesk().send(2, (String)getValue(Action.ACTION_COMMAND_KEY), classVO);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public ClassVO getClassVO() {
        return classVO;
    }

    public void setClassVO(ClassVO c) {
        classVO = c;
    }

    public void onEvent(OMSEvent e) {
    }
}
