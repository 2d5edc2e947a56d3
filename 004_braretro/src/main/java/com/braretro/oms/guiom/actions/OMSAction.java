/*
 * Defines the base Swing action whose invocation hands the action object itself to one shared
 * event source, with its key/value table carrying the payload. Callers and subclasses put
 * parameters such as focus instances, a class and selected oids under the PARAM_ keys, and set
 * formKey and panelKey to name a target frame and panel. The command string under
 * "ActionCommandKey" tells receivers what to do, and type holds one of the ACTION_TYPE_ codes.
 * Both constructors must run init, which fills the static event source on first use so every later
 * instance shares it.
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

/**
 * Action that sends itself as an event when performed. Can be added to buttons, for example.
 */
public class OMSAction extends AbstractAction {

    /**
     * Action event types.
     */
    public static final int ACTION_TYPE_UI=1;
    public static final int ACTION_TYPE_DATA=2;
    public static final int ACTION_TYPE_BIZ=3;
    public static final int ACTION_TYPE_APPSRV=4;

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
    public static final String FULL_REFRESH = "full_refresh";
    public static final String MEMORY_USAGE = "memoryUsage";
    public static final String MENU_ITEM_ACTION = "menuItemAction";
    public static final String MENU_ITEM_MOUSE_EVT = "menuItemMouse";
    public static final String NEW = "new";
    public static final String NEW_RELATE = "newRelate";
    public static final String NOTIFY_NEW = "notifyNew";
    public static final String NOTIFY_SELECT = "notifySelect";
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
     * Keys under which parameters are stored in the action's value table, so the receiver of the
     * sent action can read them back with getValue.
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

    public static final String INIT="init";

    protected Logger logger;

    /**
     * Identify the target frame and panel for subclasses that address a frame directly; both stay
     * 0 unless a setter or constructor changes them.
     */
    protected int formKey;
    protected int panelKey;

    /**
     * Static, so it is shared by all actions and fetched only by the first instance whose init
     * finds it null.
     */
    private static OMSEventSourceImpl evtsrc;
    /**
     * One of the ACTION_TYPE_ codes, returned by getType for receivers that route by kind.
     */
    int type;
    

    /**
     * Called by every constructor; the logger is keyed by getClass, so each subclass logs under
     * its own name rather than this one.
     */
    private final void init() {
        if (this.evtsrc==null) {
            this.evtsrc = OMSEventSourceImpl.getSingleton();
        }
        logger = Logger.getLogger(getClass());
    }

    public OMSAction(int type) {
        super();
        this.type=type;
        init();
    }

    /**
     * The command string goes under "ActionCommandKey", which getName returns, and desc under
     * "ShortDescription", which Swing buttons show as a tooltip.
     */
    public OMSAction(String name, int type, String command, Icon icon, String desc) {
        super(name, icon);
        this.type=type;
        this.putValue("ActionCommandKey", command);
        this.putValue("ShortDescription", desc);
        init();
    }

    /**
     * Sends this action through the shared event source. Errors are shown in a dialog and rethrown.
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        logger.debug("Action performed.");        
        try {
            // The action itself is the event, so any values put on it before this point travel
            // with it to the receiver.
            evtsrc.send(this);
        } catch (Exception ex) {
            // The dialog has no owner, so it is tied to no visible window.
            JOptionPane.showMessageDialog(null, ex.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            // actionPerformed cannot declare checked exceptions, so the failure is wrapped in an
            // unchecked one that keeps the original as its cause and names the command of the
            // triggering event.
            RuntimeException re=new RuntimeException("Error on action "+e.getActionCommand());                       
            re.initCause(ex);
            throw re;
        }
    }

    /**
     * Stores the array as given; setFocus below wraps a single instance so PARAM_FOCUS holds an
     * Instance[] in both cases.
     */
    public void setInstance(Instance[] focus) {
        this.putValue(PARAM_FOCUS, focus);
    }

    public void setClassVO(ClassVO clsvo) {
        // The literal matches PARAM_CLASSVO, so getClassVO reads back this same entry.
        this.putValue("class", clsvo);
    }

    public void setUser(Instance user) {
        this.putValue(PARAM_USER, user);
    }

    /**
     * Returns the command, not the displayed Name; an action built with command "save" and name
     * "Save" returns "save".
     */
    public String getName() {
        return (String) this.getValue("ActionCommandKey");
    }

    public ClassVO getClassVO() {
        return (ClassVO) this.getValue(PARAM_CLASSVO);
    }

    public void setFocus(Instance focus) {
        this.putValue(PARAM_FOCUS,new Instance[]{focus});
    }

    public int getType() {
        return this.type;
    }

    

    /**
     * The path is resolved against the concrete subclass; any exception while loading is printed
     * and leaves the current icon unchanged.
     */
    public void putSmallIcon(String filename) {
        try {
            ImageIcon anIcon = new ImageIcon(getClass().getResource(filename));
            this.putValue("SmallIcon", anIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AbstractAction.getKeys returns null while no value has ever been put, so this returns null
     * in that case instead of an empty map; otherwise each key maps to its value, looked up
     * through the key's toString.
     */
    public HashMap getMap() {
        HashMap map = null;
        Object[] keys = getKeys();
        if (keys!=null){
            map=new HashMap();
            for (int i=0;i< keys.length;i++){
                map.put(keys[i], getValue(keys[i].toString()));
            }
            return map;
        } else {
            return map;
        }
    }

    public int getFormKey() {
        return formKey;
    }

    public void setFormKey(int formKey) {
        this.formKey = formKey;
    }

    public int getPanelKey() {
        return panelKey;
    }

    public void setPanelKey(int panelKey) {
        this.panelKey = panelKey;
    }


}
