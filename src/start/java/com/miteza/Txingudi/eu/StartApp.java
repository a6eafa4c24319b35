package com.miteza.Txingudi.eu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimeren.blgand.data.download.DownloadData;
import com.brimeren.blgand.data.download.DownloadDataParser;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.ftpserver.FtpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start under Robolectric, the host's part and no more: starts the content server
 * stand-in, marks external storage mounted, launches StartUpActivity as the launcher does, lets
 * its download and unzip threads finish, follows each activity the app starts, prints the texts
 * of the screen it reaches and writes that screen to target/start-screen.png.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		DownloadData config = new DownloadDataParser()
				.parse(RuntimeEnvironment.getApplication().getAssets().open("data/download_config.xml"));
		// Uses the FTP user and password from the app's own download config, so the app's login
		// matches.
		FtpServer server = ContentServer.start(config.getFtpUser(), config.getFtpPassword());
		try {
			prepareHost();
			Activity screen = Robolectric.buildActivity(StartUpActivity.class).setup().get();
			// The first wait leaves the intent queued, so it is taken here; a null intent ends the
			// chain.
			for (Intent next = waitForNextActivity(screen); next != null; next = shadowOf(screen).getNextStartedActivity()) {
				// Built from the intent itself, extras and all, as a launcher would start it.
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
			}
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			printTexts(screen.getWindow().getDecorView());
			System.out.println("Screenshot: " + screenshot(screen, new File("target/start-screen.png")));
		} finally {
			server.stop();
		}
	}

	/**
	 * Marks external storage mounted, and has the native graphics runtime look up its JNI classes
	 * on the main thread: osmdroid decodes tiles on threads of its own, and a first lookup there
	 * aborts or deadlocks Robolectric's native runtime.
	 */
	public static void prepareHost() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1x1 ARGB_8888 is 4 bytes, exactly the buffer; the copy runs the native lookup on this
		// thread.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
	}

	/**
	 * Runs the main looper while the start-up threads work, until the activity starts the next
	 * one (returned, not consumed) or shows a dialog other than its progress dialog (null).
	 */
	public static Intent waitForNextActivity(Activity activity) throws InterruptedException {
		// 60000 ms, the minute named in the failure below.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			// Idling runs what the worker threads posted to the main thread, including starting
			// the next activity.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).peekNextStartedActivity();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The progress dialog means work is still going on; any other showing dialog ends the
			// wait with null.
			if (next != null || (dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing())) {
				return next;
			}
			// Gives the worker threads time between idles.
			Thread.sleep(20);
		}
		throw new IllegalStateException("the start-up did not end within a minute");
	}

	private static void printTexts(View view) {
		// A hidden or gone view is skipped with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	public static File screenshot(Activity activity, File png) throws IOException {
		View root = activity.getWindow().getDecorView();
		// The window must be laid out: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		// An existing file is overwritten each run.
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}
}
