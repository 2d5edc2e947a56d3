/*
 * Maps an Access mode code onto an AWT component's enabled and visible flags.
 */
package com.braretro.oms.guiom.rbac;

import com.braretro.oms.guiom.comp.UIComponent;

import java.awt.Component;

public class DefaultControlAccessImpl {
	/**
	 * A mode outside the four Access codes matches no case and leaves the component as it was.
	 */
	public static void setAccessMode(Component comp, int mode) {
		switch (mode) {
		case Access.READ_WRITE:// READ_WRITE
			comp.setEnabled(true);
			comp.setVisible(true);
			break;
		case Access.READ_ONLY:// READ_ONLY
			comp.setEnabled(false);
			comp.setVisible(true);
			break;
		case Access.WRITE_ONLY: // WRITE_ONLY
		{
			comp.setEnabled(true);
			comp.setVisible(true);

			// Only a UIComponent has its value cleared, via setValue(null); other components keep
			// theirs.
			if (comp instanceof UIComponent) {
				UIComponent uc = (UIComponent)comp;
				uc.setValue(null);
			}
			break;
		}
		case Access.NONE:// NONE
			comp.setEnabled(false);
			comp.setVisible(false);
			break;
		}
	}
}
