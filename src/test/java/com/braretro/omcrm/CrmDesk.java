package com.braretro.omcrm;

import static com.braretro.oms.guiom.HolmesDriver.*;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.CLGuiomBase;
import com.braretro.oms.guiom.HolmesDriver;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.control.OMSEventSourceImpl;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.Instance;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * The desktop client (CLGuiom.main) started once in this JVM (under xvfb-run) and logged in as
 * admin/admin on the database of bin/create-db.sh; events go through its own event source, so
 * UIController (GUIOM/GuiController) → BusinessDelegate → SvcLocator → Svc_* run as on a click.
 * Dialogs are answered by HolmesDriver.answerDialogs (message texts in its MSGS); the helpers that
 * drive windows and read the database are HolmesDriver's too.
 */
public class CrmDesk {
	public static final String RUN = Long.toString(System.nanoTime(), 36);

	public static synchronized CLGuiomBase desk() {
		if (CLGuiomBase.getDesk() == null) {
			Thread w = new Thread(HolmesDriver::answerDialogs);
			w.setDaemon(true);
			w.start();
			new Thread(() -> CLGuiom.main(new String[0])).start();
			waitFor("desk", () -> CLGuiomBase.getDesk() != null && ((Window) CLGuiomBase.getDesk()).isShowing());
		}
		return (CLGuiomBase) CLGuiomBase.getDesk();
	}

	public static CLBrowser browser() {
		return desk().getBrowser();
	}

	/** An action as the client's buttons build it: command, class, focus and the desk's user. */
	public static OMSAction action(int type, String cmd, String cls, Object focus) throws Exception {
		OMSAction a = new OMSAction(cmd, type, cmd, null, cmd);
		a.putValue("class", browser().getClass(cls));
		a.putValue("focus", focus);
		a.putValue("user", desk().getUserInstance());
		return a;
	}

	/** Sends the action on the event thread, as OMSAction.actionPerformed does. */
	public static void send(OMSAction a) throws Exception {
		Exception[] ex = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				OMSEventSourceImpl.getSingleton().send(a);
			} catch (Exception e) {
				ex[0] = e;
			}
		});
		if (ex[0] != null)
			throw ex[0];
	}

	/** Saves a new instance through the "save" data event; returns its id. */
	public static long save(Instance i) throws Exception {
		send(action(OMSAction.ACTION_TYPE_DATA, "save", i.getClassname(), new Instance[] { i }));
		return i.getId();
	}

	/** Runs a workflow button (type 3 method) on the instance; extra = key, value, ... */
	public static void method(String cmd, Instance focus, Object... extra) throws Exception {
		OMSAction a = action(OMSAction.ACTION_TYPE_BIZ, cmd, focus.getClassname(), focus);
		for (int i = 0; i < extra.length; i += 2)
			a.putValue((String) extra[i], extra[i + 1]);
		send(a);
	}
}
