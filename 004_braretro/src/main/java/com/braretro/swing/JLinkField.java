/*
 * Shows a property value as link text: named after the property, blue and underlined via
 * LinkHelper, with a mouse click passed to LinkHelper.followLink.
 */
package com.braretro.swing;

import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.PropertyVO;

import java.awt.Color;
import java.awt.event.MouseEvent;

public class JLinkField extends JTextFieldX  {

	public void init(ClassVO c, PropertyVO p, Object v) {
		setName(p.getName());
		setText((String) v);
		setForeground(Color.BLUE);
		setFont(LinkHelper.underline(getFont()));

		addMouseListener(
		    new MouseAdapter( ) {
		        public void mouseClicked(MouseEvent e) {
		          LinkHelper.followLink(e);
		        }
		    });
	}

}
