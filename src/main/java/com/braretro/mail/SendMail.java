/*
 * Sends plain-text mail through JavaMail, using settings from a mail.properties file merged into
 * the package configuration. Construction runs init, which picks the outgoing protocol and reads
 * its user, password, host and port keys, then builds an authenticated Session and a Transport for
 * that protocol. The send methods depend on those fields: the string form builds a MimeMessage
 * from the session and hands it to send(Message), which connects, delivers and closes per call.
 * The static sendJavaMail methods bypass this state and delegate to a new Mailer.
 */
package com.braretro.mail;

import com.braretro.modules.PackageConfiguration;
import com.braretro.modules.PackageManager;
import com.braretro.syslog.LogManager;

import java.io.InputStream;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class SendMail {
	String CONFIG_FILE = "mail.properties";
	PackageConfiguration config;
	Properties props;
	SMTPAuthentication auth;
	String host;
	int port;

	Session session;
	Transport transport;
	static SendMail singleton;
	private static Logger logger = LogManager.getLogger(SendMail.class);

	/**
	 * Each call builds a new instance, rereads the configuration and replaces the static
	 * reference, so callers never share one instance.
	 */
	public static SendMail getInstance() {
		singleton = new SendMail();
		return singleton;
	}
	
	SendMail() {
		init();
	}
	
	void init() {
		try {
			// Any exception below is only printed, so a failure partway leaves later fields null;
			// for example, a missing port key makes parseInt throw, leaving session and transport
			// unset, and send(Message) then throws its own MessagingException.
			config = PackageManager.getInstance().getPackageConfiguration();
			InputStream in = com.braretro.util.Configuration.openFile(getClass(), CONFIG_FILE);
			config.load(in, false);
			props = config.getConfiguration();
			String protocol = config.getConfigProperty("mail.outgoing.protocol");
			auth = new SMTPAuthentication();
			// Keys are built from the protocol value: with protocol "smtp", the host is read from
			// "mail.smtp.host" and the port from "mail.smtp.port".
			String user = props.getProperty("mail." + protocol + ".user");
			auth.setUser(user);
			String pass = props.getProperty("mail." + protocol + ".password");
			auth.setPassword(pass);
			host = props.getProperty("mail." + protocol + ".host");
			port = Integer.parseInt(props.getProperty("mail." + protocol + ".port"));
			session = Session.getInstance(props, auth);
			// A missing "debug" key parses as false.
			session.setDebug(Boolean.parseBoolean(props.getProperty("debug")));
			transport = session.getTransport(protocol);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Session getSession() {
		return session;
	}

	public Message newMessage() {
		return new MimeMessage(session);
	}

	/**
	 * Connects, sends and always closes the transport in finally, so no connection outlives a
	 * call. A connect failure is logged and rethrown, and a null auth or transport fails before any connect.
	 */
	public void send(Message mesg) throws MessagingException {
		try {
			if (auth != null && transport != null) {
				try {
					transport.connect(host, port, auth.user, auth.password);
				} catch (MessagingException me) {
				    me.printStackTrace();
					logger.error("Can't connect to mail host " + host + ":" + port + " (User: " + auth.user + ")");
					throw me;
				}

				// getAllRecipients gathers TO, CC and BCC addresses, so each gets the message in
				// one send.
				transport.sendMessage(mesg, mesg.getAllRecipients());
			} else {
				throw new MessagingException("Can't connect to mail host " + host + ":" + port);
			}
		} finally {
			if (transport != null) {
				transport.close();
			}
		}
	}

	/**
	 * Address and messaging errors are printed, not thrown, so callers get no signal that delivery
	 * failed.
	 */
	public void send(String from, String to, String subject, String text) {
		Message mesg = newMessage();
		InternetAddress fromAddress = null;
		InternetAddress toAddress = null;
		
		try {
			fromAddress = new InternetAddress(from);
			toAddress = new InternetAddress(to);
		} catch (AddressException e) {
			e.printStackTrace();
		}
		try {
			mesg.setFrom(fromAddress);
			mesg.setRecipient(Message.RecipientType.TO, toAddress);
			mesg.setSubject(subject);
			mesg.setText(text);
			send(mesg);
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sets the user atribute.
	 * 
	 * @param user
	 *            The user to set
	 */
	public void setUser(String user) {
		// The new value is read by the next connect in send(Message).
		auth.user = user;
	}

	/**
	 * Sets the password atribute.
	 * 
	 * @param password
	 *            The password to set
	 */
	public void setPassword(String password) {
		auth.password = password;
	}

	@Deprecated
	public static void sendJavaMail(String email, String subject, String body) throws MessagingException, NamingException {
		Mailer mailer = new Mailer();

		mailer.sendMsg(email, subject, body);
	}

	/**
	 * Each call builds a new Mailer and uses none of this instance's session or credentials.
	 */
	public static void sendJavaMail(Address to, Address from, Address[] cc, String subject, String someHtmlMessage, Mailer.ContentType contentType) throws MessagingException, NamingException {
		Mailer mailer = new Mailer();

		mailer.sendMsg(to, from, cc, subject, someHtmlMessage, contentType);
	}
	
    /**
     * Runs init and the string send path once, with fixed addresses.
     */
    public static void main(String args[]) {
    	String from = "sender@mail.example";
    	String to = "recipient@mail.example";
    	String subject = "Test";
    	String message = "A test message";
    	SendMail sendMail = SendMail.getInstance();
    	sendMail.send(from, to, subject, message);
    }
}
