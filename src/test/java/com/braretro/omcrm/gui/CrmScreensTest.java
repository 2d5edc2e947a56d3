package com.braretro.omcrm.gui;

import static com.braretro.omcrm.CrmDesk.*;
import static com.braretro.oms.guiom.HolmesDriver.*;
import static org.junit.Assert.*;

import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.iframe.*;
import com.braretro.oms.guiom.panel.CLJPanelInstanceEditor;
import com.braretro.oms.olapi.beans.Instance;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.lang.reflect.Field;
import java.util.Calendar;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/** The CRM screens in the running client (under xvfb-run): forms, console, notes, mail. */
public class CrmScreensTest {

	static Object get(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Opens the form of a UI command ("new", "open", "select") as the menus and results do. */
	static void open(String cmd, String cls, Object oids) throws Exception {
		OMSAction a = action(OMSAction.ACTION_TYPE_UI, cmd, cls, null);
		a.putValue("oids", oids);
		send(a);
	}

	/** Types a value into a form field: the editor's value, then the field loses the focus. */
	static void type(CLJPanelInstanceEditor ed, String name, Object v) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Component c = ed.getComponent(name);
			if (c instanceof JTextComponent)
				((JTextComponent) c).setText(v.toString());
			else
				ed.setValue(ed.getInstance().getIndex(name), v);
			for (java.awt.event.FocusListener l : c.getFocusListeners())
				l.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
		});
	}

	@Test
	public void finDetailAndMeetingForms() throws Exception {
		open("new", "t_financial_detail", null);
		CLJInternalFrameNewInstanceFinDetail fd = frame(CLJInternalFrameNewInstanceFinDetail.class, k -> true);
		CLJPanelInstanceEditor ed = (CLJPanelInstanceEditor) get(fd, CLJInternalFrameNewInstance.class, "jPanelInstance");
		type(ed, "sales_unit_price", 2.5f);
		type(ed, "sales_unit_qty", 4f);
		assertEquals(MSGS.toString(), "10.0", String.valueOf(fd.getInstance().getValue("sales_amount")));

		open("new", "t_meeting", null);
		CLJInternalFrameNewInstanceMeeting m = frame(CLJInternalFrameNewInstanceMeeting.class, k -> true);
		ed = (CLJPanelInstanceEditor) get(m, CLJInternalFrameNewInstance.class, "jPanelInstance");
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MARCH, 5, 14, 30, 0);
		type(ed, "date_start", new java.sql.Timestamp(c.getTimeInMillis()).toString().substring(0, 19));
		Instance i = m.getInstance();
		assertEquals("2024 3 5 14 30", i.getValue("year") + " " + i.getValue("month") + " " + i.getValue("day") + " "
				+ i.getValue("hour") + " " + i.getValue("minute"));
		// a stored meeting moved to November
		long mid = save(i);
		open("open", "t_meeting", mid);
		CLJInternalFrameOpenInstanceMeeting om = frame(CLJInternalFrameOpenInstanceMeeting.class, k -> k.getInstance() != null && k.getInstance().getId() == mid);
		type((CLJPanelInstanceEditor) get(om, CLJInternalFrameOpenInstance.class, "jPanelInstance"), "date_start", "2027-11-14 09:26:00");
		assertEquals(11, om.getInstance().getValue("month"));
		// a time without seconds does not parse, rather than turning into midnight
		com.braretro.swing.DateTimeField dt = new com.braretro.swing.DateTimeField();
		dt.setText("2027-11-14 09:26");
		assertNull(dt.getDate());
	}

	@Test
	public void folderContactNoteAndControllerForms() throws Exception {
		long uid = desk().getUserInstance().getId();
		open("new", "t_m_folder", null);
		NewFolder nf = frame(NewFolder.class, k -> true);
		Component owner = ((CLJPanelInstanceEditor) get(nf, CLJInternalFrameNewInstance.class, "jPanelInstance")).getComponent("owner");
		assertFalse(owner.isEnabled());
		assertEquals("" + uid, ((JTextComponent) owner).getText());

		Instance p = browser().newInstance("t_person");
		p.setValue("lastname", "contact" + RUN);
		long pid = save(p);
		open("open", "t_person", pid);
		assertNotNull(frame(EditContact.class, k -> k.getInstance().getId() == pid));
		// a contact deleted meanwhile: its save updates no row and keeps its id, so the next save makes no new row
		Instance gone = browser().newInstance("t_person");
		gone.setValue("lastname", "gone" + RUN);
		long gid = save(gone);
		sql("DELETE FROM t_person WHERE oid=?", gid);
		send(action(OMSAction.ACTION_TYPE_DATA, "save", "t_person", new Instance[] { gone }));
		assertEquals(gid, gone.getId());

		// CustomController opens a console row (v_wfo_case) as its t_case
		Instance cs = browser().newInstance("t_case");
		cs.setValue("title", "console " + RUN);
		long cid = save(cs);
		String wid = sql("SELECT id FROM v_wfo_case WHERE oid=?", cid);
		open("open", "v_wfo_case", wid);
		assertNotNull(frame(CLJInternalFrameOpenInstance.class, k -> k.getInstance() != null
				&& "t_case".equals(k.getInstance().getClassname()) && k.getInstance().getId() == cid));

		AddNoteIFrame an = new AddNoteIFrame();
		SwingUtilities.invokeAndWait(() -> {
			an.init((java.awt.event.ActionEvent) null);
			desk().addFrame(an);
			an.setVisible(true);
			((AddNotePanel) find(an, k -> k instanceof AddNotePanel)).setText("note " + RUN);
			((AbstractButton) find(an, k -> k instanceof AbstractButton && "Add note".equals(((AbstractButton) k).getText()))).doClick();
		});
		waitFor("note frame closed", () -> !an.isShowing());
	}

	@Test
	public void consoleFoldersQueuesQueriesAndMail() throws Exception {
		Instance cs = browser().newInstance("t_case");
		cs.setValue("title", "queued " + RUN);
		long cid = save(cs);
		method("dispatch", browser().getInstance("t_case", cid), "ARG_queue", "Sales");
		Instance other = browser().newInstance("t_case");
		other.setValue("title", "unqueued " + RUN);
		save(other);
		// a saved query (a text query: its rows come with no class of their own), shared by owner 1
		String query = "My/Open cases " + RUN;
		sql("INSERT INTO oms_query (id, owner, source) VALUES (?, 1, ?)", query, "SELECT oid, title, 't_case' AS type FROM t_case");
		javax.swing.JMenuBar bar = desk().getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (Component k : bar.getMenu(i).getMenuComponents())
				if (k instanceof AbstractButton && "CRM Console".equals(((AbstractButton) k).getText()))
					SwingUtilities.invokeLater(() -> ((AbstractButton) k).doClick());
		Console con = frame(Console.class, k -> true);
		assertSame(con, desk().getConsole());
		JTree tree = con.directoryPanel.tree;
		TreePath[] sales = new TreePath[1], mine = new TreePath[1];
		walk(tree, new TreePath(tree.getModel().getRoot()), sales, "Sales", mine, "My cases");
		assertNotNull(findPath(tree, "Default"));
		assertNotNull(findPath(tree, "Created today"));
		TreePath saved = findPath(tree, "Open cases " + RUN);
		SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(saved));
		waitFor("saved query", () -> con.jPanelRight.isShowing() && table(con) != null && contains(table(con), "unqueued " + RUN));
		sql("DELETE FROM oms_query WHERE id=?", query);
		// the other nodes show their rows after it
		SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(sales[0]));
		waitFor("queue results", () -> contains(table(con), "queued " + RUN) && !contains(table(con), "unqueued " + RUN));
		SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(mine[0]));
		waitFor("my cases", () -> contains(table(con), "queued " + RUN));

		GreenMail gm = new GreenMail(ServerSetupTest.IMAP);
		gm.start();
		try {
			javax.mail.internet.MimeMessage msg = new javax.mail.internet.MimeMessage(javax.mail.Session.getInstance(new java.util.Properties()));
			msg.setFrom(new javax.mail.internet.InternetAddress("x@localhost"));
			msg.setRecipient(javax.mail.Message.RecipientType.TO, new javax.mail.internet.InternetAddress("oms@localhost"));
			msg.setSubject("hello " + RUN);
			msg.setText("body");
			msg.setSentDate(new java.util.Date());
			gm.setUser("oms@localhost", "oms", "oms").deliver(msg);
			Mail mail = new Mail(); // as DirectoryPanel's e-mail node: a Mail pane in a frame
			CLBasicInternalFrame mf = new CLBasicInternalFrame();
			SwingUtilities.invokeAndWait(() -> {
				mf.add(mail);
				desk().addFrame(mf);
				mf.setVisible(true);
			});
			JTree folders = (JTree) get(mail, Mail.class, "jTreeFolders");
			TreePath inbox = findPath(folders, "INBOX");
			SwingUtilities.invokeAndWait(() -> folders.setSelectionPath(inbox));
			waitFor("mail headers", () -> {
				try {
					return contains((JTable) get(mail, Mail.class, "jTableMessages"), "hello " + RUN);
				} catch (Exception e) {
					return false;
				}
			});
		} finally {
			gm.stop();
		}
	}

	static void walk(JTree t, TreePath p, TreePath[] a, String an, TreePath[] b, String bn) {
		TreeNode n = (TreeNode) p.getLastPathComponent();
		if (n.toString().equals(an))
			a[0] = p;
		if (n.toString().equals(bn))
			b[0] = p;
		for (int i = 0; i < n.getChildCount(); i++)
			walk(t, p.pathByAddingChild(n.getChildAt(i)), a, an, b, bn);
	}

	static TreePath findPath(JTree t, String name) {
		TreePath[] r = new TreePath[1];
		walk(t, new TreePath(t.getModel().getRoot()), r, name, new TreePath[1], "\u0000");
		return r[0];
	}

	static JTable table(Console con) {
		return (JTable) find(con.jPanelRight, k -> k instanceof JTable);
	}

	static boolean contains(JTable t, String s) {
		if (t == null)
			return false;
		for (int r = 0; r < t.getRowCount(); r++)
			for (int c = 0; c < t.getColumnCount(); c++)
				if (s.equals(String.valueOf(t.getValueAt(r, c))))
					return true;
		return false;
	}
}
