package com.miteza.Txingudi.eu.utils;

import android.os.Environment;

import java.io.File;

public class FileDownloadUtils {
	
/**
 * Both patterns give hidden names. Version "3" becomes ".3" and its progress file ".3-progress".
 */
public static final String VERSION_FILE_PATTERN = ".%s";
public static final String PROGRESS_FILE_PATTERN = ".%s-progress";

	
	/**
	 * Borra el directorio especificado de la SD card
	 * @param directoryName
	 * @return True o False dependiendo del resultado de la operación
	 */
	public static boolean deleteFolder(String directoryName){
		
		boolean succed = true;
		//Obtenemos la ruta a la SD card y al directorio
		File sdcard = Environment.getExternalStorageDirectory();
		File localDirectory = new File(sdcard, directoryName);
		
		if(localDirectory.exists() && localDirectory.isDirectory()){
			File[] files = localDirectory.listFiles();
			//Borramos todos los directorios y ficheros del directorio localDirectory
			for (int i = 0; i < files.length; i++) {
				// Recurses with the relative name, because each call resolves it against the
				// storage root.
				succed = files[i].isDirectory() ? deleteFolder(directoryName + "/" + files[i].getName()) : files[i].delete();
				if(!succed){
					break;
				}				
			}
		}
		
		if(succed){
			//El directorio está vacío
			succed = localDirectory.delete();
		}
		
		return succed;
	}
	
	public static File generateVersionFile(String folderName, String fileName){
		
		return generateFile(folderName, fileName, VERSION_FILE_PATTERN);
		
	}
	
	public static File generateProgressFile(String folderName, String fileName){		
		return generateFile(folderName, fileName, PROGRESS_FILE_PATTERN);		
	}

	/**
	 * Returns null only when createNewFile throws, for example when the folder does not exist. An
	 * existing file is kept and returned as is.
	 */
	public static File generateFile(String folderName, String fileName, String filePattern) {
		File localDirectory = new File(Environment.getExternalStorageDirectory(), folderName);
		
		File file = new File(localDirectory, String.format(filePattern, fileName));
		try {
			
			
			file.createNewFile();
		} catch (Exception e) {
			file = null;
		}
			
			return file;
	}

	/**
	 * Genera el directorio pasado como argumento en la SD card
	 * @param directoryName
	 * @return True o False dependiendo del resultado de la operción
	 */
	public static boolean generateExternalFolder(String directoryName) {
		File localDirectory = new File(Environment.getExternalStorageDirectory(), directoryName);
		
		boolean succed = true;
		
		if(!localDirectory.exists()){
			succed = localDirectory.mkdirs();
		}
		
		return succed;
		
	}

	
	public static boolean deleteProggressFile(File proggressFile) {
		return proggressFile.delete();
	}
	
	/**
	 * Comprueba si el directorio pasado como argumento existe en la SD card
	 * @param directoryName
	 * @return True o False dependiendo de la existencia del directorio
	 */
	public static boolean existsExternalFolder(String directoryName) {
		File localDirectory = new File(Environment.getExternalStorageDirectory(), directoryName);
		return localDirectory.exists();
	}
	
	
	/**
	 * Comprueba si existe un fichero con el nombre de la versión actual pasada como argumento en el directorio folderName de la SD card
	 * @param folderName
	 * @param fileName
	 * @return True o False dependiendo de la existencia del fichero de versión
	 */
	public static boolean existsActualVersion(String folderName, String fileName) {		
		File localDirectory = new File(Environment.getExternalStorageDirectory(), folderName);
		
		// Uses the same name as generateVersionFile, so a true result means that version finished
		// downloading.
		File versionFile = new File(localDirectory, String.format(VERSION_FILE_PATTERN, fileName));
		return versionFile.exists();
	}

	
	/**
	 * Comprueba si existe el fichero de progreso de la descarga de la versión pasada como argumento en el directorio folderName de la SD card
	 * @param folderName
	 * @param fileName
	 * @return True o False dependiendo de la existencia del fichero de progreso
	 */
	public static boolean existsProgressFile(String folderName, String fileName) {
		File localDirectory = new File(Environment.getExternalStorageDirectory(), folderName);
		File progressFile = new File(localDirectory, String.format(PROGRESS_FILE_PATTERN, fileName));
		
		return progressFile.exists();

	}
}
