/*
 * Builds a MapData from the map configuration XML, in the same way DownloadDataParser builds the
 * download settings. parseFile catches every failure, logs it and returns null. getDataFromAnXML
 * reads the children of a map root and sends each known element to a MapData setter; the four
 * limit elements go into the MapLimits object that MapData creates. Settings absent from the file
 * stay null in the result.
 */
package com.brimeren.blgand.data.map;

import android.util.Log;

import com.brimeren.data.DocumentComponent;
import com.brimeren.data.DocumentParser;
import com.brimeren.data.xml.XMLDocumentParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

/**
 * Clase que parsea el archivo de configuración del mapa
 */
public class MapFileParser {

	public MapData parseFile (InputStream in) {
		 // Null is returned when any element fails to parse. For example, "Zoom.Min" with the text
		 // "ten" makes Integer.parseInt throw, so one bad value discards the whole map instead of
		 // leaving partly filled data.
		 MapData result = null;
		    try {
		    	result = getDataFromAnXML(in);

		    } catch (Exception ex) {
		    	Log.e("Map Parsing", "Error parsing map files");
		    }
		    return result;
	}
	
	private MapData getDataFromAnXML(InputStream inputStream) throws IOException 
	    {
	    	MapData map;
	    	
			map = new MapData();
			
	    	DocumentParser parser = new XMLDocumentParser();
	    	DocumentComponent document = parser.parse(new InputStreamReader(inputStream));
			// Any other root name skips the loop and returns a MapData whose fields are all null
			// apart from its MapLimits.
			if (document.getName().equals("map")) {
				DocumentComponent component = null;
				// Children are matched by their exact name; unknown names are ignored, and a
				// repeated name overwrites the earlier value.
				for (Iterator<DocumentComponent> it = document.getComposite().iterator(); it.hasNext();) {
					component = it.next();
					if (component.getName().equals("North.Latitude")) {
						// These write into the MapLimits held by the result, so the four bounds
						// are carried inside MapData rather than as fields of their own.
						map.getMapLimits().setNorthLatitude(Double.parseDouble(component.getValue()));
					} else if (component.getName().equals("West.Longitude")) {
						map.getMapLimits().setWestLongitude(Double.parseDouble(component.getValue()));
					} else if (component.getName().equals("South.Latitude")) {
						map.getMapLimits().setSouthLatitude(Double.parseDouble(component.getValue()));
					} else if (component.getName().equals("East.Longitude")) {
						map.getMapLimits().setEastLongitude(Double.parseDouble(component.getValue()));
					} else if (component.getName().equals("Default.Center.Latitude")) {
						map.setDefaultCenterLatitude(Double.parseDouble(component.getValue()));
					} else if (component.getName().equals("Default.Center.Longitude")) {
						map.setDefaultCenterLongitude(Double.parseDouble(component.getValue()));
					} else if (component.getName().equals("Path.Radio")) {
						map.setPathRadio(Double.parseDouble(component.getValue()));
					} else if (component.getName().equals("Zoom.Min")) {
						map.setZoomMin(Integer.parseInt(component.getValue()));
					} else if (component.getName().equals("Zoom.Max")) {
						map.setZoomMax(Integer.parseInt(component.getValue()));
					} else if (component.getName().equals("Zoom.Default")) {
						map.setZoomDefault(Integer.parseInt(component.getValue()));
					} else if (component.getName().equals("Log.Interval.Seconds")) {
						map.setLogIntervalSeconds(Integer.parseInt(component.getValue()));
					} else if (component.getName().equals("References.Enabled")) {
						// The match ignores case, so "True" gives true and any other text gives
						// false.
						map.setReferencesEnabled(new Boolean(component.getValue().toLowerCase().equals("true")));
					} else if (component.getName().equals("Logging.Enabled")) {
						map.setLoggingEnabled(new Boolean(component.getValue().toLowerCase().equals("true")));
					} else if (component.getName().equals("Tiles.MoveToExternalMemory")) {
						map.setMoveTilesToExternalMemory(new Boolean(component.getValue().toLowerCase().equals("true")));
					} else if (component.getName().equals("Application.Language")) {
						map.setApplicationLanguage(component.getValue());
					} else if (component.getName().equals("Project.Name")) {
						map.setProjectName(component.getValue());
					} else if (component.getName().equals("Logging.File.Name")) {
						map.setLoggingFileName(component.getValue());
					} else if (component.getName().equals("Tiles.FilePath")) {
						map.setTilesPath(component.getValue());
					} else if (component.getName().equals("Files.CopyToCard")) {
						map.setCopyFiles(new Boolean(component.getValue().toLowerCase().equals("true")));
					} else if (component.getName().equals("Files.FilePath")) {
						map.setFilesFolderName(component.getValue());
					} else if (component.getName().equals("FirstLocationQuantityAttempts")) {
						// Parsed as an int like the zoom values, so a decimal such as "3.0" also
						// makes the whole parse fail.
						map.setFirstLocationQuantityAttempts(Integer.parseInt(component.getValue()));
					}
				}
	    	}
	
			return map;
	    }
}
