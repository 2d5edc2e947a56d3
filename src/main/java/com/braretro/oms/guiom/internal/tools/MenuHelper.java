/*
 * Builds Swing menus and menu items from oms_gui_control instances and places them in a menu bar,
 * menu or popup menu. Each instance supplies a slash-separated name, a pipe-delimited flags string
 * and an args string. The part before the last slash is resolved by lookOrAddMenu, which walks or
 * creates one submenu per segment, and the last segment becomes the new menu or item. Texts and
 * tooltips come from a DescriptionVO when the instance has a positive description id, otherwise
 * from the name. Loaded items are kept in a static map under their full name so getMenuItem can
 * return them later, while click finds items by walking the menu bar, and addMenuItem spills long
 * menus into nested ">>" submenus.
 */
package com.braretro.oms.guiom.internal.tools;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.CLGuiomBase;
import com.braretro.oms.guiom.comp.OMSMenuItem;
import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.oms.guiom.interfaces.Modes;
import com.braretro.oms.olapi.beans.DescriptionVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.util.ArgumentTokenizer;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Constructor;
import java.net.URL;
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
 * Helper class to create menus and populate menu contents from oms_gui_control
 * definitions. Useful for applications that populate menus programatically.
 */
public class MenuHelper {

    /**
     * Flag tokens are matched in the flags string only when wrapped in pipes, e.g. "|ACTION|";
     * CLASS, CMD and ICON are also the keys read from args through ArgumentTokenizer.
     */
    public final static String FLAG_ACTION = "ACTION";
    public final static String FLAG_ACTION_CLASS = "CLASS";
    public final static String FLAG_ACTION_CMD = "CMD";
    public final static String FLAG_ICON = "ICON";
    /**
     * Threshold used by addMenuItem: once a menu holds this many components, further items go into
     * a trailing ">>" submenu.
     */
    private static final int MAX_MENU_ITEMS = 30;
    private static final String MENU_LAST = ">>";

    /**
     * Shared by every load call and keyed by the full control name; a second item with the same
     * name replaces the earlier entry, and the code here only puts and gets entries.
     */
    private static HashMap<String, OMSMenuItem> menuItemMap = new HashMap<String, OMSMenuItem>();

    private static Logger log = Logger.getLogger("com.braretro.oms.guiom.MenuHelper");

    /**
     * Icons resolve as classpath resources under iconPath/iconSize/, so with the default size an
     * ICON argument of x.png loads /img/16/x.png.
     */
    private static final String iconPath = "/img";
    private static int iconSize = 16;

    /**
     * Changes the size folder used by icon lookups made after the call; icons already set are not
     * reloaded.
     */
    private static void setPreferredIconSize(int size) {
        iconSize = size;
    }

    /**
     * Convenience overload that fetches the description itself; used by the popup variant of
     * loadMenu.
     */
    private static JMenu getMenu(Instance guiCtrlMenuInstance) {
        return getMenu(guiCtrlMenuInstance, getMenuDescription(guiCtrlMenuInstance));
    }

    /**
     * Builds a detached menu: only the last path segment becomes its component name, so
     * "File/Recent" yields a menu named "Recent" whose placement is left to the caller.
     */
    private static JMenu getMenu(Instance guiCtrlMenuInstance, DescriptionVO dvo) {
        // Create menu
        String name = (String) guiCtrlMenuInstance.getValue("name");
        if (name.indexOf("/") >= 0) {
            name = name.substring(name.lastIndexOf("/") + 1);
        }
        String type = (String) guiCtrlMenuInstance.getValue("type");
        String flags = (String) guiCtrlMenuInstance.getValue("flags");
        String action = (String) guiCtrlMenuInstance.getValue("action");
        String args = (String) guiCtrlMenuInstance.getValue("args");

        JMenu aMenu = new JMenu();
        aMenu.setName(name);
        // Without a description the bare name doubles as the visible text and no tooltip is set.
        if (dvo != null) {
            aMenu.setText(dvo.getDescription());
            aMenu.setToolTipText(dvo.getComment());
        } else {
            aMenu.setText(name);
        }
        // Load icon if FLAG_ICON is set
        if (flags != null && flags.indexOf("|" + FLAG_ICON + "|") != -1) {
            String iconFilename = null;
            iconFilename = ArgumentTokenizer.getArg(args, FLAG_ICON);
            if (iconFilename != null) {
                try {
                    // getResource returns null for a missing file, which is logged instead of
                    // reaching ImageIcon; in every failure case the menu is still returned, just
                    // without an icon.
                    URL u = MenuHelper.class.getResource(iconPath + "/" + iconSize + "/" + iconFilename);
                    if (u != null) {
                        ImageIcon anIcon = new ImageIcon(u);
                        aMenu.setIcon(anIcon);
                    } else
                        log.error("Icon not found:" + iconFilename);
                } catch (Exception e) {
                    log.error("Icon not found:" + iconFilename);
                }
            } else {
                log.error("Error processing control " + type + "/" + name + ": Icon flag set but icon argument not found. Specify an argument...|" + FLAG_ICON + "=<location>|... in " + "oms_gui_control");

            }
        }

        return aMenu;
    }

    /**
     * Retrieves the menu description.
     */
    public static DescriptionVO getMenuDescription(Instance guiCtrlMenuInstance) {
        // Get description
        DescriptionVO descvo = null;
        Long id = (Long) guiCtrlMenuInstance.getValue("description_id");
        // Null and non-positive ids mean no description; a RemoteException from the browser is
        // printed and also yields null, so callers fall back to the name.
        if (id != null && id > 0) {
            try {
                descvo = CLGuiomBase.getStaticBrowser().getDescriptionVO(id);
            } catch (RemoteException e) {
                e.printStackTrace();
                descvo = null;
            }
        }

        return descvo;
    }

    /**
     * Loads a menu defined in OmsGuiControl to a parentMenuBar.
     */
    public static void loadMenu(Instance guiCtrlMenuInstance, JMenuBar parentMenuBar) {
        String path = null;
        String item = null;
        String name = (String) guiCtrlMenuInstance.getValue("name");
        DescriptionVO descvo = getMenuDescription(guiCtrlMenuInstance);
        // For "File/Recent", path "File" is looked up or created on the bar, labelled with this
        // instance's short description (or "File" without one), and that label is also used to
        // match an existing menu by its text; the menu built by getMenu is then appended under it.
        // A name without a slash goes straight onto the bar.
        if (name.indexOf("/") >= 0) {

            path = name.substring(0, name.lastIndexOf("/"));
            String label = descvo != null ? descvo.getShortDesc() : path;
            item = name.substring(name.lastIndexOf("/") + 1);
            JMenu parentMenu;
            try {
                parentMenu = MenuHelper.lookOrAddMenu(parentMenuBar, path, label);
                JMenu newMenu = MenuHelper.getMenu(guiCtrlMenuInstance, descvo);
                parentMenu.add(newMenu);
            } catch (GuiException e) {
                // A GuiException from the lookup is printed and the menu is then not added
                // anywhere.
                e.printStackTrace();
            }

        } else {
            parentMenuBar.add(MenuHelper.getMenu(guiCtrlMenuInstance, descvo));
        }

    }

    /**
     * Loads a menu defined in OmsGuiControl to a PopUpMenu.
     */
    public static void loadMenu(Instance guiCtrlMenuInstance, JPopupMenu parentMenuOrMenuBar) {
        // Any path prefix is ignored here: the popup receives the menu directly, named after the
        // last segment.
        parentMenuOrMenuBar.add(getMenu(guiCtrlMenuInstance));
    }

    /**
     * Returns the first entry whose component name or text equals menuItem exactly
     * (case-sensitive), or null; getItem yields null for non-item components such as separators,
     * which are skipped. menuItem must not be null.
     */
    public static JMenuItem lookForMenuItem(JMenu menu, String menuItem) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem ret = menu.getItem(i);
            if (ret != null && (menuItem.equals(ret.getName()) || menuItem.equals(ret.getText()))) {
                return ret;
            }
        }

        return null;
    }

    /**
     * Looks for a submenu of parentMenu with menuName name.
     */
    public static JMenu lookForMenu(Component parentMenu, String menuName) throws GuiException {
        // Only finds existing menus; the path doubles as the label, so a top-level match may also
        // come from text equal to the whole path.
        return lookForMenu(parentMenu, menuName, menuName);
    }

    public static JMenu lookForMenu(Component parentMenu, String menuName, String menuLabel) throws GuiException {

        return lookOrAddMenu(parentMenu, menuName, menuLabel, false);
    }

    /**
     * Same lookup, but missing segments are created along the way.
     */
    public static JMenu lookOrAddMenu(Component parentMenu, String menuName, String menuLabel) throws GuiException {

        return lookOrAddMenu(parentMenu, menuName, menuLabel, true);
    }

    /**
     * Looks for a submenu of parentMenu with menuName name, if it is
     * not found, it creates a menu with that name to the next level.
     */
    public static JMenu lookOrAddMenu(Component parentMenu,
            String menuName, String menuLabel, boolean bCreateIfNotFound) throws GuiException {
        // get parent menu children
        JMenu[] menuBrothers = null;

        if (parentMenu == null)
            throw new GuiException("Menu Not Found");

        String thisMenuName, childrenMenus;
        // Splits off the first segment: "File/Export/Pdf" gives thisMenuName "File" and
        // childrenMenus "Export/Pdf", which the recursion handles one level down.
        int index = menuName.indexOf("/");
        if (index != -1) {
            thisMenuName = menuName.substring(0, index);
            childrenMenus = menuName.substring(index + 1);
        } else {
            thisMenuName = menuName;
            childrenMenus = null;
        }

        try {

            // Collects the parent's direct children into menuBrothers; slots whose component is
            // not a JMenu (plain items, separators) fail the cast and stay null, so the search
            // skips them. For any other parent type the array stays null, the search loop below
            // throws, and the method returns null.
            if (parentMenu instanceof JMenuBar) {
                int menuCount = ((JMenuBar) parentMenu).getMenuCount();
                menuBrothers = new JMenu[menuCount];
                // If there are submenus
                for (int j = 0; j < menuCount; j++)
                    menuBrothers[j] = ((JMenuBar) parentMenu).getMenu(j);
            } else if (parentMenu instanceof JMenu) {
                JMenu jparentmenu = ((JMenu) parentMenu);
                int menuCount = jparentmenu.getItemCount();
                menuBrothers = new JMenu[menuCount];
                for (int j = 0; j < menuCount; j++)
                    try {
                        menuBrothers[j] = (JMenu) jparentmenu.getMenuComponent(j);
                    }
                    catch (java.lang.Throwable t) {
                        menuBrothers[j] = null;
                    }

            } else if (parentMenu instanceof JPopupMenu) {
                // An empty popup raises GuiException at once, even when bCreateIfNotFound is set,
                // because only ClassCastException is caught around this block.
                int menuCount = ((JPopupMenu) parentMenu).getSubElements().length;
                if (menuCount == 0) {
                    // No submenus yet
                    throw new GuiException("Menu Not Found");
                }
                menuBrothers = new JMenu[menuCount];
                // If there are submenus
                for (int j = 0; j < menuCount; j++)
                    try {
                        menuBrothers[j] = (JMenu) ((JPopupMenu) parentMenu).getComponent(j);
                    }
                    catch (java.lang.Throwable t) {
                        menuBrothers[j] = null;
                    }
            }

        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }

        try {
            // If so, search for the menu brother
            for (int j = 0; j < menuBrothers.length; j++) {
                JMenu menubro = menuBrothers[j];
                // Matches by component name ignoring case, or by visible text equal to menuLabel
                // ignoring case; on recursion the remaining path is passed as the label, so deeper
                // levels match on the name or on text equal to that remaining path.
                if (menubro != null && (thisMenuName.equalsIgnoreCase(menubro.getName()) || menubro.getText().equalsIgnoreCase(menuLabel))) {
                    // Found
                    if (childrenMenus != null) {
                        return lookOrAddMenu(menubro, childrenMenus, childrenMenus, bCreateIfNotFound);
                    } else
                        return menubro;
                }
            }
            // Not found:
            if (bCreateIfNotFound) {
                // Create it
                JMenu thisMenu = new JMenu();
                // Example: with name and label both "File/Export", a missing "File" is created
                // with name and text "File"; if the label differs, such as a description passed by
                // loadMenu, that label becomes the text.
                thisMenu.setName(thisMenuName);
                thisMenu.setText(menuName.equals(menuLabel) ? thisMenuName : menuLabel);
                // Clicks on created menus are routed to menuClick, which only logs them.
                thisMenu.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        MenuHelper.menuClick(e);
                    }
                });

                // Add it to the parent menu
                if (parentMenu instanceof JMenuBar)
                    ((JMenuBar) parentMenu).add(thisMenu);
                else if (parentMenu instanceof JMenu)
                    ((JMenu) parentMenu).add(thisMenu);
                else if (parentMenu instanceof JPopupMenu)
                    ((JPopupMenu) parentMenu).add(thisMenu);

                // A created menu is attached to its parent before descending into its children.
                if (childrenMenus != null) {
                    return lookOrAddMenu(thisMenu, childrenMenus, childrenMenus);
                } else
                    return thisMenu;
            } else
                return null;
        } catch (Exception e) {
            // Any other exception during the search or creation is printed and reported as null,
            // which callers treat as not found.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only logs the event at debug level; it also reassigns the shared static logger.
     */
    public static void menuClick(MouseEvent e) {
        log = Logger.getLogger("com.braretro.oms.guiom.MenuHelper");
        log.debug("Received event: " + e);
    }

    /**
     * Loads a menuItem defined in OmsGuiControl to a parentMenuOrMenuBar.
     */
    public static void loadMenuItem(Instance guiCtrlMenuItemInstance, Component parentMenuOrMenuBar, ActionListener actionListener, MouseListener mouseListener) throws GuiException {
        log = Logger.getLogger(MenuHelper.class);

        String name = (String) guiCtrlMenuItemInstance.getValue("name");
        String type = (String) guiCtrlMenuItemInstance.getValue("type");
        String flags = (String) guiCtrlMenuItemInstance.getValue("flags");
        String saction = (String) guiCtrlMenuItemInstance.getValue("action");
        String args = (String) guiCtrlMenuItemInstance.getValue("args");

        // Get description
        DescriptionVO descvo = null;
        // The id is narrowed with intValue; only a positive result triggers a lookup, via the
        // desk's browser, and a RemoteException leaves the item without a description.
        Long id = (Long) guiCtrlMenuItemInstance.getValue("description_id");
        int descriptionId = 0;
        if (id != null)
            descriptionId = id.intValue();
        if (descriptionId > 0)
            try {
                descvo = CLGuiomBase.getDesk().getBrowser().getDescriptionVO(descriptionId);
            } catch (RemoteException e) {
                e.printStackTrace();
                descvo = null;
            }

        String path = null;
        String item = null;
        JMenu aMenu;

        // For "File/Export/Pdf" the menu path "File/Export" is found or created with the path as
        // its own label, so created menus show their segment names, and the item text falls back
        // to "Pdf". A name without a slash leaves aMenu null, and the item goes directly onto the
        // parent.
        if (name.indexOf("/") >= 0) {
            path = name.substring(0, name.lastIndexOf("/"));
            item = name.substring(name.lastIndexOf("/") + 1);
            aMenu = lookOrAddMenu(parentMenuOrMenuBar, path, path);
        } else {
            item = name;
            aMenu = null;
        }

        // Create menu Item

        OMSMenuItem aMenuItem = new OMSMenuItem(saction);
        // The full name, not the last segment, is both the component name and the map key, so
        // getMenuItem needs the whole path.
        aMenuItem.setName(name);
        // Store menu item
        menuItemMap.put(name, aMenuItem);

        // ACTION Flag is set?
        if (flags != null && flags.indexOf("|" + FLAG_ACTION + "|") != -1) {
            // Get the Action instance if Action instance is set
            // in the ActionClass
            try {
                // CLASS names the Action implementation; a non-empty CMD selects its single-String
                // constructor, otherwise the no-argument constructor is used. Any failure here is
                // logged and the item is kept without an Action.
                String sActionClass = ArgumentTokenizer.getArg(args, FLAG_ACTION_CLASS);

                Class actionClass = CLGuiom.findClass(sActionClass);
                String sActionCmd = ArgumentTokenizer.getArg(args, FLAG_ACTION_CMD);
                Action action;
                if (sActionCmd != null && sActionCmd.length() > 0) {
                    Constructor cons = actionClass.getConstructor(new Class[]{String.class});
                    action = (Action) cons.newInstance(new String[]{sActionCmd});
                } else {
                    action = (Action) actionClass.newInstance();
                }
                // setAction copies the action's properties onto the item and registers the action
                // as a listener, so the icon, action command and text set further down are applied
                // afterwards and take precedence.
                aMenuItem.setAction(action);
            } catch (Exception e) {
                log.error("Error \"" + e.getMessage() + "\" getting Action instance for MenuItem: " + item + ", Action Class:" + args);
                e.printStackTrace();
            }
        }

        // Load with ICON enabled
        if (flags != null && flags.indexOf("|" + FLAG_ICON + "|") != -1) {
            String iconFilename = null;
            String iconArg = ArgumentTokenizer.getArg(args, FLAG_ICON);
            iconFilename = iconArg != null ? iconPath + "/" + iconSize + "/" + iconArg : null;

            if (iconFilename != null) {
                try {
                    // A missing resource makes getResource return null and the ImageIcon
                    // constructor fail; that exception is caught and only logged.
                    ImageIcon anIcon = new ImageIcon(MenuHelper.class.getResource(iconFilename));
                    aMenuItem.setIcon(anIcon);
                } catch (Exception e) {
                    log.error("Icon not found:" + iconFilename);
                }
            } else {
                log.error("Error processing control " + type + "/" + name + ": Icon flag set but icon argument not found. Specify an argument...|" + FLAG_ICON + "=<location>|... in " + "oms_gui_control");

            }

        }


        // The action command is the control's action value, replacing any command taken from the
        // Action.
        aMenuItem.setActionCommand(saction);

        // Set text and tooltip
        if (descvo == null) {
            // Without a description, the last path segment serves as both text and tooltip.
            aMenuItem.setText(item);
            aMenuItem.setToolTipText(item);
        } else {
            aMenuItem.setText(descvo.getDescription());
            aMenuItem.setToolTipText(descvo.getComment());
        }

        // A double click reports click count 1 first, which goes to menuClick, then count 2; the
        // second only has an effect in design mode, where it sends "renameMenu" with the event
        // through the desk.
        aMenuItem.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // If this is a double click act on menu
                if (e.getClickCount() == 2) {
                    // Only when the desktop is in mode 1
                    if (CLGuiomBase.getDesk().getMode() == Modes.DESIGN_MODE) {
                        // Dispatch a Event to the base class
                        try {
                            CLGuiomBase.getDesk().send(1, "renameMenu", e);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else
                    MenuHelper.menuClick(e);
            }
        }

        );
        // Caller listeners are added after the internal mouse listener and the Action, so an
        // activation reaches both the Action and actionListener.
        if (actionListener != null) {
            aMenuItem.addActionListener(actionListener);
        }

        if (mouseListener != null) {
            aMenuItem.addMouseListener(mouseListener);
        }

        // If handler...args are defined
        if (args != null) {
            // With pipes, the first non-empty token is also recorded as the handler class: "A|B|C"
            // gives handler A and args [A, B, C], and StringTokenizer drops empty tokens between
            // adjacent pipes. Without a pipe, the whole string is the single argument and no
            // handler class is set.
            String[] argsArray;
            // If this is a tokenized arg
            if (args.indexOf("|") >= 0) {
                StringTokenizer st = new StringTokenizer(args, "|");
                argsArray = new String[st.countTokens()];
                for (int i = 0; i < argsArray.length; i++)
                {
                    if (i == 0) {
                        String handlerClassname = st.nextToken();
                        aMenuItem.setHandlerClass(handlerClassname);
                        argsArray[i] = handlerClassname;
                    } else
                        argsArray[i] = st.nextToken();
                }
            } else {
                argsArray = new String[]{args};
            }
            aMenuItem.setArgs(argsArray);
        }

        // Add it
        if (aMenu != null)
            aMenu.add(aMenuItem);
        else {
            // Reached when there was no path or the path lookup returned null; the parent is tried
            // as a menu bar, then a menu, then a popup, and for any other type the item stays
            // unattached although it is already stored in the map.
            try {
                JMenuBar bar = (JMenuBar) parentMenuOrMenuBar;
                bar.add(aMenuItem);
            } catch (ClassCastException cce1) {
                try {
                    JMenu menu = (JMenu) parentMenuOrMenuBar;
                    menu.add(aMenuItem);
                } catch (ClassCastException cce2) {
                    try {
                        JPopupMenu popmenu = (JPopupMenu) parentMenuOrMenuBar;
                        popmenu.add(aMenuItem);
                    } catch (ClassCastException cce3) {
                        cce3.printStackTrace();
                    }
                }

            }
        }

    }


    /**
     * Clicks a menu item in the menubar.
     *
     * @param menubar JMenuBar to search in.
     * @param menuPath Path string to the menu, separated by slashes ('/').
     * E.g.: "File/Quit".
     */

    public static void click(JMenuBar menubar, String menuPath) throws GuiException {
        try {
            // The part before the last slash is the menu path, looked up without creating
            // anything: "File/Quit" searches menu "File" for an item named or labelled "Quit". A
            // path with no slash makes substring throw, which is caught and printed like any other
            // failure; a missing menu or item returns quietly.
            JMenu menu = lookForMenu(menubar, menuPath.substring(0, menuPath.lastIndexOf('/')));
            if (menu == null)
                return;

            String menuitemname = menuPath.substring(menuPath.lastIndexOf('/') + 1);

            JMenuItem jmi = lookForMenuItem(menu, menuitemname);
            if (jmi == null)
                return;
            jmi.doClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Always appends a fresh ">>" submenu, even past the limit, and places the item through
     * addMenuItem, so the new submenu follows the same overflow rule.
     */
    private static void addItemToNewExpandMenu(JMenu menu, JMenuItem jmi) {
        JMenu mmm = new JMenu(MENU_LAST);
        mmm.setName(MENU_LAST);
        menu.add(mmm);
        addMenuItem(mmm, jmi);

    }

    /**
     * Once a menu holds MAX_MENU_ITEMS components, items are diverted: with 30 components the next
     * item goes into a new trailing ">>" menu, later items reach that ">>" through recursion, and
     * when it fills in turn it nests its own ">>".
     */
    public static void addMenuItem(JMenu menu, JMenuItem jmi) {
        if (menu.getMenuComponentCount() >= MAX_MENU_ITEMS) {
            Component c = menu.getMenuComponent(menu.getMenuComponentCount() - 1);
            // Only a last component that is a JMenu named ">>" is reused; any other last component
            // gets a new overflow menu appended after it.
            if (c instanceof JMenu) {
                JMenu mmm = (JMenu) c;
                if (mmm.getName() != null && mmm.getName().equals(MENU_LAST))
                    addMenuItem(mmm, jmi);
                else
                    addItemToNewExpandMenu(menu, jmi);

            } else
                addItemToNewExpandMenu(menu, jmi);

        } else
            menu.add(jmi);

    }

    /**
     * Returns the item last loaded under this full name, or null if none was loaded.
     */
    public static OMSMenuItem getMenuItem(String name) {
        return menuItemMap.get(name);
    }
}
