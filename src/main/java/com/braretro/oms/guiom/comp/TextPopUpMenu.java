package com.braretro.oms.guiom.comp;

import com.braretro.oms.guiom.exceptions.GuiException;

/**
 * Popup menu built from the oms_gui_control rows of type TEXT_MENU (sub menus) and
 * TEXT_MENU_ITEM (items), in "ord" order.
 */
public class TextPopUpMenu extends PopUpMenu {

	protected void loadMenus() throws GuiException {
		loadMenus(getMenus(TEXT_MENU_CONTROL_TYPE), getMenus(TEXT_MENU_ITEM_CONTROL_TYPE));
	}
}
