package com.braretro.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Small Swing helpers.
 */
public class ToolBox {

	private ToolBox() {
	}

	/**
	 * Centers a window on its owner (on the screen when it has no showing owner), or any other
	 * component inside its parent. Call it after pack so the final size is used.
	 */
	public static void center(Component c) {
		if (c instanceof Window) {
			Window owner = ((Window) c).getOwner();
			((Window) c).setLocationRelativeTo(owner != null && owner.isShowing() ? owner : null);
			return;
		}
		Container parent = c.getParent();
		Dimension outer = parent != null ? parent.getSize() : Toolkit.getDefaultToolkit().getScreenSize();
		c.setLocation(Math.max(0, (outer.width - c.getWidth()) / 2),
				Math.max(0, (outer.height - c.getHeight()) / 2));
	}
}
