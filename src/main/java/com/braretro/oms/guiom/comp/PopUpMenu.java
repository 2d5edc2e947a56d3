/*
 * Base for popup menus whose menus and items are rows of oms_gui_control, read through a QueryTree
 * that filters on type and sorts by ord. A caller runs initialize, which stores the desktop and
 * listeners and then calls the subclass's loadMenus. That implementation can fetch rows with
 * getMenus and hand them to loadMenus(InstanceSet, InstanceSet), which passes each row to
 * MenuHelper.
 */
package com.braretro.oms.guiom.comp;

import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.guiom.internal.tools.MenuHelper;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.sql.Operator;

import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;

/**
 * Defines a PopUp Menu
 */

public abstract class PopUpMenu extends JPopupMenu {
	
	/**
	 * Values for the type column that can be passed to getMenus.
	 */
	public static final String RESULTS_MENU_CONTROL_TYPE = "RESULTS_MENU";
	
	public static final String RESULTS_MENU_ITEM_CONTROL_TYPE = "RESULTS_MENU_ITEM";
	
	public static final String TEXT_MENU_CONTROL_TYPE = "TEXT_MENU";
	
	public static final String TEXT_MENU_ITEM_CONTROL_TYPE = "TEXT_MENU_ITEM";
	
	public static final String TREE_MENU_CONTROL_TYPE = "TREE_MENU";
	
	public static final String TREE_MENU_ITEM_CONTROL_TYPE = "TREE_MENU_ITEM";
	
	protected CLDesktop desk;
	
	protected ActionListener actionListener;
	
	protected MouseListener mouseListener;
	
	Logger logger;
	
	public void initialize(CLDesktop desk) throws GuiException {
		
                // The logger is created here rather than at construction, so it stays null until
                // initialize has run.
                logger = Logger.getLogger(this.getClass());
		
		this.desk = desk;
		loadMenus();
	}

	public void initialize(CLDesktop desk,ActionListener actionListener, MouseListener mouseListener) throws GuiException {
		
		
		// The listeners are stored before initialize(desk) runs loadMenus, because the menu items
		// are built with them; the one-argument initialize leaves them null.
		this.actionListener = actionListener; 
		this.mouseListener = mouseListener;
		initialize(desk);
	}
	
	protected abstract void loadMenus() throws  GuiException;
	
	protected void loadMenus(InstanceSet isMenus, InstanceSet isMenuItems) throws GuiException {
		
		// All menus are added before any item, each in the order of its set; sets from getMenus
		// are in ascending ord.
		if (isMenus != null) {
		
			for (int i=0;i<isMenus.getInstanceCount();i++) {
		
				Instance instance = isMenus.getInstance(i);
				MenuHelper.loadMenu(instance,this);
			}
		}
		
		if (isMenuItems != null) {
			
			for (int i=0;i<isMenuItems.getInstanceCount();i++) {
		
				Instance instance = isMenuItems.getInstance(i);
				MenuHelper.loadMenuItem(instance,this,this.actionListener,this.mouseListener);
				
			}
		}

	}
	
	public InstanceSet getMenus(String type) throws GuiException {
		
		try {
		QueryTree qt = new QueryTree();
		
		qt.setRoot("oms_gui_control");
		qt.addFilter(0,"type",Operator.EQUAL,type);
		qt.addSort(0,"ord",Operator.ASC);
		qt.prepareStatements();
		
		return qt.getInstanceSet(0);
		} catch (QueryTreeException qte) {
			// The QueryTreeException is kept as the cause, so callers see a GuiException carrying
			// the original query error.
			GuiException ge = new GuiException("Error loading menus");
			ge.initCause(qte);
			throw ge;
		}
	}
}
