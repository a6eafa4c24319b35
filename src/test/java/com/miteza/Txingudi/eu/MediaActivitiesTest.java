/*
 * Covers the screens that show a point's media: an image, an audio file played in a VideoView, and
 * a full-screen video. Before each test, content is laid out and a location-manager shadow is
 * obtained through DisplayMapActivityTest helpers. mediaAt opens the map, simulates a fix at a
 * point and returns the intent the map started, so each media screen gets the extras the map gives
 * it. Other tests build that intent by hand to check the logging on each opening, the memory of
 * recent media, and the removal of a copied asset.
 */
package com.miteza.Txingudi.eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.brimeren.blgandmedia.utils.MediaMemory;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Queue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaActivitiesTest {

	/**
	 * Folder holding the laid-out media and the GPS log.
	 */
	private File files;
	/**
	 * Used to feed location fixes and to inspect the registered update listeners.
	 */
	private ShadowLocationManager locations;

	@Before
	public void setUp() throws Exception {
		files = DisplayMapActivityTest.layOutDownloadedContent();
		locations = DisplayMapActivityTest.locations();
	}

	/** The intent the map starts when the user walks into the point at this position. */
	private Intent mediaAt(double latitude, double longitude) {
		// Each call opens a fresh map with an empty intent. The fix carries the current time, and
		// idling the looper delivers it before the started intent is read.
		DisplayMapActivity map = DisplayMapActivityTest.open(new Intent()).get();
		locations.simulateLocation(DisplayMapActivityTest.fix(latitude, longitude, System.currentTimeMillis()));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(map).getNextStartedActivity();
	}

	@Test
	public void anImageShowsItsPictureForFiveSeconds() throws Exception {
		DisplayImageActivity image = Robolectric.buildActivity(DisplayImageActivity.class, mediaAt(43.3620, -1.7900)).setup().get();

		BitmapDrawable picture = (BitmapDrawable) ((ImageView) image.findViewById(R.id.Picture)).getDrawable();
		// Comparing the pixel at (80, 60) of the decoded file with the shown bitmap proves the
		// right picture is displayed, not just some picture.
		assertEquals(BitmapFactory.decodeFile(new File(files, "B01.png").getPath()).getPixel(80, 60),
				picture.getBitmap().getPixel(80, 60));
		// Displaying the image records its file name in MediaMemory.
		assertTrue(MediaMemory.getInstance().getLastPOIsDisplayed().contains("B01.png"));

		// Not finishing after 4 seconds but finishing after 5 puts the auto-close delay above 4
		// seconds and at most 5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(image.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(image.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(image).getResultCode());

		// A second opening checks that the back button closes the screen before the timer does.
		DisplayImageActivity again = Robolectric.buildActivity(DisplayImageActivity.class, mediaAt(43.3620, -1.7900)).setup().get();
		again.findViewById(R.id.BackButtonImage).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void anAudioPlaysInTheVideoViewUntilItEndsOrBack() throws Exception {
		Intent intent = mediaAt(43.3600, -1.7850);
		AudioActivity audio = Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
		ShadowVideoView player = shadowOf((VideoView) audio.findViewById(R.id.VideoView01));

		assertEquals(android.net.Uri.fromFile(new File(files, "B02.mp3")).toString(), player.getVideoURIString());
		// START shows playback has begun by the end of setup.
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		// Calling the completion listener directly, with a null player, stands in for playback
		// reaching its end.
		player.getOnCompletionListener().onCompletion(null);
		assertTrue(audio.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(audio).getResultCode());

		AudioActivity again = Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
		again.findViewById(R.id.BackButtonMultimedia).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void aVideoPlaysFullScreenUntilItEndsOrBack() throws Exception {
		Intent intent = mediaAt(43.3580, -1.7800);
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.VideoView01));

		assertTrue(video.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		// Masks the window flags to check that FLAG_FULLSCREEN is set.
		assertTrue((video.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(android.net.Uri.fromFile(new File(files, "B03.mp4")).toString(), player.getVideoURIString());
		player.getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());

		VideoActivity again = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		// This screen is left by the system back action rather than a button.
		again.onBackPressed();
		assertTrue(again.isFinishing());
	}

	/**
	 * Builds by hand every extra the audio screen reads, without the map. The copy flag chooses
	 * whether the media is first copied from the assets into the files folder.
	 */
	private static ActivityController<AudioActivity> openAudio(String name, String path, boolean copy) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioActivity.class)
				.putExtra("media_file_name", name).putExtra("media_path", path)
				.putExtra("files_ext_folder", "Txingudi/files").putExtra("files_copy_to_external", copy)
				.putExtra("project_name", "Txingudi").putExtra("application_language", "eu")
				.putExtra("log_file_name", "gpslog.csv");
		return Robolectric.buildActivity(AudioActivity.class, intent).setup();
	}

	@Test
	public void eachOpeningLogsOneLineWithTheLastKnownOrElseTheLastLoggedPosition() throws Exception {
		// The first opening finds a last known fix with time 0, so its row is stamped at the
		// epoch. The second finds none and falls back to the last logged position, so the
		// coordinates repeat while the timestamp is the current time, which begins with 20.
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, DisplayMapActivityTest.fix(43.3611, -1.7811, 0));
		openAudio("B02.mp3", "data/files/B02.mp3", false);
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		openAudio("B03.mp4", "data/files/B03.mp4", false);

		List<String> log = Files.readAllLines(new File(files, "gpslog.csv").toPath());
		// Exactly two rows means each opening writes one row.
		assertEquals(2, log.size());
		assertTrue(log.get(0), log.get(0).matches("Txingudi,.*,eu,43.3611,-1.7811,1970-01-01 .*,B02.mp3"));
		assertTrue(log.get(1), log.get(1).matches("Txingudi,.*,eu,43.3611,-1.7811,20.*,B03.mp4"));
	}

	@Test
	public void theLastTenMediaAreRememberedWithoutDuplicates() {
		// Cleared first because earlier tests in the run also add names to MediaMemory.
		MediaMemory.getInstance().clear();
		// Eleven distinct names overflow the ten slots and evict Q1. Reopening Q5 adds no second
		// entry, so the queue holds Q2 to Q11, with Q2 at the head.
		for (int i = 1; i <= 11; i++) {
			openAudio("Q" + i + ".mp3", "data/files/Q.mp3", false);
		}
		openAudio("Q5.mp3", "data/files/Q.mp3", false);

		Queue<String> shown = MediaMemory.getInstance().getLastPOIsDisplayed();
		assertEquals(10, shown.size());
		assertEquals("Q2.mp3", shown.peek());
		assertTrue(shown.contains("Q11.mp3"));
	}

	@Test
	public void aMediaCopiedFromTheAssetsIsDeletedAndTheLocationLetGoWhenTheScreenEnds() throws Exception {
		ActivityController<AudioActivity> controller = openAudio("copied.png", "data/icons/audio.png", true);
		AudioActivity audio = controller.get();
		File copied = new File(files, "copied.png");
		byte[] asset = new byte[200];
		// Reads the asset into a 200-byte buffer and compares the number of bytes read with the
		// size of the copy.
		int length = audio.getAssets().open("data/icons/audio.png").read(asset);
		assertEquals(length, copied.length());

		// Back deletes the copy at once, but the location listener stays registered until destroy.
		audio.findViewById(R.id.BackButtonMultimedia).performClick();
		assertFalse(copied.exists());
		assertFalse(locations.getRequestLocationUpdateListeners().isEmpty());
		controller.pause().stop().destroy();
		assertTrue(locations.getRequestLocationUpdateListeners().isEmpty());
	}
}
