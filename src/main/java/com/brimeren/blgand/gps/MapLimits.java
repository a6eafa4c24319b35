/*
 * Holds the four edges of the box the map may show, each a plain settable double. The map file
 * parser fills the north edge from a North.Latitude element. Nothing here checks that north lies
 * above south or that west lies west of east.
 */
package com.brimeren.blgand.gps;

/**
 * The box the map may show: north and south latitude, west and east longitude, in degrees.
 */
public class MapLimits {
	private double northLatitude;
	private double southLatitude;
	private double westLongitude;
	private double eastLongitude;

	public double getNorthLatitude() {
		return northLatitude;
	}

	public void setNorthLatitude(double northLatitude) {
		this.northLatitude = northLatitude;
	}

	public double getSouthLatitude() {
		return southLatitude;
	}

	public void setSouthLatitude(double southLatitude) {
		this.southLatitude = southLatitude;
	}

	public double getWestLongitude() {
		return westLongitude;
	}

	public void setWestLongitude(double westLongitude) {
		this.westLongitude = westLongitude;
	}

	public double getEastLongitude() {
		return eastLongitude;
	}

	public void setEastLongitude(double eastLongitude) {
		this.eastLongitude = eastLongitude;
	}
}
