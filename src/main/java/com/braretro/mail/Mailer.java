/*
 * Builds a javax.mail Message on the session of the SendMail singleton and passes it to
 * SendMail.send. The simple overload sends plain text to one address, and the full overload adds
 * an optional sender, CC list and a chosen content type.
 */
package com.braretro.mail;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.naming.NamingException;

/**
 * Builds a message and sends it through the session that SendMail configures from
 * mail.properties. The sender of sendMsg(email, subject, body) is the session's mail.from.
 */
public class Mailer {

	public enum ContentType {
		TEXT_PLAIN("text/plain"), TEXT_HTML("text/html");

		private final String value;

		ContentType(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}

		/**
		 * Matches case-insensitively, so "TEXT/HTML" gives TEXT_HTML; any other value, null
		 * included, throws IllegalArgumentException carrying that value.
		 */
		public static ContentType fromValue(String v) {
			for (ContentType c : values())
				if (c.value.equalsIgnoreCase(v))
					return c;
			throw new IllegalArgumentException(v);
		}
	}

	public void sendMsg(String email, String subject, String body) throws MessagingException, NamingException {
		SendMail sendMail = SendMail.getInstance();
		Message msg = sendMail.newMessage();
		msg.setFrom();
		msg.setRecipient(Message.RecipientType.TO, new InternetAddress(email));
		msg.setSubject(subject);
		msg.setText(body);
		sendMail.send(msg);
	}

	public void sendMsg(Address to, Address from, Address[] cc, String subject, String body, ContentType contentType) throws MessagingException, NamingException {
		SendMail sendMail = SendMail.getInstance();
		Message msg = sendMail.newMessage();
		// A null sender falls back to setFrom(), which takes the sender from the session.
		if (from != null)
			msg.setFrom(from);
		else
			msg.setFrom();
		msg.setRecipient(Message.RecipientType.TO, to);
		// A null cc leaves the message with no CC recipients.
		if (cc != null)
			msg.setRecipients(Message.RecipientType.CC, cc);
		msg.setSubject(subject);
		// Turns the enum into a full content type, e.g. TEXT_HTML gives "text/html;
		// charset=UTF-8"; contentType must not be null.
		msg.setContent(body, contentType.value() + "; charset=UTF-8");
		sendMail.send(msg);
	}
}
