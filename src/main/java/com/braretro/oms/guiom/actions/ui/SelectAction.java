package com.braretro.oms.guiom.actions.ui;

import com.braretro.oms.olapi.beans.ClassVO;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Opens the search form of a class (UI command "select").
 */
public class SelectAction extends OMSUIAction {

    public SelectAction(String text, Icon icon, String shortDesc, ClassVO classvo) {
        super(text, "select", icon, text);
        putValue(Action.ACTION_COMMAND_KEY, "select");
        putValue(Action.SHORT_DESCRIPTION, shortDesc);
        putValue("class", classvo);
    }

}
