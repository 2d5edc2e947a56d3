package com.braretro.oms.guiom.comp;

import com.braretro.oms.guiom.exceptions.GuiException;

/**
 * Popup menu built from the oms_gui_control rows of type RESULTS_MENU (sub menus) and
 * RESULTS_MENU_ITEM (items), in "ord" order.
 */
public class ResultsPopUpMenu extends PopUpMenu {

	protected void loadMenus() throws GuiException {
		loadMenus(getMenus(RESULTS_MENU_CONTROL_TYPE), getMenus(RESULTS_MENU_ITEM_CONTROL_TYPE));
	}
}
