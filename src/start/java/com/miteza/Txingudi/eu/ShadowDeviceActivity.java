package com.miteza.Txingudi.eu;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host part: on a device Activity.removeDialog dismisses the managed dialog before forgetting it,
 * which is what calls a dialog's dismiss listener. Robolectric's ShadowActivity only forgets it;
 * this shadow, named in robolectric.properties, dismisses it first as the device does.
 */
@Implements(Activity.class)
public class ShadowDeviceActivity extends ShadowActivity {

	@Implementation
	@Override
	protected void removeDialog(int id) {
		// Taken before super.removeDialog forgets it, or it could no longer be found.
		Dialog dialog = getDialogById(id);
		// An id with no managed dialog goes straight on to super.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.removeDialog(id);
	}
}
