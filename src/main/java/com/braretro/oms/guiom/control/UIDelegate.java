package com.braretro.oms.guiom.control;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.comp.AboutDialog;
import com.braretro.oms.guiom.comp.OMSMenuItem;
import com.braretro.oms.guiom.iframe.CLInternalFrame;
import com.braretro.oms.guiom.iframe.CLWebBrowserIFrame;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.guiom.interfaces.Modes;
import com.braretro.oms.guiom.internal.tools.ToolbarsHelper;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.swing.BaseInternalFrameListener;
import com.braretro.swing.ToolBox;
import com.braretro.swing.jdic.WebBrowserFrame;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.event.InternalFrameEvent;

import org.apache.log4j.Logger;

/**
 * An event listener that handles <b> UI </b> events.
 * 
 * <p>
 * <b> The UIDelegate maintains registries of internal frames, so that only one
 * instance of each registered internal frame exists at any given moment.</b>
 * <p>
 * Form internal frames are registered by their type key
 * (see CLInternalFrame.generateTypeKey()); menu item internal frames
 * by the menu item key + the handler class name.
 * 
 */
public class UIDelegate implements OMSEventListener {
	protected CLDesktop desk;

	CLBrowser clbrowser;

	Logger logger;

	/** The registry of opened internal frames for OMS Form Pattern jifs */
	HashMap<String, CLInternalFrame> windows;

	/** The registry of opened internal frames for MenuPattern jifs */
	HashMap<String, CLInternalFrame> miwindows;

	/**
	 * Constructor
	 * 
	 * 
	 */
	public UIDelegate() {
		// The desktop must already exist, because the browser is taken from it.
		desk = CLGuiom.getDesk();
		clbrowser = desk.getBrowser();
		logger = Logger.getLogger(getClass());

		windows = new HashMap<String, CLInternalFrame>();
		miwindows = new HashMap<String, CLInternalFrame>();
	}

	/**
	 * Possible event types to be processed in this delegate.
	 * <ul>
	 * <li>new: open a form</li>
	 * <li>delete: open the form</li>
	 * <li>open: open a form</li>
	 * <li>a <tt> JMenuItem </tt>'s action</li>
	 * <li>about: will show the about dialog</li>
	 * <li>exit: will exit the VM</li>
	 * <li>export: will export to a CSV file</li>
	 * </ul>
	 * 
	 * @param e
	 */
	public String onEvent(OMSEvent e) {
		OMSAction action = e.action;
		Integer childkey;

		try {
			// A null name throws here and is caught below. The other branches compare with the
			// literal first and would just fall through.
			if (e.getName().equals("open")
					|| e.getName().equals("delete")
					|| e.getName().equals("new")
					|| e.getName().equals("select")) {
				this.openForm(e);
			}
			else if ("about".equals(e.getName())) {
				this.about();
			}
			else if ("design_mode".equals(e.getName())) {
				this.toggleDeskMode(e);
			}
			else if ("exit".equals(e.getName())) {
				this.exitApp();
			}
			else if ("export".equals(e.getName())) {
				// "args" must hold an Object[][]. Any other shape throws a ClassCastException,
				// which is printed below.
				Object[][] values = (Object[][]) e.getAction().getValue("args");
				if (values != null) this.export(values);
			}
			else if ("memoryUsage".equals(e.getName())) {
				ToolbarsHelper.toggleMemoryToolbar();
			}
			else if ("refresh".equals(e.getName())) {
				desk.refresh();
			}
			else if ("reset".equals(e.getName())) {
				desk.reset();
			}
			else if ("refreshModel".equals(e.getName())) {
				clbrowser.doRefresh(false);
			}
			else if ("refreshServerModel".equals(e.getName())) {
				clbrowser.doRefresh(true);
			}
			else if ("menuItemAction".equals(e.getName())) {
				// value[0] must be an ActionEvent whose source is an OMSMenuItem.
				String sActionCmd = ((ActionEvent) e.value[0]).getActionCommand();
				logger.debug("Menu Item Action Command:" + sActionCmd);
				menuItemAction((ActionEvent) e.value[0]);
			}
			else if ("renameMenu".equals(e.getName())) {
				System.out.println("Received event to rename " + e.value[0]);
			}
			else if ("selectRelate".equals(e.getName()) || "newRelate".equals(e.getName())) {
				// parent frame
				childkey = this.openForm(e);
				CLInternalFrame parent = (CLInternalFrame) e.getSource();
				CLInternalFrame child = desk.getFrame(childkey);

				// auto-register the parent for child events
				child.addOMSEventListener(parent);

				// useful in order to kill the child when the parent is closed
				child.setParentKey(parent.getKey());
			}
			else if ("usermsg".equals(e.getName())) {
				// if this UI event is triggered on an user message,
				// print the message
				desk.setStatusMsg((String) e.value[0]);
			}
			else if ("webbrowser".equals(e.getName())) {
				// if this UI event is triggered thru a webbrowser request,
				// open a web browser
				if (e.value != null && e.value[0].equals("internal")) {
					// open the internal browser frame
					CLWebBrowserIFrame webframe = new CLWebBrowserIFrame();
					webframe.init(e.value);
					
					desk.addFrame(webframe);
					webframe.setVisible(true);
				}
				else {
					WebBrowserFrame runnableBrowser;
					if (e.value != null && e.value.length > 1) {
						runnableBrowser = new WebBrowserFrame("OMS Web Browser", (String) e.value[1]);
					}
					else {
						runnableBrowser = new WebBrowserFrame("OMS Web Browser", "http://www.vendor-home.example");
					}
					Thread thread = new Thread(runnableBrowser);
					thread.start();
				}
			}
		}
		catch (Exception e1) {
			// Every failure is printed and swallowed. The method always returns null.
			e1.printStackTrace();
		}

		return null;
	}

	/**
	 * Handles an user UI event that corresponds to a menu item action.
	 * It instantiates a custom menu item handling UI class (that should
	 * inherits from CLInternalFrame) and adds it to the registry.
	 * 
	 * It also adds an anonymous internal frame listener, removes the
	 * (to-be-)closed internal frame from the registry.
	 * 
	 * @param evt
	 */
	private void menuItemAction(ActionEvent evt) {
		try {
			OMSMenuItem mi = (OMSMenuItem) evt.getSource();
			String sHandlerClass = mi.getHandlerClass();
			if (sHandlerClass != null) {
				logger.debug("Handler Class:" + sHandlerClass);
				// The registry key joins the menu key and the handler class, for example
				// "m1|ReportFrame". The same item and handler reuse one frame.
				String menukey = mi.getKey() + "|" + sHandlerClass;

				CLInternalFrame jif = miwindows.get(menukey);

				if (jif == null) {
					// instantiate it
					Class c = clbrowser.findClass(sHandlerClass);
					// The handler class needs a public no-argument constructor.
					jif = (CLInternalFrame) c.newInstance();

					// Set before registering, because the close listener removes the frame by this
					// key.
					jif.menuKey = menukey;

					jif.init(evt);

					// put it in the registry
					miwindows.put(jif.menuKey, jif);

					/**
					 * add a listener that will remove the jif from the collection
					 */
					jif.addInternalFrameListener(new BaseInternalFrameListener() {
						public void internalFrameClosed(InternalFrameEvent e) {
							miwindows.remove(((CLInternalFrame) e.getInternalFrame()).menuKey);
						}
					});
				}

				try {
					// if the internal frame was just created, add it to the desktop
					if (jif.getDesktopPane() == null) {
						desk.addFrame(jif);
					}
					desk.frontIfUp(jif.getKey());
				}
				catch (Exception ex) {
					// ignored
				}
			}
		}
		catch (ClassCastException cce) {
			/*
			 * the menu item or the handler class is not of the expected type
			 */
			cce.printStackTrace();
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Handles the opening of forms
	 * 
	 * @param e
	 * 
	 * @return the key of the newly opened CLInternalFrame
	 */
	public Integer openForm(OMSEvent e) {
		try {
			OMSAction action = e.action;
			String classname = "";

			ClassVO clsvo = null;
			
			// The class is taken from "class" if it is a ClassVO, else from the first element of
			// "args", else from getClassVO(). A failing "args" lookup is ignored.
			if (action.getValue("class") instanceof ClassVO) {
				clsvo = (ClassVO) action.getValue("class");
			}
			if (clsvo == null) {
				try {
					clsvo = (ClassVO) ((Object[]) action.getValue("args"))[0];
				}
				catch (Exception e1) {
				}
			}
			if (clsvo == null) clsvo = action.getClassVO();
			
			// If all three sources give null, this throws, and the method returns null.
			classname = clsvo.getName();

			/*
			 * keyargs is an array with all possible arguments that can differentiate the creation of an internal frame
			 */
			Object[] keyargs = new Object[4];

			keyargs[0] = action.getValue("ActionCommandKey");
			keyargs[1] = classname;
			keyargs[2] = action.getValue("oids");
			keyargs[3] = action.getValue("formKey");

			String key = CLInternalFrame.generateTypeKey(keyargs);
			CLInternalFrame jif = windows.get(key);

			// get it from our collection
			if (jif == null) {
				// otherwise generate it
				jif = (CLInternalFrame) FormMapper.getInternalFrame(clbrowser, (String) action
						.getValue("ActionCommandKey"), classname, desk.getUser());

				// init it
				jif.init(action);

				// set the typekey
				jif.setTypeKey(key);

				// put it in the registry
				windows.put(key, jif);

				// register this window so it's deleted from the
				// registry when closed
				jif.addInternalFrameListener(new BaseInternalFrameListener() {
					public void internalFrameClosed(InternalFrameEvent e) {
						windows.remove(((CLInternalFrame) e.getInternalFrame()).getTypeKey());
					}
				});
			}

			try {
				// if the internal frame was just created, add it to the desktop
				if (jif.getDesktopPane() == null) {
					desk.addFrame(jif);
				}
				desk.frontIfUp(jif.getKey());
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

			// Returns the desktop key of the frame, not its type key.
			return jif.getKey();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * invoke a method on a specific internal frame
	 * 
	 * @param frameId
	 * @param ev
	 */
	public void invokeById(int frameId, OMSEvent ev) {
		// invoke information
		Object[] args = ev.value;
		// The layout of "args" is [method name, parameter types, arguments]. getMethod finds
		// public methods only.
		String methodName = (String) args[0];
		Class[] methodClasses = (Class[]) args[1];
		Object[] methodArgs = (Object[]) args[2];

		try {
			CLInternalFrame fr = desk.getFrame(frameId);
			Method m = fr.getClass().getMethod(methodName, methodClasses);
			m.invoke(fr, methodArgs);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Toggles the desktop mode from functional to design or viceversa
	 * 
	 * @param e
	 */
	public void toggleDeskMode(OMSEvent e) {
		// change the desktop to design(or functional) mode
		if (desk.getMode() == Modes.DEFAULT_MODE) {
			// The mode flips between default and design mode. The causing event's source must be a
			// JMenuItem; its font turns italic for design mode and bold for default mode.
			desk.setMode(Modes.DESIGN_MODE);

			// toggle font
			Font f = ((JMenuItem) e.getCausingEvent().getSource()).getFont();
			((JMenuItem) e.getCausingEvent().getSource()).setFont(f.deriveFont(Font.ITALIC));
		} else {
			desk.setMode(Modes.DEFAULT_MODE);

			// toggle font
			Font f = ((JMenuItem) e.getCausingEvent().getSource()).getFont();
			((JMenuItem) e.getCausingEvent().getSource()).setFont(f.deriveFont(Font.BOLD));
		}
	}

	public void about() {
		JDialog aboutDlg = new AboutDialog(desk.getMainFrame(), "About", true);
		ToolBox.center(aboutDlg);
		aboutDlg.setVisible(true);
	}

	/**
	 * 
	 * Exits the VM.
	 * 
	 */
	public void exitApp() {
		/*
		 * try to save the desktop configuration
		 */
		try {
			// A failed save is printed and does not stop the exit.
			desk.saveConfig();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		System.out.println("CLGuiom exitForm: exiting");
		System.exit(0);
	}

	/**
	 * Uncaught thread exceptions will simply be logged.
	 * 
	 */
	public void uncaughtException(Thread t, Throwable e) {
		logger.error("Thread Uncaught Exception: Thread " + t);
		e.printStackTrace();
	}

	/**
	 * Exports data to a file. The data is in the form of 2-dimensional array.
	 * @param values
	 * @throws IOException 
	 */
	private void export(Object[][] values) throws IOException {
		// The file is written to a relative name in the working directory and overwritten on each
		// export. Null rows are skipped and null cells are left empty, so {"a",null,3} becomes
		// "a;;3".
		String fname = "export.csv";
		FileWriter fw = new FileWriter(fname);

		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) continue;
			for (int j = 0; j < values[i].length; j++) {
				if (j > 0) fw.write(";");
				if (values[i][j] != null) fw.write(values[i][j].toString());
			}
			fw.write("\n");
		}

		// The file is closed before the system application is asked to open it.
		fw.close();

		/*
		 * and now try to open programatically the saved file
		 */
		try {
			File f = new File(fname);
			java.awt.Desktop.getDesktop().open(f);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * clears the registries of internal frames
	 *
	 */
	public void flush() {
		// Open frames are not closed. Their close listeners later remove keys that are no longer
		// present, which leaves the maps unchanged.
		windows.clear();
		miwindows.clear();
	}
}
