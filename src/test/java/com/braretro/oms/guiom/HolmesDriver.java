package com.braretro.oms.guiom;

import com.braretro.swing.JDialogGeneric;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts Holmes.main as a user would and drives its windows: args mode (ok, wrong, cancel),
 * user, password. Prints what it sees (MESSAGE: ..., MENU name: item|item...) on stdout;
 * the program itself ends the JVM (File/Exit for ok).
 */
public class HolmesDriver {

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
	static void click(Component c, String text) {
		SwingUtilities.invokeLater(() -> ((AbstractButton) find(c, text)).doClick());
	}

	static Component find(Component c, String text) {
		return find(c, k -> k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()));
	}

	static Component find(Component c, Predicate<Component> p) {
		if (p.test(c))
			return c;
		Component[] cs = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component k : cs)
			if ((k = find(k, p)) != null)
				return k;
		return null;
	}
}
