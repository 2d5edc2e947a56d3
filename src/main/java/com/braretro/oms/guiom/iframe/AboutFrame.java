/*
 * A concrete internal frame whose init and refresh do nothing, so it only carries
 * CLInternalFrame's no-argument setup.
 */
package com.braretro.oms.guiom.iframe;

import com.braretro.oms.guiom.actions.OMSAction;

import java.awt.event.ActionEvent;

public class AboutFrame extends CLInternalFrame {

    @Override
	public void init(OMSAction action) {

    }

    @Override
	public void init(ActionEvent ev) {

    }

    @Override
	public void refresh() {

    }

}
