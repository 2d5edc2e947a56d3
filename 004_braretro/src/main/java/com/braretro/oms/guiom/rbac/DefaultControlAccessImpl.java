/*
 * Sets an AWT component's enabled and visible state from an Access mode: read-write enables and
 * shows it, read-only shows it disabled, and none hides and disables it.
 */
package com.braretro.oms.guiom.rbac;

import com.braretro.swing.UIDataControl;

public class DefaultControlAccessImpl {

  public static void setAccessMode(java.awt.Component comp, int mode) {

    switch (mode) {
      case Access.READ_WRITE:
        comp.setEnabled(true);
        comp.setVisible(true);
        break;
      case Access.READ_ONLY:
        comp.setEnabled(false);
        comp.setVisible(true);
        break;
      case Access.WRITE_ONLY:
        comp.setEnabled(true);
        comp.setVisible(true);
	// Write-only is read-write plus clearing a data control's value; an unknown mode changes
	// nothing.
	if (comp instanceof UIDataControl)
	      ((UIDataControl) comp).setValue(null);
        break;
      case Access.NONE:
        comp.setEnabled(false);
        comp.setVisible(false);
        break;
    }
  }
}
