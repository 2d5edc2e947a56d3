/*
 * Abstract Swing main window of the desktop client. The constructor loads the user and system
 * property files, lets a subclass set the static CLBrowser, then builds a session from the user,
 * employee and group rows. It then calls reset once with initialize set, which creates the
 * security manager, event controller, components, database-driven menus, toolbars and a background
 * memory reporter. Open internal frames are kept in a WeakHashMap keyed by frame key and mirrored
 * by Window menu items keyed "Window:" plus that key. The send methods go through the singleton
 * OMSEventSourceImpl, while sendFrame and sendAllFrames call a frame's onEvent directly. The
 * static desk, browser and secmanager fields are shared by every instance.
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
import com.braretro.oms.guiom.actions.ui.Toolkit;
import com.braretro.oms.guiom.comp.ComponentMapper;
import com.braretro.oms.guiom.comp.OMSMenuItem;
import com.braretro.oms.guiom.control.OMSEvent;
import com.braretro.oms.guiom.control.OMSEventListener;
import com.braretro.oms.guiom.control.OMSEventSourceImpl;
import com.braretro.oms.guiom.control.UIController;
import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.oms.guiom.exceptions.SessionException;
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
import com.braretro.oms.olapi.beans.XMLBean;
import com.braretro.oms.sql.Operator;
import com.braretro.swing.Cursors;
import com.braretro.swing.Icon;
import com.braretro.system.OMSSystem;
import com.braretro.util.Arrays;
import com.braretro.util.ConfigException;
import com.braretro.util.Configuration;
import com.braretro.util.Messages;
import com.braretro.util.SplashScreen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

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

/**
 * Acts as the desktop for internal frames, as the listener for menu actions, and as an OMSEvent
 * listener whose onEvent does nothing.
 */
public abstract class CLGuiomBase extends JFrame implements CLDesktop,
		ActionListener, OMSEventListener
{
	/**
	 * Milliseconds that authenticate sleeps before it reports any failed or erroring login.
	 */
	protected final static int AUTH_TIMEOUT = 3000;
	public final static String KEY_DB_TYPE = "dbType";
	public final static String KEY_DB_SERV = "dbServer";
	public final static String KEY_DB_PORT = "dbPort";
	public final static String KEY_DB_DATABASE = "dbDatabase";
	public final static String KEY_DB_SCHEMA = "dbSchema";
	public final static String KEY_DB_USER = "dbUser";
	/**
	 * Blanked by saveConfig before the configuration is written, like KEY_APP_PASS.
	 */
	public final static String KEY_DB_PASS = "dbPassword";
	public final static String KEY_APP_USER = "appUser";
	/**
	 * Set by a successful authenticate, and blanked again by saveConfig before the file is
	 * written.
	 */
	public final static String KEY_APP_PASS = "appPass";
	public final static String KEY_LOCALES = "locales";
	public final static String KEY_LOGIN_FORM = "loginForm";
	public final static String KEY_WS_PATH = "wsPath";
	public final static String KEY_WS_PORT = "wsPort";
	public final static String KEY_WS_USERNAME = "wsUserName";
	public final static String KEY_WS_PASSWORD = "wsPassword";
	public final static String KEY_WS_PROXY_HOST = "wsProxyHost";
	public final static String KEY_WS_PROXY_PORT = "wsProxyPort";
	public final static String KEY_WS_PROXY_AUTH_TYPE = "wsProxyAuthType";
	public final static String KEY_WS_PROXY_USERNAME = "wsProxyUserName";
	public final static String KEY_WS_PROXY_PASSWORD = "wsProxyPassword";
	public final static String KEY_WS_PROTOCOLS = "wsProtocols";
	public final static String KEY_WS_SYSTEMS = "wsSystems";
	/**
	 * getLang and setLang use the literal "lang", which has the same value as this key.
	 */
	public final static String KEY_LANG = "lang";
	public final static String KEY_COUNTRY = "country";

	public final static String OMS_MENU_NEW_TITLE = "New";
	public final static String OMS_MENU_SELECT_TITLE = "Select";
	public final static String OMS_MENU_WINDOW_TITLE = "Window";
	/**
	 * Prefix of the Window menu item keys: frame key 7 gives "Window:7". Add, remove and refresh
	 * must all build the key the same way.
	 */
	public final static String OMS_MENU_WINDOW_KEY_PREFIX = "Window:";

	public final static String ENTERPRISE_CLIENT_MODE = "ENTERPRISE CLIENT";
	public final static String DATABASE_CLIENT_MODE = "DATABASE CLIENT";
	protected final static String CONFIG_FILE = "omsgui.properties";
	protected final static String CONFIG_FILE_SYS = "omsgui_sys.properties";
	/**
	 * Bit flags tested against a menu row's client_type. In loadMenus a value of 3 gives 3 & 1 = 1
	 * and is kept, while 2 gives 2 & 1 = 0 and is skipped.
	 */
	private final static int CLIENT_TYPE_JAVA = 1;
	private final static int CLIENT_TYPE_WEB = 1 << 1;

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
	 * Keyed by CLInternalFrame.getKey(). Being a WeakHashMap, an entry can be dropped once nothing
	 * else holds its Integer key. It is null until reset or addFrame creates it, and getFrame and
	 * getFrameKeySet need it to be non-null.
	 */
	protected WeakHashMap<Integer, CLInternalFrame> internalFramesMap;
	protected UIController controller;
	protected int mode;
	/**
	 * Stack of cursor types. waitCursor pushes, restoreCursor pops, and defaultCursor empties it.
	 */
	Vector<Integer> cursorStates;
	Logger logger;
	PackageConfiguration config;
	OMSEventSourceImpl evtsrc;
	protected Thread splashThread;
	/**
	 * True only while the constructor's first reset runs. It selects the full-build branch of
	 * reset instead of the rebuild branch.
	 */
	protected boolean initialize;
	protected Instance userInstance;
	// TODO: Wrap employee and group in wrapperVO's (which extends Instance), uncoupling application from physical model
	protected Instance employeeInstance;
	protected Instance employeeGroupInstance;
	/**
	 * Name or label of the module whose classes fill New and Select. When it is null,
	 * initializeDynMenus chooses a default.
	 */
	protected String module;
	protected ComponentMapper componentMapper;
	private JTextArea RCMOutput;
	private Session session;
	private boolean bFullScreen;

	/**
	 * Static, so every instance shares it. It is replaced on each reset by initSecManager.
	 */
	private static com.braretro.oms.auth.SecurityManager secmanager;

	/**
	 * Only the first constructed instance is stored here. exit() saves its configuration through
	 * this field.
	 */
	protected static CLDesktop desk;

	/**
	 * Nothing in this class assigns it. initCLBrowser, implemented by a subclass, runs before any
	 * use here, and every static helper fails with a NullPointerException until it is set.
	 */
	protected static CLBrowser browser;

	public static Class findClass(String classname)
	{
		return browser.findClass(classname);
	}

	public static CLDesktop getDesk()
	{
		return desk;
	}

	public static CLBrowser getStaticBrowser()
	{
		return browser;
	}

	/**
	 * Called right after configure. Its boolean result is ignored, so a subclass signals failure
	 * only by throwing.
	 */
	protected abstract boolean initCLBrowser() throws ConfigException;

	/**
	 * The order matters. config must exist before authenticate or reset reads it, browser must
	 * exist before initSession queries it, and the session must exist before reset builds the
	 * security manager.
	 */
	public CLGuiomBase() throws GuiException
	{
		try
		{
			if (desk == null)
			{
				desk = this;
			}
			logger = Logger.getLogger(getClass());
			cursorStates = new Vector<Integer>();
			logger.debug("Charset:" + Charset.defaultCharset());
			configure();
			initCLBrowser();
			// The user, employee and group rows make the session; the desktop cannot start
			// without it.
			if (!initSession())
				System.exit(-1);
			// The splash runs on its own thread while reset builds the window on this one.
			splash();
			initialize = true;
			componentMapper = new ComponentMapper();
			reset();
			initialize = false;
			splashOff();
			// Runs after reset because it uses jDesktopPane and jMenuBarMain, which reset creates.
			addConsole();
			logger.debug("<--");
		}
		catch (Exception e)
		{
			// Any failure here, including a GuiException from reset, shows the message and ends
			// the process with status -1.
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), e.getClass()
					.getSimpleName(), JOptionPane.ERROR_MESSAGE);
			// Finish application on configuration/security exception
			System.exit(-1);
		}
	}

	protected void splash()
	{
		try
		{
			// The splash gets its own thread so that building the desktop is not delayed. Errors
			// while starting it are ignored.
			splashThread = new Thread(new Runnable()
			{

				public void run()
				{
					new SplashScreen("img/splash.gif", 5000);

				}

			});

			splashThread.start();
		}
		catch (Throwable e)
		{
		}
	}

	protected void splashOff()
	{
		try
		{
			// Only interrupts the splash thread; whether the splash closes early depends on
			// SplashScreen. Any Throwable is ignored.
			splashThread.interrupt();
		}
		catch (Throwable e)
		{
		}
	}

	protected void showAuthFail()
	{
		JOptionPane.showMessageDialog(this, Messages.getString("CLGuiom.0"), //$NON-NLS-1$
				Messages.getString("CLGuiom.1"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$

		logger.error(Messages.getString("CLGuiom.2")); //$NON-NLS-1$

		// Ends the process after the dialog is dismissed and the failure is logged.
		System.exit(-1);
	}

	/**
	 * May run again on every reset. Because controller is not cleared first, a later reset with a
	 * missing or failing class keeps the previous controller and calls init on it again.
	 */
	protected void initializeEventFramework() throws GuiException
	{
		String controllerClassname = null;
		try
		{
			// Load event controller
			try
			{
				controllerClassname = browser.getConfigItemValue("GUIOM",
						"GuiController");
			}
			catch (Exception e)
			{
			}
			// A null value is logged, but an empty value also falls through to the default
			// UIController without a warning.
			if (controllerClassname == null)
				logger.warn("config item GUIOM/GuiController is MISSING. Default to UIController.");

			if ((controllerClassname != null)
					&& (controllerClassname.length() > 0))
			{
				try
				{
					Class uIControllerClass = Class
							.forName(controllerClassname);
					// The class needs a public no-arg constructor. A load, construction or cast
					// failure is shown to the user and leaves controller as it was.
					controller = (UIController) uIControllerClass.newInstance();
				}
				catch (Throwable t)
				{
					t.printStackTrace();
					JOptionPane.showMessageDialog(this, t.getMessage(), t
							.getClass().getSimpleName(),
							JOptionPane.ERROR_MESSAGE);
				}
			}

			controller = (controller == null) ? new UIController() : controller;

			controller.init();

			evtsrc = OMSEventSourceImpl.getSingleton();
			// reset's rebuild branch removes all listeners first, so the controller is registered
			// once per reset.
			evtsrc.addOMSEventListener(controller);
		}
		catch (Exception e)
		{
			// The message is wrapped with its cause kept, so callers see a GuiException for any
			// failure in this setup.
			GuiException ge = new GuiException(
					"Exception initializing event framework: " + e.getLocalizedMessage());
			ge.initCause(e);
			throw ge;
		}
	}

	/**
	 * Returns the browser's status. Only AUTH_OK stores the credentials and the user. A null creds
	 * or any exception goes to the error path and yields AUTH_ERR_UNKNOWN.
	 */
	public CLBrowser.AuthState authenticate(Credentials creds)
	{

		try
		{
			logger.debug("Validating credentials...");
			CLBrowser.AuthState status = browser.authenticate(creds.username,
					creds.password);
			if (status != CLBrowser.AuthState.AUTH_OK)
			{
				// Every non-OK status waits AUTH_TIMEOUT (3000 ms) before the caller gets it.
				Thread.sleep(AUTH_TIMEOUT);
				return status;
			}
			else
			{
				logger.info("Credentials match application user table (oms_user).");
				// The password stays in config in memory until saveConfig blanks it.
				config.setConfigProperty(KEY_APP_USER, creds.username);
				config.setConfigProperty(KEY_APP_PASS, creds.password);
				user = creds.username;
				return CLBrowser.AuthState.AUTH_OK;
			}
		}
		catch (Exception e)
		{
			// Delay the failure response
			try
			{
				Thread.sleep(AUTH_TIMEOUT);
			}
			catch (Throwable e1)
			{
			}
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getLocalizedMessage(),
					"Authentication Error.", JOptionPane.ERROR_MESSAGE);
			return CLBrowser.AuthState.AUTH_ERR_UNKNOWN;
		}
	}

	/**
	 * Three chained lookups. The employee's group_id is turned into a string and used as the
	 * group's oid. Any exception, including a null group_id, shows a dialog and returns false, and
	 * the constructor then exits.
	 */
	public boolean initSession() throws SessionException
	{
		try
		{
			userInstance = browser.getInstance("oms_user", "username", user);
			employeeInstance = browser.getInstance("oms_employee", "xlogin",
					user);
			String sGroupId = employeeInstance.getValue("group_id").toString();
			employeeGroupInstance = browser.getInstance("oms_employee_group",
					"oid", sGroupId);
			logger.debug("Creating session for user:" + user);
			// The session is built from the user row only. initSecManager later passes it to the
			// security manager factory.
			session = createSession(userInstance);

			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error on session init: "
					+ e.getMessage(), e.getClass().getSimpleName(),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	private Session createSession(Instance userInstance)
			throws QueryTreeException
	{
		return new Session(browser, userInstance);
	}

	public String getUser()
	{
		return user;
	}

	public void send(int type, String name, Object value) throws Exception
	{
		// Wraps the single value in a one-element array. A literal null argument instead resolves
		// to the Object[] overload, because Java picks the more specific type.
		this.send(type, name, new Object[] { value });
	}

	/**
	 * The payload keys "ActionCommandKey" and "args" are the same ones that sendFrame and
	 * actionPerformed use, so a controller can read all of them alike.
	 */
	public void send(int type, String name, Object[] value) throws Exception
	{
		OMSAction action = new OMSAction(type);
		action.putValue("ActionCommandKey", name);
		action.putValue("args", value);
		this.evtsrc.send(new OMSEvent(this.evtsrc, action));
	}

	public void send(OMSAction action) throws Exception
	{
		this.evtsrc.send(action);
	}

	public void send(OMSEvent evt) throws Exception
	{
		this.evtsrc.send(evt);
	}

	/**
	 * Sends an event to all the frames in the desktop.
	 * 
	 * @param evt
	 *            to broadcast to all frames.
	 * */
	public void sendAllFrames(OMSEvent evt)
	{
		// The keys are copied into an array so that a frame removing itself while handling the
		// event cannot disturb the iteration over the map's live key set.
		Set<Integer> keys = getFrameKeySet();
		for (Integer i : keys.toArray(new Integer[keys.size()]))
		{
			// The panel id is always 0 here, and this overload silently skips a key whose frame is
			// gone.
			sendFrame(i.intValue(), 0, evt);
		}
	}

	public void defaultCursor()
	{
		try
		{
			logger.debug("setting cursor to default state, cleaning state queue");
			// Resets the nesting as well, so later restoreCursor calls fall straight back to the
			// default cursor.
			cursorStates.clear();
			getMainFrame().setCursor(Cursors.DEFAULT_CURSOR);
		}
		catch (Throwable e)
		{
		}
	}

	public void waitCursor()
	{
		try
		{
			logger.debug("setting main frame cursor to wait state");
			// Pushes the current type before switching. Two nested calls on a default cursor push
			// the default type, then the wait type.
			cursorStates.add(getMainFrame().getCursor().getType());
			getMainFrame().setCursor(Cursors.WAIT_CURSOR);
		}
		catch (Throwable e)
		{
		}
	}

	public void restoreCursor()
	{
		try
		{
			// With an empty stack, for example after more restores than waits, it resets to the
			// default cursor instead of failing.
			if (cursorStates.isEmpty())
			{
				logger.debug("restoring cursor to default (empty queue)");
				defaultCursor();
			}
			else
			{
				// The top of the stack is the cursor saved by the latest waitCursor. After two
				// waits, the first restore sets the wait type and the second sets the default
				// type.
				int previous = cursorStates.lastElement()
						.intValue();
				logger.debug("restoring cursor to previous state");
				getMainFrame().setCursor(Cursor.getPredefinedCursor(previous));
				cursorStates
						.remove(cursorStates.size() - 1);
			}
		}
		catch (Throwable e)
		{
		}
	}

	public void sendAllFrames(OMSAction action)
	{
		sendAllFrames(new OMSEvent(this.evtsrc, action));
	}

	public void sendAllFrames(String actioncmd)
	{
		// A literal null resolves to the Object[] overload, so frames receive args as null rather
		// than a one-element array.
		this.sendAllFrames(actioncmd, null);
	}

	public void sendAllFrames(String actioncmd, Object value)
	{
		sendAllFrames(actioncmd, new Object[] { value });
	}

	public void sendAllFrames(String actioncmd, Object[] value)
	{
		Set<Integer> keys = getFrameKeySet();
		for (Integer i : keys.toArray(new Integer[keys.size()]))
		{
			sendFrame(i.intValue(), 0, actioncmd, value);
		}
	}

	/**
	 * panelid is not used by this overload, and a missing frame is skipped without notice.
	 */
	public void sendFrame(int frameid, int panelid, OMSEvent evt)
	{
		CLInternalFrame frame = getFrame(frameid);
		if (frame != null)
			frame.onEvent(evt);
	}

	/**
	 * panelid is not placed in the action here, so refresh(frameid, panelid), which comes through
	 * this overload, reaches the whole frame.
	 */
	public void sendFrame(int frameid, int panelid, OMSAction action)
	{
		CLInternalFrame frame = getFrame(frameid);
		if (frame != null)
		{
			frame.onEvent(new OMSEvent(this.evtsrc, action));
		}
	}

	public void sendFrame(int frameid, int panelid, String actioncmd)
	{
		// As with the exit event, null resolves to the Object[] overload, so args is null.
		sendFrame(frameid, panelid, actioncmd, null);
	}

	public void sendFrame(int frameid, int panelid, String actioncmd,
			Object value)
	{
		sendFrame(frameid, panelid, actioncmd,
				new Object[] { value });
	}

	/**
	 * Unlike the other overloads, this one puts "panelKey" into the action and shows an error
	 * dialog when no frame has that id.
	 */
	public void sendFrame(int frameid, int panelid, String actioncmd,
			Object[] value)
	{
		OMSAction action = new OMSAction(1);
		action.putValue("panelKey", panelid);
		action.putValue("ActionCommandKey", actioncmd);
		action.putValue("args", value);

		CLInternalFrame frame = getFrame(frameid);

		if (frame != null)
		{
			frame.onEvent(new OMSEvent(this.evtsrc, action));
		}
		else
		{
			JOptionPane.showMessageDialog(this,
					"Error notifying frame id:" + frameid, "Error", //$NON-NLS-1$ //$NON-NLS-2$
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The user file is read first and the system file second, so system values override user
	 * values with the same key. If the user file cannot be opened, the method returns early and
	 * the system file is not read at all.
	 */
	protected void configure() throws ConfigException
	{
		InputStream in = null;

		// Set current directory
		Configuration.setCurrentDirectory();

		// Initialize internal config
		config = PackageManager.getInstance().getPackageConfiguration();

		logger.info("Loading User Configuration");
		// the settings saved on exit (saveConfig): Java ignores the user.dir set above for
		// relative file names, so the file of the app home is named in full
		File saved = new File(OMSSystem.getAppHomeDir(), CONFIG_FILE);
		in = Configuration.openFile(getClass(), this, saved.exists() ? saved.getPath() : CONFIG_FILE);

		// A null stream also skips the system file below.
		if (in == null)
			return;

		// Load user configuration
		config.load(in);
		logger.info("Configuration:\n" + config.toString());
		// This overrides contents of user configuration

		logger.info("System Configuration (overrides User)");
		in = Configuration.openFile(getClass(), this, CONFIG_FILE_SYS);

		if (in == null)
			return;

		// Load system configuration
		config.load(in);
		logger.info("Configuration:\n" + config.toString());
	}

	public void clearStatusMsg()
	{
		// jStatusLabel exists only after initComponents, so these status methods cannot run before
		// the first reset.
		jStatusLabel.setText("");
	}

	public void setStatusMsg(String s)
	{
		jStatusLabel.setText(s);
		jStatusLabel.repaint();
	}

	public void notifyUser(String msg)
	{
	}

	/**
	 * Two queries on oms_gui_control, one for MENU rows and one for MENUITEM rows. Each keeps rows
	 * in space 1 or the employee's space, sorted by ord, and only rows whose client_type has the
	 * Java bit set. All menus are loaded before any item.
	 */
	protected void loadMenus() throws GuiException
	{

		try
		{
			// First top level menus
			QueryTree qt = new QueryTree();
			qt.setRoot("oms_gui_control"); //$NON-NLS-1$
			qt
					.addFilter(0,
							"type", Operator.EQUAL, "MENU"); //$NON-NLS-1$ //$NON-NLS-2$
			// Uses employeeInstance, so initSession must have succeeded before any menu load.
			qt
					.addFilter(
							0,
							"space_id", Operator.IN, new Object[] { new Long(1), employeeInstance.getValue("space_id") }); //$NON-NLS-1$ //$NON-NLS-2$
			qt.addSort(0, "ord", Operator.ASC); //$NON-NLS-1$
			qt.prepareStatements();
			InstanceSet is = qt.getInstanceSet(0);

			for (int i = 0; i < is.getInstanceCount(); i++)
			{
				Instance instance = is.getInstance(i);

				// Mask for menu client type
				if ((((Integer) instance.getValue("client_type")).intValue() & CLIENT_TYPE_JAVA) == CLIENT_TYPE_JAVA)
					MenuHelper.loadMenu(instance, jMenuBarMain);
			}

			qt = new QueryTree();
			qt.setRoot("oms_gui_control"); //$NON-NLS-1$
			qt
					.addFilter(0,
							"type", Operator.EQUAL, "MENUITEM"); //$NON-NLS-1$ //$NON-NLS-2$
			qt
					.addFilter(
							0,
							"space_id", Operator.IN, new Object[] { new Long(1), employeeInstance.getValue("space_id") }); //$NON-NLS-1$ //$NON-NLS-2$
			qt.addSort(0, "ord", Operator.ASC); //$NON-NLS-1$
			qt.prepareStatements();
			is = qt.getInstanceSet(0);
			for (int i = 0; i < is.getInstanceCount(); i++)
			{
				Instance instance = is.getInstance(i);
				// Mask for menu client type
				if ((((Integer) instance.getValue("client_type")).intValue() & CLIENT_TYPE_JAVA) == CLIENT_TYPE_JAVA)
					MenuHelper.loadMenuItem(instance, jMenuBarMain, this, null);
			}
			// initializeDynMenus empties the menu bar before calling here, so the Window entries
			// for open frames are added again.
			regenerateWindowList();
		}
		catch (QueryTreeException qte)
		{
			// Only a query failure is caught, and the New and Select menus below are still created
			// after it.
			qte.printStackTrace();
		}

		// Create New and Select menus, which aren't loaded fromDB
		jMenuNew = MenuHelper.lookOrAddMenu(jMenuBarMain,
				OMS_MENU_NEW_TITLE, OMS_MENU_NEW_TITLE);
		jMenuSelect = MenuHelper.lookOrAddMenu(jMenuBarMain,
				OMS_MENU_SELECT_TITLE, OMS_MENU_SELECT_TITLE);

	}

	/**
	 * Adds a separator, then one entry per frame in the map. It needs internalFramesMap to be set,
	 * which reset does before it loads the menus.
	 */
	private void regenerateWindowList()
	{

		try
		{
			MenuHelper.lookOrAddMenu(jMenuBarMain,
					OMS_MENU_WINDOW_TITLE, OMS_MENU_WINDOW_TITLE).addSeparator();

		}
		catch (GuiException e1)
		{
			e1.printStackTrace();
		}
		Collection<CLInternalFrame> c = internalFramesMap.values();
		for (CLInternalFrame cli : c)
		{
			try
			{
				addMenuWindowItem(cli);
			}
			catch (GuiException e)
			{
				e.printStackTrace();
			}
		}
	}

	protected void initComponents()
	{

		topLevelPanel = new JPanel();
		jPanelStatusBar = new JPanel();
		jDesktopPane = new JDesktopPane();
		jDesktopPane.setBackground(Color.GRAY);
		jMenuBarMain = new JMenuBar();

		// A vertical box: toolbar panel, then desktop pane, then status bar. The rebuild branch of
		// reset re-adds them in the same order.
		topLevelPanel.setLayout(new BoxLayout(topLevelPanel,
				BoxLayout.Y_AXIS));

		setTitle("HOLMES"); //$NON-NLS-1$

		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{

				try
				{
					// Closing the window only sends an "exit" event to the controller. Because of
					// the literal null, its args is null.
					send(1, "exit", null);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		addKeyListener(new KeyListener()
		{

			public void keyTyped(KeyEvent e)
			{
			}

			public void keyPressed(KeyEvent e)
			{
				// F11 switches full screen on and off.
				if (e.getKeyCode() == KeyEvent.VK_F11)
					toggleFullScreen();
			}

			public void keyReleased(KeyEvent e)
			{
			}

		});

		topLevelPanel.add(ToolbarsHelper.getToolbarPanel());

		topLevelPanel.add(jDesktopPane);

		setJMenuBar(jMenuBarMain);
		jPanelStatusBar.setLayout(new FlowLayout(FlowLayout.LEFT));

		jStatusLabel = new JLabel("Starting..."); //$NON-NLS-1$
		// Fixed preferred size of 1600 by 15 pixels.
		jStatusLabel.setPreferredSize(new java.awt.Dimension(1600, 15));

		jPanelStatusBar.add(jStatusLabel);

		jPanelStatusBar.setBackground(Color.GRAY);
		jPanelStatusBar.setAlignmentY(1);
		topLevelPanel.add(jPanelStatusBar);

		getContentPane().add(topLevelPanel);

		pack();

	}

	public void enableOSXFullscreen(Window window) {
		if (window == null)
			return;
		try {
			// Done through reflection, so the code compiles and runs where this class is missing.
			// That case is ignored, and other failures are only logged.
			Class util = Class.forName("com.apple.eawt.FullScreenUtilities");
			Class[] params = new Class[]{
					Window.class, Boolean.TYPE
					};
			Method method = util.getMethod("setWindowCanFullScreen", params);
			// Invokes a static method, so the receiver argument is not used.
			method.invoke(util, window, true);
		} catch (ClassNotFoundException e) {
			// Not running on a Mac OSX, fail.
		} catch (Exception e) {
			logger.error("OS X Fullscreen FAIL:" + e.getMessage());
		}
	}

	public void toggleFullScreen()
	{
		// The flag flips first, so each call alternates between entering and leaving full screen.
		bFullScreen = !bFullScreen;
		try
		{
			enableOSXFullscreen(this);
		}
		catch (Throwable e)
		{
		}
		goFullScreen(bFullScreen);
	}

	protected void addConsole() throws GuiException
	{
		try
		{
			// Takes an existing console off the desktop. Errors are ignored.
			if (console != null)
				jDesktopPane.remove((Component) console);
		}
		catch (Throwable e)
		{
		}

		try
		{
		// When the config item equals "1", clicks View/Console as if the user had chosen it. A
		// missing item throws, and that is caught and printed.
		if (browser.getConfigItemValue("GUIOM", "DisplayConsoleOnStartup")
				.equals("1"))
			MenuHelper.click(jMenuBarMain, "View/Console");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/* Set the Bounds */
	protected void initComponentsPostAuto()
	{
		// Starting bounds of 620 by 460 at (10, 10). initializeDynMenus later resizes the window
		// to the screen size.
		pack();
		setLocation(10, 10);
		setSize(620, 460);
	}

	public void refreshMenu(CLInternalFrame clInternalFrame)
	{
		try
		{
			refreshMenuWindowItem(clInternalFrame);
		}
		catch (GuiException e)
		{
			e.printStackTrace();
		}
	}

	public void addFrame(CLInternalFrame cli)
	{
		// Created lazily so a frame can be added even before reset has run.
		if (internalFramesMap == null)
		{
			internalFramesMap = new WeakHashMap<Integer, CLInternalFrame>();
		}

		Object o = internalFramesMap.get(cli.getKey());
		// A new key, or a known frame with no parent, is added and maximized. A frame that is
		// mapped and still on the desktop only gets its Window item title refreshed; adding frame
		// 5 twice takes the second path.
		if (o == null || cli.getParent() == null)
		{
			try
			{
				if (cli.getParent() == null)
				{
					logger.debug("Adding frame (" + cli.getKey()
							+ ") to desktop: " + jDesktopPane
							+ ". Total frames:"
							+ jDesktopPane.getAllFrames().length);
					jDesktopPane.add(cli);
				}

				cli.addInternalFrameListener(new GuiomInternalFrameListener());

				internalFramesMap.put(cli.getKey(), cli);

				addMenuWindowItem(cli);

				cli.setLocation(10, 10);
				cli.setMinimumSize(new Dimension(100, 100));

				cli.setVisible(true);
				// setMaximum can throw PropertyVetoException. The catch below logs any such error,
				// and a veto leaves the frame at its set location.
				cli.setMaximum(true);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
		else
		{
			logger.debug("Discarding: Frame already added.");
			try
			{
				refreshMenuWindowItem(cli);
			}
			catch (GuiException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The steps run in order: menu item, desktop pane, listeners, content pane, map entry and
	 * event source. Once the last frame is gone, the global focus owner is cleared. A null frame
	 * throws a NullPointerException.
	 */
	public void removeFrame(CLInternalFrame cli) throws GuiException
	{
		removeMenuWindowItem(cli.getKey());
		jDesktopPane.remove(cli);
		logger.debug("Removing frame (" + cli.getKey() + ") from desktop: "
				+ jDesktopPane + ". Total frames:"
				+ jDesktopPane.getAllFrames().length);
		// clear all listener references
		cli.removeAllListeners();
		// swap content pane from the current to a dummy
		cli.setContentPane(new javax.swing.JPanel());
		// delete the frame
		internalFramesMap.remove(cli.getKey());
		// remove from notifier list
		evtsrc.removeOMSEventListener(cli);
		if (jDesktopPane.getAllFrames().length == 0)
		{
			// Release the keyboard focus once no frames are left
			KeyboardFocusManager.getCurrentKeyboardFocusManager()
					.clearGlobalFocusOwner();
		}
		System.gc();
	}

	public void removeAllFrames()
	{
		if (internalFramesMap == null || internalFramesMap.isEmpty())
			return;
		// The keys are copied first because removeFrame changes the map. A failure on one frame is
		// ignored so the rest are still removed.
		Integer[] keys = new Integer[internalFramesMap.keySet().size()];
		internalFramesMap.keySet().toArray(keys);
		for (int i = 0; keys != null && i < keys.length; i++)
		{
			try
			{
				CLInternalFrame cli = internalFramesMap.get(keys[i]);
				removeFrame(cli);
			}
			catch (Throwable e)
			{
			}
		}
		repaint();
	}

	public CLInternalFrame getFrame(int id)
	{
		// The lookup is by equality, so a new Integer finds the stored key. It fails while the map
		// is still null.
		return internalFramesMap.get(new Integer(id));
	}

	public Set<Integer> getFrameKeySet()
	{
		// This is the map's live view, which is why the sendAllFrames methods copy it before use.
		return internalFramesMap.keySet();
	}

	public Frame getMainFrame()
	{
		return this;
	}

	public CLBrowser getBrowser()
	{
		return browser;
	}

	public String[] getDBTypes() throws ConfigException
	{
		return browser.getDBTypes();
	}

	public void refresh(int frameid, int panelid) throws GuiException
	{
		// Goes straight to the frame as an OMSUIAction named "refresh", not through the event
		// source.
		OMSUIAction action = new OMSUIAction("refresh"); //$NON-NLS-1$
		sendFrame(frameid, panelid, action);
	}

	public void refresh() throws GuiException
	{
		OMSUIAction action = new OMSUIAction("refresh"); //$NON-NLS-1$
		sendAllFrames(action);
	}

	private void initSecManager() throws com.braretro.util.SecurityException
	{
		// Uses session, so it needs initSession to have succeeded first.
		secmanager = SecurityManagerFactory.getClientSecurityManager(browser,
				session);
	}

	public void reset() throws GuiException
	{
		if (initialize)
		{
			// The map must exist before initializeDynMenus, whose regenerateWindowList walks it.
			this.internalFramesMap = new WeakHashMap<Integer, CLInternalFrame>();
			initSecManager();
			initializeEventFramework();

			// init comes before initComponents, which adds ToolbarsHelper's toolbar panel to the
			// layout.
			ToolbarsHelper.init(this);

			initComponents();
			initComponentsPostAuto();

			// Load Menu and menu items
			setStatusMsg("Loading Menus...");
			initializeDynMenus();
			ToolbarsHelper.loadFromConfig();
			// Start Runtime control manager. Will handle automatic updating of
			// free memory reporting
			startRuntimeManager();
		}
		else
		{
			// Rebuild branch: it drops every frame and listener, flushes the controller, replaces
			// the desktop pane with a new one, then redoes security, events, menus and the memory
			// reporter.
			this.removeAllFrames();

			// then clear the map
			this.internalFramesMap.clear();

			// Remove all event listeners
			this.evtsrc.removeAllListeners();

			// Notify the controller to flush its resources to free memory
			this.controller.flush();

			// Create a new instance of the desktop pane
			topLevelPanel.remove(jDesktopPane);
			topLevelPanel.removeAll();
			topLevelPanel.add(ToolbarsHelper.getToolbarPanel());
			jDesktopPane = new JDesktopPane();
			jDesktopPane.setBackground(Color.GRAY);
			topLevelPanel.add(jDesktopPane);
			topLevelPanel.add(jPanelStatusBar);

			System.gc();

			// Re-initialize the Security Management Subsystem
			initSecManager();

			// Re-initialize the Event Framework Subsystem
			initializeEventFramework();

			setStatusMsg("Loading Menus...");
			// Initialize dynamic menu
			initializeDynMenus();

			startRuntimeManager();

			ToolbarsHelper.reset();
		}
		try
		{
			// Both branches apply the look and feel from the swing.defaultlaf property. A failure
			// is printed and the status still ends on "Ready".
			Toolkit.ChangeAppearance.setLookAndFeel(config
					.getConfigProperty("swing.defaultlaf"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		setStatusMsg("Ready");
	}

	/**
	 * stop only clears the old manager's thread field. Its loop ends at its next check, up to 5
	 * seconds later, so two reporters can briefly overlap.
	 */
	private void startRuntimeManager()
	{
		// Terminate any existing RCM's before instantiating another
		if (rcm != null)
			rcm.stop();

		rcm = new RuntimeControlManager(this);
		rcm.start();
	}

	/**
	 * The order is: refresh the browser, clear and reload the database menus, pick a module, then
	 * rebuild New and Select from its classes.
	 */
	public void initializeDynMenus()
	{
		try
		{
			browser.doRefresh();

			jMenuBarMain.removeAll();
			this.loadMenus();
			ClassVO[] classes = null;
			ArrayList<ClassVO> alClasses = new ArrayList<ClassVO>();
			ModuleVO[] modules = browser.getApp().getModuleVOs();
			int separatorIndex = -1;
			if (module == null)
			{
				try
				{
					String defmodule = browser.getConfigItemValue("GUIOM",
							"DefaultModule");
					module = defmodule;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (module == null)
				{
					// With no configured DefaultModule, the third module is preferred, then the
					// second, then the first.
					if (modules.length >= 3 && modules[2] != null)
						module = modules[2].getName();
					else if (modules.length >= 2 && modules[1] != null)
						module = modules[1].getName();
					else if (modules.length >= 1 && modules[0] != null)
						module = modules[0].getName();
				}
			}
			// For the time being, omsdb will be always omit
			if ("omsdb".equals(module))
				module = modules.length > 1 ? modules[1].getName() : null; // La primera debe ser omsdb
			for (int i = 0; i < modules.length; i++)
			{
				// The name is compared ignoring case, but the label must match exactly. Only the
				// first matching module is used.
				if (modules[i].getName().equalsIgnoreCase(module)
						|| modules[i].getLabel().equals(module))
				{
					try
					{
						// Append class2module information into the module
						// classes
						QueryTree qt = new QueryTree(browser);
						qt.setRoot(0, "oms_sch_model");
						qt.addFilter(0, "name", Operator.EQUAL, module);
						qt.addBranch(1, 0, "class2module", false);
						if(classes != null) // This will prevent to pick up classes already defined by modules
						{
							for(int j = 0; j < classes.length; j++)
								qt.addFilter(1, "name", Operator.NOT_EQUAL, classes[j].getName());
						}
						qt.prepareStatements();
						// Classes linked through class2module come first, and separatorIndex is
						// their count. With two linked classes and three module classes, the list
						// holds five classes and the separator falls before the third.
						InstanceSet isClasses = qt.getInstanceSet(1);
						if(isClasses != null)
						{
							for (int j = 0; j < isClasses.getInstanceCount(); j++)
							{
								Instance inst = isClasses.getInstance(j);
								alClasses.add(browser.getClass((String) inst.getValue("name")));
							}
							// Zero linked rows set separatorIndex to 0, so the separator is placed
							// before the first entry. A null set leaves it at -1, and no separator
							// is added.
							separatorIndex = isClasses.getInstanceCount(); 
						}
					}
					catch (Exception e)
					{
						System.err.println("Non critical error: class2module relationship error retrieving classes associated to modules");
						e.printStackTrace();
					}

					classes = modules[i].getClassVOs();
					alClasses.addAll(Arrays.arr2vec(classes));
					break;
				}
			}
			classes = alClasses.toArray(new ClassVO[0]);
			// An empty list falls back to the classes of the first data model.
			if (classes == null || classes.length == 0)
				classes = browser.getApp().getDataModelVOs()[0].getClassVOs();
			if (classes == null)
			{
				logger.warn("0 Classes Found");
				return;
			}
			else
			{
				logger.debug(classes.length + " Classes Found");
			}

			// Both menus are emptied before the rebuild so that entries from a previous module do
			// not remain.
			while (jMenuNew.getItemCount() > 0)
			{
				jMenuNew.getItem(0).removeAll();
				jMenuNew.remove(0);
			}

			while (jMenuSelect.getItemCount() > 0)
			{
				jMenuSelect.getItem(0).removeAll();
				jMenuSelect.remove(0);
			}

			for (int i = 0; i < classes.length; i++)
			{
				// The separator is placed by position in the full list, so it counts invisible
				// classes too.
				if (i == separatorIndex)
				{
					jMenuNew.addSeparator();
					jMenuSelect.addSeparator();
				}
				if (classes[i].getVisibility() == XMLBean.VISIBLE)
				{
					// add to new menu
					DescriptionVO desc = browser.getDescriptionVO(classes[i]
							.getDescId());
					OMSAction action;
					if (desc != null)
					{
						action = new NewAction(desc.getShortDesc(), (Icon) null,
								desc.getComment(), classes[i]);
					}
					else
					{
						action = new NewAction(classes[i].getLabel(),
								(Icon) null, classes[i].getComments(),
								classes[i]);
					}

					JMenuItem jmi = new JMenuItem(action);
					if (classes[i].getIcon() != null)
						jmi.setIcon(classes[i].getIcon());
					MenuHelper.addMenuItem(jMenuNew, jmi);
					// add to select menu
					if (desc != null)
					{
						action = new SelectAction(desc.getShortDesc(),
								(Icon) null, desc.getComment(), classes[i]);
					}
					else
					{
						action = new SelectAction(classes[i].getLabel(),
								(Icon) null, classes[i].getComments(),
								classes[i]);
					}
					jmi = new JMenuItem(action);
					if (classes[i].getIcon() != null)
						jmi.setIcon(classes[i].getIcon());
					MenuHelper.addMenuItem(jMenuSelect, jmi);
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), e.getClass()
					.getSimpleName(), JOptionPane.ERROR_MESSAGE);
		}
		// Ends with the window sized to the whole screen, even after an error.
		pack();
		setSize(getToolkit().getScreenSize());
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() instanceof OMSMenuItem)
			{
				OMSMenuItem mi = (OMSMenuItem) e.getSource();
				// A "menuItemAction" item forwards the AWT event itself as the single argument.
				// Any other OMSMenuItem sends its own command and args, with the AWT event
				// attached as the causing event.
				if (mi.getOMSAction().equals("menuItemAction"))
				{
					try
					{
						send(1, "menuItemAction", e);
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
					}
				}
				else
				{
					OMSAction action = new OMSAction(1);
					action.putValue("ActionCommandKey",
							mi.getOMSAction());
					action.putValue("args", mi.getArgs());

					OMSEvent evt = new OMSEvent(evtsrc, action);
					evt.setCausingEvent(e);
					try
					{
						send(evt);
					}
					catch (Exception e1)
					{
						JOptionPane.showInternalMessageDialog(this, e1
								.getLocalizedMessage(), "Error",
								JOptionPane.ERROR_MESSAGE);
						e1.printStackTrace();
					}
				}
			}
			else
			{
				try
				{
					// Events from any other source use the Swing action command and pass the AWT
					// event as the argument.
					send(1, e.getActionCommand(), e);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public String onEvent(OMSEvent e)
	{
		// UNIMPLEMENTED
		return null;
	}

	public int getMode()
	{
		return this.mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public String getLang()
	{
		return config.getConfigProperty("lang");
	}

	public void setLang(String langcode)
	{
		// Changes only the config in memory. saveConfig writes it to the file.
		config.setConfigProperty("lang", langcode);
		logger.info("Setting language:" + langcode + " into config: " + config);
	}

	/**
	 * Removes the Window item whose key is "Window:" plus frameId. A failure on one menu component
	 * is printed and the scan goes on.
	 */
	public void removeMenuWindowItem(int frameId) throws GuiException
	{
		JMenu mWindow = MenuHelper.lookOrAddMenu(jMenuBarMain,
				OMS_MENU_WINDOW_TITLE, OMS_MENU_WINDOW_TITLE);
		for (int i = 0; i < mWindow.getMenuComponentCount(); i++)
		{
			try
			{
				if (mWindow.getMenuComponent(i) instanceof OMSMenuItem)
				{
					OMSMenuItem omi = (OMSMenuItem) mWindow.getMenuComponent(i);
					if (omi.getKey().equals(
							OMS_MENU_WINDOW_KEY_PREFIX + frameId))
					{
						mWindow.remove(omi);
					}
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	public void addMenuWindowItem(CLInternalFrame cli) throws GuiException
	{
		JMenu mWindow = MenuHelper.lookOrAddMenu(jMenuBarMain,
				OMS_MENU_WINDOW_TITLE, OMS_MENU_WINDOW_TITLE);
		// The key is "Window:7" for frame 7, while the action command is "7", which the listener
		// turns back into an int for frontIfUp.
		OMSMenuItem mi = new OMSMenuItem(OMS_MENU_WINDOW_KEY_PREFIX
				+ cli.getKey().intValue()); //$NON-NLS-1$
		mi.setText(cli.getTitle());
		mi.setActionCommand(String.valueOf(cli.getKey()));

		mi.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				frontIfUp(Integer.parseInt(e.getActionCommand()));
			}
		});

		mWindow.add(mi);
	}

	public void refreshMenuWindowItem(CLInternalFrame cli) throws GuiException
	{
		JMenu mWindow = MenuHelper.lookOrAddMenu(jMenuBarMain,
				OMS_MENU_WINDOW_TITLE, OMS_MENU_WINDOW_TITLE);
		String key = OMS_MENU_WINDOW_KEY_PREFIX + cli.getKey().intValue(); //$NON-NLS-1$

		Component[] mis = mWindow.getMenuComponents();
		OMSMenuItem menuitem = null;
		for (Component c : mis)
		{
			if (c instanceof OMSMenuItem)
			{
				if (((OMSMenuItem) c).getKey().equals(key))
				{
					// Only the first item with a matching key gets the new title.
					if (menuitem == null)
					{
						menuitem = (OMSMenuItem) c;
						menuitem.setText(cli.getTitle());
					}
				}
			}
		}
	}

	public void addToolbar(JToolBar tb)
	{
		ToolbarsHelper.addToolbar(tb);
	}
		
	public JToolBar getToolbar(String tbname)
	{
		return ToolbarsHelper.getToolbar(tbname);
	}
	
	public void addToolbar(Instance menuitem)
	{
		// Uses the row's "name" value as the button name.
		ToolbarsHelper.addToolbarButton((String) menuitem.getValue("name"));
	}

	public void removeToolbar(JToolBar tb)
	{
		ToolbarsHelper.remove(tb);
	}

	
	
	public void removeAllToolbars() 
	{
		ToolbarsHelper.removeAll();
	}

	public void frontIfUp(int frameId)
	{
		CLInternalFrame jif = getFrame(frameId);
		// An unknown id does nothing.
		if (jif == null)
			return;
		try
		{
			jif.setVisible(true);
			// Restores an iconified frame before bringing it to the front and selecting it. A veto
			// skips the remaining steps.
			jif.setIcon(false);
			jif.toFront();
			jif.setSelected(true);

			// A frame with zero height or width is maximized and moved to the origin so that it
			// becomes visible.
			if (jif.getHeight() == 0 || jif.getWidth() == 0)
			{
				jif.setMaximum(true); // Set maximum makes sense because there
				// have been cases when the window is mimimized
				// programatically under some JVM's
				jif.setMinimumSize(new Dimension(100, 100));
				jif.setLocation(0, 0);
			}
		}
		catch (PropertyVetoException e)
		{
			e.printStackTrace();
		}
	}

	public Console getConsole()
	{
		return console;
	}

	public void setConsole(Console console)
	{
		this.console = console;
	}

	public UIController getController()
	{
		return controller;
	}

	public void setController(UIController controller)
	{
		this.controller = controller;
	}

	public Instance getUserInstance()
	{
		return userInstance;
	}

	public Instance getEmployee()
	{
		return employeeInstance;
	}

	public Instance getEmployeeGroup()
	{
		return employeeGroupInstance;
	}

	public abstract String getClientMode();

	public PackageConfiguration getConfig()
	{
		return this.config;
	}

	public void setModule(String actionCommand)
	{
		module = actionCommand;
		initializeDynMenus();
	}

	public ComponentMapper getComponentMapper()
	{
		return componentMapper;
	}

	public void setComponentMapper(ComponentMapper compMapper)
	{
		this.componentMapper = compMapper;
	}

	class RuntimeControlManager implements Runnable
	{
		/**
		 * Volatile so that the worker thread sees stop's change to t. The loop runs only while t
		 * is still the current thread.
		 */
		volatile Thread t;

		CLGuiomBase desk;

		RuntimeControlManager(CLGuiomBase desk)
		{
			this.desk = desk;
		}

		public void start()
		{
			if (t == null)
			{
				t = new Thread(this);
				t.start();
			}
		}

		public void stop()
		{
			if (t != null)
				t = null;
		}

		public void run()
		{
			try
			{
				while (Thread.currentThread() == t)
				{
					updateFreeMem();
					// Refreshes the memory report every 5 seconds. An interrupt ends the thread.
					Thread.sleep(5000);
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		private void updateFreeMem()
		{
			long totalMem = Runtime.getRuntime().totalMemory();
			long freeMem = Runtime.getRuntime().freeMemory();
			// Integer percentage of used memory. A total of 200 MB with 50 MB free gives 100 * 150
			// / 200 = 75, shown as 75%. The total is shown in bytes.
			String memreport = "Memory Usage: " + 100
					* (totalMem - freeMem) / totalMem + "%";
			memreport += "\nTotal Memory: " + Long.toString(totalMem, 10);
			ToolbarsHelper.setMemoryReport(memreport);
		}
	}

	public Session getSession()
	{
		return session;
	}

	public static com.braretro.oms.auth.SecurityManager getSecmanager()
	{
		// Unlike getSecMgr, this fails when no reset has built a security manager yet.
		if (secmanager == null)
			throw new RuntimeException("Security manager not initialized!");
		return secmanager;
	}

	public com.braretro.oms.auth.SecurityManager getSecMgr()
	{
		return secmanager;
	}

	/**
	 * Writes to the file in the app home that configure reads first on the next start. The
	 * directories and the file are created when missing.
	 */
	public void saveConfig() throws IOException
	{
 
		// Store toolbar configuration to configuration properties
		ToolbarsHelper.updateConfigProperties();
		
		File appHome = OMSSystem.getAppHomeDir();
		// Finally store the configuration
		File f = new File(appHome.getCanonicalPath() + File.separator
				+ CONFIG_FILE);
		if (f.exists() == false) {
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		// Passwords are not written to the file
		config.setConfigProperty(KEY_APP_PASS, "");
		config.setConfigProperty(KEY_DB_PASS, "");
		FileOutputStream fos = new FileOutputStream(f);
		try
		{
			config.save(fos);
		}
		finally
		{
			fos.close();
		}
	}

	public static void setSecmanager(
			com.braretro.oms.auth.SecurityManager secmanager)
	{
		CLGuiomBase.secmanager = secmanager;
	}
	
	/**
	 * The window is hidden during the change and shown again afterwards. Each step has its own
	 * try, so a failing step is logged and the next one still runs. With false, only the
	 * full-screen window is cleared.
	 */
	public void goFullScreen(boolean b)
	{
		GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		setVisible(false);
		if(gd.isFullScreenSupported())
		{
			try
			{
				if(b)
					setExtendedState(MAXIMIZED_BOTH);
			}
			catch(Throwable t) { logger.warn(t.getLocalizedMessage()); }
			try 
			{ 
				if(b)
					setUndecorated(b); 
			}
			catch(Throwable t) { logger.warn(t.getLocalizedMessage());}
			try
			{
				gd.setFullScreenWindow(b? this : null );
			}
			catch(Throwable t) { logger.warn(t.getLocalizedMessage()); }
		}
		else
			logger.error("Full screen not supported");
		setVisible(true);
	}

	public void exitFullScreen() {
		goFullScreen(false);
	}

	/**
	 * Saves the configuration through desk, the first instance constructed, and does not end the
	 * process itself. An IOException is only printed.
	 */
	public void exit() {
		try {
			desk.saveConfig();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
