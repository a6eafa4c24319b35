package com.brimeren.blgand.data.osm;

/**
 * One node of an OSM file: its latitude and longitude in degrees.
 */
public class OSMNode 
{
	/**
	 * Boxed, so a latitude or longitude that was never set reads as null.
	 */
	private Double latitude;
	private Double longitude;

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
}
