package com.miteza.Txingudi.eu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.brimeren.blgand.data.download.DownloadData;
import com.brimeren.blgand.data.download.DownloadDataParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

	private static DownloadData parse(String body) {
		return new DownloadDataParser().parse(new ByteArrayInputStream(("<downloadConfig>" + body + "</downloadConfig>").getBytes()));
	}

	@Test
	public void theDownloadConfigParserNormalisesFoldersAndRejectsABadRetryCount() {
		DownloadData data = parse("<mustDownload>TRUE</mustDownload><filesDownloadFolder>media</filesDownloadFolder>"
				+ "<tilesDownloadFolder>/area</tilesDownloadFolder><numberOfRetries>2</numberOfRetries>");
		assertTrue(data.isMustDownload());
		assertEquals("/media", data.getFilesDownloadFolder());
		assertEquals("/osmdroid/tiles/area", data.getTilesDownloadFolder());
		assertEquals(Integer.valueOf(2), data.getNumberOfRetries());

		assertFalse(parse("<mustDownload>yes</mustDownload>").isMustDownload());
		assertNull(parse("<numberOfRetries>three</numberOfRetries>"));
	}

	@Test
	public void versionAndProgressFilesMarkAFolder() {
		FileDownloadUtils.generateExternalFolder("/area");
		assertFalse(FileDownloadUtils.existsActualVersion("/area", "v2"));

		File progress = FileDownloadUtils.generateProgressFile("/area", "v2");
		assertTrue(FileDownloadUtils.existsProgressFile("/area", "v2"));
		assertFalse(FileDownloadUtils.existsActualVersion("/area", "v2"));

		FileDownloadUtils.generateVersionFile("/area", "v2");
		FileDownloadUtils.deleteProggressFile(progress);
		assertTrue(FileDownloadUtils.existsActualVersion("/area", "v2"));
		assertFalse(FileDownloadUtils.existsProgressFile("/area", "v2"));

		assertTrue(FileDownloadUtils.deleteFolder("/area"));
		assertFalse(FileDownloadUtils.existsExternalFolder("/area"));
	}

	@Test
	public void theUnzipRefusesAnEntryOutsideItsFolder() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "area");
		folder.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "bad.zip")))) {
			zip.putNextEntry(new ZipEntry("../escaped.txt"));
			zip.write(1);
			zip.closeEntry();
		}

		assertFalse(new DecompressFiles("bad.zip", folder.getAbsolutePath()).unzip());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "escaped.txt").exists());
	}
}
