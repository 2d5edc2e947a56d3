/*
 * Ends the whole JVM with status 0 when a listened window starts closing.
 */
package com.braretro.swing;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ExitListener extends WindowAdapter {
    public void windowClosing(WindowEvent event) {
        System.exit(0);
    }
}
