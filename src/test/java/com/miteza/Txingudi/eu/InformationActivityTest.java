/*
 * Checks the information screen. The history button reveals a code pop-up, which starts the
 * GPS-history screen only for the right code. The cancel button hides the pop-up again, and the
 * back button finishes the screen with RESULT_OK.
 */
package com.miteza.Txingudi.eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

	/**
	 * Submits the code by an Enter key-down on the field alone, with no button pressed.
	 */
	private static void enterCode(Activity activity, String code) {
		EditText field = activity.findViewById(R.id.passFieldPopUp);
		field.setText(code);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void theHistoryButtonLeadsThroughTheCodeToTheHistory() {
		informationActivity activity = Robolectric.buildActivity(informationActivity.class).setup().get();
		View popup = activity.findViewById(R.id.popup_menu_root);
		View history = activity.findViewById(R.id.HistoryGPSButtonInformation);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(View.GONE, popup.getVisibility());

		history.performClick();
		assertEquals(View.VISIBLE, popup.getVisibility());
		enterCode(activity, "321");
		// A wrong code shows the invalid-code message and starts no activity.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.InvalidPassword).getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());

		enterCode(activity, "123");
		// The correct code also hides the message left over from the wrong attempt.
		assertEquals(View.GONE, activity.findViewById(R.id.InvalidPassword).getVisibility());
		assertEquals(HistoryGPSActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancelHidesTheCodeAndBackFinishes() {
		informationActivity activity = Robolectric.buildActivity(informationActivity.class).setup().get();
		activity.findViewById(R.id.HistoryGPSButtonInformation).performClick();

		activity.findViewById(R.id.CancelButtonPopUp).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.popup_menu_root).getVisibility());

		activity.findViewById(R.id.BackButtonInformation).performClick();
		assertTrue(activity.isFinishing());
		// Back sets RESULT_OK as well as finishing.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
