/*
 * Inserts a throwaway oms_doc template whose subject and body hold a <who> placeholder and starts
 * a GreenMail SMTP server on port 3025. It then boots the EJB layer and has MailManager mail the
 * template twice, finding each delivered message by its recipient. The finally block stops the
 * server and deletes the template row.
 */
package com.braretro.oms.mailer;

import static org.junit.Assert.*;

import com.braretro.oms.servlet.WebServer;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.sql.*;
import java.util.Collections;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

/** MailManager mails an oms_doc template through the SMTP of mail.properties (GreenMail). */
public class MailManagerTest {

	@Test
	public void mailsTemplate() throws Exception {
		String name = "mmtest" + System.nanoTime();
		try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/oms", "admin", "admin")) {
			// The new id is one past the highest existing id, or 1 when oms_doc is empty, and the
			// nanoTime suffix keeps the name unique.
			PreparedStatement p = db.prepareStatement("insert into oms_doc (id, name, lang, subject, body) select coalesce(max(id), 0) + 1, ?, 'en', 'Hello <who>', 'Dear <who>' from oms_doc");
			p.setString(1, name);
			p.executeUpdate();
			GreenMail mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp"));
			mail.setUser("oms", "oms");
			mail.start();
			try {
				WebServer.initEJB();
				MailManager.getInstance().sendDocumentJavaMail("to@localhost", name, "en", Collections.singletonMap("who", "Ann"));
				MimeMessage m = null; // the EJB Timer's poller may mail pending items of other tests too
				// Messages are matched by their first recipient, and the last match wins.
				for (MimeMessage r : mail.getReceivedMessages())
					if ("to@localhost".equals(r.getAllRecipients()[0].toString())) m = r;
				assertEquals("Hello Ann", m.getSubject());
				assertEquals("Dear Ann", ((String) m.getContent()).trim());
				// The value $5 checks that a dollar sign, which a Java regex replacement string
				// would read as a group reference, reaches the subject unchanged.
				MailManager.getInstance().sendDocumentJavaMail("price@localhost", name, "en", Collections.singletonMap("who", "$5"));
				for (MimeMessage r : mail.getReceivedMessages())
					if ("price@localhost".equals(r.getAllRecipients()[0].toString())) m = r;
				assertEquals("Hello $5", m.getSubject());
			} finally {
				mail.stop();
				db.prepareStatement("delete from oms_doc where name = '" + name + "'").executeUpdate();
			}
		}
	}
}
