/*
 * Map overlay that draws the directed-location marker only while its current GeoPoint lies inside
 * the given limits. When the point is outside, it skips drawing and reports that point to the
 * listener on each draw call.
 */
package com.brimeren.blgand.osm.map;

import android.content.Context;
import android.graphics.Canvas;

import com.brimeren.blgand.gps.GPSHelper;
import com.brimeren.blgand.gps.MapLimits;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.DirectedLocationOverlay;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomDirectedLocationOverlay extends DirectedLocationOverlay {

	private static final Logger logger = LoggerFactory.getLogger(CustomLocationOverlay.class);
	
	private MapLimits limits = null;
	private CustomLocationListener listener;
	
	/**
	 * If limits is null, every position counts as outside, so the marker is never drawn and the
	 * listener is called on each draw.
	 */
	public CustomDirectedLocationOverlay(Context ctx, MapLimits limits, CustomLocationListener listener) {
		super(ctx);
		this.limits = limits;
		this.listener = listener;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Only the drawing pass counts, as the shadow pass draws nothing.
		if (shadow) return;
		logger.debug("onDraw - man needs to be drawed");
		GeoPoint currentLocation = getLocation();
		// A null location from getLocation also fails the test, so the listener may receive null.
		if (GPSHelper.positionInsideLimits(currentLocation, limits)) {
			logger.debug("onDraw - man will be drawed");
			super.draw(canvas, mapView, shadow);
		} else {
			logger.debug("onDraw - man is outside limits");
			if (listener != null) {
				listener.onLocationOutOfLimits(currentLocation);
			}
		}
	}
}
