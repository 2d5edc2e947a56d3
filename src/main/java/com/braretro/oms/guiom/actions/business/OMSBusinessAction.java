/*
 * Base for business-layer actions; it only fixes the type to ACTION_TYPE_BIZ.
 */
package com.braretro.oms.guiom.actions.business;

import com.braretro.oms.guiom.actions.OMSAction;

public class OMSBusinessAction extends OMSAction {

    public OMSBusinessAction() {
        super(OMSAction.ACTION_TYPE_BIZ);
    }
}
