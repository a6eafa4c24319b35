package com.brimeren.blgand.data.osm;

import android.location.Location;

import java.util.Map;

import javax.vecmath.Vector2f;

/**
 * Holds the parsed route: every node by id and the ordered route points, with lookups from a
 * Location onto that route.
 */
public class OSMData 
{
	//Every node's list (diccionary)
	private Map<Integer,OSMNode> diccNodos;
	//Route points
	private OSMNode[] points;
	//Current position last nearest point
	private static int ultimoVisitado = -1;

	/*==================*
	 * 	Constructor
	 * =================*/
	public OSMData()
	{
		ultimoVisitado = -1;
	}
	
	public Map<Integer,OSMNode> getDiccNodos() {
		return diccNodos;
	}
 
	public void setDiccNodos(Map<Integer,OSMNode> diccNodos) {
		this.diccNodos = diccNodos;
	}
	
	public OSMNode[] getPoints() {
		return points;
	}

	public void setPoints(OSMNode[] items) {
		this.points = items;
	}

	/**
	 * Returns the point of segment AB closest to vPoint; may return vA or vB themselves, so
	 * callers must not mutate the result.
	 */
	protected Vector2f closestPointBetweenTwo(Vector2f vA, Vector2f vB, Vector2f vPoint) {

		Vector2f vectorResultante;

		Vector2f vAB = new Vector2f(vB.x, vB.y);
		vAB.sub(vA);

		float distanciaSegmento = vAB.length();
		// A and B representing the same point
		if (distanciaSegmento <= 0) {
			// A zero-length segment is the point itself
			vectorResultante = vA;
		} else { // project the point onto the segment direction

			Vector2f vAVertice = new Vector2f(vPoint.x, vPoint.y);
			vAVertice.sub(vA);
			Vector2f normalDirection = new Vector2f(vAB.x, vAB.y);
			normalDirection.normalize();
			float distanciaPuntoSegmento = vAVertice.dot(normalDirection);

			// projection < 0, closest point is the begining of the segment
			if (distanciaPuntoSegmento <= 0.0) {
				vectorResultante = vA;
			} else // projection > D, closest point is the end of the segment.
			if (distanciaPuntoSegmento >= distanciaSegmento) {
				vectorResultante = vB;
			} else // 0 <= projection <= D, closest point is within the
					// segment,
			{
				// Calculate the projection at the point

				normalDirection.scale(distanciaPuntoSegmento);
				normalDirection.add(vA);

				vectorResultante = normalDirection;
			}
		}
		return vectorResultante;
	}

	/*
	 * Get the nearest position to a provided Location..
	 */
	public Location nearestLocation(Location actualLocation)
	{
		// If there are no points, this stays an unset Location; points must be set or the loop
		// throws.
		Location puntoMasCercano = new Location("gps");
		Location temporal = new Location("gps");
		float distanciaMinima = Float.MAX_VALUE;
		for (int i = 0; i < this.getPoints().length; i++) {
			temporal.setLatitude(this.getPoints()[i].getLatitude());
			temporal.setLongitude(this.getPoints()[i].getLongitude());			
			float distancia = actualLocation.distanceTo(temporal);
			if (distancia < distanciaMinima) {
				distanciaMinima = distancia;
				puntoMasCercano.setLatitude(temporal.getLatitude());
				puntoMasCercano.setLongitude(temporal.getLongitude());				
			}
		}
		return puntoMasCercano;
	}

	public Location getLocation(int idx)
	{
		// Throws if idx is outside the points array.
		Location location = new Location("gps");
		location.setLatitude(this.getPoints()[idx].getLatitude());
		location.setLongitude(this.getPoints()[idx].getLongitude());
		return location; 
	}	
	
	/*
	 * Returns next coordinate of the nearest segment to a Location coordinate. (No position will be returned if more than Radio away)
	 */
	public int nextCoordinateOnRoute(Location actualLocation, float radio)
	{
		//Defining the initial values
		float minDistance = -1;
		int nextCoordinateIndex = -1;
		// Vector x is longitude and y latitude; segment math is done in raw degrees, while
		// distances are then measured in metres.
		Vector2f vcoord = new Vector2f((float)actualLocation.getLongitude(), (float)actualLocation.getLatitude());
		// Fewer than two points means no segment, so the result is -1.
		for (int idx=0;idx < getPoints().length-1 ;idx++)
		{ 
			OSMNode c1 = getPoints()[idx];
			OSMNode c2 = getPoints()[idx+1];
			Vector2f vc1 = new Vector2f(c1.getLongitude().floatValue(), c1.getLatitude().floatValue());
			Vector2f vc2 = new Vector2f(c2.getLongitude().floatValue(), c2.getLatitude().floatValue());
			Vector2f vOnSegment = closestPointBetweenTwo(vc1,vc2,vcoord);
			
			//Call to a close coordinate distance func (on segments of a line)
			Location cOnSegment = new Location("gps");
			cOnSegment.setLongitude(vOnSegment.x);
			cOnSegment.setLatitude(vOnSegment.y);
			
			//Call to a close coordinate geodist func
			float distance = actualLocation.distanceTo(cOnSegment);
			
			if (minDistance < 0 || distance < minDistance){
				minDistance = distance;
				// Returns the end index of the closest segment, e.g. segment 2-3 being nearest
				// gives 3.
				nextCoordinateIndex = idx + 1;
			}
			
		}
		
		//If distance above radio..
		if (minDistance > radio)
		{
			// Radio is compared against metres from Location.distanceTo.
			nextCoordinateIndex = -1;
		}
		
		return nextCoordinateIndex;
	}	
}
