/*
 * Builds toolbars of buttons that mirror menu items and keeps them on one shared panel. A menu
 * item is looked up by a name whose part before the first "/" picks its toolbar, and clicking the
 * button clicks that item. The static toolbarsMap and jPanelToolbars are kept in step by
 * addToolbar, remove and removeAll. The desktop must be set through init before loadFromConfig,
 * reset or updateConfigProperties use its config. The config holds a "|"-separated list of button
 * names, which loadFromConfig reads and updateConfigProperties writes back.
 */
package com.braretro.oms.guiom.internal.tools;

import com.braretro.oms.guiom.comp.OMSMenuItem;
import com.braretro.oms.guiom.interfaces.CLDesktop;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

import org.apache.log4j.Logger;

public class ToolbarsHelper {
	public static final String CONFIG_TBITEMS = "toolbarItems";
	
	private static JTextArea RCMOutput;
	public static Logger logger = Logger.getLogger(ToolbarsHelper.class);


	private static JToolBar jToolBarMemory;
	
	private ToolbarsHelper() {}

/**
	 * List of toolbars created from the menu 
	 */
	protected static HashMap<String, JToolBar> toolbarsMap = new HashMap<String, JToolBar>();
	
	/**
	 * The desktop displaying the toolbars
	 */
	protected static CLDesktop desk;
	
	// The panel holding the toolbars
	protected static JPanel jPanelToolbars = new JPanel();



	
	static {
		// FlowLayout.LEFT lines the toolbars up from the left in the order they are added.
		jPanelToolbars.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		// The memory toolbar is built once here but not put on the panel; only toggleMemoryToolbar
		// adds or removes it.
		jToolBarMemory = new JToolBar();
		RCMOutput = new JTextArea();
		RCMOutput.setEditable(false);
		jToolBarMemory.add(RCMOutput);
	}
	
	public static Component getToolbarPanel() {
		return jPanelToolbars;
	}
	
	public static void addToolbar(JToolBar toolBar) {
		// Toolbars are found by name later, so the name must be set before this call.
		toolbarsMap.put(toolBar.getName(), toolBar);
		jPanelToolbars.add(toolBar);
	}
	
	public static void remove(JToolBar toolBar) {
		toolbarsMap.remove(toolBar.getName());
		jPanelToolbars.remove(toolBar);
	}
	
	public static void removeAll() {
		toolbarsMap.clear();
		jPanelToolbars.removeAll();
	}
	
	public static JToolBar getToolbar(String tbName) {
		return toolbarsMap.get(tbName);
	}
	
	public static JButton getToolbarButton(String menuItemName) {
		// The toolbar is chosen by the text before the first "/": "File/Open" looks in toolbar
		// "File" for a button named "File/Open"; null when either is missing.
		JToolBar tb = toolbarsMap.get(menuItemName.split("/")[0]);
		if(tb != null) {
			for(Component c : tb.getComponents()) {
				if(c instanceof JButton && c.getName() != null && c.getName().equals(menuItemName))
					return (JButton) c;
			}
			return null;
		}
		else
			return null;
		
	}
	
	/**
	 * The button forwards its click to the menu item, so the item's own listeners do the work.
	 */
	private static JButton menuitem2button(final JMenuItem jmi) {
		
		JButton button = new JButton();
		if(jmi.getName() != null)
			button.setName(jmi.getName());
		else
			logger.warn("MenuItem does not have a name:" + jmi);
		
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jmi.doClick();
			}

		});
		
		Icon ic = jmi.getIcon();
		// An icon, when present, replaces the text so the button shows the icon alone.
		if(ic != null) {
			button.setIcon(ic);
			button.setText(null);
		}
		else {
			button.setText(jmi.getText());
		}
		button.setToolTipText(jmi.getToolTipText());
		return button;
	}

	/**
	 * Adds a toolbar button corresponding to the OMSMenuItem identified or given by using the name of the menu
	 * 
	 * @param menuItemName
	 */
	public static void addToolbarButton(String menuItemName) {
		if(menuItemName == null || menuItemName.length() == 0) {
			logger.warn("Argument is null or zero-length. Returning null.");
			return;
		}
		String menuname = menuItemName.split("/")[0];
		OMSMenuItem jmi = MenuHelper.getMenuItem(menuItemName);
		if(jmi == null) {
			logger.warn("Didn't find menu item for name " + menuItemName);
			return;
		}

		JToolBar tb = toolbarsMap.get(menuname);
		// A name already on its toolbar is skipped, so each menu item gets at most one button.
		JButton button = ToolbarsHelper.getToolbarButton(menuItemName);
		if(button != null) {
			logger.warn("Refusing to add twice the same button to toolbar for name: " + menuItemName);
			return;
		}
		button = menuitem2button(jmi);

		// The first button for a menu creates that menu's toolbar, named after the menu, and
		// registers it on the map and panel.
		if(tb == null) {
			tb = new JToolBar();
			tb.setName(menuname);
			tb.add(button);
			ToolbarsHelper.addToolbar(tb);
		}
		else {
			tb.add(button);			
		}					
	}


	/**
	 * Must be called before any call to this class
	 * 
	 * @param d
	 */
	public static void init(CLDesktop d) {
		desk = d;
	}
	
	/**
	 * Call this method to repaint the Toolbar Panel.
	 * 
	 */
	public static void reset() {
		// Clears every toolbar and rebuilds them from the stored list; desk must already be set.
		removeAll();
		init(desk);
		ToolbarsHelper.loadFromConfig();
	}

	
	/**
	 * Load the toolbars for the workspace from the configuration
	 */
	public static void loadFromConfig() {
		String toolbarItems  = desk.getConfig().getConfigProperty(ToolbarsHelper.CONFIG_TBITEMS);
		if(toolbarItems != null) {
			// The split takes a regex, so "|" is escaped; the leading "|" written by
			// updateConfigProperties yields an empty first entry, which the check below skips.
			String [] menuItemNames = toolbarItems.split("\\|");
			for(String menuItemName : menuItemNames) {
				// Each entry has its own try, so one failing name does not stop the rest from
				// loading.
				try {
					if(menuItemName != null && menuItemName.length() > 0 && !menuItemName.equals("|"))
						ToolbarsHelper.addToolbarButton(menuItemName);
				} catch (Exception e) {
					logger.error("Error adding toolbar: " + menuItemName);
					e.printStackTrace();
				}
			}
		}
		// Until this is set, updateConfigProperties returns early, so calls made before the first
		// load finishes leave the stored list untouched.
		initCompleted = true;
	}
	
	public static boolean initCompleted;
	
	public static void updateConfigProperties() {
		if(!initCompleted)
			return;
		// Buttons "File/Open" and "Edit/Copy" give "|File/Open|Edit/Copy|"; unnamed buttons are
		// left out.
		String toolbarItems = "|";
		for(Component cToolBar : jPanelToolbars.getComponents()) {
			if(cToolBar instanceof JToolBar) {
				for(Component cButton : ((JToolBar)cToolBar).getComponents()) {
					if(cButton instanceof JButton) {
						if(cButton.getName() != null) {
							toolbarItems += cButton.getName() + "|";
						}
					}
				}
			}
		}
		desk.getConfig().setConfigProperty(CONFIG_TBITEMS, toolbarItems);
	}
	
	public static void toggleMemoryToolbar() {
		// Being on the panel decides whether the memory toolbar is put on or taken off it (it
		// starts visible but off the panel)
		jToolBarMemory.setVisible(jToolBarMemory.getParent() != jPanelToolbars);
		// The report area is disabled on every toggle, whichever way it goes.
		RCMOutput.setEnabled(false);
		if(jToolBarMemory.isVisible())
			jPanelToolbars.add(jToolBarMemory);
		else 
			jPanelToolbars.remove(jToolBarMemory);
	}
	
	public static void setMemoryReport(String s) {
		// The text is set even while the memory toolbar is off the panel and shows once it is
		// toggled on.
		RCMOutput.setText(s);
	}

}
