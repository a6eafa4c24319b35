/*
 * Tests whether a position falls inside a rectangular latitude/longitude box given by MapLimits,
 * for both Android Location fixes and osmdroid GeoPoints. Both overloads use the same inclusive
 * comparison and return false when either argument is null.
 */
package com.brimeren.blgand.gps;

import android.location.Location;

import org.osmdroid.util.GeoPoint;

public class GPSHelper {
	
	//primitive location
	public static boolean positionInsideLimits(Location location, MapLimits limits) {
		boolean isOk = false;
		
		// A null location or null limits skips the test, so the method returns false and callers
		// treat the position as outside.
		if (location != null && limits != null) {
			double locLatitude = location.getLatitude();
			double locLongitude = location.getLongitude();
			
			//check location is within limits
			if (locLatitude <= limits.getNorthLatitude() &&
					locLatitude >= limits.getSouthLatitude() &&
					locLongitude >= limits.getWestLongitude() &&
					locLongitude <= limits.getEastLongitude()) {
				isOk = true;
			} else {
				isOk = false;
			}
		}
		return isOk;
	}

	//osmdroid geopoint location
	public static boolean positionInsideLimits(GeoPoint location, MapLimits limits) {
		boolean isOk = false;
		
		if (location != null && limits != null) {
			// GeoPoint stores microdegrees as integers, so 52500000 becomes 52.5 degrees; dividing
			// by 1000000.0 rather than 1000000 keeps the fractional part.
			double locLatitude = location.getLatitudeE6() / 1000000.0;
			double locLongitude = location.getLongitudeE6() / 1000000.0;
						
			//check location is within limits
			if (locLatitude <= limits.getNorthLatitude() &&
					locLatitude >= limits.getSouthLatitude() &&
					locLongitude >= limits.getWestLongitude() &&
					locLongitude <= limits.getEastLongitude()) {
				isOk = true;
			} else {
				isOk = false;
			}
		}
		return isOk;
	}
}
