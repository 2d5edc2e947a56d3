package com.braretro.oms.guiom.control;

import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.comp.OMSMenuItem;
import com.braretro.oms.guiom.interfaces.CLDesktop;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

/**
 * Action and mouse listener of the shared text popup menu. Its items are oms_gui_control rows,
 * so a click is routed to the desktop the way the main menu routes it: an item whose action is
 * "menuItemAction" goes as that event (opening its handler class), any other item as a UI event
 * named by its action with the item's args. Mouse events are ignored.
 */
public class DummyActionMouseListener extends MouseListenerBase implements ActionListener {

	private CLDesktop desk;

	private Logger logger = Logger.getLogger(DummyActionMouseListener.class);

	public DummyActionMouseListener(CLDesktop desk) {
		this.desk = desk;
	}

	public void actionPerformed(ActionEvent e) {
		logger.debug("Popup action: " + e.getActionCommand());
		try {
			if (e.getSource() instanceof OMSMenuItem) {
				OMSMenuItem mi = (OMSMenuItem) e.getSource();
				if ("menuItemAction".equals(mi.getOMSAction())) {
					desk.send(1, "menuItemAction", e);
				}
				else if (mi.getOMSAction() != null) {
					OMSAction action = new OMSAction(1);
					action.putValue("ActionCommandKey", mi.getOMSAction());
					action.putValue("args", mi.getArgs());
					OMSEvent evt = new OMSEvent(OMSEventSourceImpl.getSingleton(), action);
					evt.setCausingEvent(e);
					desk.send(evt);
				}
			}
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
