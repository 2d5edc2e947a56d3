/*
 * Removes the link between the instance shown in an open-instance frame and the objects selected
 * in that frame's active tab. When the tab is a results panel, the action stores the focus
 * instance, the active relation and the selected oids as its own values. It then wraps itself in
 * an OMSEvent, sends that through the frame and refreshes the tab. Any other kind of tab is only
 * logged as an error.
 */
package com.braretro.oms.guiom.actions.data;

import com.braretro.oms.guiom.control.OMSEvent;
import com.braretro.oms.guiom.iframe.CLJInternalFrameOpenInstance;
import com.braretro.oms.guiom.panel.CLJPanelResults;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class UnRelateAction extends OMSDataAction {
	CLJInternalFrameOpenInstance theOpenForm;

	public UnRelateAction(CLJInternalFrameOpenInstance theOpenForm) {
		this.theOpenForm = theOpenForm;
		putValue(Action.ACTION_COMMAND_KEY, "unrelate");
		putValue(Action.NAME, "Unrelate...");
		putValue(Action.SHORT_DESCRIPTION, "Erase the link of the selected objects to this.");

		try {

			Icon anIcon = new ImageIcon(getClass().getResource("/img/24/unrelate.png"));
			putValue(Action.SMALL_ICON, anIcon);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void actionPerformed(ActionEvent e) {
		//Is it Many to One (IGU, not DB) or Many to Many?
		Component c = theOpenForm.getActiveTab();
		if (c instanceof CLJPanelResults) {
			CLJPanelResults panelresults = (CLJPanelResults) c;

			// These values are set just before the event is built, so the receiver reads the
			// selection as it was at click time.
			putValue("focus", theOpenForm.getInstance());
			putValue("relation", theOpenForm.getActiveRelationVO());
			putValue("oids", panelresults.getSelectedOids());

			OMSEvent omsevt = new OMSEvent(theOpenForm, this);
			try {
				theOpenForm.send(omsevt);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			theOpenForm.refreshActiveTab();
		} else {
			Logger logger = Logger.getLogger("UnRelateAction");
			logger.error("Active panel is not a Results panel. Other M2O relations not supported yet.");
		}
	}
}
