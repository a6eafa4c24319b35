/*
 * Turns a text file holding one comma-separated POI per line into a map from each POI's
 * alphanumeric code to its POIData. Fields are read in a fixed order: code, latitude, longitude,
 * radius, start and end dates as dd/MM/yy, days used, start and end hour as HH, type of file and
 * icon name. Any line that fails to parse makes parseFile log and return null for the whole file.
 */
package com.brimeren.blgand.data.poi;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class POIFileParser 
{
	/**
	 *  Parses all the POIs of an input stream.
	 */
	
	public Map<String,POIData> parseFile(InputStream inputStream)
	{
		// Remains null on any exception, even when earlier lines were already parsed.
		Map<String,POIData> data = null;
		try 
		{
			data = getDataFromFile(inputStream);
		}
		catch (Exception e) 
		{
			Log.e("POI Parsing","Error parsing POI files");
		}
		return data;
	}
	
	private Map<String,POIData> getDataFromFile(InputStream inputStream) throws IOException, ParseException
	{
		//Result
		Map<String, POIData> result = new HashMap<String, POIData>();
		
		 // Parseamos entrada como Buffered de entrada
		InputStreamReader isr = new InputStreamReader(inputStream);
		BufferedReader br = new BufferedReader(isr);
		
		//Realizar parseado
		String line = br.readLine();
		while(line != null) 
		{
			//Parsing all line data
			SimpleDateFormat sdfDates = new SimpleDateFormat("dd/MM/yy");
			// Parses only the hour, so "08" yields a Date whose hour of day is 8 and whose date
			// part is the formatter's default.
			SimpleDateFormat sdfHours = new SimpleDateFormat("HH");
			POIData poiData = new POIData();
    		StringTokenizer token = new StringTokenizer(line,",");
    		poiData.setAlphanumericCode((String)token.nextElement());
    		poiData.setLatitude(Double.parseDouble((String)token.nextElement()));
			poiData.setLongitude(Double.parseDouble((String)token.nextElement()));
			poiData.setRadio(Float.parseFloat((String)token.nextElement()));
			Date dateFrom = sdfDates.parse((String)token.nextElement());
			poiData.setDateFrom(dateFrom);
			Date dateTo = sdfDates.parse((String)token.nextElement());
			poiData.setDateTo(dateTo);
			poiData.setDaysUsed((String)token.nextElement());
			Date hourFrom = sdfHours.parse((String)token.nextElement());
			poiData.setHourFrom(hourFrom);
			String hourToString = (String)token.nextElement();
			// An end hour of "24", surrounding spaces allowed, is stored as a null hourTo instead
			// of being parsed.
			if(!hourToString.trim().equals("24")){
				Date hourTo = sdfHours.parse(hourToString);
				poiData.setHourTo(hourTo);
			}else{
				poiData.setHourTo(null);
			}
			poiData.setTypeOfFile((String)token.nextElement());
			poiData.setIconName((String)token.nextElement());
			
			//Store to dictionary
			result.put(poiData.getAlphanumericCode(), poiData);
			
			//Get another line of data (next POI)
			line = br.readLine();
		} 
		// A later line with the same code replaces the earlier entry; an empty input gives an
		// empty map.
		return result;
	}
}
