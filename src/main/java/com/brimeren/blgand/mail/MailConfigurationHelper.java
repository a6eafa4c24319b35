/*
 * Keeps the mail settings in a properties file in the app's private storage, writing them from a
 * MailConfiguration and reading them back into a new one. validateMailConfiguration checks that
 * the six text fields are present, and should run before saving, because a null value makes the
 * save fail. All three operations go through one lazily created shared instance, which holds no
 * state of its own.
 */
package com.brimeren.blgand.mail;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class MailConfigurationHelper {
	
	private static final String MAIL_CONFIGURATION_FILE = "mail.config";
	
	public static final String SMTP_SERVER = "smtp.server";
	public static final String SMTP_PORT = "smtp.port";
	public static final String USER_NAME = "user.name";
	public static final String USER_PASSWORD = "user.password";
	public static final String USER_MAIL = "user.mail";
	public static final String SMTP_REQUIRED = "smtp.required";
	public static final String SMTP_SECURE = "smtp.secure";
	public static final String DESTINATION_MAIL = "destination.mail";
	
	private static MailConfigurationHelper singleton = null;
	
	private MailConfigurationHelper() {}
	
	/**
	 * Synchronized so that two threads calling this at the same time cannot each create an
	 * instance.
	 */
	public static synchronized MailConfigurationHelper getInstance() {
		if (singleton == null) {
			singleton = new MailConfigurationHelper();
		}
		return singleton;
	}

	
	/**
	 * A field counts as missing when it is null or holds only whitespace, so "  " fails. The two
	 * boolean flags are not checked.
	 */
	public boolean validateMailConfiguration(MailConfiguration mailConfiguration) {
		if (mailConfiguration.getSmtpServer() != null && mailConfiguration.getSmtpServer().trim().length()>0 &&
				mailConfiguration.getSmtpPort() != null && mailConfiguration.getSmtpPort().trim().length()>0 &&
				mailConfiguration.getUsername() != null && mailConfiguration.getUsername().trim().length()>0 &&
				mailConfiguration.getUserPassword() != null && mailConfiguration.getUserPassword().trim().length()>0 &&
				mailConfiguration.getUserMail() != null && mailConfiguration.getUserMail().trim().length()>0 &&
				mailConfiguration.getDestinationMail() != null && mailConfiguration.getDestinationMail().trim().length()>0) {
			return true;
		}
		
		return false;
	}

	/**
	 * Returns true only when the store and the close both succeed; any exception, including the
	 * NullPointerException that setProperty throws for a null field, is caught and yields false.
	 */
	public boolean saveMailConfiguration(MailConfiguration mailConfiguration, Context context) {
		boolean result = false;
		Properties mailConfig = new Properties();
		
		try {
			// MODE_PRIVATE replaces any earlier file rather than appending to it.
			FileOutputStream fos = context.openFileOutput(MAIL_CONFIGURATION_FILE, Context.MODE_PRIVATE);
	        try {
	        
		        mailConfig.setProperty(SMTP_SERVER, mailConfiguration.getSmtpServer());
		        mailConfig.setProperty(SMTP_PORT, mailConfiguration.getSmtpPort());
		        mailConfig.setProperty(USER_NAME, mailConfiguration.getUsername());
		        mailConfig.setProperty(USER_PASSWORD, mailConfiguration.getUserPassword());
		        mailConfig.setProperty(USER_MAIL, mailConfiguration.getUserMail());
		        // Booleans are written as the literal text "true" or "false", which loadMailConfig
		        // reads back with equalsIgnoreCase.
		        mailConfig.setProperty(SMTP_REQUIRED, (mailConfiguration.isSmtpRequired())?"true":"false");
		        mailConfig.setProperty(SMTP_SECURE, (mailConfiguration.isSmtpSecure())?"true":"false");
		        mailConfig.setProperty(DESTINATION_MAIL, mailConfiguration.getDestinationMail());
	        
		        // store, unlike save, reports a write error, and the file is closed either way.
		        mailConfig.store(fos, "");
	        } finally {
	        	fos.close();
	        }
	        
	        result = true;
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * Returns null when the file is missing, cannot be read, or holds no properties; otherwise
	 * returns a configuration in which keys absent from the file are left unset.
	 */
	public MailConfiguration loadMailConfig(Context context) {
		Properties mailConfig = new Properties();
		MailConfiguration mailConfiguration = null;
		
		try {
			FileInputStream fis = context.openFileInput(MAIL_CONFIGURATION_FILE);
	        try {
	        	mailConfig.load(fis);
	        } finally {
	        	fis.close();
	        }
	        
	        if (!mailConfig.isEmpty()) {
	        	mailConfiguration = new MailConfiguration();
				
	        	if (mailConfig.containsKey(SMTP_SERVER)) {
	        		mailConfiguration.setSmtpServer(mailConfig.getProperty(SMTP_SERVER));
	        	}
	        	if (mailConfig.containsKey(SMTP_PORT)) {
	        		mailConfiguration.setSmtpPort(mailConfig.getProperty(SMTP_PORT));
	        	}
	        	if (mailConfig.containsKey(USER_NAME)) {
	        		mailConfiguration.setUsername(mailConfig.getProperty(USER_NAME));
	        	}
	        	if (mailConfig.containsKey(USER_PASSWORD)) {
	        		mailConfiguration.setUserPassword(mailConfig.getProperty(USER_PASSWORD));
	        	}
	        	if (mailConfig.containsKey(USER_MAIL)) {
	        		mailConfiguration.setUserMail(mailConfig.getProperty(USER_MAIL));
	        	}
	        	if (mailConfig.containsKey(SMTP_REQUIRED)){
	        		// Any stored text other than "true", in any letter case, reads as false.
	        		mailConfiguration.setSmtpRequired(mailConfig.getProperty(SMTP_REQUIRED).equalsIgnoreCase("true"));
	        	}
	        	if (mailConfig.containsKey(SMTP_SECURE)){
	        		mailConfiguration.setSmtpSecure(mailConfig.getProperty(SMTP_SECURE).equalsIgnoreCase("true"));
	        	}
	        	if (mailConfig.containsKey(DESTINATION_MAIL)){
	        		mailConfiguration.setDestinationMail(mailConfig.getProperty(DESTINATION_MAIL));
	        	}
	        }
		} catch (Exception e) {
			mailConfiguration = null;
		}

		return mailConfiguration;
	}
}
