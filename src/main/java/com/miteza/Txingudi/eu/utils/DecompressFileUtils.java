package com.miteza.Txingudi.eu.utils;

import android.os.Environment;

import com.brimeren.blgand.utils.Helper;

import java.io.File;

public class DecompressFileUtils {

	/**
	 * Comprueba si existe algún fichero zip en el directorio directoryName de la SD card
	 * @param directoryName
	 * @return True o False dependiendo de la existencia de ficheros zip
	 */
	public static boolean existZipFileInDirectory(String directoryName) {

		boolean succed = false;
		File sdcard = Environment.getExternalStorageDirectory();
		File directory = new File(sdcard, directoryName);
		File[] fileList = directory.listFiles();
		for (int i = 0; fileList != null && i < fileList.length; i++) {

			// The match ignores case only as far as ZIP_EXTENSION is itself lower case.
			if (fileList[i].getName().toLowerCase().endsWith(Helper.ZIP_EXTENSION)) {
				succed = true;
				break;
			} 

		}

		return succed;
	}


}
