/*
 * Checks the route list built from the shipped route data. The container holds three children, and
 * the middle one is not a route row. Clicking a route starts the map with that route's POI and
 * track files; only a route with a welcome media also gets the welcome extras. The information
 * button opens the information screen, and back leaves the list running.
 */
package com.miteza.Txingudi.eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

	/**
	 * Walks from the row's RelativeLayout to its first LinearLayout child, then to that child's
	 * first TextView. The casts throw if the row layout changes shape.
	 */
	private static TextView routeText(LinearLayout container, int index) {
		return (TextView) ((LinearLayout) ((RelativeLayout) container.getChildAt(index)).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void listsTheShippedRoutesAndOpensTheMapWithTheRouteExtras() {
		RouteActivity activity = Robolectric.buildActivity(RouteActivity.class).setup().get();
		LinearLayout container = activity.findViewById(R.id.LinearLayout03);

		assertEquals(3, container.getChildCount());
		assertEquals("Txingudi bay walk", routeText(container, 0).getText().toString());
		// The view between the two rows is some other kind of view, not a route row.
		assertFalse(container.getChildAt(1) instanceof RelativeLayout);
		assertEquals("Marshes loop", routeText(container, 2).getText().toString());

		routeText(container, 0).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(DisplayMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("bay_pois.txt", map.getStringExtra("poi_file"));
		assertEquals("bay_track.osm", map.getStringExtra("track_file"));
		assertTrue(map.getBooleanExtra("wecolme_media_enabled", false));
		assertTrue(map.getBooleanExtra("welcome_media_will_displayed", false));
		assertEquals("welcome", map.getStringExtra("media_file_name"));
		assertEquals("png", map.getStringExtra("media_type_flag"));

		routeText(container, 2).performClick();
		map = shadowOf(activity).getNextStartedActivity();
		assertEquals("marsh_track.osm", map.getStringExtra("track_file"));
		// The second route carries no welcome extras at all, not false or empty values.
		assertFalse(map.hasExtra("wecolme_media_enabled"));
		assertNull(map.getStringExtra("media_file_name"));
	}

	@Test
	public void informationButtonOpensInformationAndBackStays() {
		ActivityController<RouteActivity> controller = Robolectric.buildActivity(RouteActivity.class).setup();
		RouteActivity activity = controller.get();

		activity.findViewById(R.id.informationButtonRoutes).performClick();
		assertEquals(informationActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.onBackPressed();
		// onBackPressed does not finish this screen.
		assertFalse(activity.isFinishing());
	}
}
