package com.braretro.omcrm.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The text area of AddNoteIFrame with its "Add note" button; the button notifies the listeners
 * given to addListener (the frame, which then stores the text as a t_notes instance).
 */
public class AddNotePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private JTextArea textArea = new JTextArea(10, 40);

	private JButton addButton = new JButton("Add note");

	public AddNotePanel() {
		super(new BorderLayout());
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		JScrollPane scroll = new JScrollPane(textArea);
		scroll.setPreferredSize(new Dimension(400, 200));
		add(scroll, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		addButton.setActionCommand("addNote");
		buttons.add(addButton);
		add(buttons, BorderLayout.SOUTH);
	}

	public void addListener(ActionListener l) {
		addButton.addActionListener(l);
	}

	public String getText() {
		return textArea.getText();
	}

	public void setText(String text) {
		textArea.setText(text);
	}
}
