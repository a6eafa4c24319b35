/*
 * Callbacks for overlays reporting a position outside their map limits.
 */
package com.brimeren.blgand.osm.map;

import android.location.Location;

import org.osmdroid.util.GeoPoint;

public interface CustomLocationListener {

	void onLocationOutOfLimits(Location location);
	
	void onLocationOutOfLimits(GeoPoint location);
}
