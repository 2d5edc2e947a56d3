/*
 * Menu action that asks the desk to open the description editor for one property, sending the data
 * type, its command and the property.
 */
package com.braretro.oms.guiom.actions.data;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.panel.CLJPanelInstanceEditor;
import com.braretro.oms.olapi.beans.PropertyVO;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class SetPropertyDescriptionAction extends OMSDataAction {

    private final CLJPanelInstanceEditor editor;
    PropertyVO p;

    public SetPropertyDescriptionAction(CLJPanelInstanceEditor editor, PropertyVO p) {
        this.editor = editor;
        this.p = p;

        putValue(ACTION_COMMAND_KEY, SET_PROPERTY_DESC);
        putValue(NAME, "Description...");
        putValue(SHORT_DESCRIPTION, "Set the descriptions & comments for this property");

        try {
            // A failed icon load is printed and the action keeps no icon.
            ImageIcon anIcon = new ImageIcon(this.getClass().getResource("/img/24/renameP.png"));
            putValue(SMALL_ICON, anIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Any failure from the desk is printed and not shown to the user.
            CLGuiom.getDesk().send(ACTION_TYPE_DATA, (String) getValue(ACTION_COMMAND_KEY), p);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
