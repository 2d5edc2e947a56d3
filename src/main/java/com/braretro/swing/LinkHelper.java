/*
 * Static helpers for link-style display: one derives a bold underlined font, the other sends the
 * text of a clicked label or text component to the desk's webbrowser handler.
 */
package com.braretro.swing;

import com.braretro.oms.guiom.CLGuiomBase;

import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

public class LinkHelper {
	/**
	 * Set properties to make font look like a URL link
	 */
	public static Font underline(Font f) {
		Map map = f.getAttributes();
		map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		// The underline comes from the attribute map; bold is applied by the second derive.
		f = f.deriveFont(map);
		f = f.deriveFont(Font.BOLD);
		return f;
	}
	/**
	 * Launch default web browser on a link
	 */
	public static void followLink(MouseEvent e) {
		String url;
		if (e.getSource() instanceof JTextComponent) {
			url = ((JTextComponent) e.getSource()).getText();
		} else if (e.getSource() instanceof JLabel) {
			url = ((JLabel) e.getSource()).getText();
		} else {
			// Other event sources still reach send, with a null URL.
			url = null;
		}
		try {
			CLGuiomBase.getDesk().send(1, "webbrowser", new Object[] { "external", url });
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
