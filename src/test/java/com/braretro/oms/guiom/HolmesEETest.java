/*
 * Starts a Jetty server in this JVM, then runs Driver twice as child JVMs sharing one OMS_HOME,
 * judging them only by exit codes and the lines they print to a log. Driver answers message
 * dialogs from a daemon thread, logs in through HolmesEE's form, prints its browser class and
 * menus, then creates, selects and opens the customer named by its second argument and leaves
 * through File/Exit. Afterwards the test deletes exactly the two customers it named, expecting one
 * row each.
 */
package com.braretro.oms.guiom;

import static com.braretro.oms.guiom.HolmesDriver.*;
import static org.junit.Assert.*;

import com.braretro.oms.guiom.iframe.*;
import com.braretro.oms.guiom.tablemodel.InstanceSetTable;
import com.braretro.oms.servlet.WebServer;
import com.braretro.swing.JDialogGeneric;

import java.awt.*;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.swing.*;

import org.eclipse.jetty.server.*;
import org.junit.Test;

/**
 * HolmesEE (a child JVM under the surrounding xvfb-run, through Driver) against the server of
 * this JVM: login over the web service, the main window, and New, Select, Open of a customer;
 * then a second start with the same OMS_HOME.
 */
public class HolmesEETest {

	@Test
	public void loginMenusAndNewSelectOpenOverTheWebService() throws Exception {
		Server server = WebServer.start(0, "src/main/webapp", new HashMap<String, String>());
		// The server was started on port 0, so the real port is read back from its first connector
		// to build the URL the child gets as wsPort.
		String url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/OMBrowserEndpoint";
		File dir = Files.createTempDirectory("holmesee").toFile(), log = new File(dir, "out.txt");
		String name = "EE " + System.nanoTime();
		// The child gets this JVM's java binary and class path, runs in the temp directory, and
		// writes stdout and stderr together to out.txt.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				Driver.class.getName(), url, name).directory(dir).redirectErrorStream(true).redirectOutput(log);
		pb.environment().put("OMS_HOME", dir.getPath());
		Process p = pb.start();
		// Waits up to four minutes for the client to end by itself, so the log is complete when it
		// is read.
		assertTrue("client ended", p.waitFor(240, TimeUnit.SECONDS));
		String out = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		// a second start with the same OMS_HOME (the settings the first one saved there) reads
		// everything over the web service too: the client has no database account
		pb.command().set(pb.command().size() - 1, name + " again");
		Process p2 = pb.redirectOutput(new File(dir, "out2.txt")).start();
		assertTrue("client ended", p2.waitFor(240, TimeUnit.SECONDS));
		String out2 = new String(Files.readAllBytes(new File(dir, "out2.txt").toPath()), "UTF-8");
		// The server stops before the asserts; each assert passes the whole log as its message, so
		// a failure shows what the child printed.
		server.stop();
		assertEquals(out, 0, p.exitValue());
		assertTrue(out, out.contains("BROWSER CLJaxWSBrowserImpl"));
		assertTrue(out, out.contains("MENU File:Refresh|Reset|Refresh Model|Refresh Server Model|Exit|"));
		assertTrue(out, out.contains("MENU Window:Cascade|Tile|Minimize All|Close All|"));
		assertTrue(out, out.matches("(?s).*MENU New:[^\n]*\\|Customer\\|.*") && out.matches("(?s).*MENU Select:[^\n]*\\|Customer\\|.*"));
		assertTrue(out, out.contains("OPENED Customer:" + name));
		assertEquals(out2, 0, p2.exitValue());
		assertFalse(out2, out2.contains("Access denied"));
		assertTrue(out2, out2.matches("(?s).*MENU File:Refresh\\|.*MENU New:[^\n]*\\|Customer\\|.*"));
		assertTrue(out2, out2.contains("OPENED Customer:" + name + " again"));
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/oms", "admin", "admin")) {
			java.sql.PreparedStatement d = c.prepareStatement("delete from t_customer where name = ?");
			d.setString(1, name);
			assertEquals(1, d.executeUpdate());
			d.setString(1, name + " again");
			assertEquals(1, d.executeUpdate());
		}
	}

	/** Starts HolmesEE.main (wsPort=URL and an empty argument), logs in as admin, prints what it sees, creates, finds and opens customer NAME. */
	public static class Driver {
		static CLGuiomBase desk;

		public static void main(String[] a) throws Exception {
			Thread w = new Thread(() -> {
				// Scans every 300 ms without end; as a daemon thread it does not keep the JVM
				// alive.
				while (true) { // messages get their first button
					for (Window k : Window.getWindows()) {
						Component c = k.isShowing() ? HolmesDriver.find(k, x -> x instanceof JOptionPane) : null;
						if (c != null) {
							System.out.println("DIALOG " + ((JOptionPane) c).getMessage());
							AbstractButton b = (AbstractButton) HolmesDriver.find(c, x -> x instanceof AbstractButton);
							SwingUtilities.invokeLater(b::doClick);
						}
					}
					sleep(300);
				}
			});
			w.setDaemon(true);
			w.start();
			// HolmesEE gets a thread of its own, so this thread goes on to find and fill the login
			// window it shows.
			new Thread(() -> HolmesEE.main(new String[] { "wsPort=" + a[0], "note=" })).start();
			JDialogGeneric login = (JDialogGeneric) HolmesDriver.await(k -> k instanceof JDialogGeneric);
			SwingUtilities.invokeAndWait(() -> {
				((JTextField) login.inputComponents[3]).setText("admin");
				((JTextField) login.inputComponents[4]).setText("admin");
			});
			HolmesDriver.click(login, "OK");
			desk = (CLGuiomBase) HolmesDriver.await(k -> k instanceof CLGuiomBase);
			SwingUtilities.invokeAndWait(() -> {
				System.out.println("BROWSER " + desk.getBrowser().getClass().getSimpleName());
				JMenuBar bar = desk.getJMenuBar();
				for (int i = 0; i < bar.getMenuCount(); i++) {
					StringBuilder sb = new StringBuilder("MENU " + bar.getMenu(i).getText() + ":");
					for (int j = 0; j < bar.getMenu(i).getItemCount(); j++)
						if (bar.getMenu(i).getItem(j) != null)
							sb.append(bar.getMenu(i).getItem(j).getText()).append('|');
					System.out.println(sb);
				}
			});
			menu("New/Customer");
			CLInternalFrame n = frame(CLJInternalFrameNewInstance.class, f -> true);
			type(n, "name", a[1]);
			HolmesDriver.click(n, "Save");
			menu("Select/Customer");
			CLJInternalFrameSelectInstances s = (CLJInternalFrameSelectInstances) frame(CLJInternalFrameSelectInstances.class, f -> true);
			type(s, "name", a[1]);
			mouse(s, "Search");
			// Waits until the search has a result set with at least one row before choosing a row.
			waitFor("results", () -> s.getJPanelResultsTable().getResultSet() != null && s.getJPanelResultsTable().getResultSet().getInstanceCount() > 0);
			SwingUtilities.invokeAndWait(() -> {
				InstanceSetTable t = (InstanceSetTable) HolmesDriver.find(s, k -> k instanceof InstanceSetTable);
				// Selects each row holding the name in any column; each call replaces the
				// selection, so the last match stays selected.
				for (int r = 0; r < t.getRowCount(); r++)
					for (int c = 0; c < t.getColumnCount(); c++)
						if (a[1].equals(t.getValueAt(r, c)))
							t.setRowSelectionInterval(r, r);
			});
			mouse(s, "Open");
			// The title of the open form containing the name is what the test matches as OPENED
			// Customer:name.
			System.out.println("OPENED " + frame(CLJInternalFrameOpenInstance.class, f -> f.getTitle().contains(a[1])).getTitle());
			System.out.flush();
			HolmesDriver.click(desk.getJMenuBar(), "Exit");
		}
	}
}
