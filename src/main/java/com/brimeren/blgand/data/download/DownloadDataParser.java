/*
 * Turns the download configuration XML into a DownloadData through the shared DocumentParser tree.
 * parse wraps the reading so that any failure is logged and yields null instead of an exception.
 * getDataFromAnXML walks the children of a downloadConfig root and hands each known element value
 * to the matching setter.
 */
package com.brimeren.blgand.data.download;

import android.util.Log;

import com.brimeren.data.DocumentComponent;
import com.brimeren.data.DocumentParser;
import com.brimeren.data.xml.XMLDocumentParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

/**
 * Clase que parsea el archivo de configuración para la descarga
 */
public class DownloadDataParser {

	public DownloadData parse (InputStream in) {
		 // Stays null when parsing throws, including when the numberOfRetries value is not an
		 // integer, so callers get null instead of partly filled data.
		 DownloadData result = null;
		    try {
		    	result = getDataFromAnXML(in);

		    } catch (Exception ex) {
		    	Log.e("Map Parsing", "Error parsing map files");
		    }
		    return result;
	}
	
	private DownloadData getDataFromAnXML(InputStream inputStream) throws IOException 
	    {
	    	DownloadData data;
	    	 
			data = new DownloadData();
			
	    	DocumentParser parser = new XMLDocumentParser();
	    	DocumentComponent document = parser.parse(new InputStreamReader(inputStream));
			// With any other root name the loop is skipped, and a DownloadData holding only its
			// defaults is returned.
			if (document.getName().equals("downloadConfig")) {
				DocumentComponent component = null;
				// Unknown element names are ignored, and a repeated name overwrites the earlier
				// value because the last setter call wins.
				for (Iterator<DocumentComponent> it = document.getComposite().iterator(); it.hasNext();) {
					component = it.next();
					if (component.getName().equals("mustDownload")) {
						// The match ignores case, so "TRUE" or "True" sets true and any other text
						// sets false.
						data.setMustDownload(component.getValue().toLowerCase().equals("true"));
					} else if (component.getName().equals("ftpServer")) {
						data.setFtpServer(component.getValue());
					} else if (component.getName().equals("ftpUser")) {
						data.setFtpUser(component.getValue());
					} else if (component.getName().equals("ftpPassword")) {
						data.setFtpPassword(component.getValue());
					} else if (component.getName().equals("ftpRemoteFilesFolder")) {
						data.setFtpRemoteFilesFolder(component.getValue());
					} else if (component.getName().equals("ftpRemoteTilesFolder")) {
						data.setFtpRemoteTilesFolder(component.getValue());
					} else if (component.getName().equals("filesDownloadFolder")) {
						data.setFilesDownloadFolder(component.getValue());
					} else if (component.getName().equals("tilesDownloadFolder")) {
						data.setTilesDownloadFolder(component.getValue());
					} else if (component.getName().equals("filesVersion")) {
						data.setFilesVersion(component.getValue());
					} else if (component.getName().equals("tilesVersion")) {
						data.setTilesVersion(component.getValue());
					} else if (component.getName().equals("numberOfRetries")) {
						data.setNumberOfRetries(new Integer(component.getValue()));
					}
				}
	    	}
	
			return data;
	    }
}
