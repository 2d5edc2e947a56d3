package com.braretro.oms.guiom;

import static com.braretro.oms.guiom.HolmesDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braretro.oms.guiom.iframe.*;
import com.braretro.oms.guiom.tablemodel.InstanceSetTable;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.PropertyVO;
import com.braretro.oms.olapi.internal.OMSBrowser;

import java.awt.Component;
import java.awt.Window;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the screens of the desktop client in this JVM (under xvfb-run), through its menus,
 * buttons and actions, on the database of bin/create-db.sh. Dialogs are answered by
 * HolmesDriver.answerDialogs: message texts are kept in MSGS, confirmations get the first button,
 * file choosers get file, the client's own forms (JDialogGeneric) get inputs. Names are unique per
 * run (RUN).
 */
public class HolmesScreensTest {

	static CLGuiomBase desk;
	static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	@BeforeClass
	public static void login() throws Exception {
		// the model cache of the working directory may hold an older model of the same version
		for (File f : new File(".").listFiles((d, n) -> n.endsWith("_sch.bin") || n.endsWith("_desc.bin")))
			f.delete();
		Thread w = new Thread(HolmesDriver::answerDialogs);
		w.setDaemon(true);
		w.start();
		new Thread(() -> CLGuiom.main(new String[0])).start();
		desk = (CLGuiomBase) HolmesDriver.await(k -> k instanceof CLGuiomBase);
	}

	/** Selects the row of the results table that shows that value. */
	static void selectRow(Component f, Object value) {
		edt(() -> {
			InstanceSetTable t = (InstanceSetTable) HolmesDriver.find(f, k -> k instanceof InstanceSetTable);
			for (int r = 0; r < t.getRowCount(); r++)
				for (int c = 0; c < t.getColumnCount(); c++)
					if (value.equals(t.getValueAt(r, c)))
						t.setRowSelectionInterval(r, r);
		});
	}

	/** Clicks the (toolbar) button whose action has that name, later on the event thread. */
	static void press(Component root, String name) {
		AbstractButton b = (AbstractButton) HolmesDriver.find(root, k -> k instanceof AbstractButton
				&& ((AbstractButton) k).getAction() != null && name.equals(((AbstractButton) k).getAction().getValue(javax.swing.Action.NAME)));
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	/** Clicks the showing button or menu item with that text in any window. */
	static void clickAny(String text) {
		Component[] b = new Component[1];
		waitFor(text, () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && (b[0] = HolmesDriver.find(w, k -> k.isShowing() && k instanceof AbstractButton
						&& text.equals(((AbstractButton) k).getText()))) != null)
					return true;
			return false;
		});
		SwingUtilities.invokeLater(() -> ((AbstractButton) b[0]).doClick());
	}

	/** The table whose first column has that name. */
	static javax.swing.JTable table(Component root, String col) {
		return (javax.swing.JTable) HolmesDriver.find(root, k -> k instanceof javax.swing.JTable
				&& ((javax.swing.JTable) k).getColumnCount() > 0 && col.equals(((javax.swing.JTable) k).getColumnName(0)));
	}

	/** Shows the tab of that name, in whichever tabbed pane holds it. */
	static void tab(Component root, String name) {
		edt(() -> {
			JTabbedPane t = (JTabbedPane) HolmesDriver.find(root, k -> k instanceof JTabbedPane && ((JTabbedPane) k).indexOfTab(name) >= 0);
			t.setSelectedIndex(t.indexOfTab(name));
		});
	}

	/** The select form of that class: searches by that property and selects the row of that value. */
	static CLJInternalFrameSelectInstances search(String cls, String prop, String value) {
		CLJInternalFrameSelectInstances s = frame(CLJInternalFrameSelectInstances.class, k -> k.getClassname().equals(cls));
		type(s, prop, value);
		mouse(s, "Search");
		waitFor("results", () -> s.getJPanelResultsTable().getResultSet() != null);
		selectRow(s, value);
		return s;
	}

	/** Select menu, search by that property, open the row: the instance form. */
	static CLJInternalFrameOpenInstance open(String cls, String label, String prop, String value) {
		menu("Select/" + label);
		mouse(search(cls, prop, value), "Open");
		return frame(CLJInternalFrameOpenInstance.class, k -> k.getClassname().equals(cls) && k.getTitle().contains(value));
	}

	@Test
	public void descriptionsAndControlPanel() throws Exception {
		// design mode: add a property, the class description, a property description (right click on its label)
		String name = "dsc" + RUN, id = Long.toString(700000 + System.currentTimeMillis() % 100000), col = "x" + RUN;
		sql("INSERT INTO t_customer (id, name) VALUES (?, ?)", id, name);
		menu("Tools/Design Mode");
		CLJInternalFrameOpenInstance o = open("t_customer", "Customer", "name", name);
		menu("File/Refresh Server Model"); // the server reads its model again, as after a model save
		press(o, "Add Property...");
		CLJInternalFrameNewInstance np = frame(CLJInternalFrameNewProperty.class, k -> true);
		type(np, "name", col);
		type(np, "sqltype", "12");
		type(np, "length", "32");
		type(np, "ord", "7");
		HolmesDriver.click(np, "Save");
		waitFor("property and column", () -> "1".equals(sql("SELECT COUNT(*) FROM oms_sch_property p JOIN information_schema.columns c"
				+ " ON c.column_name=p.name AND c.table_schema='oms' AND c.table_name='t_customer' WHERE p.name=?", col)));
		assertEquals("7", sql("SELECT ord FROM oms_sch_property WHERE name=?", col));
		edt(() -> {}); // the save (on the event thread) has ended
		// a restarted client reads the model of the raised version, which holds the property
		OMSBrowser restart = new OMSBrowser();
		restart.connect("mysql", "127.0.0.1", "3306", "oms", "oms_init", "oms_init");
		assertTrue(restart.getAppVO().getDataModelVOs()[0].getClassVO("t_customer").getPropertyVOByName(col).isSearchable());
		// the stored row, read as the form reads it, is searchable
		PropertyVO stored = new PropertyVO();
		stored.updateFromInstance(desk.getBrowser().getInstance("oms_sch_property", "name", col));
		assertTrue(stored.isSearchable());
		// the new-property form reads back what copyToInstance filled
		com.braretro.oms.olapi.beans.DataInstance copy = new com.braretro.oms.olapi.beans.DataInstance(desk.getBrowser().getClass("oms_sch_property"));
		stored.copyToInstance(copy);
		new PropertyVO().updateFromInstance(copy);
		sleep(1000);
		press(o, "Description...");
		CLJInternalFrameOpenInstance d = frame(CLJInternalFrameOpenInstance.class, k -> k.getClassname().equals("oms_descriptions"));
		type(d, "comments", RUN);
		HolmesDriver.click(d, "Save");
		waitFor("class description", () -> RUN.equals(sql("SELECT comments FROM oms_descriptions WHERE name='t_customer'")));
		edt(() -> d.doDefaultCloseAction());
		Component label = HolmesDriver.find(o, k -> k instanceof javax.swing.JLabel && "email".equals(k.getName()));
		edt(() -> label.dispatchEvent(new java.awt.event.MouseEvent(label, java.awt.event.MouseEvent.MOUSE_CLICKED, 0,
				java.awt.event.InputEvent.BUTTON3_DOWN_MASK, 2, 2, 1, true, java.awt.event.MouseEvent.BUTTON3)));
		clickAny("Description...");
		CLJInternalFrameOpenInstance pd = frame(CLJInternalFrameOpenInstance.class, k -> k.getClassname().equals("oms_descriptions"));
		type(pd, "short_desc", "E-mail " + RUN);
		HolmesDriver.click(pd, "Save");
		String propDesc = "SELECT COUNT(*) FROM oms_descriptions WHERE name='t_customer.email' AND short_desc=?";
		waitFor("property description", () -> "1".equals(sql(propDesc, "E-mail " + RUN)));
		menu("Tools/Design Mode");
		// the control panel
		menu("Tools/Control Panel");
		Component cp = frame(com.braretro.omcrm.gui.ControlPanel.class, k -> true);
		// the descriptions panel: export to a file, import a description from it
		tab(cp, "Descriptions");
		press(cp, "Labeller");
		Component dp = frame(com.braretro.oms.guiom.internal.tools.DescriptionsPanel.class, k -> true);
		file = File.createTempFile("desc", ".xml.gz"); // export writes gzip
		HolmesDriver.click(dp, "Export");
		waitFor("export", () -> file.length() > 0);
		edt(() -> {}); // the export (on the event thread) has ended
		sql("DELETE FROM oms_descriptions WHERE name='t_customer.email'");
		HolmesDriver.click(dp, "Import");
		Window imp = HolmesDriver.await(w -> HolmesDriver.find(w, k -> k instanceof com.braretro.oms.guiom.internal.tools.JPanelImportDescriptions) != null);
		selectRow(imp, "E-mail " + RUN);
		HolmesDriver.click(imp, "Import");
		waitFor("import", () -> "1".equals(sql(propDesc, "E-mail " + RUN)));
		HolmesDriver.click(imp, "Done");
		// a new list with one element
		tab(cp, "Lists");
		HolmesDriver.click(cp, "New");
		edt(() -> table(cp, "List").setValueAt("lst" + RUN, table(cp, "List").getRowCount() - 1, 0));
		HolmesDriver.click(cp, "Add");
		edt(() -> {
			table(cp, "Name").setValueAt("one", 0, 0);
			table(cp, "Name").setValueAt("1", 0, 1);
		});
		HolmesDriver.click(cp, "Save");
		waitFor("list", () -> "one".equals(sql("SELECT e.name FROM oms_list l JOIN oms_list_elm e ON e.list_id=l.id WHERE l.name=?", "lst" + RUN)));
		// a new relation: its form (CLJIFNewRelation) offers the classes in lists
		tab(cp, "Data model");
		tab(cp, "Relations");
		HolmesDriver.click(cp, "New");
		frame(CLJIFNewRelation.class, k -> HolmesDriver.find(k, c -> "src_class_id".equals(c.getName()) && c instanceof com.braretro.oms.guiom.comp.JComboList) != null);
		for (Component f : new Component[] { dp, cp })
			SwingUtilities.invokeLater(() -> ((JInternalFrame) f).doDefaultCloseAction());
	}

	@Test
	public void consoleAndDeskCommands() throws Exception {
		// the SQL console
		menu("View/Console");
		ConsoleImpl c = frame(ConsoleImpl.class, k -> true);
		edt(() -> ((javax.swing.JTextArea) HolmesDriver.find(c, k -> k instanceof javax.swing.JTextArea)).setText("SELECT id, username FROM oms_user WHERE username='admin'"));
		HolmesDriver.click(c, "Start");
		com.braretro.oms.guiom.panel.CLJPanelResults r = (com.braretro.oms.guiom.panel.CLJPanelResults) HolmesDriver.find(c, k -> k instanceof com.braretro.oms.guiom.panel.CLJPanelResults);
		waitFor("console rows", () -> r.getResultSet() != null);
		assertEquals("admin", r.getResultSet().getInstance(0).getValue("username"));
		// its rows have the class that the table's renderer looks up on each repaint
		InstanceSetTable rt = (InstanceSetTable) HolmesDriver.find(r, k -> k instanceof InstanceSetTable);
		String[] rowClass = new String[1];
		edt(() -> rowClass[0] = rt.getInstanceByViewRow(rt.getRowCount() - 1).getClassname());
		assertEquals("oms_user", rowClass[0]);
		// about, user message, reset, memory usage, appearance, module, windows
		menu("Help/About");
		waitFor("about", () -> MSGS.contains("about"));
		menu("Help/Welcome");
		waitFor("usermsg", () -> "Welcome to HOLMES".equals(desk.jStatusLabel.getText()));
		menu("View/Memory Usage");
		waitFor("memory", () -> HolmesDriver.find(com.braretro.oms.guiom.internal.tools.ToolbarsHelper.getToolbarPanel(), k -> k instanceof javax.swing.JTextArea && k.isShowing()) != null);
		menu("Tools/Appearance Nimbus");
		waitFor("nimbus", () -> javax.swing.UIManager.getLookAndFeel().getName().equals("Nimbus"));
		menu("Tools/Appearance Metal");
		waitFor("metal", () -> javax.swing.UIManager.getLookAndFeel().getName().equals("Metal"));
		// a module: the menus are built again, New and Select with its classes
		Component newMenu = HolmesDriver.find(desk.getJMenuBar(), "New");
		menu("Tools/Module oms");
		edt(() -> {}); // the click has been handled
		assertTrue(HolmesDriver.find(desk.getJMenuBar(), "New") != newMenu);
		menu("View/Web Browser");
		CLWebBrowserIFrame wb = frame(CLWebBrowserIFrame.class, k -> true);
		assertEquals("http://127.0.0.1:8080/oms", ((JTextField) HolmesDriver.find(wb, k -> k instanceof JTextField)).getText());
		// Cascade places maximized forms 30 px apart, each at its own size
		edt(() -> {
			try {
				c.setMaximum(true);
				wb.setMaximum(true);
			} catch (PropertyVetoException e) {
				throw new RuntimeException(e);
			}
		});
		menu("Window/Cascade");
		waitFor("cascade", () -> c.getX() != wb.getX() && c.getX() % 30 == 0 && wb.getX() % 30 == 0 && c.getY() == c.getX() && wb.getY() == wb.getX());
		for (String m : new String[] { "Window/Tile", "Window/Minimize All", "Window/Close All" })
			menu(m);
		waitFor("closed", () -> desk.jDesktopPane.getAllFrames().length == 0);
		menu("File/Reset");
		waitFor("reset", () -> HolmesDriver.find(desk.getJMenuBar(), "Exit") != null);
		// passwords: a user changes his, the administrator resets it and unlocks the account
		String u = "u" + RUN, id = Long.toString(600000 + System.currentTimeMillis() % 100000);
		sql("INSERT INTO oms_user (id, username, passwd, is_system_admin, login_fails) VALUES (?, ?, MD5('old'), 0, 0)", id, u);
		inputs = new Object[] { u, "old", "new1", "new1" };
		menu("Tools/Change Password");
		waitFor("changed", () -> "1".equals(sql("SELECT COUNT(*) FROM oms_user WHERE username=? AND passwd=MD5('new1')", u)));
		sql("UPDATE oms_user SET login_fails=5 WHERE username=?", u);
		inputs = new Object[] { "admin", "admin", u, "new2", "new2", true };
		menu("Tools/Reset Password");
		waitFor("reset and unlocked", () -> "1".equals(sql("SELECT COUNT(*) FROM oms_user WHERE username=? AND passwd=MD5('new2') AND login_fails=0", u)));
		waitFor("unlock", () -> MSGS.contains("Account unlocked"));
		sql("DELETE FROM oms_user WHERE username=?", u);
		// toolbars: a menu item as a toolbar button
		menu("View/Toolbars");
		Component t = frame(com.braretro.oms.guiom.internal.tools.SelectToolbarsInternalFrame.class, k -> true);
		selectRow(t, "File/Refresh");
		HolmesDriver.click(t, "Select");
		waitFor("toolbar", () -> com.braretro.oms.guiom.internal.tools.ToolbarsHelper.getToolbarButton("File/Refresh") != null);
	}

	@Test
	public void attachments() throws Exception {
		String name = "cus" + RUN, id = Long.toString(800000 + System.currentTimeMillis() % 100000);
		sql("INSERT INTO t_customer (id, name) VALUES (?, ?)", id, name);
		CLJInternalFrameOpenInstance o = open("t_customer", "Customer", "name", name);
		file = File.createTempFile("att", ".txt");
		java.nio.file.Files.write(file.toPath(), name.getBytes());
		HolmesDriver.click(o, "Upload File...");
		String att = "SELECT COUNT(*) FROM oms_attachment WHERE focus_type=27 AND focus_id=?";
		waitFor("upload", () -> "1".equals(sql(att, id)));
		waitFor("listed", () -> HolmesDriver.find(o, "Delete File...") != null);
		Component a = HolmesDriver.find(o, k -> k instanceof com.braretro.oms.guiom.comp.AttachmentsPanel);
		edt(() -> ((com.braretro.oms.guiom.comp.AttachmentsPanel) a).setFocus(o.getInstance())); // the same record again: still one row
		int[] rows = { 0 };
		assertEquals(null, HolmesDriver.find(a, k -> k instanceof AbstractButton && "Delete File...".equals(((AbstractButton) k).getText()) && ++rows[0] > 1));
		HolmesDriver.click(a, "Open");
		File saved = new File(file.getPath() + ".saved");
		file = saved;
		HolmesDriver.click(a, "Save");
		waitFor("saved", () -> saved.length() > 0);
		assertEquals(name, new String(java.nio.file.Files.readAllBytes(saved.toPath())));
		saved.delete();
		HolmesDriver.click(a, "Delete File...");
		waitFor("deleted", () -> "0".equals(sql(att, id)));
		// a picture field: its menu changes the picture (from a file), then shows it
		com.braretro.oms.guiom.comp.PictureButton pb = new com.braretro.oms.guiom.comp.PictureButton(null);
		file = new File(getClass().getResource("/img/nopic.png").toURI());
		SwingUtilities.invokeLater(() -> pb.actionPerformed(new java.awt.event.ActionEvent(pb, 0, "Change picture")));
		waitFor("picture", () -> pb.getValue() != null);
		edt(() -> pb.actionPerformed(new java.awt.event.ActionEvent(pb, 0, "Show picture")));
	}

	@Test
	public void newSelectOpenDelete() throws Exception {
		String name = "prj" + RUN;
		menu("New/t_project");
		CLJInternalFrameNewInstance n = frame(CLJInternalFrameNewInstance.class, k -> k.getClassname().equals("t_project"));
		type(n, "name", name);
		assertTrue(MSGS.toString(), MSGS.contains("Fill status"));
		type(n, "status", "1");
		type(n, "escalation_level", "0");
		HolmesDriver.click(n, "Save");
		waitFor("row", () -> sql("SELECT oid FROM t_project WHERE name=?", name) != null);
		waitFor("saved", () -> MSGS.stream().anyMatch(m -> m.startsWith("Saved successfully")));
		// Select: search by name, open the result
		menu("Select/t_project");
		CLJInternalFrameSelectInstances s = search("t_project", "name", name);
		assertEquals(name, s.getJPanelResultsTable().getResultSet().getInstance(0).getValue("name"));
		assertEquals(1, s.getJPanelResultsTable().getResultSet().getInstanceCount()); // the table's filter row is no record
		mouse(s, "Open");
		// Open: the instance form with its relation tabs; Save updates the row
		CLJInternalFrameOpenInstance o = frame(CLJInternalFrameOpenInstance.class, k -> k.getTitle().contains(name));
		type(o, "title", "T" + RUN);
		HolmesDriver.click(o, "Save");
		waitFor("update", () -> ("T" + RUN).equals(sql("SELECT title FROM t_project WHERE name=?", name)));
		// File/Refresh shows the stored values in the open forms
		sql("UPDATE t_project SET title=? WHERE name=?", "R" + RUN, name);
		menu("File/Refresh");
		waitFor("refresh", () -> ("R" + RUN).equals(((JTextComponent) HolmesDriver.find(o, k -> k instanceof JTextComponent && "title".equals(k.getName()))).getText()));
		// Relations: new-relate, select-relate, unrelate (project2product, through mtm_project_product)
		String oid = sql("SELECT oid FROM t_project WHERE name=?", name), p1 = "p1" + RUN, p2 = "p2" + RUN;
		Instance product = desk.getBrowser().newInstance("t_m_product");
		product.setValue("name", p2);
		desk.getBrowser().create(product); // its key from the table's sequence, as the form's
		tab(o, "project2product");
		HolmesDriver.click(o, "Add t_m_product");
		CLJInternalFrameNewInstance n2 = frame(CLJInternalFrameNewInstance.class, k -> k.getClassname().equals("t_m_product"));
		type(n2, "name", p1);
		HolmesDriver.click(n2, "Save");
		HolmesDriver.click(n2, "Use & Done");
		String related = "SELECT COUNT(*) FROM mtm_project_product WHERE project_id=?";
		waitFor("new-relate", () -> "1".equals(sql(related, oid)));
		HolmesDriver.click(o, "Select t_m_product");
		HolmesDriver.click(search("t_m_product", "name", p2), "Use Selected & Done");
		waitFor("select-relate", () -> "2".equals(sql(related, oid)));
		sleep(1000);
		selectRow(o.getActiveTab(), p2);
		HolmesDriver.click(o, "Unrelate t_m_product");
		waitFor("unrelate", () -> "1".equals(sql(related, oid)));
		// a method button: accept makes the user the owner
		HolmesDriver.click(o, "accept");
		waitFor("accept", () -> "1".equals(sql("SELECT owner FROM t_project WHERE oid=?", oid)));
		// the results menu: export as CSV, delete (the delete form)
		File csv = new File("export.csv");
		HolmesDriver.click(s.getJPanelResultsTable().getPopup(), "Export CSV");
		waitFor("export", () -> csv.exists() && csv.length() > 0);
		csv.delete();
		selectRow(s, name);
		HolmesDriver.click(s.getJPanelResultsTable().getPopup(), "Delete...");
		mouse(frame(CLJInternalFrameDeleteInstance.class, k -> true), "Delete");
		waitFor("delete", () -> sql("SELECT oid FROM t_project WHERE oid=?", oid) == null);
	}

	@Test
	public void editAfterSaveIsNotDroppedSilently() throws Exception {
		String an = "edt" + RUN;
		Instance address = desk.getBrowser().newInstance("t_address");
		address.setValue("name", an);
		String id = "" + desk.getBrowser().create(address);
		CLJInternalFrameOpenInstance o = open("t_address", "t_address", "name", an);
		type(o, "city", "C" + RUN);
		HolmesDriver.click(o, "Save");
		waitFor("saved", () -> MSGS.contains("Saved successfully [#" + id + "]"));
		sleep(1000);
		edt(() -> {});
		// an edit after the save: File/Refresh asks before it drops the edit
		String ask = "Unsaved changes will be lost. Override changes?";
		long asked = MSGS.stream().filter(ask::equals).count();
		type(o, "city", "D" + RUN);
		menu("File/Refresh");
		waitFor("asked", () -> MSGS.stream().filter(ask::equals).count() > asked);
	}

	@Test
	public void recordFormFields() throws Exception {
		// File/Refresh shows a field that was cleared in the database as empty
		String an = "clr" + RUN;
		Instance address = desk.getBrowser().newInstance("t_address");
		address.setValue("name", an);
		address.setValue("city", "C" + RUN);
		String id = "" + desk.getBrowser().create(address);
		CLJInternalFrameOpenInstance o = open("t_address", "t_address", "name", an);
		sql("UPDATE t_address SET city = NULL WHERE oid = ?", id);
		menu("File/Refresh");
		waitFor("cleared", () -> "".equals(((JTextComponent) HolmesDriver.find(o, k -> k instanceof JTextComponent && "city".equals(k.getName()))).getText()));
		// a text longer than 30 characters gets a pane that keeps to its length as it is typed
		PropertyVO notes = new PropertyVO();
		notes.setName("notes");
		notes.setSqlType(java.sql.Types.VARCHAR);
		notes.setSize(40);
		JTextComponent pane = (JTextComponent) desk.getComponentMapper().getComponent(desk.getBrowser().getClass("t_address"), notes, null);
		pane.setText(String.format("%45s", "x"));
		for (java.awt.event.KeyListener l : pane.getKeyListeners())
			l.keyReleased(null);
		assertEquals(40, pane.getText().length());
	}

	@Test
	public void foreignKeyRelation() throws Exception {
		// relate and unrelate an account from the tab of its bill-to address (t_account.bill2address)
		String an = "adr" + RUN, ac = "acc" + RUN;
		Instance address = desk.getBrowser().newInstance("t_address"), account = desk.getBrowser().newInstance("t_account");
		address.setValue("name", an);
		account.setValue("name", ac);
		String id = "" + desk.getBrowser().create(address), cid = "" + desk.getBrowser().create(account);
		CLJInternalFrameOpenInstance o = open("t_address", "t_address", "name", an);
		tab(o, "t_address.oid@t_account.bill2address");
		HolmesDriver.click(o, "Select t_account");
		HolmesDriver.click(search("t_account", "name", ac), "Use Selected & Done");
		String fk = "SELECT bill2address FROM t_account WHERE oid=?";
		waitFor("related", () -> id.equals(sql(fk, cid)));
		sleep(1000);
		selectRow(o.getActiveTab(), ac);
		HolmesDriver.click(o, "Unrelate t_account");
		waitFor("unrelated", () -> sql(fk, cid) == null);
		waitFor("no longer listed", () -> {
			InstanceSetTable t = (InstanceSetTable) HolmesDriver.find(o.getActiveTab(), k -> k instanceof InstanceSetTable);
			for (int r = 0; r < t.getRowCount(); r++)
				for (int c = 0; c < t.getColumnCount(); c++)
					if (ac.equals(t.getValueAt(r, c)))
						return false;
			return true;
		});
	}
}
