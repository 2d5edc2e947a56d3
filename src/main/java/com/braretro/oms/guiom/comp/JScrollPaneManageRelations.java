/*
 * Scroll pane type that adds no behavior to JScrollPane.
 */
package com.braretro.oms.guiom.comp;

import javax.swing.JScrollPane;

public class JScrollPaneManageRelations extends JScrollPane {
}
