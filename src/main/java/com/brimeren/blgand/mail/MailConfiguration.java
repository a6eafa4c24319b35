/*
 * Carries the SMTP settings that MailSender reads on each sendMail call. Each field becomes a mail
 * session property or a sender or recipient address; the user name and password are used only when
 * authentication is required.
 */
package com.brimeren.blgand.mail;

/**
 * The SMTP settings of the GPS history screen: server, port, account, sender and destination
 * addresses, and whether the server needs authentication and a secure connection.
 */
public class MailConfiguration {
	private String smtpServer;
	/**
	 * Kept as text because it goes straight into the mail.smtp.port session property.
	 */
	private String smtpPort;
	private String username;
	private String userPassword;
	private String userMail;
	private String destinationMail;
	/**
	 * Sets mail.smtp.auth and makes MailSender pass the user name and password to Transport.send.
	 */
	private boolean smtpRequired;
	/**
	 * Sets both starttls.enable and starttls.required, so a secure server that cannot switch to
	 * STARTTLS makes the send fail.
	 */
	private boolean smtpSecure;

	public String getSmtpServer() {
		return smtpServer;
	}

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	public String getSmtpPort() {
		return smtpPort;
	}

	public void setSmtpPort(String smtpPort) {
		this.smtpPort = smtpPort;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserMail() {
		return userMail;
	}

	public void setUserMail(String userMail) {
		this.userMail = userMail;
	}

	public String getDestinationMail() {
		return destinationMail;
	}

	public void setDestinationMail(String destinationMail) {
		this.destinationMail = destinationMail;
	}

	public boolean isSmtpRequired() {
		return smtpRequired;
	}

	public void setSmtpRequired(boolean smtpRequired) {
		this.smtpRequired = smtpRequired;
	}

	public boolean isSmtpSecure() {
		return smtpSecure;
	}

	public void setSmtpSecure(boolean smtpSecure) {
		this.smtpSecure = smtpSecure;
	}
}
