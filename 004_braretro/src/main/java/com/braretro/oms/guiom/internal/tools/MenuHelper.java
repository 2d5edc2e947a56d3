/*
 * Builds Swing menus and menu items from control instances, driven by their name, type, flags,
 * action, args and description_id values. A slash-separated name is treated as a path:
 * lookOrAddMenu walks it one segment at a time through a menu bar, menu or popup, matching
 * existing menus by name or label and, when allowed, creating and attaching the missing ones.
 * loadMenu and loadMenuItem use that walk to place the new menu or item, take its text from a
 * remotely fetched description when one exists, and add an icon or Action when the flags string
 * holds the matching pipe-delimited marker. Each item built by loadMenuItem is also kept in a
 * shared static map by full name for getMenuItem. addMenuItem spills items into nested overflow
 * submenus once a menu is full.
 */
package com.braretro.oms.guiom.internal.tools;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.CLGuiomBase;
import com.braretro.oms.guiom.comp.OMSMenuItem;
import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.oms.olapi.beans.DescriptionVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.util.ArgumentTokenizer;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;

/**

   Class with utility functions to manipulate menus and menuitems

**/

public class MenuHelper {

	/**
	 * Name and text of the overflow submenu; addMenuItem recognizes an existing overflow submenu
	 * only by this name.
	 */
	private static final String MENU_LAST = ">>";
	
	/**
	 * Component count at which addMenuItem stops adding directly and moves on to an overflow
	 * submenu.
	 */
	private static final int MAX_MENU_ITEMS=30;

	private static Logger log;

	/**
	 * Shared by all loads and keyed by the full slash-path name given to loadMenuItem; a later
	 * item with the same name replaces the earlier entry.
	 */
	private static HashMap<String, OMSMenuItem> menuItemMap;

	public static final String FLAG_ACTION = "ACTION";

	public static final String FLAG_ACTION_CLASS = "CLASS";

	public static final String FLAG_ACTION_CMD = "CMD";

	public static final String FLAG_ICON = "ICON";

	static {
		log = Logger.getLogger("com.braretro.oms.guiom.MenuHelper");
		menuItemMap = new HashMap<String, OMSMenuItem>();
	}

	private static final String iconPath = "/img";

	/**
	 * Read when each icon is loaded, so a size change affects only menus and items built
	 * afterwards.
	 */
	private static int iconSize = 24;// default icon size

	private static void setPreferredIconSize(int size){
		iconSize=size;
	}

	private static JMenu getMenu(Instance guiCtrlMenuInstance)
	{

		return getMenu(guiCtrlMenuInstance,getMenuDescription(guiCtrlMenuInstance));

	}
	
	/**
	 * Returns a detached JMenu named after the last path segment, so "File/Recent" gives a menu
	 * named "Recent"; the description supplies the text and tooltip, otherwise the text is that
	 * name. The caller attaches it.
	 */
	private static JMenu getMenu(Instance guiCtrlMenuInstance,DescriptionVO dvo) {


		String name,
				type,
				flags,
				action,
				args;
		name = (String)guiCtrlMenuInstance.getValue("name");
		if (name.indexOf("/")>=0)
			name=name.substring(name.lastIndexOf("/")+1);
		type = (String)guiCtrlMenuInstance.getValue("type");
		flags = (String)guiCtrlMenuInstance.getValue("flags");
		action = (String)guiCtrlMenuInstance.getValue("action");
		args = (String)guiCtrlMenuInstance.getValue("args");
		JMenu aMenu = new JMenu();			
		aMenu.setName(name);
		
		if (dvo!=null){
			aMenu.setText(dvo.getDescription());
			aMenu.setToolTipText(dvo.getComment());
		}
		else
			aMenu.setText(name);
		
		// The marker must be pipe-delimited on both sides, e.g. flags "|ACTION|ICON|"; a bare
		// "ICON" does not match.
		if (flags != null && flags.indexOf("|ICON|")!=-1){
			String iconFilename=null;			
			iconFilename=ArgumentTokenizer.getArg(args,"ICON");
			if (iconFilename!=null){
				try{
					// Any failure building the icon is only logged, and the menu stays without an
					// icon.
					ImageIcon anIcon = new ImageIcon(MenuHelper.class.getResource(iconPath+"/"+MenuHelper.iconSize+"/" + iconFilename));
					aMenu.setIcon(anIcon);			
				}
				catch (Exception e){
					log.error("Icon not found:"+iconFilename);
				}

			}
			else{
				log.error("Error processing control " + type + "/"+ name +": Icon flag " +
						"set but icon argument not found. Specify an argument...|" +
						"ICON=<location>|... in " + "oms_gui_control");
			}
		}

		return aMenu;
	}

	/**
	   Return the menu description, null if not found
	**/
	public static DescriptionVO getMenuDescription(Instance guiCtrlMenuInstance)
	{
		DescriptionVO descvo=null;
		// A null, zero or negative id means no description, and null is returned without a remote
		// call.
		Long id = (Long)guiCtrlMenuInstance.getValue("description_id");
		if (id!=null && id>0)
			try {
				// A RemoteException is printed and also yields null, so callers see a failed
				// lookup the same way as a missing one.
				descvo=CLGuiomBase.getStaticBrowser().getDescriptionVO(id);
			}
			catch (RemoteException e) {
				e.printStackTrace();
				descvo=null;
			}
		return descvo;
	}


	public static void loadMenu(Instance guiCtrlMenuInstance,JMenuBar parentMenuBar)
	{
		String path = null, item= null;
		String name = (String)guiCtrlMenuInstance.getValue("name");
		
		DescriptionVO descvo=getMenuDescription(guiCtrlMenuInstance);//return null if description id not set

		// For "Tools/Admin", the "Tools" path is found or created under the bar and a new "Admin"
		// menu is added inside it; a name without a slash becomes a top-level menu.
		if (name.indexOf("/")>=0)
		{
			path = name.substring(0,name.lastIndexOf("/"));
			String label;
			// The short description labels the parent path menu, while getMenu uses the full
			// description for the new menu itself.
			if (descvo != null)
				label=descvo.getShortDesc();
			else
				label=path;
			item = name.substring(name.lastIndexOf("/")+1);
			JMenu parentMenu;
			JMenu newMenu;
			try {
				parentMenu = lookOrAddMenu(parentMenuBar,path,label);
				newMenu = getMenu(guiCtrlMenuInstance,descvo);
				parentMenu.add(newMenu);
			} catch (GuiException e) {
				e.printStackTrace();
			}
		}
		else
			parentMenuBar.add(getMenu(guiCtrlMenuInstance,descvo));
	}
	
	

	public static void loadMenu(Instance guiCtrlMenuInstance,JPopupMenu parentMenuOrMenuBar)
	{

		// Any path in the name is ignored here: the menu goes straight into the popup, named after
		// the last segment.
		parentMenuOrMenuBar.add(getMenu(guiCtrlMenuInstance));
	}

	/**
	  Looks for a menu item by name or text in the given menu;
	  returns null if not found
	**/
	public static JMenuItem lookForMenuItem(JMenu menu, String menuItem) {
		JMenuItem ret;
		// Only direct items are checked, in order; the first whose name or text equals menuItem
		// exactly (case-sensitive) is returned.
		for (int i=0; i<menu.getItemCount(); i++)
		{
			ret = menu.getItem(i);
			if (ret != null && ((ret.getName() != null && ret.getName().equals(menuItem))
					||
					(ret.getText() != null && ret.getText().equals(menuItem))))
				return ret;
		}

		return null;
	}
  /**
    look for a menu; returns null if not found
  **/
  public static JMenu lookForMenu(Component parentMenu,String menuName)
  throws GuiException {
    return lookForMenu(parentMenu,menuName,menuName);
  }
  
  public static JMenu lookForMenu(Component parentMenu,String menuName,String menuLabel)
  throws GuiException {
    return lookOrAddMenu(parentMenu,menuName,menuLabel,false);
  }
  
  public static JMenu lookOrAddMenu(Component parentMenu,String menuName,String menuLabel)
  throws GuiException {
    return lookOrAddMenu(parentMenu,menuName,menuLabel,true);
  }
  
	public static JMenu lookOrAddMenu(Component parentMenu,
			String menuName,
			String menuLabel,
      boolean bCreateIfNotFound) throws GuiException
	{
		// Stays null when parentMenu is not a bar, menu or popup.
		JMenu[] menuBrothers=(JMenu[])null;
		if (parentMenu==null)
			throw new GuiException("Menu Not Found");
		
		String thisMenuName,childrenMenus;
		// Splits off the first segment: "A/B/C" gives thisMenuName "A" and childrenMenus "B/C".
		int index = menuName.indexOf("/");
		if (index!=-1){
			thisMenuName=menuName.substring(0,index);
			childrenMenus = menuName.substring(index+1);
		}
		else {
			thisMenuName=menuName;
			childrenMenus=null;
		}
		try{
		if (parentMenu instanceof JMenuBar)
		{
			int menuCount=((JMenuBar)parentMenu).getMenuCount();
			menuBrothers=new JMenu[menuCount];
			for (int j=0; j<menuCount; j++)
				menuBrothers[j]=((JMenuBar)parentMenu).getMenu(j);
		}
		else if (parentMenu instanceof JMenu)
		{
			JMenu jparentmenu = (JMenu)parentMenu;
			int menuCount=jparentmenu.getItemCount();
			menuBrothers=new JMenu[menuCount] ;
			for (int j=0; j<menuCount;j++)
				try{
				// Children that are not menus, such as plain items, fail the cast and leave a null
				// slot that the search skips.
				menuBrothers[j]=(JMenu)jparentmenu.getMenuComponent(j);
				}
				catch (Throwable t){ menuBrothers[j]=null; }
		}
		else if (parentMenu instanceof JPopupMenu)
		{
      // An empty popup throws instead of receiving a first menu.
      int menuCount=((JPopupMenu)parentMenu).getSubElements().length;
      if (menuCount==0)
        throw new GuiException("Menu Not Found");
      menuBrothers=new JMenu[menuCount];
			for (int j=0; j<menuCount;j++)
				try{
          menuBrothers[j]=(JMenu)((JPopupMenu)parentMenu).getComponent(j);
				}
				catch (Throwable t){menuBrothers[j]=null; }
		}
		}
		catch (ClassCastException cce)
		{
			cce.printStackTrace();
		}
		try {
			
		for (int j=0 ;j<menuBrothers.length;j++)
		{
			JMenu menubro = menuBrothers[j];
				
			// Matches on name or visible text, both ignoring case; only the text is compared with
			// menuLabel.
			if (menubro != null)
			if (thisMenuName.equalsIgnoreCase(menubro.getName())
					||
					menubro.getText().equalsIgnoreCase(menuLabel)){
				if (childrenMenus != null)
					return lookOrAddMenu(menubro,childrenMenus,childrenMenus,bCreateIfNotFound);// look for children menus
				else
					return menubro;
			}
		}
    
    // In lookup-only mode, a missing segment returns null and nothing is added.
    if (!bCreateIfNotFound)
      return null;
    
		JMenu thisMenu = new JMenu(); //create new menu
		thisMenu.setName(thisMenuName);
		// When no separate label was given, the segment is shown; e.g. name "Tools" with label
		// "Utilities" shows "Utilities".
		thisMenu.setText(menuName.equals(menuLabel) ? thisMenuName : menuLabel);
		
		thisMenu.addMouseListener(new MouseAdapter() {
			  public void mouseClicked(MouseEvent e) {
			    menuClick(e);
			  }
		 });
		
		// A new menu is attached to its parent before descending into its children.
		if (parentMenu instanceof JMenuBar)
		{
      ((JMenuBar)parentMenu).add(thisMenu);
		}
		else if (parentMenu instanceof JMenu)
		{
      ((JMenu)parentMenu).add(thisMenu);
		}
		else if (parentMenu instanceof JPopupMenu)
		{
      ((JPopupMenu)parentMenu).add(thisMenu);
		}
		if (childrenMenus!=null)
			return lookOrAddMenu(thisMenu,childrenMenus,childrenMenus);
		else {
			return thisMenu;
		}
		} catch (Exception e) {
			// Any other exception is printed and the method returns null.
			e.printStackTrace();
		}
		return null;
	}
	
	public static void menuClick(MouseEvent e) {
		// Fetches the logger again on each click and only logs the event at debug level.
		log = Logger.getLogger("com.braretro.oms.guiom.MenuHelper");
		log.debug("Received event: "+e);
	}

	/**<p>Utility function to add menu items from a ctrl instance. You can pass null
	 * as last two parameters and then use {@link CLDesktop} to process properly each
	 * menu item.</p>
	 * @param guiCtrlMenuItemInstance Mandatory: Instance carrying the description of the menu item.
	 * @param parentMenuOrMenuBar Mandatory: parent menu
	 * @param actionListener {@link ActionListener}
	 * @param mouseListener {@link MouseListener}
	 * @throws GuiException 
	 */
	public static void loadMenuItem(Instance guiCtrlMenuItemInstance,
			Component parentMenuOrMenuBar,
			ActionListener actionListener,
			MouseListener mouseListener
	) throws GuiException
	{
		// Replaces the shared static logger, which the other methods then use as well.
		log = Logger.getLogger(MenuHelper.class);
		String name,
		type,
		flags,
		saction,
		args;
		name = (String)guiCtrlMenuItemInstance.getValue("name");
		type = (String)guiCtrlMenuItemInstance.getValue("type");
		flags = (String)guiCtrlMenuItemInstance.getValue("flags");
		saction = (String)guiCtrlMenuItemInstance.getValue("action");
		args = (String)guiCtrlMenuItemInstance.getValue("args");
		DescriptionVO dvo=null;
		// Unlike getMenuDescription, the id is narrowed with intValue before the remote lookup;
		// null or non-positive means no description.
		Long integer = (Long)guiCtrlMenuItemInstance.getValue("description_id");
		int descriptionId=0;
		if (integer!=null)
		  descriptionId = integer.intValue();
		if (descriptionId>0)
		try {
			dvo=CLGuiomBase.getStaticBrowser().getDescriptionVO(descriptionId);
		}
		catch (RemoteException e1) {
			e1.printStackTrace();
			dvo=null;
		}
		
		String path=null,
		item=null;
		JMenu aMenu;
		// "File/Export/CSV" gives path "File/Export", whose menus are found or created, and item
		// "CSV"; without a slash the item goes straight into the parent.
		if (name.indexOf("/")>=0)
		{
			path = name.substring(0,name.lastIndexOf("/"));
			item = name.substring(name.lastIndexOf("/")+1);
			aMenu = lookOrAddMenu(parentMenuOrMenuBar,path,path);
		}
		else
		{
			item = name;
			aMenu=null;
		}

		OMSMenuItem aMenuItem =
			new OMSMenuItem(saction);
		aMenuItem.setName(name);



	// Registered before flags and args are processed and before the item is attached.
	menuItemMap.put(name, aMenuItem);
		
		//check if there is any action class to instantiate
		if (flags != null && flags.indexOf("|"+FLAG_ACTION+"|")!=-1)
		{
			try {
				// With a non-empty CMD, the CLASS must have a public String constructor, otherwise
				// a public no-arg one; any failure is logged, and the item keeps no Action.
				String sActionClass= ArgumentTokenizer.getArg(args,"CLASS");
				Class actionClass=CLGuiom.findClass(sActionClass);

				String sActionCmd = ArgumentTokenizer.getArg(args,"CMD");
				Action action;
				if (sActionCmd!=null && sActionCmd.length()>0){
					Constructor cons2 = actionClass.getConstructor(new Class[]{String.class});
					action  =(Action)cons2.newInstance(new String[]{sActionCmd});
				}
				else
					action = (Action)actionClass.newInstance();
					// setAction copies the Action's properties onto the item; the icon, action
					// command and text set afterwards override them.
					aMenuItem.setAction(action);
			} catch (Exception e) {
				log.error("Error \""+ e.getMessage() + "\" getting Action instance for MenuItem: "+	item+", Action Class:"+args);
				e.printStackTrace();
			}
		}
		if (flags != null && flags.indexOf("|"+MenuHelper.FLAG_ICON+"|")!=-1)
		{
			String iconFilename=null;
			iconFilename = ArgumentTokenizer.getArg(args,MenuHelper.FLAG_ICON);
			if (iconFilename!=null)
			{
				iconFilename = iconPath+"/"+iconSize+"/" + iconFilename;
				try{
					ImageIcon anIcon = new ImageIcon(MenuHelper.class.getResource(iconFilename));
					aMenuItem.setIcon(anIcon);
				}
				catch (Exception e){
					log.error("Icon not found:"+iconFilename);
				}
			}
			else
			{
				log.error("Error processing control " + type + "/"+ name +": Icon flag set but icon argument not found. Specify an argument...|ICON=<location>|... in "+"oms_gui_control");
			}
		}

		// Set after setAction so that the item's command stays the control's action string.
		aMenuItem.setActionCommand(saction);
		if (dvo==null)
		{
		aMenuItem.setText(item);
		aMenuItem.setToolTipText(item);		
		}
		else{
			aMenuItem.setText(dvo.getDescription());
			aMenuItem.setToolTipText(dvo.getComment());
		}
			aMenuItem.addMouseListener(new MouseAdapter() {
				  public void mouseClicked(MouseEvent e) {
					  // A double-click sends renameMenu only while the desk mode is 1 and
					  // otherwise does nothing; any other click count only logs through menuClick.
					  if (e.getClickCount()==2){
					  if (CLGuiomBase.getDesk().getMode()==1)
						try {
							CLGuiomBase.getDesk().send(1,"renameMenu",e);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					  }
					  else{
				    menuClick(e);
					  }
				  }
				});					

		if (actionListener!=null)
			aMenuItem.addActionListener(actionListener);

		if (mouseListener!=null)
			aMenuItem.addMouseListener(mouseListener);

		if (args != null)
		{
			String[] argsArray;
			// "a|b|c" gives {a,b,c}, and the first token also becomes the handler class; empty
			// tokens are dropped, and without a pipe the whole string is one argument with no
			// handler class set.
			if (args.indexOf("|")>=0)
			{
				StringTokenizer st = new StringTokenizer(args,"|");
				argsArray = new String[st.countTokens()];
				for (int i=0; i<argsArray.length; i++)
				{
					if (i==0)
					{
						String handlerClassname = st.nextToken();
						aMenuItem.setHandlerClass(handlerClassname);

						argsArray[i] = handlerClassname;
					}
					else
						argsArray[i] = st.nextToken();

				}
			}
			else
			{
				argsArray = new String[1];
				argsArray[0] = args;
			}
			aMenuItem.setArgs(argsArray);
		}
		if (aMenu != null)//if it is a submenu
			aMenu.add(aMenuItem);
		else
		{
			// Without a path, the item is cast in turn to a bar, a menu, then a popup; any other
			// parent prints the last cast failure, and the item stays unattached but remains in
			// the map.
			try{
				JMenuBar bar = (JMenuBar)parentMenuOrMenuBar;
				bar.add(aMenuItem);
			}
			catch (ClassCastException cce1){
				try{
					JMenu menu = (JMenu)parentMenuOrMenuBar;
					menu.add(aMenuItem);
					}
				catch (ClassCastException cce2){
					try{
					JPopupMenu popmenu = (JPopupMenu)parentMenuOrMenuBar;
					popmenu.add(aMenuItem);
					}catch (ClassCastException cce3)
					{
						cce3.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * A utility function which clicks a  menu
	  @param menubar main application menubar instance
	  @param menuPath Complete menu path with params including any params
	 */
	public static void click(JMenuBar menubar, String menuPath) throws GuiException
	{
		try {

			// For "File/Export/CSV", finds menu "File/Export" without creating it, then item
			// "CSV"; a missing menu or item returns silently, and a path without a slash makes
			// substring throw, which is printed.
			JMenu menu = lookForMenu(menubar,menuPath.substring(0,menuPath.lastIndexOf('/')));
			if (menu==null) return;
			String menuitemname = menuPath.substring(menuPath.lastIndexOf('/')+1);
			JMenuItem jmi = lookForMenuItem(menu,menuitemname);
			if (jmi == null) return;
			jmi.doClick();
		}
		catch (Exception e){ 
			e.printStackTrace();
		}
	}


	/**Add a JMenuItem to an existed JMenu. This method handles extended menu.
	 when the menu Component amount exceeds MAX_MENU_ITEMS.
	 * 
	 * @param menu JMenu in which you want to add the items to
	 * @param jmi Menu item
	 */
	public static void addMenuItem(JMenu menu, JMenuItem jmi)
	{
		// Only the last component is checked: a full menu gets a ">>" submenu, items go there
		// until it also holds 30, and then a nested ">>" is created inside it.
		if (menu.getMenuComponentCount()>=MAX_MENU_ITEMS)
		{
			Component c = menu.getMenuComponent(menu.getMenuComponentCount()-1);
			if (c instanceof JMenu)
			{
				JMenu mmm = (JMenu)c;
				if (mmm.getName()!=null && mmm.getName().equals(MENU_LAST))
					addMenuItem(mmm,jmi);
				else
					addItemToNewExpandMenu(menu,jmi);
			}
			else
				addItemToNewExpandMenu(menu,jmi);
		}
		else
			menu.add(jmi);
	}


	private static void addItemToNewExpandMenu(JMenu menu,JMenuItem jmi)
	{
		// Added with menu.add, bypassing the count check, so a full menu gets one component beyond
		// the limit.
		JMenu mmm = new JMenu(MENU_LAST);
		mmm.setName(MENU_LAST);
		menu.add(mmm);
		addMenuItem(mmm,jmi);
	}

	
	public static OMSMenuItem getMenuItem(String name){
		// Returns null for names that loadMenuItem never built.
		return menuItemMap.get(name);
	}
}
