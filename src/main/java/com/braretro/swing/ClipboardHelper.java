/*
 * Holds one package-visible AWT Clipboard reference and declares no methods.
 */
package com.braretro.swing;

import java.awt.datatransfer.Clipboard;

@SuppressWarnings("unused")
public class ClipboardHelper {
    Clipboard clipboard;
}
