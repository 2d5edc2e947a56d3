/*
 * Queues three mails through SvcSendMail on the poller's own browser, runs one ActionPoller pass,
 * and checks the outcome both in GreenMail and in the item status read over plain JDBC. The item
 * with a valid sender and recipient must arrive once and end at status 2; the bad recipient and
 * the missing sender must each leave their item at status 5. Subjects carry System.nanoTime so
 * status can find each item by its subject argument.
 */
package com.braretro.oms.daemon;

import static org.junit.Assert.assertEquals;

import com.braretro.oms.blapi.SvcSendMail;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import org.junit.Test;

/** ActionPoller runs queued "sendmail" items: one is delivered over SMTP, one fails. */
public class ActionPollerTest {
	/**
	 * Connection settings handed to ActionPoller: database type, host, port, schema, user and
	 * password, then "en".
	 */
	public static final String[] DB = { "mysql", "127.0.0.1", "3306", "oms", "admin", "admin", "en" };

	/**
	 * Joins each action item to its "subject" argument row; rs.next is not checked, so a subject
	 * with no item makes getInt throw because the cursor is on no row.
	 */
	static int status(String subject) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/oms", "admin", "admin");
				PreparedStatement ps = c.prepareStatement("SELECT i.status FROM oms_action_item i JOIN oms_action_item_arg a"
						+ " ON a.action_item_id = i.id WHERE a.name = 'subject' AND a.value = ?")) {
			ps.setString(1, subject);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void sendsQueuedMail() throws Exception {
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP);
		mail.setUser("oms@localhost", "oms", "oms"); // the SMTP login of mail.properties
		mail.start();
		try {
			ActionPoller poller = new ActionPoller(0, DB);
			String ok = "ok " + System.nanoTime(), bad = "bad " + System.nanoTime(), nofrom = "nofrom " + System.nanoTime();
			Date from = new Date(System.currentTimeMillis() - 60000), to = new Date(System.currentTimeMillis() + 3600000);
			SvcSendMail.scheduleEmail(poller.clbrowser, from, to, null, "oms@localhost", "user@localhost", null, ok, "hello");
			SvcSendMail.scheduleEmail(poller.clbrowser, from, to, null, "oms@localhost", "not an address@", null, bad, "x");
			SvcSendMail.scheduleEmail(poller.clbrowser, from, to, null, null, "user@localhost", null, nofrom, "x");
			poller.doWork();
			int n = 0; // other pending items of the database may mail too
			for (javax.mail.Message m : mail.getReceivedMessages())
				n += ok.equals(m.getSubject()) ? 1 : 0;
			assertEquals(1, n);
			assertEquals(2, status(ok));
			assertEquals(5, status(bad));
			assertEquals(5, status(nofrom));
		} finally {
			mail.stop();
		}
	}
}
