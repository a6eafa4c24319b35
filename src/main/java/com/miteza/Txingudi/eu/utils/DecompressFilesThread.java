/*
 * Runs off the caller's thread to extract every .zip archive in the files folder, the tiles folder
 * or both under external storage, deleting each archive once it unzips. Results go to the handler
 * as a Message whose arg2 is STATE_DONE or STATE_ERROR. The volatile stop flag, set by stopThread
 * from outside or by endThreadWithError, ends the archive loop early and keeps run from sending a
 * second error.
 */
package com.miteza.Txingudi.eu.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.brimeren.blgand.data.download.DownloadData;
import com.brimeren.blgand.utils.Helper;

import java.io.File;

/**
 * Allows decompress files zip
 * 
 */
public class DecompressFilesThread extends Thread {

	private Handler handler;
	private boolean isNeccesaryToDecompressFiles = false;
	private boolean isNecessaryToDecompressTiles = false;

	private String directoryTilesPath;
	private String directoryFilesPath;
	private boolean succed = true;
	private volatile boolean stop = false;

	// Estados para la ejecución de la descompresión
	public static final int STATE_RUNNING = 10;
	public static final int STATE_DONE = 11;
	public static final int STATE_ERROR = 12;

	public DecompressFilesThread(Handler handler,
			DownloadData downloadData, boolean isNecessaryToDecompressFiles,
			boolean isNecessaryToDecompressTiles) {
		this.handler = handler;
		this.directoryTilesPath = downloadData.getTilesDownloadFolder();
		this.directoryFilesPath = downloadData.getFilesDownloadFolder();
		this.isNeccesaryToDecompressFiles = isNecessaryToDecompressFiles;
		this.isNecessaryToDecompressTiles = isNecessaryToDecompressTiles;
	}

	public boolean stopThread() {
		stop = true;
		return stop;
	}

	@Override
	public void run() {

		if (isNeccesaryToDecompressFiles) {
			succed = uncompressFileDownloaded(directoryFilesPath);
		}

		if (isNecessaryToDecompressTiles) {
			// Short-circuits: if the files step failed, the tiles are not extracted.
			succed = succed && uncompressFileDownloaded(directoryTilesPath);

		}

		if (succed) {
			sendSuccessMessage();

		} else if (!stop) {
			// A failed unzip has already reported its error and stopped the thread
			endThreadWithError();
		}

	}

	private void endThreadWithError() {
		Message m = handler.obtainMessage();
		m.arg2 = STATE_ERROR;
		handler.sendMessage(m);
		// Setting stop here makes run skip its own error message, so the failure is reported once.
		stopThread();

	}

	private void sendSuccessMessage() {
		Message m = handler.obtainMessage();
		m.arg2 = STATE_DONE;
		handler.sendMessage(m);

	}

	private boolean uncompressFileDownloaded(String directoryPath) {
		File sdcard = Environment.getExternalStorageDirectory();
		File directory = new File(sdcard.getAbsolutePath() + directoryPath);
		boolean succed = true;
		String[] fileNames = directory.list();
		// list returns null when the folder is missing or not a directory; run then reports an
		// error.
		if (fileNames == null) {
			return false;
		}

		for (String temp : fileNames) {
			// After an outside stopThread call the loop ends with false, and run sends no message
			// at all because stop is set.
			if (stop) {
				succed = false;
				break;
			}

			if (temp.toLowerCase().endsWith(Helper.ZIP_EXTENSION)) {
				DecompressFiles df = new DecompressFiles(temp,
						directory.getAbsolutePath());
				succed = df.unzip();

				if (!succed) {
					endThreadWithError();
					break;
				} else {
					File fileToDelete = new File(String.format("%s/%s/",
							directory.getAbsolutePath(), temp));
					fileToDelete.delete();
				}

			}
		}

		return succed;
	}

}
