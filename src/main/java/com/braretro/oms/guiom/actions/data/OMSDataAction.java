/*
 * Base for data-layer actions; both constructors fix the type to ACTION_TYPE_DATA and pass the
 * rest to OMSAction.
 */
package com.braretro.oms.guiom.actions.data;

import com.braretro.oms.guiom.actions.OMSAction;

import javax.swing.Icon;

public class OMSDataAction extends OMSAction {

    public OMSDataAction() {
        super(OMSAction.ACTION_TYPE_DATA);
    }

    public OMSDataAction(String text, String actionCommand, Icon icon, String shortDesc) {
        super(text, OMSAction.ACTION_TYPE_DATA, actionCommand, icon, shortDesc);
    }
}
