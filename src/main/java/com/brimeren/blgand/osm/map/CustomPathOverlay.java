/*
 * Path overlay whose stroke width is set at construction on the inherited paint.
 */
package com.brimeren.blgand.osm.map;

import android.content.Context;

import org.osmdroid.views.overlay.PathOverlay;

public class CustomPathOverlay extends PathOverlay {

	public CustomPathOverlay(int color, float width, Context ctx) {
		super(color, ctx);
		
		mPaint.setStrokeWidth(width);
	}
}
