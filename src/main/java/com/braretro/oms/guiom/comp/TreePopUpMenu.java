package com.braretro.oms.guiom.comp;

import com.braretro.oms.guiom.exceptions.GuiException;

/**
 * Popup menu built from the oms_gui_control rows of type TREE_MENU (sub menus) and
 * TREE_MENU_ITEM (items), in "ord" order.
 */
public class TreePopUpMenu extends PopUpMenu {

	protected void loadMenus() throws GuiException {
		loadMenus(getMenus(TREE_MENU_CONTROL_TYPE), getMenus(TREE_MENU_ITEM_CONTROL_TYPE));
	}
}
