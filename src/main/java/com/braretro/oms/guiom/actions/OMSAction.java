/*
 * Swing action base class that turns a button or menu click into a message for the application's
 * shared event source. Each action carries its parameters (focus instances, class, user, selected
 * ids) in the AbstractAction key/value table under the PARAM_ keys, and its command string under
 * ACTION_COMMAND_KEY. A numeric type tells receivers which layer should handle it. Subclasses set
 * these values, usually just before calling actionPerformed here, which hands the whole action to
 * the event source. Form and panel keys are kept in plain fields so a handler can find the window
 * to refresh afterwards.
 */
package com.braretro.oms.guiom.actions;

import com.braretro.oms.guiom.control.OMSEventSourceImpl;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class OMSAction extends AbstractAction {
    /**
     * Layer codes returned by getType; OMSDataAction uses ACTION_TYPE_DATA and OMSBusinessAction
     * uses ACTION_TYPE_BIZ, and SetClassDescriptionAction forwards the code to the desk.
     */
    public static final int ACTION_TYPE_UI = 1;
    public static final int ACTION_TYPE_DATA = 2;
    public static final int ACTION_TYPE_BIZ = 3;
    public static final int ACTION_TYPE_APPSRV = 4;

    public static final String NULL = "";
    public static final String ABOUT = "about";
    public static final String ADD_PROPERTY = "addProperty";
    public static final String ADD_CLASS = "addClass";
    public static final String CUT = "cut";
    public static final String CUT_NODE = "cutNode";
    public static final String COLLAPSE = "collapse";
    public static final String COPY = "copy";
    public static final String COPY_NODE = "copyNode";
    public static final String DESIGN_MODE = "design_mode";
    public static final String DEL_NODE = "delNode";
    public static final String DELETE = "delete";
    public static final String DELETE_BG = "delete_bg";
    public static final String DELETE_FILE = "deleteFile";
    public static final String DOCUMENT2TREE = "document2tree";
    public static final String DOWNLOAD_FILE = "downloadFile";
    public static final String EXIT = "exit";
    public static final String EXPAND = "expand";
    public static final String EXPORT = "export";
    public static final String FULLSCREEN_EXIT = "fullscreen_exit";
    public static final String FULLSCREEN = "fullscreen";
    public static final String FULL_REFRESH = "full_refresh";
    public static final String MEMORY_USAGE = "memoryUsage";
    public static final String MENU_ITEM_ACTION = "menuItemAction";
    public static final String MENU_ITEM_MOUSE_EVT = "menuItemMouse";
    public static final String NEW = "new";
    public static final String NEW_RELATE = "newRelate";
    public static final String NOTIFY_NEW = "notifyNew";
    public static final String NOTIFY_SELECT = "notifySelect";
    public static final String NOTIFY_SELECT_CLONE = "notifySelectClone";
    public static final String OPEN = "open";
    public static final String OPEN_FILE = "openFile";
    public static final String PASTE = "paste";
    public static final String PASTE_NODE = "pasteNode";
    public static final String SAVE = "save";
    public static final String MSAVE = "mSave";
    public static final String SAVE_APPVO = "saveAppVO";
    public static final String SAVE_FILE = "saveFile";
    public static final String SELECT = "select";
    public static final String SELECT_ALL = "select_all";
    public static final String SELECT_RELATE = "selectRelate";
    public static final String REFRESH = "refresh";
    public static final String REFRESH_MODEL = "refreshModel";
    public static final String REFRESH_SERVER_MODEL = "refreshServerModel";
    public static final String RELATE = "relate";
    public static final String RELEASE = "release";
    public static final String RENAME_MENU = "renameMenu";
    public static final String RESET = "reset";
    public static final String SET_CLASS_DESC = "setClassDesc";
    public static final String SET_ID = "setId";
    public static final String SET_PROPERTY_DESC = "setPropertyDesc";
    public static final String TABLE_FILTER = "tableFilter";
    public static final String TREE2DOCUMENT = "tree2document";
    public static final String UNRELATE = "unrelate";
    public static final String UPLOAD_FILE = "uploadFile";
    public static final String USER_MESSAGE = "usermsg";
    public static final String WEB_BROWSER = "webbrowser";

    /**
     * Keys for values stored with putValue; the getters below read the same keys, so a key must
     * match on both sides.
     */
    public static final String PARAM_ARGS = "args";
    public static final String PARAM_CLASSVO = "class";
    public static final String PARAM_FILE = "file";
    public static final String PARAM_FOCUS = "focus";
    public static final String PARAM_FORM_KEY = "formKey";
    public static final String PARAM_METHOD_ID = "methodId";
    public static final String PARAM_METHOD_VIEW = "methodView";
    public static final String PARAM_OIDS = "oids";
    public static final String PARAM_RELVO = "relation";
    public static final String PARAM_USER = "user";
    public static final String PICTURE_CLICK = "picture_click";
    public static final String PARAM_PROPERTY = "property";

    public static final Object OPEN_DESCRIPTIONS_PANEL = "openDescriptionsPanel";

    public static final String PARAM_PANEL_KEY = "panelKey";

    /**
     * Shared by every action instance; it is set once, by whichever action is constructed first.
     */
    private static OMSEventSourceImpl evtsrc;
    public static final String INIT = "init";

    protected Logger logger;

    /**
     * Both constructors end here, so the event source exists before any actionPerformed call and
     * each instance gets a logger for its runtime class.
     */
    private final void init() {
        if (evtsrc == null)
            evtsrc = OMSEventSourceImpl.getSingleton();
        this.logger = Logger.getLogger(getClass());
    }

    public OMSAction(int type) {
        this.type = type;

        init();
    }
    /**
     * These default to 0 until a subclass or caller sets them; SaveAction uses them to pick the
     * frame and panel it refreshes.
     */
    protected int formKey, panelKey;
    protected boolean refreshAll;

    /**
     * Unlike the type-only constructor, this one fills NAME, SMALL_ICON, the command and the
     * tooltip, so the action is ready for a button or menu item.
     */
    public OMSAction(String text, int type, String actionCommand, Icon icon, String shortDesc) {
        super(text, icon);
        this.type = type;
        this.putValue(AbstractAction.ACTION_COMMAND_KEY, actionCommand);
        this.putValue(AbstractAction.SHORT_DESCRIPTION, shortDesc);

        init();
    }
    int type;

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source receives the action itself and reads its parameters through the getters
        // and getValue.
        logger.debug("Action performed:" + e.getActionCommand());
        try {
            evtsrc.send(this);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            RuntimeException re = new RuntimeException("Error on action " + e.getActionCommand());
            re.initCause(ex);
            throw re;
        }
    }

    /**
     * The array is stored as given; setFocus stores a one-element array under the same key.
     */
    public void setInstance(Instance[] focus) {
        this.putValue(OMSAction.PARAM_FOCUS, focus);
    }

    /**
     * Accepts either storage form: a single Instance becomes a one-element array, and any other
     * type or a missing value gives null.
     */
    public Instance[] getInstance() {
        try {
            Object o = getValue(PARAM_FOCUS);
            if (o == null) {
                return null;
            }
            if (o instanceof Instance[]) {
                return (Instance[]) o;
            } else if (o instanceof Instance) {
                return new Instance[]{(Instance) o};
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setClassVO(ClassVO clsvo) {
        this.putValue(PARAM_CLASSVO, clsvo);
    }

    public void setUser(Instance user) {
        this.putValue(PARAM_USER, user);
    }

    public String getName() {
        return (String) getValue(AbstractAction.ACTION_COMMAND_KEY);
    }

    public ClassVO getClassVO() {
        return (ClassVO) getValue(PARAM_CLASSVO);
    }

    /**
     * Returns the first element of a stored array, or a stored single Instance; an empty array or
     * any other value gives null.
     */
    public Instance getFocus() {
        Object valueFocus = getValue(PARAM_FOCUS);
        if (valueFocus instanceof Instance[]) {
            Instance[] iArray = (Instance[]) valueFocus;
            if (iArray != null && iArray.length > 0) {
                return iArray[0];
            }
        }
        if (valueFocus instanceof Instance) {
            return (Instance) valueFocus;
        }
        return null;
    }

    public void setFocus(Instance focus) {
        this.putValue(PARAM_FOCUS, new Instance[]{focus});
    }

    public int getType() {
        return this.type;
    }

    /**
     * The file name is resolved against the runtime class, so a name starting with "/" is read
     * from the classpath root; a failure is printed and the icon stays unchanged.
     */
    public void putSmallIcon(String filename) {
        try {
            ImageIcon anIcon = new ImageIcon(this.getClass().getResource(filename));
            this.putValue(AbstractAction.SMALL_ICON, anIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every stored key and value into a new map; it returns null when getKeys reports no
     * keys, and each value is looked up by the key's string form.
     */
    public HashMap getMap() {
        HashMap map = null;
        Object[] keys = this.getKeys();
        if (keys != null) {
            map = new HashMap();
            for (int i = 0; i < keys.length; i++) {
                map.put(keys[i], getValue(keys[i].toString()));
            }
        }
        return map;
    }

    public int getFormKey() {
        return formKey;
    }

    public void setFormKey(int formKey) {
        this.formKey = formKey;
    }

    /**
     * @return the panelKey
     */
    public int getPanelKey() {
        return panelKey;
    }

    /**
     * @param panelKey the panelKey to set
     */
    public void setPanelKey(int panelKey) {
        this.panelKey = panelKey;
    }

    public boolean isRefreshAll() {
        return refreshAll;
    }

    public void setRefreshAll(boolean refreshAll) {
        this.refreshAll = refreshAll;
    }
}
