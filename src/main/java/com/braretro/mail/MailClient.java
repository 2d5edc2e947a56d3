package com.braretro.mail;

import com.braretro.util.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;

/**
 * Reads a mailbox. The store is opened in the constructor from mail.properties: the protocol
 * mail.incoming.protocol (default imap) and, for protocol p, mail.p.host, mail.p.port, mail.p.user
 * and mail.p.password (the same key scheme that SendMail uses for the outgoing side).
 */
public class MailClient {
	public static final String CONFIG_FILE = "mail.properties";
	Properties props;
	Store store;

	public MailClient() throws MessagingException {
		props = getSettings();
		String protocol = props.getProperty("mail.incoming.protocol", "imap");
		store = Session.getInstance(props).getStore(protocol);
		store.connect(props.getProperty("mail." + protocol + ".host"),
				Integer.parseInt(props.getProperty("mail." + protocol + ".port", "-1")),
				props.getProperty("mail." + protocol + ".user"),
				props.getProperty("mail." + protocol + ".password"));
	}

	/**
	 * The settings of mail.properties (file path first, then the classpath); empty when absent.
	 */
	public static Properties getSettings() {
		Properties p = new Properties();
		try (InputStream in = Configuration.openFile(MailClient.class, CONFIG_FILE)) {
			if (in != null)
				p.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return p;
	}

	/** The folders at the top of the store (Folder objects). */
	public Object[] getFolders() throws MessagingException {
		return store.getDefaultFolder().list();
	}

	/**
	 * The folder name below parent (below the store's root when parent is null), or null if it
	 * does not exist.
	 */
	public Folder getFolder(String parent, String name) throws MessagingException {
		Folder base = parent == null ? store.getDefaultFolder() : store.getFolder(parent);
		Folder f = base.getFolder(name);
		return f.exists() ? f : null;
	}

	/**
	 * The text part of a message or part: the part itself when it is text/*, else the first text
	 * part of a multipart, preferring text/html over text/plain in a multipart/alternative when
	 * preferHtml is set. Null when there is none.
	 */
	public Part getTextPart(Part p, boolean preferHtml) throws MessagingException, IOException {
		if (p.isMimeType("text/*"))
			return p;
		if (!p.isMimeType("multipart/*"))
			return null;
		Multipart mp = (Multipart) p.getContent();
		Part found = null;
		for (int i = 0; i < mp.getCount(); i++) {
			Part t = getTextPart(mp.getBodyPart(i), preferHtml);
			if (t == null)
				continue;
			if (!p.isMimeType("multipart/alternative") || t.isMimeType(preferHtml ? "text/html" : "text/plain"))
				return t;
			if (found == null)
				found = t;
		}
		return found;
	}

	/** The content type of the message's text part, or null. */
	public String getTextType(Message msg) throws MessagingException, IOException {
		Part p = getTextPart(msg, true);
		return p == null ? null : p.getContentType();
	}

	/** The text of the message's text part, or null. */
	public String getText(Message msg) throws MessagingException, IOException {
		Part p = getTextPart(msg, true);
		return p == null ? null : p.getContent().toString();
	}

	public void close() throws MessagingException {
		store.close();
	}
}
