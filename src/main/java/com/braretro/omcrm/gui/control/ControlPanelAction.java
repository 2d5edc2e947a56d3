/*
 * Every instance of this action is created with the command "controlpanel", whatever actionCommand
 * argument the constructor receives.
 */
package com.braretro.omcrm.gui.control;

import com.braretro.oms.guiom.actions.OMSAction;

import javax.swing.Icon;

public class ControlPanelAction extends OMSAction{
	protected ControlPanelAction(String text, int type, String actionCommand, Icon icon, String shortDesc) {
		super(text, type, "controlpanel", icon, shortDesc);
	}
}
