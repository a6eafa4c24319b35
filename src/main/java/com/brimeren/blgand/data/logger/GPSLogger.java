package com.brimeren.blgand.data.logger;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Clase responsable de escribir en un archivo el log de la ubicacion del usuario.
 * Escribe los datos en un archivo especificado por el usuario del tipo CSV; para
 * eso se inicializa la clase con las opciones especificadas en las opciones, se
 * obtiene la ubicacion y la hora para relacionarlas y escribirlas en el archivo.
 */
public class GPSLogger {

	private static final GPSLogger logger = new GPSLogger();
	private double lastLatitude = 0;
	private double lastLongitude = 0;
	private File file;
	
	private GPSLogger() {		
	}

	public static GPSLogger getInstance() {
		return logger;
	}
	
	public File getFile() {
		return file;
	}
	
	/**
	 * Appends one CSV line of project, device, language, latitude, longitude, time and code under
	 * the external storage path, creating folders and the file as needed.
	 */
	public void appendLog(String filename, String projectName, String deviceId,
			String appLanguage, double latitude, double longitude, long tiempoUTC, String poiAlphanumericCode, String path) throws IOException {
		
		File base = Environment.getExternalStorageDirectory();
		File dir = new File(base.getAbsolutePath(), path);
		boolean canWrite = true;
		if (!dir.exists()) {
		    canWrite = dir.mkdirs();
		}		
		// A reading of exactly -1.0 for both coordinates is replaced by the last written position,
		// which starts at 0, 0.
		if (latitude == -1.0 && longitude == -1.0) {
			latitude = lastLatitude;
			longitude = lastLongitude;
		}
		// If the folder cannot be created, nothing is written and the last position is not
		// updated.
		if (canWrite) {

			file = new File(dir, filename);
			if (!file.exists()) {
				file.createNewFile();
			}
			if (file.canWrite()) {
				/*
				 * Write the log line on the file
				 */
				FileWriter writer = new FileWriter(file, true);				
				BufferedWriter out = new BufferedWriter(writer);
				try {
					out.append(projectName);
					out.append(',');
					out.append(deviceId);
					out.append(',');
					out.append(appLanguage);
					out.append(',');
					out.append(String.valueOf(latitude));
					out.append(',');
					out.append(String.valueOf(longitude));
					out.append(',');
					Date time = new Date(tiempoUTC);
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
					out.append(dateFormat.format(time));
					out.append(',');
					// Values are written without quoting, so a comma inside any field shifts the CSV
					// columns.
					out.append(poiAlphanumericCode);
					out.newLine();
					out.flush();
				} finally {
					out.close();
					writer.close();
				}
			}
			// The position is remembered even when the file was not writable.
			lastLatitude = latitude;
			lastLongitude = longitude;
		} 
	}
	
	/**
	 * Returns true when no file has been logged yet or when it is already gone.
	 */
	public Boolean deleteLog() {		
		Boolean result = new Boolean(true);
		if (file != null && file.exists()) {
			result = file.delete(); 
		}
		return result;
	}
	
}
