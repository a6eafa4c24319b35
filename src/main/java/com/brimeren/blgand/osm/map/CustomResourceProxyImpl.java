package com.brimeren.blgand.osm.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.osmdroid.DefaultResourceProxyImpl;

import java.io.IOException;
import java.io.InputStream;

/**
 * The resource proxy handed to osmdroid. osmdroid's default proxy looks its images up beside the
 * proxy's own class, so a subclass reads them from osmdroid's package instead.
 */
public class CustomResourceProxyImpl extends DefaultResourceProxyImpl {

	public CustomResourceProxyImpl(Context context) {
		super(context);
	}

	@Override
	public Bitmap getBitmap(final bitmap pResId) {
		// Looked up beside DefaultResourceProxyImpl, not this class; the file name is the enum
		// constant's name plus ".png".
		InputStream is = DefaultResourceProxyImpl.class.getResourceAsStream(pResId.name() + ".png");
		if (is == null) {
			throw new IllegalArgumentException("Resource not found: " + pResId.name() + ".png");
		}
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			// A failure to close is dropped so it cannot replace the decoded bitmap.
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}
}
