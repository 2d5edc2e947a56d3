/*
 * Base for UI actions, and every constructor passes 1 to OMSAction. The single-string form reuses
 * the command as both label and short description, with no icon.
 */
package com.braretro.oms.guiom.actions.ui;

import com.braretro.oms.guiom.actions.OMSAction;

import javax.swing.Icon;

public class OMSUIAction extends OMSAction {
    public OMSUIAction() {
        super(1);
    }

    public OMSUIAction(String actionCommand) {
        super(
            actionCommand,
            1,
            actionCommand,
            null,
            actionCommand);
    }

    public OMSUIAction(
        String text,
        String actionCommand,
        Icon icon,
        String shortDesc) {
        super(text, 1, actionCommand, icon, shortDesc);
    }
}
