/*
 * A button whose value and picture operations are delegated to the PictureAction it is built with.
 * A single left click shows the picture if one is set and otherwise asks for a new one. A right
 * click opens a PicturePopUpMenu, and actionPerformed matches the popup's command texts against
 * localized messages to choose between show and change.
 */
package com.braretro.oms.guiom.comp;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.actions.ui.PictureAction;
import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.util.Messages;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class PictureButton extends JButton implements ActionListener, MouseListener {
    
    /**
     * Field initializers run after super(...) returns, so getAction() here already yields the
     * PictureAction passed to the constructor.
     */
    private PictureAction action = (PictureAction) getAction();
    
    private PopUpMenu popup;
    
    public PictureButton(Object value) throws GuiException {
        super(new PictureAction(value));
        addMouseListener(this);
        setPreferredSize(new Dimension(200, 150));
        // This button is passed as the popup's action and mouse listener, and actionPerformed
        // below handles the show and change commands.
        popup = new PicturePopUpMenu(CLGuiom.getDesk(), this, this);
    }
    
    public Object getValue() {
        return action.getValue();
    }
    
    public void setValue(Object value) {
        try {
            // Only byte arrays are applied; any other value, including null, leaves the current
            // picture unchanged.
            if (value instanceof byte[]) {
                action.setValue((byte[]) value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void changePicture() {
        action.changePicture();
    }
    public void showPicture()
    {
        // An empty button shows an error dialog with localized texts instead of opening the
        // picture.
        if(getValue()==null){
            JOptionPane.showMessageDialog(this, Messages.getString("PictureButton.0"), Messages.getString("PictureButton.1"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
        } else{
            action.showPicture();
        }
    }
    
    public void mousePressed(java.awt.event.MouseEvent e)
    {
    }
    
    public void mouseReleased(java.awt.event.MouseEvent e)
    {
    }
    
    public void mouseEntered(java.awt.event.MouseEvent e)
    {
    }
    
    public void mouseExited(java.awt.event.MouseEvent e)
    {
    }
    
    public void mouseClicked(java.awt.event.MouseEvent e)
    {
        // The click point is converted from the event's source component into this button's
        // coordinates, so the popup opens where the user clicked.
        Point pt = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), this);
        // Only a click count of 1 acts, so the second click of a double click does nothing.
        if ((e.getButton() == e.BUTTON1) && e.getClickCount() == 1)
        {
            if(getValue() == null){
                changePicture();
            } else {
                showPicture();
            }
        }
        
        if(e.getButton() == e.BUTTON3){
            popup.show(this,pt.x,pt.y);
        }
    }
    
    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        // Commands are compared with localized texts, so a menu item triggers an action only when
        // its command equals one of these two messages.
        if (e.getActionCommand().equals(Messages.getString("PictureButton.2"))){ //$NON-NLS-1$
            showPicture();
        }
        
        else if (e.getActionCommand().equals(Messages.getString("PictureButton.3"))){ //$NON-NLS-1$
            changePicture();
        }
    }
    
}
