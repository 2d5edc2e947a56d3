package com.braretro.oms.guiom;

import com.braretro.oms.guiom.iframe.CLInternalFrame;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Put on every frame the desktop adds: once the frame is closed, it is taken off the desktop, its
 * Window menu item and the event listeners.
 */
public class GuiomInternalFrameListener extends InternalFrameAdapter {

	public void internalFrameClosed(InternalFrameEvent e) {
		try {
			CLGuiomBase.getDesk().removeFrame((CLInternalFrame) e.getInternalFrame());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
