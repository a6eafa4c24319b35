/*
 * Runs the start-up screen. It compares version marker files in the files and tiles folders named
 * by the shipped download config, downloads and unzips media and tiles from a local FTP content
 * server when needed, and then opens the route list. StartApp.prepareHost runs before each test.
 * StartApp.waitForNextActivity gives the started intent, or null when start-up stops at its error
 * dialog. The tests cover a first download, a start with current markers, three failures, and zips
 * left behind by an interrupted run.
 */
package com.miteza.Txingudi.eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.brimeren.blgand.data.download.DownloadConfiguration;
import com.brimeren.blgand.data.download.DownloadData;
import com.brimeren.blgand.data.download.DownloadDataParser;

import contentserver.ContentServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.apache.ftpserver.FtpServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

	/**
	 * Every file expected in the files folder after unpacking.
	 */
	private static final String[] MEDIA = { "B01.png", "B02.mp3", "B03.mp4", "M01.jpg", "M02.mp3", "welcome.png" };

	private DownloadData config;
	private File files;
	private File tiles;

	@Before
	public void setUp() throws Exception {
		StartApp.prepareHost();
		config = new DownloadDataParser()
				.parse(RuntimeEnvironment.getApplication().getAssets().open("data/download_config.xml"));
		// Both folders are resolved from the parsed config against external storage, so the tests
		// follow whatever paths the asset names.
		files = new File(Environment.getExternalStorageDirectory(), config.getFilesDownloadFolder());
		tiles = new File(Environment.getExternalStorageDirectory(), config.getTilesDownloadFolder());
	}

	private Intent start() throws Exception {
		return StartApp.waitForNextActivity(Robolectric.buildActivity(StartUpActivity.class).setup().get());
	}

	/**
	 * Creates the ".files-1" and ".tiles-1" markers, which the start-up screen takes as the
	 * current versions, so no download is attempted.
	 */
	private void markCurrentVersions() throws Exception {
		files.mkdirs();
		tiles.mkdirs();
		new File(files, ".files-1").createNewFile();
		new File(tiles, ".tiles-1").createNewFile();
	}

	/**
	 * All media and one tile must exist, and both zips must have been removed after unpacking.
	 */
	private void assertUnpacked() {
		for (String media : MEDIA) {
			assertTrue(media, new File(files, media).isFile());
		}
		assertTrue(new File(tiles, "15_16221_11995.png.tile").isFile());
		assertFalse(new File(files, "media.zip").exists());
		assertFalse(new File(tiles, "tiles.zip").exists());
	}

	@Test
	public void firstStartDownloadsUnzipsAndOpensTheRoutes() throws Exception {
		// The server uses the credentials from the config. It is stopped before the files are
		// checked, because the route intent only appears once everything is on disk.
		FtpServer server = ContentServer.start(config.getFtpUser(), config.getFtpPassword());
		try {
			Intent next = start();
			assertEquals(RouteActivity.class.getName(), next.getComponent().getClassName());
		} finally {
			server.stop();
		}
		assertUnpacked();
		assertTrue(new File(files, ".files-1").exists());
		assertTrue(new File(tiles, ".tiles-1").exists());
		// No progress marker is left once the download completes.
		assertFalse(new File(files, ".files-1-progress").exists());
		// The configured tiles folder sits under osmdroid/tiles.
		assertEquals(tiles, new File(Environment.getExternalStorageDirectory(), "osmdroid/tiles/Txingudi"));
	}

	@Test
	public void aStartWithTheCurrentVersionsOpensTheRoutesWithoutDownloading() throws Exception {
		markCurrentVersions();

		// Built without waiting: with current markers the route screen is started during setup,
		// and no dialog is shown.
		StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();

		assertEquals(RouteActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static void assertErrorDialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.startup_dialog_error_message),
				shadowOf(dialog).getMessage().toString());
		dialog.dismiss();
	}

	@Test
	public void anUnreachableServerABrokenZipOrAnUnreadableConfigurationShowsTheErrorDialog() throws Exception {
		// No server is running, so the download fails.
		assertNull(start());
		assertErrorDialog();

		markCurrentVersions();
		// The markers are current, but a media.zip that is not a zip makes the unzip fail.
		Files.write(new File(files, "media.zip").toPath(), "not a zip".getBytes());
		assertNull(start());
		assertErrorDialog();

		// The parser gives null for a non-numeric retry count, so the shared configuration holds
		// no data. The singleton is reset in finally so later tests load the shipped config again.
		DownloadConfiguration.getInstance(RuntimeEnvironment.getApplication()).setData(new DownloadDataParser()
				.parse(new ByteArrayInputStream("<downloadConfig><numberOfRetries>three</numberOfRetries></downloadConfig>".getBytes())));
		try {
			assertNull(start());
			assertErrorDialog();
		} finally {
			DownloadConfiguration.setSingleton(null);
		}
	}

	@Test
	public void zipsLeftByAnInterruptedRunAreUnzippedAtTheNextStart() throws Exception {
		markCurrentVersions();
		// The server's zips are copied into place with current markers, so only unzipping, not
		// downloading, can produce the files.
		Files.copy(new File(ContentServer.CONTENT, "files/media.zip").toPath(), new File(files, "media.zip").toPath());
		Files.copy(new File(ContentServer.CONTENT, "tiles/tiles.zip").toPath(), new File(tiles, "tiles.zip").toPath());

		assertEquals(RouteActivity.class.getName(), start().getComponent().getClassName());
		assertUnpacked();
	}
}
