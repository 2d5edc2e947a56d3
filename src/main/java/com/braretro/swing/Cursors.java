/*
 * Shares the predefined AWT wait and default cursors as constants for implementing or importing
 * code.
 */
package com.braretro.swing;

import java.awt.Cursor;

public interface Cursors {
    public static Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    public static Cursor DEFAULT_CURSOR = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
}
