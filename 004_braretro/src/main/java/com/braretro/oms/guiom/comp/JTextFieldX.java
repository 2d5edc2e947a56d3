/*
 * Adds an optional maximum length and a right-click popup menu to a Swing text field. Every
 * constructor calls init, which enables the popup and registers the field as its own mouse,
 * action, key, input-method and focus listener. Text over the limit is cut after each key release
 * and when focus leaves. getValue and setValue map straight to the text, and the access mode is
 * delegated to DefaultControlAccessImpl.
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

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

public class JTextFieldX
      extends JTextField
      implements ActionListener,MouseListener,
      KeyListener,InputMethodListener,FocusListener, UIComponent {
  /**
   * Zero or negative means no limit, since trim acts only when this is above 0.
   */
  private int maxLength;
  void init(){
    // Popups start enabled, but nothing shows until setPopUpMenu supplies a menu.
    setPopupEnabled(true);
    addMouseListener(this);
    addActionListener(this);
    addKeyListener(this);
    addInputMethodListener(this);
    addFocusListener(this);
  }

  public JTextFieldX () {
    super();
    init();
  }

  public JTextFieldX (String text) {
    super(text);
    init();
  }

  public JTextFieldX(int columns){
    super(columns);
    init();
  }

  public JTextFieldX(String text, int columns){
    super(text,columns);
    init();
  }

  public JTextFieldX(Document doc, String text, int columns){
    super(doc,text,columns);
    init();
  }

  /**
   * Shows the menu only for the right button, when popups are enabled and a menu is set. The click
   * point is converted from the source component's coordinates into this field's.
   */
  public void dealWithMousePress(MouseEvent e){
    if (SwingUtilities.isRightMouseButton(e) && popupEnabled && popup != null) {
      Point pt = SwingUtilities.convertPoint(e.getComponent(),e.getPoint(),this);
      popup.show(this,pt.x,pt.y);
    }
  }

  public boolean isPopupEnabled(){
    return popupEnabled;
  }

  public void setPopupEnabled(boolean popupEnabled){
    this.popupEnabled=popupEnabled;
  }

  /**
   * Fires when Enter is pressed and only prints the event to standard output.
   */
  public void actionPerformed(ActionEvent e){
    System.out.println(e);
  }

  /**
   * The popup is handled from the click callback, so it appears after press and release together,
   * not on press.
   */
  public void mouseClicked(MouseEvent e){
    requestFocus();
    dealWithMousePress(e);
  }

  public void mousePressed(MouseEvent e){
  }

  public void mouseReleased(MouseEvent e){
  }

  public void mouseEntered(MouseEvent e){
  }

  public void mouseExited(MouseEvent e){
  }

  public int getMaxLength(){
    return maxLength;
  }

  public void setMaxLength(int maxLength){
    this.maxLength=maxLength;
  }

  public void keyTyped(KeyEvent e){
  }

  public void keyPressed(KeyEvent e){
  }

  public void keyReleased(KeyEvent e){
    trim();
  }

  public void inputMethodTextChanged(InputMethodEvent event){
  }

  public void caretPositionChanged(InputMethodEvent event){
  }

  public void focusGained(FocusEvent e){
  }

  public void focusLost(FocusEvent e){
    trim();
  }

  /**
   * For example, with maxLength 5, "abcdefg" becomes "abcde". Because this runs after a key
   * release, text can briefly exceed the limit, and pasted text is cut at the next key release or
   * on focus loss.
   */
  private void trim(){
    if (maxLength > 0 && getText().length() > maxLength) {
      setText(getText().substring(0,maxLength));
    }
  }

  boolean popupEnabled;
  public PopUpMenu popup;

  public Object getValue(){
    return getText();
  }

  /**
   * Null is passed directly to setText, and non-strings use toString. No length limit is applied
   * here until the next key release or focus loss.
   */
  public void setValue(Object o){
    if (o == null){
      setText(null);
      return;
    }

    if (o instanceof String)
      setText((String) o);
    else {
      setText(o.toString());
    }
  }

  int mode;

  public int getAccessMode(){
    return mode;
  }

  public void setAccessMode(int mode){
    this.mode=mode;
    DefaultControlAccessImpl.setAccessMode(this,mode);
  }

  /**
   * Does nothing, so a field set up through this interface has no maximum length unless
   * setMaxLength is called.
   */
  public void init(ClassVO c, PropertyVO p, Object value){
  }

  public PopUpMenu getPopupMenu(){
    return popup;
  }

  public void setPopUpMenu(PopUpMenu popup){
    this.popup = popup;
  }
}
