package com.braretro.oms.guiom.comp;

import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.util.Messages;

import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;

/**
 * Popup menu of a PictureButton: "show" (PictureButton.2) and "change" (PictureButton.3). The
 * item texts are also their action commands, which PictureButton.actionPerformed compares. The
 * mouse listener (the button itself) is not put on the items: its click handler would act a
 * second time.
 */
public class PicturePopUpMenu extends PopUpMenu {

	public PicturePopUpMenu(CLDesktop desk, ActionListener actionListener, MouseListener mouseListener)
			throws GuiException {
		initialize(desk, actionListener, mouseListener);
	}

	protected void loadMenus() throws GuiException {
		add(createItem(Messages.getString("PictureButton.2"))); //$NON-NLS-1$
		add(createItem(Messages.getString("PictureButton.3"))); //$NON-NLS-1$
	}

	private JMenuItem createItem(String text) {
		JMenuItem item = new JMenuItem(text);
		item.setActionCommand(text);
		if (actionListener != null)
			item.addActionListener(actionListener);
		return item;
	}
}
