/*
 * Creates a "new" action for a class; the one-argument form uses the class name as its label and
 * the class comments as its tooltip, with no icon.
 */
package com.braretro.oms.guiom.actions.ui;

import com.braretro.oms.olapi.beans.ClassVO;

import javax.swing.Action;
import javax.swing.Icon;

public class NewAction extends OMSUIAction {

    public NewAction(ClassVO classvo) {
        this(classvo.getName(), null, classvo.getComments(), classvo);
    }

    public NewAction(String text, Icon icon, String shortDesc, ClassVO classvo) {
        super(text, "new", icon, text);
        putValue(Action.ACTION_COMMAND_KEY, "new");
        putValue(Action.SHORT_DESCRIPTION, shortDesc);
        putValue("class", classvo);
    }

}
