/*
 * A text field that is its own mouse, action, key, input-method and focus listener, which each
 * constructor attaches through init. A right-click shows the assigned popup menu at the click
 * point, the text is cut to maxLength on key release and focus loss, and getValue, setValue and
 * setAccessMode serve the UIComponent side.
 */
package com.braretro.swing;

import com.braretro.oms.guiom.comp.PopUpMenu;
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

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

/**
 * A simple extension of JTextField to supply support for a popup menu.
 */
public class JTextFieldX extends JTextField implements ActionListener,
		MouseListener, KeyListener, InputMethodListener, FocusListener, UIComponent {

	/**
	 * Zero or less means no limit; otherwise trim keeps only the first maxLength characters.
	 */
	private int maxLength;
	boolean popupEnabled;

	/**
	 * Stays null until a caller assigns it, and no popup shows until then.
	 */
	public PopUpMenu popup;

	/**
	 * The popup starts enabled, but a right-click shows it only once popup is assigned.
	 */
	void init() {
		setPopupEnabled(true);
		addMouseListener(this);
		addActionListener(this);
		addKeyListener(this);
		addInputMethodListener(this);
		addFocusListener(this);
	};

	public JTextFieldX() {
		init();
	}

	public JTextFieldX(String text) {
		super(text);
		init();
	}

	public JTextFieldX(int columns) {
		super(columns);
		init();
	}

	public JTextFieldX(String text, int columns) {
		super(text, columns);
		init();
	}

	public JTextFieldX(Document doc, String text, int columns) {
		super(doc, text, columns);
		init();
	}

	/**
	 * Used for mouse click events. If the right button was used and the
	 * pop-up is enabled, it is shown on the JTextField.
	 *
	 * @param e the source event.
	 */
	public void dealWithMousePress(MouseEvent e) {
		// Runs on click, not press, and only for the right button with the popup enabled and
		// assigned.
		if (SwingUtilities.isRightMouseButton(e) && popupEnabled && popup != null) {
			// The click point is converted into this field's coordinates before the menu is
			// placed.
			Point pt = SwingUtilities.convertPoint(e.getComponent(),
					e.getPoint(), JTextFieldX.this);
			popup.show(JTextFieldX.this, pt.x, pt.y);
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
		// Every click takes focus first, so a later focus loss trims the text.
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

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		// The limit holds only after key release and focus loss, so setText and setValue can leave
		// longer text until then.
		trim();
	}

	public void inputMethodTextChanged(InputMethodEvent event) {
	}

	public void caretPositionChanged(InputMethodEvent event) {
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		trim();
	}

	private void trim() {
		// Example: maxLength 5 and text "abcdefg" leave "abcde"; maxLength 0 leaves any text
		// alone.
		if (maxLength > 0) {
			if (getText().length() > maxLength) {
				setText(getText().substring(0, maxLength));
			}
		}
	}

	public Object getValue() {
		return getText();
	}

	public void setValue(Object o) {
		if (o instanceof String) {
			setText((String) o);
		}
		else {
			// Non-String values are shown through toString; null clears the field.
			setText(o == null ? "" : o.toString());
		}
	}

	private int accessMode;

	public int getAccessMode() {
		return accessMode;
	}

	@Override
	public void setAccessMode(int mode) {
		accessMode = mode;
		// Stored first, so getAccessMode reports the mode passed to DefaultControlAccessImpl.
		DefaultControlAccessImpl.setAccessMode(this, mode);
	}

	/**
	 * Does nothing here; JLinkField overrides it to load a property value.
	 */
	@Override
	public void init(ClassVO c, PropertyVO p, Object v) {
	}

}
