/*
 * A text field that shows a property value as a blue, bold, underlined link and passes any click
 * to LinkHelper.followLink, which uses the field's text as the URL.
 */
package com.braretro.swing;

import com.braretro.oms.guiom.comp.JTextFieldX;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.PropertyVO;

import java.awt.Color;
import java.awt.event.MouseEvent;

/**
 * A JTextField specialised for displaying a link field type.
 */
public class JLinkField extends JTextFieldX {
	public void init(ClassVO c, PropertyVO p, Object value) {
		setName(p.getName());
		setText((String)value);
		setForeground(Color.BLUE);
		setFont(LinkHelper.underline(getFont()));
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				LinkHelper.followLink(e);
			}
		});
	}
}
