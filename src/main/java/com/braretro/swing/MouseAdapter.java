package com.braretro.swing;

/**
 * Mouse listener whose methods all do nothing; subclasses override the ones they need.
 */
public class MouseAdapter extends java.awt.event.MouseAdapter {
}
