package com.braretro.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * The user and password that SendMail's session logs in to the mail host with.
 */
public class SMTPAuthentication extends Authenticator {

	String user;
	String password;

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}
}
