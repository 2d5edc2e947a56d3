/*
 * Delivers three mails to an in-memory IMAP inbox, starts MailerDaemon.main on a daemon thread and
 * polls the database until each mail has become a t_case joined to a t_notes row. Then the inbox
 * must be empty and ARCHIVE must hold all three.
 */
package com.braretro.omcrm.batch;

import static org.junit.Assert.assertEquals;

import com.braretro.oms.daemon.ActionPollerTest;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

/** MailerDaemon turns each inbox mail into a t_case with a linked t_notes and moves it to ARCHIVE. */
public class MailerDaemonTest {
	@Test
	public void mailBecomesCase() throws Exception {
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP_IMAP);
		GreenMailUser user = mail.setUser("oms@localhost", "oms", "oms"); // the IMAP login of mail.properties
		mail.start();
		try {
			// Made before the daemon starts, so there is an ARCHIVE folder to move mail into.
			MailFolder archive = mail.getManagers().getImapHostManager().createMailbox(user, "ARCHIVE");
			String subject = "help " + System.nanoTime();
			for (String s : new String[] { " a", " b", " c" }) {
				MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
				if (!s.equals(" c")) // " c" comes with no sender
					m.setFrom(new InternetAddress("customer@localhost"));
				m.setSubject(subject + s);
				m.setText("it broke");
				user.deliver(m);
			}
			Thread t = new Thread(() -> MailerDaemon.main(ActionPollerTest.DB));
			t.setDaemon(true); // it polls forever
			t.start();
			int n = 0;
			try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/oms", "admin", "admin");
					PreparedStatement ps = c.prepareStatement("SELECT count(*) FROM t_case k JOIN mtm_case_notes m ON m.case_id = k.oid"
							+ " JOIN t_notes n ON n.oid = m.notes_id WHERE k.title LIKE ? AND n.text LIKE ?")) {
				// The nanoTime in the subject limits the match to this run, and _ stands for
				// exactly the one letter after the space.
				ps.setString(1, "Mail:" + subject + " _");
				ps.setString(2, "Received message:" + subject + " _%");
				// Up to 60 polls half a second apart, about 30 seconds, ending once all three rows
				// are found.
				for (int i = 0; i < 60 && n < 3; i++, Thread.sleep(500)) {
					ResultSet rs = ps.executeQuery();
					rs.next();
					n = rs.getInt(1);
				}
			}
			assertEquals(3, n);
			// A pause before counting the folders, as the move can lag behind the rows.
			Thread.sleep(1000);
			assertEquals(0, mail.getManagers().getImapHostManager().getInbox(user).getMessageCount());
			assertEquals(3, archive.getMessageCount());
		} finally {
			mail.stop();
		}
	}
}
