/*
 * Sends workflow and save events through the running client of CrmDesk and reads the resulting
 * rows back with sql. The tests cover init and save of each workflow class, a case taken through
 * its buttons, and a user saved twice.
 */
package com.braretro.oms.blapi;

import static com.braretro.omcrm.CrmDesk.*;
import static com.braretro.oms.guiom.HolmesDriver.sql;
import static org.junit.Assert.*;

import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.actions.ui.InitAction;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.util.cipher.MD5;

import java.util.Date;

import org.junit.Test;

/** Workflow services and user saving, sent as the running client sends them (see CrmDesk). */
public class CrmServicesTest {

	@Test
	public void initAndSaveEachWorkflowClass() throws Exception {
		CLBrowser b = browser();
		for (String cls : new String[] { "t_case", "t_opportunity", "t_order", "t_quote", "t_solution", "t_task", "t_project" }) {
			Instance i = b.newInstance(cls);
			i.setValue("title", cls + " " + RUN);
			if (cls.equals("t_task"))
				i.setValue("date_due", new Date(System.currentTimeMillis() + 86400000L));
			send(new InitAction(b.getClass(cls), i));
			// Every class but t_task and t_project must get a ref of 12 digits, an underscore and
			// 6 more characters.
			if (!cls.equals("t_task") && !cls.equals("t_project"))
				assertTrue(cls, String.valueOf(i.getValue("ref")).matches("\\d{12}_.{6}"));
			long id = save(i);
			assertTrue(cls, id > 0);
			String w = " FROM " + cls + " WHERE oid=?";
			assertEquals(cls, "1", sql("SELECT creator" + w, id));
			assertEquals(cls, "1", sql("SELECT owner" + w, id));
			assertNotNull(cls, sql("SELECT creation_time" + w, id));
			if (cls.equals("t_task"))
				assertNotNull(sql("SELECT escalation_time" + w, id));
			// Rows tied to the instance match on focus_type, the oms_sch_class id looked up by
			// class name, and focus_id, its oid; the replace prefixes both with the item table's
			// alias for the join.
			String f = " WHERE focus_type=(SELECT id FROM oms_sch_class WHERE name=?) AND focus_id=?";
			assertEquals(cls, "1", sql("SELECT user_id FROM t_activity" + f, cls, id));
			assertEquals(cls, cls, sql("SELECT type FROM oms_wfo" + f, cls, id));
			assertEquals(cls, "slamanager", sql("SELECT a.name FROM oms_action_item i JOIN oms_action a ON a.id=i.action_id"
					+ f.replace("focus_", "i.focus_"), cls, id));
		}
	}

	@Test
	public void caseButtons() throws Exception {
		CLBrowser b = browser();
		Instance c = b.newInstance("t_case");
		c.setValue("title", "buttons " + RUN);
		long id = save(c);
		String st = "SELECT status FROM t_case WHERE oid=?";
		String inQueue = "SELECT q.name FROM mtm_wfo_queue m JOIN t_m_queue q ON q.oid=m.id2 WHERE m.rel_id=101 AND m.id1=?";
		method("dispatch", b.getInstance("t_case", id), "ARG_queue", "Sales");
		assertEquals("3", sql(st, id));
		assertEquals("Sales", sql(inQueue, id));
		method("forward", b.getInstance("t_case", id), "ARG_queue", "Support");
		assertEquals("Support", sql(inQueue, id));
		method("accept", b.getInstance("t_case", id));
		assertEquals("2", sql(st, id));
		assertEquals("Default", sql("SELECT f.name FROM mtm_wfo_folder m JOIN t_m_folder f ON f.oid=m.id2 WHERE m.rel_id=102 AND m.id1=?", id));
		method("reject", b.getInstance("t_case", id));
		assertEquals("4", sql(st, id));
		method("yank", b.getInstance("t_case", id));
		assertEquals("2", sql(st, id));
		method("close", b.getInstance("t_case", id));
		assertEquals("6", sql(st, id));
		assertEquals("1", sql("SELECT closed_by FROM t_case WHERE oid=?", id));
		assertNotNull(sql("SELECT close_time FROM t_case WHERE oid=?", id));
		// Seven activities: one from the save and one for each of the six buttons.
		assertEquals("7", sql("SELECT COUNT(*) FROM t_activity WHERE focus_type=118 AND focus_id=?", id));
	}

	@Test
	public void saveUserHashesThePasswordOnce() throws Exception {
		CLBrowser b = browser();
		Instance u = b.newInstance("oms_user");
		u.setValue("username", "u" + RUN);
		u.setValue("passwd", "secret");
		long id = save(u);
		String pw = "SELECT passwd FROM oms_user WHERE id=?";
		assertEquals(MD5.hash("secret"), sql(pw, id));
		// Connecting with the new name and plain password checks that the save also created a
		// database login for the user.
		java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/oms", "u" + RUN, "secret").close(); // its database account
		Instance e = b.getInstance("oms_user", id);
		// A second save that changes only lang; the hash must stay as it was, so the stored hash
		// is not hashed again.
		e.setValue("lang", "en");
		send(action(OMSAction.ACTION_TYPE_DATA, "save", "oms_user", new Instance[] { e }));
		assertEquals(MD5.hash("secret"), sql(pw, id));
		// Two saves, so two activities whose text begins with the user's quoted name.
		assertEquals("2", sql("SELECT COUNT(*) FROM t_activity WHERE user_id=1 AND text LIKE ?", "User 'u" + RUN + "'%"));
	}
}
