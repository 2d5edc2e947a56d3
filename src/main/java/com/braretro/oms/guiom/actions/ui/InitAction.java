/*
 * Builds an "init" action whose focus value is the given instance wrapped in a one-element array,
 * stored together with its class.
 */
package com.braretro.oms.guiom.actions.ui;

import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;

public class InitAction extends OMSUIAction {

    public InitAction(ClassVO classvo, Instance focus) {
        super("init");
        putValue("class", classvo);
        putValue("focus", new Instance[] { focus });
    }

}
