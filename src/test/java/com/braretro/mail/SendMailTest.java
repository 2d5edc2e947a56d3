/*
 * Runs SendMail.main against an in-memory GreenMail SMTP server and checks the single message it
 * received: subject, first recipient and trimmed body.
 */
package com.braretro.mail;

import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

/** SendMail's main sends its test mail to the SMTP server of mail.properties (127.0.0.1:3025). */
public class SendMailTest {
	@Test
	public void mainSendsTestMail() throws Exception {
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP);
		mail.setUser("oms@localhost", "oms", "oms"); // the SMTP login of mail.properties
		mail.start();
		try {
			SendMail.main(new String[0]);
			MimeMessage[] got = mail.getReceivedMessages();
			assertEquals(1, got.length);
			assertEquals("Test", got[0].getSubject());
			assertEquals("recipient@mail.example", got[0].getAllRecipients()[0].toString());
			assertEquals("A test message", ((String) got[0].getContent()).trim());
		} finally {
			// Stopped in finally so a failing assertion does not leave the server holding its port
			// for later tests.
			mail.stop();
		}
	}
}
