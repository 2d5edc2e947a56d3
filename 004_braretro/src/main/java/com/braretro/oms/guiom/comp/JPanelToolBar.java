/*
 * Wraps a single JToolBar in a left-aligned FlowLayout panel with no gaps, sized to the screen
 * width. Buttons are built from Actions, and each addButton variant returns the button
 * JToolBar.add created so callers can adjust it.
 */
package com.braretro.oms.guiom.comp;

import com.braretro.oms.guiom.actions.OMSAction;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class JPanelToolBar extends javax.swing.JPanel{
    
    private static final int MIN_WIDTH = 0;
    private static final int MIN_HEIGHT = 0;
    private static final int PREFERRED_HEIGHT = 60;
    private static final int MAX_HEIGHT = 100;
    
    private Vector vButtons;
    private JToolBar jToolBar;
    
    public JPanelToolBar() {
        Dimension screendim = Toolkit.getDefaultToolkit().getScreenSize();
        initComponents ();
        setPreferredSize(new Dimension(MIN_WIDTH,MIN_HEIGHT));
        // On a 1920-pixel-wide screen, for example, the panel asks for 1920x60 and is capped at
        // 1920x100.
        setPreferredSize(new Dimension(screendim.width,PREFERRED_HEIGHT));
        setMaximumSize(new Dimension(screendim.width,MAX_HEIGHT));
    }
    
    private void initComponents(){
        jToolBar=new JToolBar();
        setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        add(jToolBar);
    }
    
    
    public JButton addButton(String text, int type, String actionCommand, Icon icon, String shortDesc) {
        OMSAction action = new OMSAction(text,type,actionCommand,icon,shortDesc);
        JButton newButton = jToolBar.add(action);
        return newButton;
    }
    
    public JButton addButton(Action a) {
    	JButton newButton = jToolBar.add(a);
    	// The button text is set from the short description; a missing description shows the text
    	// "null" because of the string concatenation.
    	newButton.setText(a.getValue(Action.SHORT_DESCRIPTION)+"");
    	return newButton;
    }
    public JButton addButton(String text) {
        // The one text serves as label, action command and short description, with type 0 and no
        // icon.
        return addButton(text,0,text,null,text);
    }
    
}
