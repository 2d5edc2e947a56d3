/*
 * Provides a styled text pane that is its own mouse, key, input-method and focus listener. A right
 * click while the popup is enabled shows the public popup field at the click point. maxLength is
 * applied by cutting the text on key release and on focus loss. The stored value is the pane's
 * text, and access mode changes are passed to DefaultControlAccessImpl. getPopupMenu and
 * setPopUpMenu do not touch the popup field, so it can only be set directly.
 */
package com.braretro.oms.guiom.comp;

import com.braretro.oms.guiom.rbac.DefaultControlAccessImpl;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.PropertyVO;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyledDocument;

@SuppressWarnings("serial")
public class JTextPaneX extends JTextPane 
	implements ActionListener, MouseListener, KeyListener,
		InputMethodListener, FocusListener, UIComponent {
	
	private int maxLength;
	boolean popupEnabled;
	public PopUpMenu popup;
	int mode;
	
	/**
	 * Registers no action listener, so actionPerformed is reached only if a caller registers this
	 * object elsewhere.
	 */
	void init() {
		setPopupEnabled(true);
		
		this.addMouseListener(this);
		this.addKeyListener(this);
		this.addInputMethodListener(this);
		this.addFocusListener(this);
	}
	
	public JTextPaneX() {
		super();
		init();
	}
	
	public JTextPaneX(StyledDocument doc) {
		super(doc);
		init();
	}

	public void dealWithMousePress(MouseEvent e) {
		// Unlike the text field, only the button and the enabled flag are checked here.
		if ( SwingUtilities.isRightMouseButton(e) && popupEnabled) {
			Point pt = SwingUtilities.convertPoint(
					e.getComponent(),
					e.getPoint(),
					this);
			popup.show(this, pt.x, pt.y);
		}
	}

	public boolean isPopupEnabled() {
		return popupEnabled;
	}
	
	public void setPopupEnabled(boolean popupEnabled) {
		this.popupEnabled = popupEnabled;
	}
	
	public void actionPerformed(ActionEvent e) {
		System.out.println(e);
	}
	
	public void mouseClicked(MouseEvent e) {
		requestFocus();
		dealWithMousePress(e);
	}
	
	public void mousePressed(MouseEvent e) {
	}
	
	public void mouseReleased(MouseEvent e) {
	}
	
	public void mouseEntered(MouseEvent e) {
	}
	
	public void mouseExited(MouseEvent e) {
	}
	
	/**
	 * A value of zero or less turns truncation off.
	 */
	public void setMaxLength(int maxlength) {
		maxLength = maxlength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void keyTyped(KeyEvent e) {
	}
	
	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		trim();
	}
	
	public void inputMethodTextChanged(InputMethodEvent event) {
	}
	
	public void caretPositionChanged(InputMethodEvent event) {
	}
	
	/**
	 * With maxLength 3, "hello" becomes "hel"; setText replaces the whole document, so any styling
	 * in it is lost.
	 */
	private void trim() {
		if (maxLength > 0 && getText().length() > maxLength)
			setText(getText().substring(0, maxLength));
	}
	
	public void focusGained(FocusEvent e) {
	}
	
	public void focusLost(FocusEvent e) {
		trim();
	}


	public Object getValue() {
		return getText();
	}

	/**
	 * A String is used directly; any other object is shown through its toString.
	 */
	public void setValue(Object o) {
		if (o instanceof String)
			setText((String)o);
		else
			setText(o.toString());
	}
	
	
	public int getAccessMode() {
		return mode;
	}

	public void setAccessMode(int mode) {
		this.mode = mode;
		
		DefaultControlAccessImpl.setAccessMode(this,mode);
	}

	public void init(ClassVO c, PropertyVO p, Object value) {
	}

	public PopUpMenu getPopupMenu() {
		return null;
	}

	public void setPopUpMenu(PopUpMenu popup) {
	}
	
}
