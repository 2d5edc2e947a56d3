/*
 * Wraps a single JToolBar in a panel that is laid out to the left. Every button that passes
 * through addButton(JButton) gets the same fixed 95x55 size. The add(Component) override routes
 * JButtons through that path and adds other components to the panel. Each addButton overload
 * builds on the next: text becomes an OMSAction, and the action becomes a toolbar button. The
 * panel and the toolbar share the same size limits, taken from the screen width less 50 pixels.
 */
package com.braretro.oms.guiom.comp;

import com.braretro.oms.guiom.actions.OMSAction;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.apache.log4j.Logger;

/**
 * Panel holding a JToolBar whose buttons all get the same fixed size.
 */
public class JPanelToolBar extends JPanel {
	private final static int MIN_WIDTH = 40;
	private final static int MIN_HEIGHT = 60;
	private final static int PREFERRED_HEIGHT = 60;
	private final static int MAX_HEIGHT = 100;
	
	private Vector vButtons;
	private Dimension preferredButtonSize;
	private JToolBar jToolBar;
	private Logger logger = Logger.getLogger(this.getClass());
	
	public JPanelToolBar() {
		super();
		
		// The minimum, preferred and maximum size of every button, so all toolbar buttons look the
		// same.
		preferredButtonSize = new Dimension(95,55);
		
		final Toolkit toolkit = Toolkit.getDefaultToolkit();
		final Dimension screenSize = toolkit.getScreenSize();
		// Leaves a 50-pixel margin in each dimension; a 1920x1080 screen gives 1870x1030.
		screenSize.height-=50;
		screenSize.width-=50;
		
		setMaximumSize(screenSize);

		// Must run before the sizes below are set, because it creates jToolBar.
		initComponents();

		Dimension minimumSize, preferredSize, maxSize;
		
		minimumSize = new Dimension(MIN_WIDTH, MIN_HEIGHT);
		preferredSize = new Dimension(screenSize.width, PREFERRED_HEIGHT);
		maxSize = new Dimension(screenSize.width, MAX_HEIGHT);
		
		setMinimumSize(minimumSize);
		setPreferredSize(preferredSize);
		setMaximumSize(maxSize);
		
		jToolBar.setMinimumSize(minimumSize);
		jToolBar.setPreferredSize(preferredSize);
		jToolBar.setMaximumSize(maxSize);
		
	}
	
	private void initComponents() {
		jToolBar = new JToolBar();
		
		
		// A left FlowLayout with no gaps keeps the toolbar flush against the top-left corner.
		setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		
		// Goes through the overridden add; the toolbar is not a JButton, so it lands in the panel
		// itself.
		add(jToolBar);
	}

	/**
	 * add Button from Action
	 */
	public JButton addButton(String text) {
		// The text is used as label, action command and short description, with type 0 and no
		// icon.
		return addButton(text, 0, text, null, text);
	}
	
	public JButton addButton(String text, int type, String actionCommand, Icon icon, String shortDesc) {
		OMSAction action = new OMSAction(
				text,
				type,
				actionCommand,
				icon, 
				shortDesc);
		return addButton(action);
	}
	
	public JButton addButton(Action a) {
		/* Name the button after the action command. */
		JButton newButton = jToolBar.add(a); 
		String name = (String)a.getValue(Action.ACTION_COMMAND_KEY);
		newButton.setName( name );
		return addButton(newButton);
	}

	public JButton addButton(JButton button) {
		logger.debug(button.getActionCommand());
		button.setMinimumSize(preferredButtonSize);
		button.setPreferredSize(preferredButtonSize);
		button.setMaximumSize(preferredButtonSize);
		// Toolbar buttons made from actions hide their text, so this turns the label back on.
		button.setHideActionText(false);
		jToolBar.add(button);
		jToolBar.repaint();
		
		return button;
		
	}
	
	/**
	 * Only this single-argument add is redirected; the other add overloads still place components
	 * directly in the panel.
	 */
	public Component add(Component c) {
		if (c instanceof JButton) {
			return addButton((JButton) c);
		} else {
			return super.add(c);
		}
	}
}
