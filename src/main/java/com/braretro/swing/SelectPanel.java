package com.braretro.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A panel to pick rows of a table: an information line on top, the table in the middle and a
 * submit and a cancel button below. The owner sets the texts, commands and listeners.
 */
public class SelectPanel extends JPanel {

	public JLabel jLabelInfo = new JLabel();

	public JButton jButtonSubmit = new JButton("OK");

	public JButton jButtonCancel = new JButton("Cancel");

	private JScrollPane jScrollPaneTable = new JScrollPane();

	public SelectPanel() {
		super(new BorderLayout());
		add(jLabelInfo, BorderLayout.NORTH);
		add(jScrollPaneTable, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jButtonSubmit);
		buttons.add(jButtonCancel);
		add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Shows the table in the middle of the panel, replacing any earlier one.
	 */
	public void setTable(JTable table) {
		jScrollPaneTable.setViewportView(table);
	}
}
