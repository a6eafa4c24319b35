/*
 * Extracts one zip archive, read from location/zipFile, into the same location folder, retrying
 * the whole extraction on failure. unzip drives the work: each entry name first passes through
 * resolveEntry, which rejects paths that escape the folder, then directory entries go to
 * dirChecker and file entries are streamed to disk. The attempts counter and the succed flag are
 * fields shared by the recursive retries, so the outermost call returns whatever the last retry
 * set.
 */
package com.miteza.Txingudi.eu.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Allows decompress files zip to a specific location
 * 
 */
public class DecompressFiles {

	private String zipFile;
	private String location;
	private Integer attempts;

	private boolean succed;

	public DecompressFiles(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
		this.attempts = 0;
	}

	public boolean unzip() {
		succed = true;
		ZipInputStream zipReader = null;
		// Stays true only when the archive yields no entry at all, which triggers one retry and
		// then failure.
		boolean somethingCopied = true;

		try {
			FileInputStream reader = new FileInputStream(String.format("%s/%s",
					location, zipFile));
			try {
				zipReader = new ZipInputStream(reader);
				ZipEntry zipEntry = null;

				while ((zipEntry = zipReader.getNextEntry()) != null) {
					somethingCopied = false;
					Log.v("Decompress", "Unzipping " + zipEntry.getName());

					File entryFile = resolveEntry(zipEntry.getName());

					if (zipEntry.isDirectory()) {
						dirChecker(zipEntry.getName());
					} else {
						FileOutputStream fout = new FileOutputStream(entryFile);
						try {
							byte[] buffer = new byte[1024];
							int length = 0;
							while ((length = zipReader.read(buffer)) > 0) {
								fout.write(buffer, 0, length);
							}
							zipReader.closeEntry();
						} finally {
							fout.close();
						}
					}

				}

				if (somethingCopied) {
					if (attempts < 1) {
						attempts++;
						unzip();
					} else {
						succed = false;

					}
				}

			} catch (Exception e) {
				// Error paths allow two retries: attempts goes from 0 to 1, then from 1 to 2, and
				// the third failure sets succed to false.
				if (attempts <= 1) {
					attempts++;
					unzip();
				} else {
					Log.e("Decompress", "unzip", e);
					succed = false;

				}

			} finally {
				try {
					if (zipReader != null)
						zipReader.close();
					if (reader != null)
						reader.close();

				} catch (Exception e) {
					if (attempts <= 1) {
						attempts++;
						unzip();
					} else {
						succed = false;

					}

				}

			}
		} catch (Exception e) {

			if (attempts <= 1) {
				attempts++;
				unzip();
			} else {
				Log.e("Decompress", "unzip", e);
				succed = false;

			}

		}

		return succed;

	}

	private File resolveEntry(String name) throws IOException {
		File base = new File(location).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		// Canonical paths remove ".." parts; the separator suffix stops a sibling folder such as
		// "maps2" passing for the base "maps".
		if (!target.equals(base)
				&& !target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Zip entry outside target folder: " + name);
		}
		return target;
	}

	private void dirChecker(String dir) {
		File f = new File(location, dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}
}
