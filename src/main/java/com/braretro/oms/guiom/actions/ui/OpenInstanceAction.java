/*
 * Opens one instance given a class name and an id. The class is looked up through the static
 * browser, the id is stored as a Long under "oids", and firing sends the whole action to the
 * desktop. setFocus points the action at another instance.
 */
package com.braretro.oms.guiom.actions.ui;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.olapi.beans.Instance;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class OpenInstanceAction extends OMSUIAction {
    String id;

    public OpenInstanceAction(String classname, String id, String text) {
        this(classname, id);
        putValue(Action.NAME, text);
    }

    public OpenInstanceAction(String classname, String oid) {
        setId(oid);
        putValue(Action.ACTION_COMMAND_KEY, "open");
        putValue(Action.NAME, "Open");
        putValue(Action.SHORT_DESCRIPTION, "Open");
        putValue("class", CLGuiom.getStaticBrowser().getClass(classname));

        try {


            ImageIcon anIcon = new ImageIcon(getClass().getResource("/img/24/open.png"));
            putValue(Action.SMALL_ICON, anIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionPerformed(ActionEvent e) {
        try {
            CLGuiom.getDesk().send(this);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void setId(String id) {
        this.id = id;
        // Long.parseLong throws NumberFormatException for an id that is not a number, and that
        // exception leaves the constructor.
        putValue("oids", Long.parseLong(id));
    }

    public void setFocus(Instance focus) {
        super.setFocus(focus);
        // The id is rebuilt from the new focus instance, so "oids" stays in step with the focus.
        setId(String.valueOf(focus.getId()));
    }

}
