package com.braretro.oms.guiom.control;

import java.awt.event.MouseAdapter;

/**
 * Base of the GUI mouse listeners: every MouseListener method does nothing until a subclass
 * overrides it.
 */
public class MouseListenerBase extends MouseAdapter {
}
