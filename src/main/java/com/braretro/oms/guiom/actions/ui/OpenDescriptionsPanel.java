/*
 * Opens a fresh labels editor each time it fires: a DescriptionsPanel is initialised with this
 * action, packed, shown and then maximised. A vetoed maximise is only printed and leaves the panel
 * at its packed size.
 */
package com.braretro.oms.guiom.actions.ui;

import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.internal.tools.DescriptionsPanel;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.Action;

public class OpenDescriptionsPanel extends OMSUIAction {

	public OpenDescriptionsPanel() {
		putValue(Action.ACTION_COMMAND_KEY, OMSAction.OPEN_DESCRIPTIONS_PANEL);
		putValue(Action.NAME, "Labeller");
		putValue(Action.SHORT_DESCRIPTION, "Open Labels Editor");
	}

	public void actionPerformed(ActionEvent evt) {
		DescriptionsPanel clif = new DescriptionsPanel();
		clif.init(this);
		clif.pack();
		clif.setVisible(true);

		try {
			clif.setMaximum(true);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
	}
}
