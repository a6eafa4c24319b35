package com.brimeren.blgand.mail;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one file by SMTP as the attachment of a mail from the configured user address to the
 * destination address.
 */
public class MailSender {

	private MailConfiguration configuration;

	public MailSender(MailConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Authenticates with the user name and password when the server requires it and asks for
	 * STARTTLS when it is secure. Returns false when the mail cannot be built or sent.
	 */
	public boolean sendMail(String subject, String filePathToAttach) {
		// A fresh Session each call, so a changed configuration takes effect on the next mail.
		Properties properties = new Properties();
		properties.put("mail.smtp.host", configuration.getSmtpServer());
		properties.put("mail.smtp.port", configuration.getSmtpPort());
		// Put as text: Properties.getProperty returns null for a value that is not a String.
		properties.put("mail.smtp.auth", String.valueOf(configuration.isSmtpRequired()));
		properties.put("mail.smtp.starttls.enable", String.valueOf(configuration.isSmtpSecure()));
		// Required as well as enabled, so a secure server is never used over a plain connection.
		properties.put("mail.smtp.starttls.required", String.valueOf(configuration.isSmtpSecure()));
		Session session = Session.getInstance(properties);

		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(configuration.getUserMail()));
			message.setRecipients(Message.RecipientType.TO,
					InternetAddress.parse(configuration.getDestinationMail()));
			message.setSubject(subject);

			MimeBodyPart attachment = new MimeBodyPart();
			attachment.attachFile(filePathToAttach);
			Multipart content = new MimeMultipart();
			content.addBodyPart(attachment);
			message.setContent(content);

			if (configuration.isSmtpRequired()) {
				Transport.send(message, configuration.getUsername(), configuration.getUserPassword());
			} else {
				Transport.send(message);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
