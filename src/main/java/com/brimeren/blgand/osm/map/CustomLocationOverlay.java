/*
 * My-location overlay that draws and moves only while positions stay inside the given MapLimits.
 * Outside positions are passed to the listener instead. Draw checks the last fix that the
 * superclass holds. onLocationChanged filters the updates before the superclass sees them.
 */
package com.brimeren.blgand.osm.map;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;

import com.brimeren.blgand.gps.GPSHelper;
import com.brimeren.blgand.gps.MapLimits;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomLocationOverlay extends MyLocationOverlay {

	private static final Logger logger = LoggerFactory.getLogger(CustomLocationOverlay.class);
	
	/**
	 * The default instance is replaced in the constructor, so a null limits argument makes every
	 * position count as outside.
	 */
	private MapLimits limits = new MapLimits();
	private CustomLocationListener listener;
	
	public CustomLocationOverlay(Context ctx, MapView mapView, MapLimits limits, Context proxyContext, CustomLocationListener listener) {
		super(ctx, mapView, new CustomResourceProxyImpl(proxyContext));
		this.limits  = limits;
		this.listener = listener;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Only the drawing pass counts, as the shadow pass draws nothing.
		if (shadow) return;
		logger.debug("onDraw - arrow needs to be drawed");
		Location currentLocation = this.getLastFix();
		// A null last fix counts as outside, so the dereferences below happen only for a non-null
		// fix.
		if (GPSHelper.positionInsideLimits(currentLocation, limits)) {
			logger.debug("onDraw - arrow will be drawed");
			// Zeroes bearing and speed on the fix object itself before the superclass draws it, so
			// the change stays on that fix after the draw.
			this.getLastFix().setBearing(0);
			this.getLastFix().setSpeed(0);
			super.draw(canvas, mapView, shadow);
		} else {
			logger.debug("onDraw - arrow is outside limits");
			if (listener != null) {
				listener.onLocationOutOfLimits(currentLocation);
			}
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		logger.debug("onLocationChanged - man needs to be moved");
		// Rejected fixes never reach the superclass, so its last fix stays at the most recent
		// position inside the limits.
		if (GPSHelper.positionInsideLimits(location, limits)) {
			logger.debug("onLocationChanged - man will be moved");
			super.onLocationChanged(location);
		} else {
			logger.debug("onLocationChanged - man wont be moved because is out of limits");
			if (listener !=  null) {
				listener.onLocationOutOfLimits(location);
			}
		}
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		logger.debug("onStatusChanged - status needs to be changed");
		super.onStatusChanged(provider, status, extras);
	}
}
