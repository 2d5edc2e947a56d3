/*
 * A styled text pane that is its own mouse, key, input-method and focus listener, with the popup
 * shown on right-click, text cut to maxLength on key release and focus loss, and getValue,
 * setValue and setAccessMode for UIComponent. Unlike JTextFieldX, init registers no action
 * listener, so actionPerformed is not reached through it.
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

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyledDocument;

/**
 * A simple extension of JTextPane to supply support for a popup menu.
 */
public class JTextPaneX extends JTextPane implements ActionListener,
		MouseListener, KeyListener, InputMethodListener, FocusListener, UIComponent {

	/**
	 * Zero or less disables the limit that trim applies.
	 */
	private int maxLength;
	boolean popupEnabled;

	public PopUpMenu popup;

	/**
	 * Attaches the listeners; the constructors call it, as JTextFieldX's do.
	 */
	void init() {
		setPopupEnabled(true);
		addMouseListener(this);
		addKeyListener(this);
		addInputMethodListener(this);
		addFocusListener(this);
	};

	public JTextPaneX() {
		init();
	}

	public JTextPaneX(StyledDocument doc) {
		super(doc);
		init();
	}

	/**
	 * Used for mouse click events. If the right button was used and the
	 * pop-up is enabled, it is shown on the JTextPane.
	 *
	 * @param e the source event.
	 */
	public void dealWithMousePress(MouseEvent e) {
		// Runs on click rather than press, for the right button while popupEnabled is true.
		if (SwingUtilities.isRightMouseButton(e) && popupEnabled) {
			// The converted point places the menu at the click position within this pane.
			Point pt = SwingUtilities.convertPoint(e.getComponent(),
					e.getPoint(), JTextPaneX.this);
			popup.show(JTextPaneX.this, pt.x, pt.y);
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
		// Focus is taken on every click, so a later focus loss trims the text.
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

	public void setMaxLength(int maxlength) {
		this.maxLength = maxlength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		// The limit applies only on key release and focus loss; setText and setValue are not
		// trimmed by themselves.
		trim();
	}

	public void inputMethodTextChanged(InputMethodEvent event) {
	}

	public void caretPositionChanged(InputMethodEvent event) {
	}

	private void trim() {
		// Example: maxLength 3 and text "hello" become "hel".
		if (maxLength > 0 && getText().length() > maxLength) {
			setText(getText().substring(0, maxLength));
		}
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		trim();
	}

	public Object getValue() {
		return getText();
	}

	public void setValue(Object o) {
		if (o instanceof String) {
			setText((String) o);
		}
		else {
			// Non-String values are shown through toString; null clears the pane.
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
		// Stored first, so getAccessMode reports the last mode passed on.
		DefaultControlAccessImpl.setAccessMode(this, mode);
	}

	/**
	 * Does nothing for this pane.
	 */
	@Override
	public void init(ClassVO c, PropertyVO p, Object v) {
	}

}
