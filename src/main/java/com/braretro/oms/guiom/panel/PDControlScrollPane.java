package com.braretro.oms.guiom.panel;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * The scroll pane of the form and result panels.
 */
public class PDControlScrollPane extends JScrollPane {

	public PDControlScrollPane() {
		super();
	}

	public PDControlScrollPane(Component view) {
		super(view);
	}
}
