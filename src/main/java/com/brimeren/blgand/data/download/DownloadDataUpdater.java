/*
 * Rewrites the configuration text so that the downloaded element matches data.isDownloaded(),
 * copying every other line unchanged and returning false if anything throws.
 */
package com.brimeren.blgand.data.download;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Clase para actualizar los datos descargados en el archivo de configuración 
 */
public class DownloadDataUpdater {

	public boolean updateData(InputStream is, OutputStream os, DownloadData data) {
		boolean succed = false;
		try	{
			InputStreamReader isReader = new InputStreamReader(is);
			BufferedReader buf = new BufferedReader(isReader);
			
			StringBuffer sb = new StringBuffer("");
			String str = "";
			while((str = buf.readLine()) != null) {
				// On that line every "true" becomes "false" or the reverse, so
				// "<downloaded>false</downloaded>" turns into "<downloaded>true</downloaded>" when
				// downloaded is set.
				if (str.contains("<downloaded>")) {
					if (!data.isDownloaded()) {
						str = str.replace("true", "false");
					} else {
						str = str.replace("false", "true");
					}
				}
				sb.append(str).append('\n');
			}
			// Closing the readers and the writer also closes the streams that were passed in.
			buf.close();
			isReader.close();
			
			OutputStreamWriter writer = new OutputStreamWriter(os);
			writer.write(sb.toString());
			writer.close();
			
			succed = true;
			
		} catch (Exception e) { }
		
		return succed;
	}
}
