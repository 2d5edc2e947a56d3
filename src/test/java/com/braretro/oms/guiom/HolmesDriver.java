package com.braretro.oms.guiom;

import com.braretro.oms.guiom.comp.AboutDialog;
import com.braretro.swing.JDialogGeneric;
import com.braretro.util.Messages;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Starts Holmes.main as a user would and drives its windows: args mode (ok, wrong, cancel),
 * user, password. Prints what it sees (MESSAGE: ..., MENU name: item|item...) on stdout;
 * the program itself ends the JVM (File/Exit for ok). Its static helpers drive the client's windows
 * for the tests that run it in their own JVM (HolmesScreensTest, HolmesEETest, the CRM tests).
 */
public class HolmesDriver {

	/** The message texts that answerDialogs has seen ("about" for the About dialog). */
	public static final List<String> MSGS = new CopyOnWriteArrayList<>();
	/** The file that answerDialogs gives the file choosers. */
	public static volatile File file;
	/** The values answerDialogs types into the next dialog of the client's own form (JDialogGeneric). */
	public static volatile Object[] inputs;

	public static void main(String[] args) throws Exception {
		new Thread(() -> Holmes.main(new String[0]), "holmes").start();
		JDialogGeneric login = (JDialogGeneric) await(w -> w instanceof JDialogGeneric);
		if (args[0].equals("cancel")) {
			click(login, "Cancel");
			return;
		}
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) login.inputComponents[5]).setText(args[1]);
			((JTextField) login.inputComponents[6]).setText(args[2]);
		});
		click(login, "OK");
		if (args[0].equals("wrong")) {
			Predicate<Component> pane = k -> k instanceof JOptionPane;
			Window msg = await(w -> find(w, pane) != null);
			System.out.println("MESSAGE: " + ((JOptionPane) find(msg, pane)).getMessage());
			click(msg, "OK");
			return;
		}
		CLGuiomBase desk = (CLGuiomBase) await(w -> w instanceof CLGuiomBase);
		SwingUtilities.invokeAndWait(() -> {
			JMenuBar bar = desk.getJMenuBar();
			for (int i = 0; i < bar.getMenuCount(); i++) {
				JMenu m = bar.getMenu(i);
				StringBuilder sb = new StringBuilder("MENU " + m.getText() + ":");
				for (int j = 0; j < m.getItemCount(); j++)
					if (m.getItem(j) != null)
						sb.append(m.getItem(j).getText()).append('|');
				System.out.println(sb);
			}
		});
		// the settings read at the start (saved by the last exit); "toolbar": a toolbar button to save
		System.out.println("TOOLBARS " + desk.getConfig().getConfigProperty("toolbarItems"));
		if (args[0].equals("toolbar"))
			SwingUtilities.invokeAndWait(() -> com.braretro.oms.guiom.internal.tools.ToolbarsHelper.addToolbarButton("File/Refresh"));
		System.out.flush();
		click(desk.getJMenuBar(), "Exit");
	}

	/** Waits (60 s at most) for a showing window that matches. */
	static Window await(Predicate<Window> p) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && p.test(w))
					return w;
			Thread.sleep(100);
		}
		System.out.println("TIMEOUT");
		System.exit(3);
		return null;
	}

	/** Clicks the button or menu item with that text, later on the event thread. */
	public static void click(Component c, String text) {
		SwingUtilities.invokeLater(() -> ((AbstractButton) find(c, text)).doClick());
	}

	public static Component find(Component c, String text) {
		return find(c, k -> k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()));
	}

	public static Component find(Component c, Predicate<Component> p) {
		if (p.test(c))
			return c;
		Component[] cs = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component k : cs)
			if ((k = find(k, p)) != null)
				return k;
		return null;
	}

	public static void edt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** Waits (60 s at most) until p holds, checked on the event thread as the screens change there, else fails naming what it waited for. */
	public static void waitFor(String what, BooleanSupplier p) {
		boolean[] held = new boolean[1];
		for (int i = 0; i < 600; i++) {
			edt(() -> held[0] = p.getAsBoolean());
			if (held[0])
				return;
			sleep(100);
		}
		throw new AssertionError("timeout: " + what);
	}

	/** Runs the statement as oms_init; a SELECT gives the first column of its first row (or null). */
	public static String sql(String q, Object... args) {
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
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	static CLGuiomBase desk() {
		return (CLGuiomBase) CLGuiomBase.getDesk();
	}

	/** Clicks the item of the desk's menu ("New/t_project"), later on the event thread. */
	public static void menu(String path) {
		String[] p = path.split("/");
		click(find(desk().getJMenuBar(), p[0]), p[1]);
	}

	/** Waits for a showing internal frame of exactly that type on the desk. */
	@SuppressWarnings("unchecked")
	public static <T extends JInternalFrame> T frame(Class<T> c, Predicate<T> p) {
		Object[] f = new Object[1];
		waitFor(c.getSimpleName(), () -> {
			for (JInternalFrame k : desk().jDesktopPane.getAllFrames())
				if (k.getClass() == c && k.isShowing() && p.test((T) k))
					f[0] = k;
			return f[0] != null;
		});
		return (T) f[0];
	}

	/** Types the text into the field of that property and leaves it, as a user does. */
	public static void type(Component f, String prop, String text) {
		edt(() -> {
			JTextComponent t = (JTextComponent) find(f, k -> k instanceof JTextComponent && prop.equals(k.getName()));
			t.setText(text);
			for (FocusListener l : t.getFocusListeners())
				l.focusLost(new FocusEvent(t, FocusEvent.FOCUS_LOST));
		});
	}

	/** Clicks with the mouse (the buttons that listen for mouse clicks only), later on the event thread. */
	public static void mouse(Component root, String text) {
		Component b = find(root, text);
		SwingUtilities.invokeLater(() -> b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
	}

	/**
	 * Answers the dialogs of this JVM (run it in a daemon thread): message texts are kept in MSGS
	 * and get the first button, file choosers get file, the login dialog gets admin/admin and the
	 * client's other own forms (JDialogGeneric) get inputs.
	 */
	public static void answerDialogs() {
		while (true) {
			for (Window w : Window.getWindows()) {
				if (!w.isShowing() || !(w instanceof JDialog))
					continue;
				Component c;
				if (w instanceof JDialogGeneric) {
					JDialogGeneric d = (JDialogGeneric) w;
					edt(() -> {
						Object[] in = d.getTitle().equals(Messages.getString("CLGuiom.17"))
								? new Object[] { null, null, null, null, null, "admin", "admin" } : inputs;
						for (int i = 0; in != null && i < in.length; i++)
							if (in[i] instanceof String)
								((JTextField) d.inputComponents[i]).setText((String) in[i]);
							else if (in[i] != null)
								((JCheckBox) d.inputComponents[i]).setSelected(true);
					});
					click(d, "OK");
				} else if (w instanceof AboutDialog) {
					MSGS.add("about");
					click(w, "OK");
				} else if ((c = find(w, k -> k instanceof JOptionPane)) != null) {
					JOptionPane p = (JOptionPane) c;
					MSGS.add(String.valueOf(p.getMessage()));
					System.out.println("DIALOG: " + p.getMessage());
					Component b = find(p, k -> k instanceof AbstractButton);
					SwingUtilities.invokeLater(() -> ((AbstractButton) b).doClick());
				} else if ((c = find(w, k -> k instanceof JFileChooser)) != null) {
					JFileChooser f = (JFileChooser) c;
					SwingUtilities.invokeLater(() -> {
						f.setSelectedFile(file);
						f.approveSelection();
					});
				}
			}
			sleep(200);
		}
	}
}
