/*
 * Reads a "routes" XML document into a list of RouteData, one for each route element that has
 * child elements. Each child is matched by name to a RouteData field, and a welcomeMediaName value
 * is split into base name and extension. Unknown children are ignored; exceptions are logged and
 * give a null list, as does a root element other than "routes".
 */
package com.brimeren.blgand.data.route;

import android.util.Log;

import com.brimeren.data.DocumentComponent;
import com.brimeren.data.DocumentParser;
import com.brimeren.data.xml.XMLDocumentParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class RouteFileParser 
{
	/**
	 *  Parses all the routes of an input stream.
	 */
	
	public List<RouteData> parseFile(InputStream inputStream)
	{
		// Null when parsing throws, so callers must check before iterating.
		List<RouteData> list = null;
		try 
		{
			list = getDataFromAnXML(inputStream);
		}
		catch (Exception e) 
		{
			Log.e("Routes Parsing","Error parsing route files");
		}
		return list;
	}
 
	
	
	private List<RouteData> getDataFromAnXML(InputStream inputStream) throws IOException
	{
		//Result
		List<RouteData> result = null;
        
        DocumentParser parserDocumento = new XMLDocumentParser();
        DocumentComponent componente = parserDocumento.parse(new InputStreamReader(inputStream));
        
        if (componente.getName().equals("routes"))
		{
			result = new ArrayList<RouteData>();
			//Buscar routes
			if (componente.getComposite() != null && componente.getComposite().size() > 0)
			{
				for (DocumentComponent node: componente.getComposite())
				{
					if (node.getName().equals("route"))
					{
						// A route element without children adds nothing to the list.
						if (node.getComposite() != null && node.getComposite().size() > 0)
						{
							RouteData route = new RouteData();
							for (DocumentComponent comp: node.getComposite())
							{
								if(comp.getName().equals("pathFilename"))
									route.setRouteFile(comp.getValue());
								else if(comp.getName().equals("poiFilename"))
									route.setPoiFile(comp.getValue());
								else if(comp.getName().equals("routeName"))
									route.setRouteName(comp.getValue());
								else if(comp.getName().equals("welcomeMediaName")){
									// The split runs before the flag is set, so a name that cannot
									// be split throws here and ends the whole parse with a null
									// result.
									this.parseString(comp.getValue(), route);
									route.setWelcomeMediaEnabled(new Boolean(true));
								}
							}
							result.add(route);
						}
					}
				}
			}
 		}
		return result;
	}
	
	/**
	 * Splits on the last dot: "intro.video.mp4" gives first token "intro", then with two tokens
	 * left appends ".video", stops with one left, and takes "mp4" as the extension. A name without
	 * any dot makes the final nextElement throw NoSuchElementException.
	 */
	private void parseString(String mediaFileName, RouteData data){
		StringTokenizer token = new StringTokenizer(mediaFileName, ".");
		String welcomeMediaFileName = new String();
		welcomeMediaFileName += token.nextElement();
		while(token.countTokens() > 1){
			welcomeMediaFileName += ("." + token.nextElement());
		}
		data.setWelcomeMediaFileName(welcomeMediaFileName);
		data.setWelcomeMediaFileExtension((String)token.nextElement());
	}
	
}
