/*
 * Base for remote actions; it passes 4 to the OMSAction constructor, where OMSUIAction passes 1.
 */
package com.braretro.oms.guiom.actions.remote;

import com.braretro.oms.guiom.actions.OMSAction;

public class OMSRemoteAction extends OMSAction {
    public OMSRemoteAction() {
        super(4);
    }
}
