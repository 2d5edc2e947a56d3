/*
 * Builds the main desktop window of the client and manages the internal frames, menus, toolbars
 * and event routing inside it. The constructor loads configuration, lets the subclass create the
 * shared static CLBrowser, and then calls reset with initialize set to true to build the Swing
 * components, the security manager, the event controller and the dynamic menus. authenticate must
 * succeed before menus can be loaded, because loadMenus and the session depend on the user and
 * employee instances it fills in. Later calls to reset tear down the frames and listeners and
 * rebuild them. Actions flow through the OMSEventSourceImpl singleton to the UIController, or go
 * straight to a frame through sendFrame. A background RuntimeControlManager thread reports memory
 * use to the toolbar every five seconds.
 */
package com.braretro.oms.guiom;

import com.braretro.modules.PackageConfiguration;
import com.braretro.modules.PackageManager;
import com.braretro.oms.auth.Credentials;
import com.braretro.oms.auth.SecurityManagerFactory;
import com.braretro.oms.auth.Session;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.actions.ui.NewAction;
import com.braretro.oms.guiom.actions.ui.OMSUIAction;
import com.braretro.oms.guiom.actions.ui.SelectAction;
import com.braretro.oms.guiom.comp.ComponentMapper;
import com.braretro.oms.guiom.comp.OMSMenuItem;
import com.braretro.oms.guiom.control.OMSEvent;
import com.braretro.oms.guiom.control.OMSEventListener;
import com.braretro.oms.guiom.control.OMSEventSourceImpl;
import com.braretro.oms.guiom.control.UIController;
import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.oms.guiom.iframe.CLInternalFrame;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.guiom.internal.tools.Console;
import com.braretro.oms.guiom.internal.tools.MenuHelper;
import com.braretro.oms.guiom.internal.tools.ToolbarsHelper;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DescriptionVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.ModuleVO;
import com.braretro.oms.olapi.internal.DataModelException;
import com.braretro.util.ConfigException;
import com.braretro.util.Configuration;
import com.braretro.util.SplashScreen;
import com.braretro.util.cipher.Blowfish;
import com.braretro.util.cipher.MD5;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

import org.apache.log4j.Logger;

import sun.io.Converters;

public abstract class CLGuiomBase extends JFrame implements CLDesktop, ActionListener, OMSEventListener {

    /**
     * Passed to Thread.sleep, so each failed authentication attempt waits 3 seconds before
     * authenticate returns false.
     */
    protected static final int AUTH_TIMEOUT = 3000;

	/**
	 * Keys into the PackageConfiguration; this class itself only reads or writes KEY_APP_USER,
	 * KEY_DB_PASS and KEY_LANG, alongside the literal keys "appPassword", "dbReconnectAsUser" and
	 * "dbSystemUser".
	 */
	public static final String KEY_DB_TYPE = "dbType";
    public static final String KEY_DB_SERV = "dbServer";
    public static final String KEY_DB_PORT = "dbPort";
    public static final String KEY_DB_DATABASE = "dbDatabase";
    public static final String KEY_DB_SCHEMA = "dbSchema";
    public static final String KEY_DB_USER = "dbUser";
    public static final String KEY_DB_PASS = "dbPassword";
    public static final String KEY_APP_USER = "appUser";
    public static final String KEY_APP_PASS = "appPass";
    public static final String KEY_LOCALES = "locales";
    public static final String KEY_WS_PORT = "wsPort";
    public static final String KEY_WS_USERNAME = "wsUserName";
    public static final String KEY_WS_PASSWORD = "wsPassword";
    public static final String KEY_WS_PROXY_HOST = "wsProxyHost";
    public static final String KEY_WS_PROXY_PORT = "wsProxyPort";
    public static final String KEY_WS_PROXY_AUTH_TYPE = "wsProxyAuthType";
    public static final String KEY_WS_PROXY_USERNAME  = "wsProxyUserName";
    public static final String KEY_WS_PROXY_PASSWORD = "wsProxyPassword";
    public static final String KEY_LANG = "lang";
    public static final String KEY_COUNTRY = "country";
    	
    public static final String OMS_MENU_NEW_TITLE = "New";
    public static final String OMS_MENU_SELECT_TITLE = "Select";
    public static final String OMS_MENU_WINDOW_TITLE = "Window";
    /**
     * Window menu entries are keyed by this prefix plus the frame key, so frame 12 gets
     * "Window:12"; addMenuWindowItem builds the key and removeMenuWindowItem matches it.
     */
    public static final String OMS_MENU_WINDOW_KEY_PREFIX = "Window:";
    
	public static final String ENTERPRISE_CLIENT_MODE = "ENTERPRISE CLIENT";
    public static final String DATABASE_CLIENT_MODE = "DATABASE CLIENT";

    /**
     * A relative name: configure opens it through Configuration.openFile, while saveConfig writes
     * it relative to the process working directory.
     */
    protected static final String CONFIG_FILE = "omsgui.properties";
    
    private RuntimeControlManager rcm;
    protected JPanel topLevelPanel;
    protected JDesktopPane jDesktopPane;
    protected JPanel jPanelStatusBar;
    protected JMenu jMenuNew;
    protected JMenu jMenuSelect;
    protected JMenuBar jMenuBarMain;
    protected JLabel jStatusLabel;
    protected JButton aToolbarButton;
    protected Console console;
    protected String user;
    /**
     * Open internal frames keyed by CLInternalFrame.getKey(); getFrame, getFrameKeySet and the
     * sendAllFrames loops read it, so it must exist before any frame is addressed.
     */
    protected WeakHashMap<Integer,CLInternalFrame> internalFramesMap;
    protected UIController controller;
    protected int mode;
    Logger logger;
    PackageConfiguration config;
    OMSEventSourceImpl evtsrc;
    protected Thread splashThread;
    /**
     * True only while the constructor runs reset, which selects the first-time build branch
     * instead of the teardown-and-rebuild branch.
     */
    protected boolean initialize;
    protected Instance userInstance;
    protected Instance employeeInstance;
    protected Instance employeeGroupInstance;
	/**
	 * Name or label of the module whose classes fill the New and Select menus; null until
	 * initializeDynMenus resolves a default.
	 */
	protected String module;
	protected ComponentMapper componentMapper;
	private JTextArea RCMOutput;
    private Session session;
    /**
     * Static and shared by every instance; initSecManager replaces it on each reset, and
     * getSecmanager refuses to return it while it is null.
     */
    private static com.braretro.oms.auth.SecurityManager secmanager;
        
	/**
	 * CLFinder method, helps resolving class hierarchy by the best fit.
	 * @param classname an String simple or package qualified class name.
	 * @return The resolved Class Object.
	 */
	public static Class findClass(String classname) {
			// Depends on the static browser, so this works only after a subclass's initCLBrowser
			// has assigned it.
			return browser.findClass(classname);
	}	

	/**
	 * Returns the static "Desk" object.
	 * This method is meant to be used by "Component" objects.
	 * @return the static Desk object.
	 */
	public static CLDesktop getDesk() {
		// Set only by the first instance constructed, because the constructor assigns it only
		// while it is still null.
		return desk;
	}
	
	/**
	 * Returns the browser object.
	 * @return the browser object.
	 */
	public static CLBrowser getStaticBrowser() {
		return browser;
	}

	/**
	 * initializes browser object.
	 * @throws ConfigException
	 */
	protected abstract void initCLBrowser() throws ConfigException;

	/**
	 * Returns the static "Desk" object.
	 * This object is meant to be used by "Component" objects.
	 */
	protected static CLDesktop desk;
	
	
    /** Browser implementation for client. */
    protected static CLBrowser browser;    
    
	/**
	 * Constructor method
	 */
	public CLGuiomBase() throws GuiException {
        // The order below matters: configure fills config before initCLBrowser, and reset runs
        // with initialize true so that it builds the components instead of tearing them down.
        super();
        try {
        	
            // Assigned before anything else so that code run during construction can already reach
            // this desktop through getDesk.
            if (desk == null)
            	desk = this;
            
        	logger = Logger.getLogger(getClass());
        	logger.debug("Charset:" + Converters.getDefaultEncodingName() );        	
        	
            //Load and process configuration:
        	configure();
 
        	// Abstract hook; browser must be set here, because reset and everything after it call
        	// methods on it.
        	initCLBrowser(); 
        	
        	splash();
                    	
        	initialize = true;
        	
        	//Initializes the component-to-jdbctype mapper that is used for generating components on the UI.
            this.componentMapper = new ComponentMapper();
                           	
        	reset();      	
        	
        	// Later reset calls, such as after a module or database change, take the rebuild
        	// branch.
        	initialize = false;

        	splashOff();
        	
            addConsole();
                                    
            logger.debug("<--");
            
        } 
        catch (Exception e) {
        	// Any failure during construction is fatal: the message is shown in a dialog and the
        	// JVM exits with status -1.
        	e.printStackTrace();
        	
        	javax.swing.JOptionPane.showMessageDialog(this, 
                                                  e.getMessage(),
                                                  e.getClass().getSimpleName(),
                                                  javax.swing.JOptionPane.ERROR_MESSAGE);
        	
            System.exit(-1);
        }
    }

	/**
	 * The splash is shown on its own thread so that the reset that follows is not held up by it;
	 * the 5000 argument is passed to SplashScreen unchanged.
	 */
	protected void splash() {
    	try {
        	//Invoke splash screen:
        	splashThread = new Thread(new Runnable(){
	        	public void run(){
	        		new SplashScreen("img/splash.gif", 5000);
	        	}
        	});
        	
        	splashThread.start();
    	}
    	catch (Throwable t){}
	}
    
	/**
	 * Interrupts the splash thread; if splash never created it, the resulting NullPointerException
	 * is swallowed like any other failure.
	 */
	protected void splashOff() {
    	try {
    		splashThread.interrupt();
    	}
    	catch(Throwable t){}
	}
	
	/**
	 * Loads and initializes UIController and the event framework.
	 * @throws GuiException
	 */
	protected void initializeEventFramework() throws GuiException {
		
		// The controller class comes from config item GUIOM/GuiController; lookup failures are
		// ignored and handled as a missing value.
		String controllerClassname = null;
		try {
	    	// Load UIController:
	    	try {
	    		controllerClassname = browser.getConfigItemValue("GUIOM", "GuiController");
	    	}
	    	catch (Exception e){}
	    	
	    	if (controllerClassname == null)
	    		logger.warn("config item GUIOM/GuiController is MISSING. Default to UIController.");
	    		
	    	// Runs only for a non-empty name; an instantiation failure is reported in a dialog but
	    	// is not fatal, and the fallback below is used.
	    	if (controllerClassname != null && controllerClassname.length() > 0 ){
	    		try{
					controller = (UIController)CLGuiom.findClass(controllerClassname).newInstance();
				} catch (Throwable t) { 
				    t.printStackTrace();
				    javax.swing.JOptionPane.showMessageDialog(this, 
            			                                  t.getMessage(),
            			                                  t.getClass().getSimpleName(),
            			                                  javax.swing.JOptionPane.ERROR_MESSAGE);
				}
			}			
			// Keeps an existing controller if one is already set, which during a later reset can
			// be the previous controller, and otherwise creates a default UIController.
			controller = controller!=null?controller:new UIController();
			controller.init();
			
	    	//register the controller as first listener of the event framework.
	        evtsrc = OMSEventSourceImpl.getSingleton();
	        // Registering here re-adds the controller after reset has called
	        // evtsrc.removeAllListeners, so the controller is the first listener again.
	        evtsrc.addOMSEventListener(controller);	    
        }
        catch (Exception e) {
			// Any other failure is wrapped in a GuiException and keeps the original exception as
			// its cause.
			GuiException ge = new GuiException("Exception initializing event framework: " + e.getLocalizedMessage());
			ge.initCause(e);
			throw ge;
        }
	}
	
	
    /**
     * Attempts to authenticate credentials. Returns true if authenticated, false otherwise.
     * Once authentication is successful, reconnects either as the user or as the system user,
     * whose password is asked to the database.
     * Then loads the user, employee and employee group instances and creates the session.
     * @param creds user name and password
     */
	public boolean authenticate(Credentials creds) {
		// Every failure path waits AUTH_TIMEOUT before returning false: the explicit rejection
		// below, and any exception through the outer catch.
		try {
			logger.debug("Validating credentials...");

			if (!browser.authenticate(creds.username, creds.password)){
				Thread.sleep(AUTH_TIMEOUT);
				return false;
			}
			
			//Save new user property at Desk:
			config.setConfigProperty(KEY_APP_USER, creds.username);
			// Both credentials are stored in config for now; the password entries are blanked and
			// saved again once the session has been built.
			config.setConfigProperty("appPassword", creds.password);
        	
			this.user = creds.username;
        	
			logger.debug("Reconnecting...");
			
			// Unless dbReconnectAsUser is "no" (case-insensitive), the browser reconnects as the
			// user; otherwise it connects as the configured system user. A null property throws
			// here and ends in the outer failure path.
			if (!config.getConfigProperty("dbReconnectAsUser").equalsIgnoreCase("no"))
				browser.impersonate(creds.username, creds.password);
			else {
				String systemuser = config.getConfigProperty("dbSystemUser");					
		        // Single quotes in the user name are doubled to fit inside the SQL string literal;
		        // the password is sent as its MD5 hash, which the database function expects.
		        InstanceSet iSystemPass = browser.executeText(
		                 "select oms_getSystemPass('" + String.valueOf(creds.username).replace("'", "''") + "','" + MD5.hash(creds.password) + "') as systemPass"); 
				
				//NOTE: the password expected by the database function is in md5(clear)
				String systempass = iSystemPass.getInstance(0).getValue(0) + "";					
				// The value returned by the database is Blowfish-decrypted before it is used as
				// the system user's password.
				String xsystempass = Blowfish.decrypt(systempass,
													   "BLOWFISH_KEY_PLACEHOLDER",	
													   new byte[] {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00});
				
				try {
					browser.impersonate(systemuser, xsystempass);			
				} catch (DataModelException ee) {
					logger.error("Error:", ee);
        			JOptionPane.showMessageDialog(this, 
        				                          ee.getMessage(),
        				                          ee.getClass().getSimpleName(),
        				                          JOptionPane.ERROR_MESSAGE); 
        			// A DataModelException while connecting as the system user ends the process.
        			System.exit(-1);
				} catch (SQLException sqle) {
					logger.error("Error:", sqle);
        			JOptionPane.showMessageDialog(this, 
					                              sqle.getMessage(),
					                              sqle.getClass().getSimpleName(),
					                              JOptionPane.ERROR_MESSAGE); 
					// After an SQLException, the connection is attempted again with the value
					// exactly as returned, without decryption.
					browser.impersonate(systemuser, systempass);			
				}
				catch (Exception eee) {
					logger.error("Error:", eee);
        			JOptionPane.showMessageDialog(this, 
				                                  eee.getMessage(),
				                                  eee.getClass().getSimpleName(),
				                                  JOptionPane.ERROR_MESSAGE); 
				}
			}

			// Instances are loaded in order: the employee row is looked up by xlogin, and its
			// group_id then selects the group, so a missing employee fails this block and
			// authentication returns false.
			try {
				
				/*
				 * Get the instances of the current logged in application user.
				 */
				userInstance = browser.getInstance("oms_user", "username", user);
				
				/*
				 * Get the instance of the current logged in employee.
				 */
				employeeInstance = browser.getInstance("oms_employee", "xlogin", user);
				
				/*
				 * Get the instance of the current logged in employee's group.
				 */
				employeeGroupInstance = browser.getInstance("oms_employee_group", "oid", employeeInstance.getValue("group_id").toString());

				// The Session is built from the user instance and the browser; initSecManager
				// later passes it to the security manager factory.
				this.session = createSession(this.userInstance);
				
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, 
							                  e.getMessage(),
			                                  e.getClass().getSimpleName(),
            			                      JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			try {				
				//Pass and user not used anymore...				
				config.setConfigProperty("appPassword", "");
				config.setConfigProperty(KEY_DB_PASS, "");

				saveConfig();
			} catch (Exception e) { e.printStackTrace(); }
                
			return true;
		} catch (Exception e) {
			try {
				Thread.sleep(AUTH_TIMEOUT);
			} catch (Throwable t) {
			}
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, 
			                              e.getLocalizedMessage(),
                                          "Authentication Error.",
                                          JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Wraps the Session constructor only so that its QueryTreeException reaches the caller.
	 */
	private com.braretro.oms.auth.Session createSession(Instance userInstance) throws QueryTreeException {
		com.braretro.oms.auth.Session s = new com.braretro.oms.auth.Session(browser, userInstance);
		return s;
	}

	/**
	 * Returns authenticated user
	 */
	public String getUser(){
		return user;
	}	
	
    /**
     * Sends a simple message.
     *
     * @param type action type.
     * @param name action command.
     * @param value action argument.
     * @throws Exception
     */
    public void send(int type, String name, Object value)throws Exception {
        // Wraps the single value in a one-element array, so handlers always read "args" as
        // Object[].
        send(type, name, new Object[]{value});
    }
    
    /**
     * Builds an OMSAction with the command under ACTION_COMMAND_KEY and the arguments under
     * "args", then publishes it through the shared event source, which reaches the controller and
     * any other registered listeners.
     */
    public void send(int type, String name, Object[] value) throws Exception{
        OMSAction action = new OMSAction(type);
        action.putValue(Action.ACTION_COMMAND_KEY, name);
        action.putValue("args", value);
        evtsrc.send(new OMSEvent(evtsrc, action));
    }

	public void send(OMSAction action)throws Exception{
		evtsrc.send(action);
	}	
	
    public void send(OMSEvent evt)throws Exception{
        evtsrc.send(evt);
    }
    
    /**
     * Forwards a message to all of the frames.
     *
     * @param evt OMS event
     */
    public void sendAllFrames(OMSEvent evt){
        // The keys are copied into an array first so that a frame closing while it handles the
        // event cannot change the set being iterated; panel id 0 is passed for every frame.
        Set<Integer> keys = getFrameKeySet();
        for (Integer i : keys.toArray(new Integer[keys.size()])){
            sendFrame(i,0, evt);
        }
    }

	public void sendAllFrames(OMSAction action){
		sendAllFrames(new OMSEvent(evtsrc, action));
	}	
	
    public void sendAllFrames(String actioncmd) {
    	sendAllFrames(actioncmd, null);
    }
    
    public void sendAllFrames(String actioncmd, Object value){
    	sendAllFrames(actioncmd, new Object[]{value});
    }
    
    public void sendAllFrames(String actioncmd, Object[] value){
        Set<Integer> keys = getFrameKeySet();
        for (Integer i : keys.toArray(new Integer[keys.size()])){
            sendFrame(i, 0, actioncmd, value);
        }
    }

    /**
     * Notifies a frame with the specified message.
     *
     * @param frameid Frame id to be notified.
     * @param panelid Panel id within the frame to be notified.
     * @param evt OMS event information
     */
    public void sendFrame(int frameid, int panelid, OMSEvent evt){
        // Frames that are missing are skipped silently.
        CLInternalFrame frame = getFrame(frameid);
        if (frame != null)
            frame.onEvent(evt);
    }
    
    /**
     * Notifies a frame with the specified message.
     *
     * @param frameid Frame id to be notified.
     * @param panelid Panel id within the frame to be notified.
     * @param action OMS Action information
     */
    public void sendFrame(int frameid, int panelid, OMSAction action){
        getFrame(frameid).onEvent(new OMSEvent(evtsrc, action));
    }
        
    public void sendFrame(int frameid, int panelid, String actioncmd){
    	sendFrame(frameid, panelid, actioncmd, null);
    }
    
    public void sendFrame(int frameid, int panelid, String actioncmd, Object value){
    	sendFrame(frameid, panelid, actioncmd, new Object[]{value});
    }
    
    /**
     * Unlike the OMSEvent variant, this one puts the panel id under "panelKey" and shows an error
     * dialog when no frame has the given id.
     */
    public void sendFrame(int frameid, int panelid, String actioncmd, Object[] value){
        OMSAction action = new OMSAction(1);
        action.putValue("panelKey", panelid);
        action.putValue(Action.ACTION_COMMAND_KEY, actioncmd);        
        action.putValue("args", value);                
        CLInternalFrame frame = getFrame(frameid);
        
        if (frame!=null)
        	frame.onEvent(new OMSEvent(evtsrc, action));
        else
            JOptionPane.showMessageDialog( this,
                                           "Error notifying frame id:" + frameid,
            							   "Error",
                                           JOptionPane.ERROR_MESSAGE
                                         );
    }
    
    /**
     * When the file cannot be opened, config remains the package configuration without any loaded
     * values, and nothing is thrown.
     */
    protected void configure() throws ConfigException {
    	InputStream in = null;
    	
    	in = Configuration.openFile(getClass(), this, CONFIG_FILE);
    	config = PackageManager.getInstance().getPackageConfiguration();
    	
    	if (in == null)
    		return;
	    else
	        config.load(in);
    }
    
    /**
     * Removes message from status bar.
     */
    public void clearStatusMsg() {
        jStatusLabel.setText("");
    }

    /**
     * Displays a message on the status bar.
     */
    public void setStatusMsg(String s) {
        jStatusLabel.setText(s);
    }
    
	/**
	* Notification hook; does nothing here.
	*/        
    public void notifyUser(String msg) {
    }
       
    /**
     * Process menu components from oms_gui_control
     */
    protected void loadMenus() throws GuiException {
    	
    	// Two queries against oms_gui_control, both sorted by "ord" and restricted by space_id to
    	// the value 1 or the logged-in employee's space. MENU rows are loaded first, then MENUITEM
    	// rows, which are attached to the menu bar.
    	try {
	        QueryTree qt = new QueryTree();
	        qt.setRoot("oms_gui_control");  
	        qt.addFilter(0, "type", 1, "MENU");
            // Needs employeeInstance, which only a successful authenticate sets.
            qt.addFilter(0, "space_id", 7, new Object[]{new Long(1),employeeInstance.getValue("space_id") } );  
	        qt.addSort(0, "ord", 8);
	        qt.prepareStatements();
	        
	        InstanceSet is = qt.getInstanceSet(0);
	        
	        for (int i = 0; i < is.getInstanceCount(); i++){
	            Instance instance = is.getInstance(i);
	            MenuHelper.loadMenu(instance, this.jMenuBarMain);
	        }
	      
	        qt = new QueryTree();
	        qt.setRoot("oms_gui_control");  
	        qt.addFilter(0, "type", 1, "MENUITEM");
            qt.addFilter(0, "space_id", 7, new Object[]{new Long(1),employeeInstance.getValue("space_id") });  
	        qt.addSort(0, "ord", 8);
	        qt.prepareStatements();
	        is = qt.getInstanceSet(0);
	        
	        for (int i = 0; i < is.getInstanceCount(); i++){
	            Instance instance = is.getInstance(i);
				MenuHelper.loadMenuItem(instance, this.jMenuBarMain, this, null);
	        }
			
			/* Regenerate 'Windows' menu: */
			regenerateWindowList();
        } catch (QueryTreeException qte) {
        	// Query errors are only printed, and the New and Select menus below are still looked
        	// up or created.
        	qte.printStackTrace();
        }
		// lookOrAddMenu either finds these menus among the loaded ones or appends them;
		// initializeDynMenus fills them afterwards.
		jMenuNew = MenuHelper.lookOrAddMenu(this.jMenuBarMain, OMS_MENU_NEW_TITLE, "New");		
		jMenuSelect = MenuHelper.lookOrAddMenu(this.jMenuBarMain, OMS_MENU_SELECT_TITLE, "Select");
	}

	/** 
	 * Regenerate 'Window' menu items, this is called when the user
	 * loads another module for example.
	 */
	private void regenerateWindowList() {
		
		// Add 'window' menu the 'hard way':
		try {
			((JMenu) MenuHelper.lookOrAddMenu(this.jMenuBarMain, OMS_MENU_WINDOW_TITLE,"Window")).addSeparator();
		} catch (GuiException e1) {			
			// Errors here and per frame are printed so that one bad entry does not stop the rest
			// of the list.
			e1.printStackTrace();
		}
	
		/* Regenerate menu item list: */
		Collection<CLInternalFrame> c = internalFramesMap.values();
    	for(CLInternalFrame cli : c ) {
    		try {
                addMenuWindowItem(cli);
			} catch (GuiException e) {
				e.printStackTrace();
			}
    	}
	}		  
        
    /** This method is called from within the constructor to
     *  initialize the form.
     */
    protected void initComponents() {
        // Stacks toolbar panel, desktop pane and status bar vertically in topLevelPanel; reset's
        // rebuild branch restores the same order by hand.
        topLevelPanel = new javax.swing.JPanel();
        jPanelStatusBar = new javax.swing.JPanel();
        jDesktopPane = new javax.swing.JDesktopPane();
        jDesktopPane.setBackground(Color.GRAY);
        jMenuBarMain = new javax.swing.JMenuBar();
                        
        topLevelPanel.setLayout(new BoxLayout(topLevelPanel, BoxLayout.Y_AXIS));
        
        setTitle("HOLMES");
        
        addWindowListener(new WindowAdapter() {
            // Closing the window does not exit directly but sends an "exit" action with a null
            // argument through the event framework, leaving shutdown to the listeners.
            public void windowClosing(WindowEvent evt) {
                try {
                    send(1, "exit", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        topLevelPanel.add(ToolbarsHelper.getToolbarPanel());             
        topLevelPanel.add(jDesktopPane);
        
        setJMenuBar(jMenuBarMain);
        
        //Statusbar stuff:
        jPanelStatusBar.setLayout(new FlowLayout(FlowLayout.LEFT));
                
        jStatusLabel = new javax.swing.JLabel("Starting...");
        
        // The wide preferred width lets the status label span the bar under FlowLayout.LEFT.
        jStatusLabel.setPreferredSize(new Dimension(1600, 15));
        jPanelStatusBar.add(jStatusLabel);

        jPanelStatusBar.setBackground(Color.GRAY);
        jPanelStatusBar.setAlignmentY(Component.RIGHT_ALIGNMENT);
        topLevelPanel.add(jPanelStatusBar);
        
        getContentPane().add(topLevelPanel);
        
        pack();
    }
    
	/**
	 * Creates console, this method should be changed to enable multiple consoles.
	 * It is called at start up.
	 * @throws GuiException
	 */
	protected void addConsole() throws GuiException {

		try{
			// Removes any console already on the desktop; when console is null or not on the pane,
			// the failure is ignored.
			this.jDesktopPane.remove((Component) this.console);
		}catch(Throwable t){}
		
		try {
			// The console is opened by clicking the View/Console menu item, but only when config
			// item GUIOM/DisplayConsoleOnStartup is exactly "1".
			if (browser.getConfigItemValue("GUIOM", "DisplayConsoleOnStartup").equals("1"))
				com.braretro.oms.guiom.internal.tools.MenuHelper.click(this.jMenuBarMain,"View/Console");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    protected void initComponentsPostAuto() {        
        pack();
        /* Set some default size: */
        this.setLocation(10,10);
        // Starting size only; initializeDynMenus later resizes the window to the full screen.
        this.setSize(620,460);
    }

    // frameKey methods
    
    public void addFrame(CLInternalFrame cli){
    	// Creates the map lazily so that frames can be added even before reset has created it.
    	if (internalFramesMap == null)
    		internalFramesMap = new WeakHashMap<Integer,CLInternalFrame>();
    	
    	//Check for duplicates
    	Object o = internalFramesMap.get(cli.getKey());
    	
    	//discard if dup.
    	if (o != null && cli.getParent() != null){
    		// A frame counts as a duplicate only when its key is already mapped and it already has
    		// a parent; a mapped frame without a parent is added again and replaces the map entry.
    		logger.debug("Discarding: Frame already added.");
    		return;
    	}
    	
    	try {
    		//add to desktop, only if needed
    		if (cli.getParent() == null) {
    			logger.debug("Adding frame (" + cli.getKey() + ") to desktop: " + 
    						 jDesktopPane + ". Total frames:" + jDesktopPane.getAllFrames().length);
    			// Frames that already have a parent container are not added to the desktop a
    			// second time.
    			jDesktopPane.add(cli);
    		}
    		
    		// Add internal frame listener:
            cli.addInternalFrameListener(new GuiomInternalFrameListener());

    		internalFramesMap.put(cli.getKey(), cli);
            addMenuWindowItem(cli);
            cli.setLocation(10,10);
            cli.setMinimumSize(new Dimension(100,100));
            
            cli.setVisible(true);
            // setMaximum can throw PropertyVetoException; like any other failure here it is
            // printed and ignored.
            cli.setMaximum(true);
    	} catch (Throwable t){
    		t.printStackTrace();
    	}
    }

    public void removeFrame(CLInternalFrame cli) throws GuiException {
    	// Tear-down order: menu entry, desktop pane, listeners, content pane, map entry,
    	// event-source registration. After this the frame receives neither direct nor broadcast
    	// events.
    	removeMenuWindowItem(cli.getKey());
   		jDesktopPane.remove(cli);
		logger.debug("Removing frame (" + cli.getKey() + ") from desktop: " + 
				     jDesktopPane + ". Total frames:" + jDesktopPane.getAllFrames().length);
		cli.removeAllListeners();
		
		cli.setContentPane(new JPanel());
    	internalFramesMap.remove(cli.getKey());
    	
    	//Remove as OMSEvent listener:
    	evtsrc.removeOMSEventListener(cli);    	
    	
    	// Once no frames are left, the global focus owner is cleared.
    	if (jDesktopPane.getAllFrames().length == 0)    		
    		KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();

    	System.gc();
    }
    
    public void removeAllFrames(){
    	if (internalFramesMap == null || internalFramesMap.isEmpty())
    		return;
    	
    	// Keys are copied first because removeFrame deletes entries from the same map during the
    	// loop.
    	Integer[] keys = new Integer[internalFramesMap.keySet().size()];	
    	internalFramesMap.keySet().toArray(keys);
    	
		for (int i=0; keys != null && i<keys.length; i++){
			// A frame that fails to remove is skipped, and the loop continues with the rest.
			try {
                CLInternalFrame cli = (CLInternalFrame)internalFramesMap.get(keys[i]);
                removeFrame(cli);
			} catch (Throwable t) {}
		}
		
		repaint();
    }
    
    public CLInternalFrame getFrame(int id){
    	// Boxing the id is enough for the lookup because Integer keys compare by value.
    	return (CLInternalFrame)internalFramesMap.get(new Integer(id));
    }
    
    public Set<Integer> getFrameKeySet(){
    	return internalFramesMap.keySet();
    }

    /**
     * Needed for 'parent' references.
     */
    public Frame getMainFrame(){
        return this;
    } 
    
    public CLBrowser getBrowser(){
    	return browser;
    }

	public String[] getDBTypes() throws ConfigException{
		return browser.getDBTypes();
	}

	/**
	 * Broadcasts an OMSUIAction named "refresh" to every open frame, using panel id 0.
	 */
	public void refresh() throws GuiException {
		OMSUIAction action = new OMSUIAction("refresh");
		sendAllFrames(action);
	}	
	
	private void initSecManager() throws com.braretro.util.SecurityException {
    	// Requires browser and session; during the first reset, session holds whatever
    	// authenticate has set by then.
    	secmanager = SecurityManagerFactory.getClientSecurityManager(browser, this.session);
	}
	
	/**
	 * Resets and initializes all the components of this desktop.
	 * @throws GuiException
	 */
	public void reset() throws GuiException {
		
		// The first branch builds everything from scratch. The else branch keeps the frame window
		// and status bar, but discards frames, listeners and the desktop pane, then rebuilds the
		// security manager, controller, menus and runtime manager.
		if (initialize){
    		internalFramesMap = new WeakHashMap<Integer,CLInternalFrame>(); 
    		
        	//Init Security Manager:
        	initSecManager();
    		
    		//Initialize event notification framework:
        	initializeEventFramework();

			//Initialize toolbar manager:
   	        ToolbarsHelper.init(this);

			//Init visual components (menubar and desktop pane):
        	initComponents();                        
            initComponentsPostAuto();
            
            setStatusMsg("Loading Menus...");
            
            //Initialize menus and load 'new' and 'select' menus:
            initializeDynMenus();
            
            ToolbarsHelper.loadFromConfig();
                    			
            //Initialize runtime controller
            startRuntimeManager();
    	}
    	else {
        	// removeAllFrames skips frames that fail to remove, so clear() empties the map
        	// afterwards regardless.
        	removeAllFrames(); 
        	internalFramesMap.clear();

            // Every listener is dropped, including the old controller; initializeEventFramework
            // below registers the controller again.
            evtsrc.removeAllListeners();
        	
        	controller.flush();
        	topLevelPanel.remove(jDesktopPane); 
        	topLevelPanel.removeAll();
        	topLevelPanel.add(ToolbarsHelper.getToolbarPanel());
        	// A fresh desktop pane replaces the old one between the toolbar panel and the status
        	// bar, so frames from before the reset are no longer shown.
        	jDesktopPane = new JDesktopPane();
        	jDesktopPane.setBackground(Color.GRAY);
        	topLevelPanel.add(jDesktopPane);
        	topLevelPanel.add(jPanelStatusBar);        	
			System.gc();
            
        	//Init (recreate) Security Manager:
        	initSecManager();
            	
        	/*Initialize event notification framework*/
        	initializeEventFramework();
            
            setStatusMsg("Loading Menus...");
                        
            /*Initialize menus and load 'new' and 'select' menus*/
            initializeDynMenus();
            //Initialize runtime controller
            startRuntimeManager();
            
            ToolbarsHelper.reset();
    	}

    	setStatusMsg("Ready");
    }
    
    private void startRuntimeManager(){
        // Stopping the old manager before creating a new one leaves only one memory-report loop
        // after the old thread's current sleep ends.
        if (rcm != null)
        	rcm.stop();
        
    	rcm = new RuntimeControlManager(this);    
    	rcm.start();
    }
    
	/**
	 * Initializes additional menus that depend on the server
	 */
	public void initializeDynMenus() {

		// Refreshes the server data, rebuilds the whole menu bar through loadMenus, then fills New
		// and Select with one item per visible class of the current module.
		try {
			/* 
			 * Refresh module and class data for the active database.
			 */
			browser.doRefresh();

            jMenuBarMain.removeAll();			
            loadMenus();

	        ClassVO[] classes = null;
	        ModuleVO[] modules = browser.getApp().getModuleVOs(); 
	        
	        // A DefaultModule config value wins; without one, the third module is preferred, then
	        // the second, then the first. For example, with only two modules, modules[1] is
	        // chosen.
	        if (module == null) {
	            /*
	             * load default module from configuration:
	             */
	        	try {
		        	String defmodule = browser.getConfigItemValue("GUIOM", "DefaultModule");
		        	module = defmodule;
	        	} catch (Exception e) {e.printStackTrace();}

	        	if (module == null)
	        		if (modules.length >= 3 && modules[2] != null)
	        			module = modules[2].getName();
	        		else if (modules.length >= 2 && modules[1] != null)
	        			module = modules[1].getName();
	        		else if (modules.length >= 1 && modules[0] != null)
	        			module = modules[0].getName();
	        }
	        
			for(int i = 0; i < modules.length; i++) {
				// Module names match case-insensitively, labels exactly, and the first match wins.
				if ( modules[i].getName().equalsIgnoreCase(module) || modules[i].getLabel().equals(module)) {
					classes = modules[i].getClassVOs();
				break;
				}
			}

	        // Without a matching module or with no classes, the classes of the first data model
	        // are used instead.
	        if (classes == null || classes.length == 0)
	            classes = browser.getApp().getDataModelVOs()[0].getClassVOs();
	        
	        if (classes == null) {
				logger.warn("0 Classes Found");
	            return;
	        }
	        			
	        logger.debug(classes.length + " Classes Found");
	        
	        // Each New and Select entry is emptied and removed until the menu has no items.
	        while (jMenuNew.getItemCount() > 0) {
	            jMenuNew.getItem(0).removeAll();
	            jMenuNew.remove(0);
	        }
	        
	        while (jMenuSelect.getItemCount() > 0) {
	            jMenuSelect.getItem(0).removeAll();
	            jMenuSelect.remove(0);
	        }
	        
	        for (int i=0; i < classes.length; i++) {
	            
	            // Only classes whose visibility equals 1 get menu entries.
	            if ( classes[i].getVisibility() == 1 ) { // TODO: hardcoded.
	            
	                /* Retrieve description strings: */
	            	DescriptionVO desc = browser.getDescriptionVO(classes[i].getDescId());
				
	            	OMSAction action;
	            	if ( desc != null) {
	            		// Both the New and Select entries take their text and tooltip from the
	            		// class's description when one exists, and fall back to the class label
	            		// and comments otherwise.
	            		action = (OMSAction)new NewAction(desc.getShortDesc(), null, desc.getComment(), classes[i]);
	            	} else {
		                /* Falls back to class labels */	            		
		            	action = (OMSAction)new NewAction(classes[i].getLabel(), null, classes[i].getComments(), classes[i]);
	            	}
	                JMenuItem jmi = new JMenuItem(action);
	                jmi.setIcon(classes[i].getIcon());
	                MenuHelper.addMenuItem(jMenuNew, jmi);
	
	                if ( desc != null) {
	            		action = (OMSAction)new SelectAction(desc.getShortDesc(), null, desc.getComment(), classes[i]);
	            	} else {
		                /* Falls back to class labels */	            		
		            	action = (OMSAction)new SelectAction(classes[i].getLabel(), null, classes[i].getComments(), classes[i]);
	            	}
	                jmi = new JMenuItem(action);
	                jmi.setIcon(classes[i].getIcon());	                
	                MenuHelper.addMenuItem(jMenuSelect, jmi);
	            }
	        }
		} catch (Exception e) {
			// Errors anywhere above are shown in a dialog, but the window is still packed and
			// resized below.
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, 
	                e.getMessage(),
                e.getClass().getSimpleName(),
                JOptionPane.ERROR_MESSAGE); 
		}
        pack();
		
		//maximize window:
		this.setSize(this.getToolkit().getScreenSize());
        
	}

	public void actionPerformed(ActionEvent e) {
	    
		try{
			
		    // OMSMenuItem sources go through their own OMS action; any other source sends its
		    // action command with the raw ActionEvent as the argument.
		    if (e.getSource() instanceof OMSMenuItem){
                OMSMenuItem mi = (OMSMenuItem)e.getSource();
                
                // The "menuItemAction" command is sent with the ActionEvent itself as the
                // argument; any other command is wrapped with the ActionEvent recorded as the
                // causing event.
                if (mi.getOMSAction().equals("menuItemAction"))
    	            try {
						send(1, "menuItemAction", e);
					} catch (Exception e1) {
			            e1.printStackTrace();
					}
                else {
                    OMSAction action = new OMSAction(1);
                    action.putValue(Action.ACTION_COMMAND_KEY, mi.getOMSAction());
                    
                    OMSEvent evt = new OMSEvent(evtsrc, action);
                    evt.setCausingEvent(e);

    	            try {
    					send(evt);
                    } catch (Exception e1) {
                        // Errors from this path are shown to the user, while the other two paths
                        // only print them.
                        JOptionPane.showInternalMessageDialog(this, 
                                e1.getLocalizedMessage(),
                                "Error",
                                JOptionPane.ERROR_MESSAGE); 
                        e1.printStackTrace();
    				}
                }
            }
            else 
	            try {
					send(1, e.getActionCommand(), e);
				} catch (Exception e1) {
		            e1.printStackTrace();
				}
		}
		catch (Exception ex)
		{ ex.printStackTrace();}
	}	

	public String onEvent(OMSEvent e) {
		// Listener hook that handles nothing here and returns null for every event.
		return null;
	}
	
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getLang() {
		return config.getConfigProperty(KEY_LANG);
	}

	public void setLang(String langcode) {
		config.setConfigProperty(KEY_LANG, langcode);
	}

	public void removeMenuWindowItem(int frameId) throws GuiException{
		// Looks up the Window menu, creating it if missing, and removes the entry whose key is the
		// prefix plus the frame id, e.g. "Window:7" for frame 7.
		JMenu mWindow = MenuHelper.lookOrAddMenu(this.jMenuBarMain, OMS_MENU_WINDOW_TITLE,"Window");
		
		for (int i=0; i < mWindow.getMenuComponentCount(); i++) {
			try{
				if (mWindow.getMenuComponent(i) instanceof OMSMenuItem){
					OMSMenuItem omi = (OMSMenuItem)mWindow.getMenuComponent(i);
					if (omi.getKey().equals(OMS_MENU_WINDOW_KEY_PREFIX + frameId)){
						mWindow.remove(omi);
					}
				}
			}catch (Throwable t){
				t.printStackTrace();
			}
		}
	}
	
	public void addMenuWindowItem(CLInternalFrame cli) throws GuiException {
		//Add frame to Window menu list from Window menu:
		JMenu mWindow = MenuHelper.lookOrAddMenu(this.jMenuBarMain, OMS_MENU_WINDOW_TITLE,"Window");
		// The menu key carries the frame key for removal, and the action command carries it as
		// plain digits, which the listener parses back to bring that frame forward.
		OMSMenuItem mi = new OMSMenuItem(OMS_MENU_WINDOW_KEY_PREFIX + cli.getKey().intValue());	    		
    	mi.setText(cli.getTitle());
		mi.setActionCommand(String.valueOf(cli.getKey()));
		
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				frontIfUp(Integer.parseInt(e.getActionCommand()));
			}
		});
		
		mWindow.add(mi);
	}
	
    public void addToolbar(JToolBar tb) {
    	ToolbarsHelper.addToolbar(tb);
    }
    
    public JToolBar getToolbar(String tbname){
    	return ToolbarsHelper.getToolbar(tbname);
    }
    
    public void addToolbar(Instance menuitem) {
    	// Adds a toolbar button named by the menu item's "name" column; no JToolBar is created
    	// here.
    	ToolbarsHelper.addToolbarButton((String)menuitem.getValue("name"));
    }
    
    public void removeToolbar(JToolBar tb) {
    	ToolbarsHelper.remove(tb);
    }
    
    public void removeAllToolbars(){
    	ToolbarsHelper.removeAll();
    }

    /* Wraps the methods to display the the incoming frame */
    public void frontIfUp(int frameId) {
    	// Ids of frames already removed are ignored.
    	CLInternalFrame jif = getFrame(frameId);
    	
    	if (jif == null)
    		return;
    	
    	try {
			// Shows, de-iconifies, raises and selects the frame; a veto from setIcon or
			// setSelected is printed and ends the method early.
			jif.setVisible(true);
			jif.setIcon(false);
			jif.toFront();
			jif.setSelected(true);
			
			//Very important to re-set min size and location here:
	    	if (jif.getHeight() == 0 || jif.getWidth() == 0){
	    		// A frame with zero width or height is maximized again and placed at the origin so
	    		// that it becomes visible.
	    		jif.setMaximum(true);
	    		jif.setMinimumSize(new Dimension(100,100));
	    		jif.setLocation(0,0);
	    	}
    	} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
    }

    public Console getConsole(){
    	return console;
    }
    
    public void setConsole(Console console){
    	this.console = console;
    }

	public UIController getController() {
		return controller;
	}
	
	public void setController(UIController controller) {
		this.controller = controller;
	}

	public Instance getUserInstance() {
		return userInstance;
	}

	public Instance getEmployee() {
		return employeeInstance;
	}
	
	public Instance getEmployeeGroup(){
		return employeeGroupInstance;
	}
	
	public abstract String getClientMode();

	public PackageConfiguration getConfig() {
		return config;
	}
	
	/**
	 * Sets module name and reloads menus.
	 * @param actionCommand Module name.
	 */
	public void setModule(String actionCommand) {
		this.module = actionCommand;
		// Also rebuilds the whole menu bar and refreshes browser data, not just the New and Select
		// menus.
		initializeDynMenus();
	}

	public ComponentMapper getComponentMapper() {
		return this.componentMapper;
	}

	public void setComponentMapper(ComponentMapper compMapper) {
		this.componentMapper = compMapper;		
	}
	
	/**
	 * Runs one polling thread, which keeps going only while it is the thread held in t; stop()
	 * clears t, and the loop then ends after its current sleep, within about 5 seconds.
	 */
	class RuntimeControlManager implements Runnable{
		/**
		 * Volatile, so that the polling thread sees the null written by stop() from another
		 * thread.
		 */
		volatile Thread t;
		CLGuiomBase desk;
		
		RuntimeControlManager(CLGuiomBase desk) {
			this.desk = desk;
		}
		
		public void start(){
			// Calling start again while running does nothing; once stopped, the instance is not
			// restarted, and startRuntimeManager creates a new one instead.
			if (t == null) {
				t = new Thread(this);
				t.start();
			}
		}
		
		public void stop(){
			if (t != null)
				t = null;
		}
				
		public void run(){ 
			try{
				// The identity check lets stop() end the loop without interrupting the thread; an
				// interrupt is printed and also ends it.
				while(Thread.currentThread() == t){
					updateFreeMem();
					Thread.sleep(5000);
				}
			}catch(InterruptedException e){e.printStackTrace();}
		}

		private void updateFreeMem(){
			long totalMem = Runtime.getRuntime().totalMemory();
			long freeMem = Runtime.getRuntime().freeMemory();
			
			// Computes the used share in whole percent with integer division: total 200 MB and
			// free 50 MB give 100*150/200 = 75, reported as "Memory Usage: 75%".
			long percentFree = (100 * (totalMem - freeMem) / totalMem);			

	        String memreport = "Memory Usage: " + percentFree + "%"; 
	        // The total is given in bytes, in base-10 digits.
	        memreport += "\nTotal Memory: " + Long.toString(totalMem, 10);
	        ToolbarsHelper.setMemoryReport(memreport);
		}
		
	}
	
	public Session getSession() {
		return this.session;
	}
	public static com.braretro.oms.auth.SecurityManager getSecmanager() {
		// Fails fast if called before reset has run initSecManager, whereas getSecMgr returns null
		// in that case.
		if (CLGuiomBase.secmanager == null)
			throw new RuntimeException("Security manager not initialized!");
		
		return secmanager;
	}
	public com.braretro.oms.auth.SecurityManager getSecMgr() {
		return secmanager;
	}

	public static void setSecmanager(com.braretro.oms.auth.SecurityManager secmanager) {
	}
	
	public void saveConfig() throws IOException {
		
		//update toolbar configuraton.
		ToolbarsHelper.updateConfigProperties();
		
		FileOutputStream fos = new FileOutputStream(CONFIG_FILE);
		try {
			config.save(fos);
		} finally {
			// Closes the stream in finally, even when save throws.
			fos.close();
		}
	}
	
}
