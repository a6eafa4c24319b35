/*
 * Drives the GPS-history screen under Robolectric. A log row is written through the GPS logger,
 * the mail form is filled, and the send button is pressed against a GreenMail SMTP server on a
 * local free port. The send finishes off the main thread, so the tests poll the main looper until
 * a toast reports how it went. Other tests check that saved mail settings refill the form and are
 * written back when the screen stops, and that the delete button asks for confirmation before it
 * removes the log file.
 */
package com.miteza.Txingudi.eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brimeren.blgand.data.logger.GPSLogger;
import com.brimeren.blgand.mail.MailConfiguration;
import com.brimeren.blgand.mail.MailConfigurationHelper;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryGPSActivityTest {

	/**
	 * Resolves the resource through the Robolectric application, so assertions compare against the
	 * same text the activity shows.
	 */
	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Binding port 0 lets the operating system pick an unused port. The try-with-resources block
	 * closes the socket before the number is returned, so GreenMail can bind that port.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Appends one row through the logger and returns where it should land: the external storage
	 * root joined with the folder and file name passed to appendLog. The tests rely on these two
	 * paths matching.
	 */
	private static File writeLog() throws Exception {
		GPSLogger.getInstance().appendLog("gpslog.csv", "Txingudi", "device", "eu", 43.36, -1.785, 0, "", "Txingudi/files");
		return new File(Environment.getExternalStorageDirectory(), "Txingudi/files/gpslog.csv");
	}

	/**
	 * Sets every field the send action reads. The server is the loopback address and the port
	 * comes from the caller, so mail reaches the test server. The destination is a parameter so
	 * that one test can pass a blank value. The required check box is ticked, matching the user
	 * and password registered on GreenMail in the sending test.
	 */
	private static void fill(HistoryGPSActivity activity, int port, String destination) {
		((EditText) activity.findViewById(R.id.smtpServerField)).setText("127.0.0.1");
		((EditText) activity.findViewById(R.id.smtpPortField)).setText(String.valueOf(port));
		((EditText) activity.findViewById(R.id.userField)).setText("walker");
		((EditText) activity.findViewById(R.id.passField)).setText("secret");
		((EditText) activity.findViewById(R.id.emailField1)).setText("walker@example.org");
		((EditText) activity.findViewById(R.id.emailField2)).setText(destination);
		((CheckBox) activity.findViewById(R.id.smtpRequiredCheck)).setChecked(true);
	}

	/** Lets the mail go out on its own thread and gives the toast that tells how it went. */
	private static String awaitToast() throws InterruptedException {
		// Polls at most 500 times with a 20 ms sleep, about ten seconds in all. Each round idles
		// the main looper so that a toast posted from the mail thread gets run. The loop stops as
		// soon as any toast exists.
		for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void sendMailsTheGpsLogAsAnAttachmentAndKeepsTheForm() throws Exception {
		// The log is written before the activity starts, so a file exists to attach.
		File log = writeLog();
		int port = freePort();
		// GreenMail listens only on the loopback address at the chosen port.
		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// Registers the account that the form's user name and password log in with.
		smtp.setUser("walker@example.org", "walker", "secret");
		smtp.start();
		try {
			HistoryGPSActivity activity = Robolectric.buildActivity(HistoryGPSActivity.class).setup().get();
			fill(activity, port, "office@example.org");
			activity.findViewById(R.id.SendMailButton).performClick();
			// The screen's thread is free again before the mail is sent.
			assertNull(ShadowToast.getLatestToast());

			// Waiting for the toast also waits for delivery, so the received messages can be read
			// straight after.
			assertEquals(string(R.string.historyGPS_mail_sent), awaitToast());
			MimeMessage[] received = smtp.getReceivedMessages();
			assertEquals(1, received.length);
			assertEquals("office@example.org", received[0].getAllRecipients()[0].toString());
			// The subject must be the localized prefix, a space, exactly 14 digits, then " - " and
			// any text.
			assertTrue(received[0].getSubject().matches(string(R.string.historygps_mail_subject) + " \\d{14} - .*"));
			MimeMultipart content = (MimeMultipart) received[0].getContent();
			assertEquals("gpslog.csv", content.getBodyPart(0).getFileName());
			// Both sides are trimmed, so a trailing line break in the file or the attachment body
			// does not fail the match.
			assertEquals(new String(java.nio.file.Files.readAllBytes(log.toPath())).trim(), GreenMailUtil.getBody(content.getBodyPart(0)).trim());
			// Reading the port back from stored settings shows that sending also saved the form.
			assertEquals(String.valueOf(port),
					MailConfigurationHelper.getInstance().loadMailConfig(activity).getSmtpPort());
		} finally {
			// Stopped in finally so a failed assertion does not leave the port bound.
			smtp.stop();
		}
	}

	@Test
	public void anEmptyFieldSendsNothingAndAnUnreachableServerSaysNotSent() throws Exception {
		writeLog();
		HistoryGPSActivity activity = Robolectric.buildActivity(HistoryGPSActivity.class).setup().get();
		// A blank destination with an otherwise full form.
		fill(activity, freePort(), " ");
		activity.findViewById(R.id.SendMailButton).performClick();
		// The blank value is rejected before anything runs: no toast appears and loadMailConfig
		// still gives null, so nothing was saved.
		assertNull(ShadowToast.getLatestToast());
		assertNull(MailConfigurationHelper.getInstance().loadMailConfig(activity));

		((EditText) activity.findViewById(R.id.emailField2)).setText("office@example.org");
		// The form is now valid, but nothing listens on the free port, so the connection fails and
		// the not-sent toast appears.
		activity.findViewById(R.id.SendMailButton).performClick();
		assertEquals(string(R.string.historyGPS_mail_not_sent), awaitToast());
	}

	@Test
	public void theFormComesBackFromTheSavedSettingsAndIsSavedOnStop() {
		// smtpRequired is never set here, so the test expects it to come back false.
		MailConfiguration saved = new MailConfiguration();
		saved.setSmtpServer("smtp.example.org");
		saved.setSmtpPort("587");
		saved.setUsername("walker");
		saved.setUserPassword("secret");
		saved.setUserMail("walker@example.org");
		saved.setDestinationMail("office@example.org");
		saved.setSmtpSecure(true);
		// The save result is checked so that a failed save cannot let the later form assertions
		// pass against defaults.
		assertTrue(MailConfigurationHelper.getInstance().saveMailConfiguration(saved, RuntimeEnvironment.getApplication()));

		ActivityController<HistoryGPSActivity> controller = Robolectric.buildActivity(HistoryGPSActivity.class).setup();
		HistoryGPSActivity activity = controller.get();
		assertEquals("587", ((EditText) activity.findViewById(R.id.smtpPortField)).getText().toString());
		assertEquals("office@example.org", ((EditText) activity.findViewById(R.id.emailField2)).getText().toString());
		// Only the secure flag was set, so the required box stays unchecked.
		assertFalse(((CheckBox) activity.findViewById(R.id.smtpRequiredCheck)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.smtpSecureCheck)).isChecked());

		((EditText) activity.findViewById(R.id.smtpServerField)).setText("mail.example.org");
		// Pause and then stop follow the lifecycle order. The save has happened by stop, so the
		// edited server name shows up in the loaded settings.
		controller.pause().stop();
		MailConfiguration kept = MailConfigurationHelper.getInstance().loadMailConfig(activity);
		assertEquals("mail.example.org", kept.getSmtpServer());
		assertTrue(kept.isSmtpSecure());
		assertFalse(kept.isSmtpRequired());
	}

	/**
	 * Presses the positive button of the newest dialog, then runs queued main-looper work so the
	 * delete and its toast finish before any assertion.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deleteAsksFirstThenDeletesTheLog() throws Exception {
		HistoryGPSActivity activity = Robolectric.buildActivity(HistoryGPSActivity.class).setup().get();
		activity.findViewById(R.id.DeleteLogButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.historygps_popup_message), shadowOf(dialog).getMessage().toString());
		confirm();
		// The first confirmation shows the success toast.
		assertEquals(string(R.string.historygps_delete_ok_message), ShadowToast.getTextOfLatestToast());

		// A log that an earlier run of the app left
		File earlier = new File(Environment.getExternalStorageDirectory(), "Txingudi/files/gpslog.csv");
		earlier.getParentFile().mkdirs();
		// Writes the file directly rather than through the logger, so deletion must find a file
		// the logger did not create in this process.
		java.nio.file.Files.write(earlier.toPath(), "Txingudi,device,eu,43.36,-1.785,,\n".getBytes());
		activity.findViewById(R.id.DeleteLogButton).performClick();
		confirm();
		assertFalse(earlier.exists());

		File log = writeLog();
		activity.findViewById(R.id.DeleteLogButton).performClick();
		// Pressing delete only opens the dialog. The file stays until the dialog is confirmed.
		assertTrue(log.exists());
		confirm();
		assertFalse(log.exists());
	}
}
