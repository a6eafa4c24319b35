/*
 * Reads an OSM XML document into an OSMData: node elements become OSMNode entries keyed by id, and
 * the way's nd references are then resolved against those entries into the ordered route point
 * array. parseFile wraps the work so that any exception is logged and turned into a null result,
 * and a root element other than "osm" also yields null.
 */
package com.brimeren.blgand.data.osm;

import android.util.Log;

import com.brimeren.data.ComponentAttribute;
import com.brimeren.data.DocumentComponent;
import com.brimeren.data.DocumentParser;
import com.brimeren.data.xml.XMLDocumentParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeMap;

public class OSMFileParser 
{
	/**
	 *  Parses all the nodes of an input stream.
	 */
	
	public OSMData parseFile(InputStream inputStream)
	{
		// Stays null when parsing throws, so callers must check for null before using the result.
		OSMData data = null;
		try 
		{
			data = getDataFromFile(inputStream);
		}
		catch (Exception e) 
		{
			Log.e("OSM Parsing","Error parsing OSM files");
		}
		return data;
	}
 
	
	
	private OSMData getDataFromFile(InputStream inputStream)
	{
		//Result
		OSMData result = null;
        
        DocumentParser parserDocumento = new XMLDocumentParser();
        DocumentComponent componente = parserDocumento.parse(new InputStreamReader(inputStream));
        
        if (componente.getName().equals("osm"))
		{
			result = new OSMData();
			// Sorted map keyed by node id; a repeated id keeps the node read last, since put
			// replaces the earlier entry.
			result.setDiccNodos(new TreeMap<Integer,OSMNode>());
			DocumentComponent ways = null;
			//Buscar nodes y ways
			for (DocumentComponent node: componente.getComposite())
			{
				if (node.getName().equals("node"))
				{
					// Node elements with no attributes are skipped entirely.
					if (node.getAttributes() != null && node.getAttributes().size() > 0)
					{				
						OSMNode newNodo = new OSMNode();
						Integer id = null;
						//Buscar atributos
						Iterator<ComponentAttribute> it = node.getAttributes().iterator();
						while(it.hasNext()) 
						{
							ComponentAttribute at = it.next();
							if (at.getName().equals("lat"))
								newNodo.setLatitude(Double.parseDouble(at.getValue()));
							if (at.getName().equals("lon"))
								newNodo.setLongitude(Double.parseDouble(at.getValue()));
							if (at.getName().equals("id"))
								id = Integer.parseInt(at.getValue());
						}
						// A node without an "id" attribute is parsed but never stored, so no way
						// reference can reach it.
						if (id != null)
						{
							result.getDiccNodos().put(id, newNodo);
						}
					}
				}
				else
					if (node.getName().equals("way"))
					{
						// Only a reference is kept; when several way elements appear, each
						// replaces the previous one, so only the last way becomes the route.
						ways = node; 
					}
			}
			
			if (ways != null)
			{	
				// Next free slot in the points array; after the loop it equals the number of refs
				// stored.
				int pos = 0;
				if (ways.getComposite() != null && ways.getComposite().size() > 0)
				{
					//Guardar array de puntos de ruta completo
					result.setPoints(new OSMNode[ways.getComposite().size()]);
					Iterator<DocumentComponent> it = ways.getComposite().iterator();
					while(it.hasNext()) 
					{
						DocumentComponent nd = it.next();
						if (nd.getName().equals("nd"))
						{
							if (nd.getAttributes() != null && nd.getAttributes().size() > 0)
							{	
								Object[] cola = nd.getAttributes().toArray();
								for (int i = 0; i < cola.length; i++)
								{	
									ComponentAttribute at = (ComponentAttribute)cola[i];
									if (at.getName().equals("ref"))
									{	
										Integer id = Integer.parseInt(at.getValue());
										// A ref whose id was never stored in the dictionary gives
										// null, which is then placed in the array as a null point.
										OSMNode nuevo = result.getDiccNodos().get(id);

										result.getPoints()[pos++] = nuevo;										
									}
								}
							}//if
						}//if
					}//it
					// Drop the unused slots left by non-"nd" children of the way
					if (pos < result.getPoints().length)
					{
						// Example: a way with 5 children of which 4 are nd elements gets an array
						// of length 5, trimmed here to length 4.
						result.setPoints(Arrays.copyOf(result.getPoints(), pos));
					}
				}//if
			}
 		}
		else	
			return result;
		return result;
	}
	
}
