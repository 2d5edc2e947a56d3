package com.braretro.omcrm;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.CLGuiomBase;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.control.OMSEventSourceImpl;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.swing.JDialogGeneric;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The desktop client (CLGuiom.main) started once in this JVM (under xvfb-run) and logged in as
 * admin/admin on the database of bin/create-db.sh; events go through its own event source, so
 * UIController (GUIOM/GuiController) → BusinessDelegate → SvcLocator → Svc_* run as on a click.
 * Message dialogs are answered with their first button; their texts are kept in MSGS.
 */
public class CrmDesk {
	public static final List<String> MSGS = new CopyOnWriteArrayList<>();
	public static final String RUN = Long.toString(System.nanoTime(), 36);

	public static synchronized CLGuiomBase desk() {
		if (CLGuiomBase.getDesk() == null) {
			Thread w = new Thread(CrmDesk::answerDialogs);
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

	public static String sql(String q, Object... args) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/oms", "oms_init", "oms_init")) {
			PreparedStatement ps = c.prepareStatement(q);
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			if (!q.startsWith("SELECT")) {
				ps.executeUpdate();
				return null;
			}
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	public static void waitFor(String what, BooleanSupplier p) {
		for (int i = 0; i < 600; i++) {
			if (p.getAsBoolean())
				return;
			sleep(100);
		}
		throw new AssertionError("timeout: " + what);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public static Component find(Component c, Predicate<Component> p) {
		if (p.test(c))
			return c;
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				if ((k = find(k, p)) != null)
					return k;
		return null;
	}

	static void answerDialogs() {
		while (true) {
			for (Window w : Window.getWindows()) {
				if (!w.isShowing() || !(w instanceof JDialog))
					continue;
				Component c;
				if (w instanceof JDialogGeneric) {
					JDialogGeneric d = (JDialogGeneric) w;
					SwingUtilities.invokeLater(() -> {
						if (d.inputComponents.length > 6) {
							((JTextField) d.inputComponents[5]).setText("admin");
							((JTextField) d.inputComponents[6]).setText("admin");
						}
						((AbstractButton) find(d, k -> k instanceof AbstractButton && "OK".equals(((AbstractButton) k).getText()))).doClick();
					});
				} else if ((c = find(w, k -> k instanceof JOptionPane)) != null) {
					JOptionPane p = (JOptionPane) c;
					String m = String.valueOf(p.getMessage());
					if (!MSGS.contains(m))
						MSGS.add(m);
					Component b = find(p, k -> k instanceof AbstractButton);
					if (b != null)
						SwingUtilities.invokeLater(() -> ((AbstractButton) b).doClick());
				}
			}
			sleep(200);
		}
	}
}
