/*
 * Tests the download helpers directly: the config parser, the version and progress marker files,
 * the FTP downloader and unzip worker threads, and the check on zip entry paths. The worker
 * threads report states through a Handler bound to the main looper. reported runs a thread to its
 * end and collects each message's arg2, so a one-element list means exactly one report.
 */
package com.miteza.Txingudi.eu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brimeren.blgand.data.download.DownloadData;
import com.brimeren.blgand.data.download.DownloadDataParser;

import contentserver.ContentServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.ftpserver.FtpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

	private static DownloadData parse(String body) {
		// Wraps the body in the root element, so each test writes only the fields it checks.
		return new DownloadDataParser().parse(new ByteArrayInputStream(("<downloadConfig>" + body + "</downloadConfig>").getBytes()));
	}

	private static DownloadData shippedConfig() throws Exception {
		return new DownloadDataParser().parse(RuntimeEnvironment.getApplication().getAssets().open("data/download_config.xml"));
	}

	/** Runs a worker thread to its end and gives the states it reported to its handler. */
	private static List<Integer> reported(Function<Handler, Thread> worker) throws Exception {
		List<Integer> states = new ArrayList<Integer>();
		// handleMessage runs on the test thread when the looper is idled, so the list is filled
		// only after the worker has ended.
		Thread thread = worker.apply(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				states.add(message.arg2);
			}
		});
		thread.start();
		// Waits up to 60 seconds. Idling then delivers every message the worker queued.
		thread.join(60000);
		shadowOf(Looper.getMainLooper()).idle();
		return states;
	}

	@Test
	public void anUnreachableServerIsReportedOnceAfterTheRetries() throws Exception {
		DownloadData data = shippedConfig();
		// No server is running. Only one ERROR state reaches the handler, even with retries
		// configured.
		assertEquals(Arrays.asList(FileDownloaderThread.STATE_ERROR),
				reported(handler -> new FileDownloaderThread(handler, data, true, true)));
	}

	@Test
	public void aFolderThatCannotBeWrittenFailsTheDownloadEvenWhenALaterOneCopies() throws Exception {
		DownloadData data = shippedConfig();
		// The server's root holds files/ and tiles/, listed in that order.
		data.setFtpRemoteFilesFolder("/");
		File files = new File(Environment.getExternalStorageDirectory(), data.getFilesDownloadFolder());
		// A directory at files/media.zip stops that file from being written.
		new File(files, "files/media.zip").mkdirs();
		FtpServer server = ContentServer.start(data.getFtpUser(), data.getFtpPassword());
		try {
			assertEquals(Arrays.asList(FileDownloaderThread.STATE_WRITE_PROTECTED),
					reported(handler -> new FileDownloaderThread(handler, data, true, false)));
		} finally {
			server.stop();
		}
		// The download still copied the later folder, yet it reported only WRITE_PROTECTED and
		// wrote no version marker.
		assertTrue(new File(files, "tiles/tiles.zip").isFile());
		assertFalse(FileDownloadUtils.existsActualVersion(data.getFilesDownloadFolder(), data.getFilesVersion()));
	}

	@Test
	public void aMissingFolderHoldsNoZipAndFailsItsUnzip() throws Exception {
		// A folder that does not exist holds no zip.
		assertFalse(DecompressFileUtils.existZipFileInDirectory("/missing"));
		DownloadData data = shippedConfig();
		// The unzip thread reports ERROR once.
		assertEquals(Arrays.asList(DecompressFilesThread.STATE_ERROR),
				reported(handler -> new DecompressFilesThread(handler, data, true, false)));
	}

	@Test
	public void theDownloadConfigParserNormalisesFoldersAndRejectsABadRetryCount() {
		// "TRUE" counts as true. A leading slash is added to the files folder, and the tiles
		// folder is placed under /osmdroid/tiles.
		DownloadData data = parse("<mustDownload>TRUE</mustDownload><filesDownloadFolder>media</filesDownloadFolder>"
				+ "<tilesDownloadFolder>/area</tilesDownloadFolder><numberOfRetries>2</numberOfRetries>");
		assertTrue(data.isMustDownload());
		assertEquals("/media", data.getFilesDownloadFolder());
		assertEquals("/osmdroid/tiles/area", data.getTilesDownloadFolder());
		assertEquals(Integer.valueOf(2), data.getNumberOfRetries());

		// "yes" is not true. A non-numeric retry count makes the whole parse give null.
		assertFalse(parse("<mustDownload>yes</mustDownload>").isMustDownload());
		assertNull(parse("<numberOfRetries>three</numberOfRetries>"));
	}

	@Test
	public void versionAndProgressFilesMarkAFolder() throws Exception {
		FileDownloadUtils.generateExternalFolder("/area");
		assertFalse(FileDownloadUtils.existsActualVersion("/area", "v2"));

		// A progress file alone does not count as the current version.
		File progress = FileDownloadUtils.generateProgressFile("/area", "v2");
		assertTrue(FileDownloadUtils.existsProgressFile("/area", "v2"));
		assertFalse(FileDownloadUtils.existsActualVersion("/area", "v2"));

		// The version file is written first, then the progress file is deleted. After both steps
		// only the version is seen.
		FileDownloadUtils.generateVersionFile("/area", "v2");
		FileDownloadUtils.deleteProggressFile(progress);
		assertTrue(FileDownloadUtils.existsActualVersion("/area", "v2"));
		assertFalse(FileDownloadUtils.existsProgressFile("/area", "v2"));
		// A file nested under the folder checks that deleteFolder removes a non-empty tree.
		File tile = new File(Environment.getExternalStorageDirectory(), "area/15/tile.png");
		tile.getParentFile().mkdirs();
		tile.createNewFile();

		assertTrue(FileDownloadUtils.deleteFolder("/area"));
		assertFalse(FileDownloadUtils.existsExternalFolder("/area"));
	}

	@Test
	public void theUnzipRefusesAnEntryOutsideItsFolder() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "area");
		folder.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "bad.zip")))) {
			// The entry name climbs out of the target folder through "../".
			zip.putNextEntry(new ZipEntry("../escaped.txt"));
			zip.write(1);
			zip.closeEntry();
		}

		// unzip returns false, and no file appears outside the target folder.
		assertFalse(new DecompressFiles("bad.zip", folder.getAbsolutePath()).unzip());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "escaped.txt").exists());
	}
}
