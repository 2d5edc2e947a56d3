package com.braretro.swing;

import javax.swing.event.InternalFrameAdapter;

/**
 * Internal frame listener whose methods all do nothing; subclasses override the ones they need.
 */
public class BaseInternalFrameListener extends InternalFrameAdapter {
}
