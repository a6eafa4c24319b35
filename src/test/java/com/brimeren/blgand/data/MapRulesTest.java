/*
 * Checks the data rules the map screen relies on. It reaches the private date, week-day and hour
 * checks of DisplayMapActivity by reflection. It feeds the map, OSM track and POI file parsers
 * from in-memory text and checks what each does with bad input. It also checks how a track answers
 * nearest-segment and nearest-node queries.
 */
package com.brimeren.blgand.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.brimeren.blgand.data.map.MapData;
import com.brimeren.blgand.data.map.MapFileParser;
import com.brimeren.blgand.data.osm.OSMData;
import com.brimeren.blgand.data.osm.OSMFileParser;
import com.brimeren.blgand.data.poi.POIData;
import com.brimeren.blgand.data.poi.POIFileParser;
import com.miteza.Txingudi.eu.DisplayMapActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

	private static InputStream text(String text) {
		return new ByteArrayInputStream(text.getBytes());
	}

	private static Location at(double latitude, double longitude) {
		Location location = new Location("gps");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/**
	 * Looks the private rule up by name and calls it on an activity that is built but not created,
	 * so the rule is exercised without onCreate having run.
	 */
	private static boolean valid(String rule, POIData poi) throws Exception {
		Method method = DisplayMapActivity.class.getDeclaredMethod(rule, POIData.class);
		method.setAccessible(true);
		return (Boolean) method.invoke(Robolectric.buildActivity(DisplayMapActivity.class).get(), poi);
	}

	private static Date hoursFromNow(int hours) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR_OF_DAY, hours);
		return calendar.getTime();
	}

	@Test
	public void aPointIsShownOnlyWithinItsDatesWeekDaysAndHours() throws Exception {
		POIData poi = new POIData();
		poi.setDateFrom(hoursFromNow(-48));
		poi.setDateTo(hoursFromNow(48));
		assertTrue(valid("isValidDate", poi));
		poi.setDateTo(hoursFromNow(-24));
		assertFalse(valid("isValidDate", poi));

		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Days are digits matched against Calendar.DAY_OF_WEEK, where Sunday is 1. On a Thursday
		// (5), for example, this leaves "123467", so today is invalid.
		poi.setDaysUsed("1234567".replace(String.valueOf(today), ""));
		assertFalse(valid("isValidDay", poi));

		Calendar now = Calendar.getInstance();
		Date thisHour = now.getTime();
		poi.setHourFrom(thisHour);
		poi.setHourTo(null);
		assertTrue(valid("isValidHour", poi));
		// Skipped in the last hour of the day, where one hour on would roll past midnight into an
		// early hour.
		if (now.get(Calendar.HOUR_OF_DAY) < 23) {
			poi.setHourFrom(hoursFromNow(1));
			assertFalse(valid("isValidHour", poi));
		}
	}

	@Test
	public void theMapFileParserKeepsTheRootAndRejectsABadNumber() {
		MapData map = new MapFileParser().parseFile(text("<map><North.Latitude>43.5</North.Latitude>"
				+ "<Zoom.Min>14</Zoom.Min><Logging.Enabled>TRUE</Logging.Enabled></map>"));
		assertEquals(43.5, map.getMapLimits().getNorthLatitude(), 0);
		assertEquals(Integer.valueOf(14), map.getZoomMin());
		assertTrue(map.getLoggingEnabled());

		// Another root gives a MapData with its values unset, while a Zoom.Min that is not a whole
		// integer makes the whole parse return null.
		assertNull(new MapFileParser().parseFile(text("<paths><Zoom.Min>14</Zoom.Min></paths>")).getZoomMin());
		assertNull(new MapFileParser().parseFile(text("<map><Zoom.Min>14.0</Zoom.Min></map>")));
	}

	@Test
	public void theTrackParserFollowsTheWayAndThePoiParserReadsEachLine() {
		// Points follow the way's nd refs in order, so node 2 comes before node 1. The tag is
		// ignored, and ref 9, which names no node, leaves a null slot: the array has one entry per
		// nd.
		OSMData track = new OSMFileParser().parseFile(text("<osm><node id='1' lat='43.0' lon='-1.0'/>"
				+ "<node id='2' lat='43.1' lon='-1.1'/><way><nd ref='2'/><tag k='a' v='b'/><nd ref='1'/><nd ref='9'/></way></osm>"));
		assertEquals(3, track.getPoints().length);
		assertEquals(43.1, track.getPoints()[0].getLatitude(), 0);
		assertEquals(43.0, track.getPoints()[1].getLatitude(), 0);
		assertNull(track.getPoints()[2]);
		assertNull(new OSMFileParser().parseFile(text("<gpx/>")));

		// Each line holds code, latitude, longitude, radius, start and end date, week days, start
		// and end hour, file type and icon. An end hour of 24 becomes a null hourTo.
		Map<String, POIData> pois = new POIFileParser().parseFile(text(
				"A1,43.1,-1.1,25,01/01/10,31/12/30,17,08,24,mp3,audio\nA2,43.2,-1.2,30,01/01/10,31/12/30,1,08,18,png,image\n"));
		assertEquals(2, pois.size());
		assertNull(pois.get("A1").getHourTo());
		assertEquals(18, pois.get("A2").getHourTo().getHours());
		assertEquals(25f, pois.get("A1").getRadio(), 0);
		assertNull(new POIFileParser().parseFile(text("A1,43.1,-1.1,25\n")));
	}

	@Test
	public void theNextRoutePointIsTheEndOfTheNearestSegmentWithinTheRadius() {
		// The nodes form an L: a segment east along latitude 43.0, then one north along longitude
		// -0.99. Here 0.0001 degrees is about 11 m north–south and 8 m east–west.
		OSMData track = new OSMFileParser().parseFile(text("<osm><node id='1' lat='43.0' lon='-1.0'/>"
				+ "<node id='2' lat='43.0' lon='-0.99'/><node id='3' lat='43.01' lon='-0.99'/>"
				+ "<way><nd ref='1'/><nd ref='2'/><nd ref='3'/></way></osm>"));

		// About 11 m north of the first segment, so the result is the index of its end, 1.
		assertEquals(1, track.nextCoordinateOnRoute(at(43.0001, -0.995), 50));
		// About 8 m west of the second segment, so the result is its end, 2.
		assertEquals(2, track.nextCoordinateOnRoute(at(43.005, -0.9901), 50));
		// Some 560 m and 410 m from the two segments, both beyond the 50 m radius, so the result
		// is -1.
		assertEquals(-1, track.nextCoordinateOnRoute(at(43.005, -0.995), 50));

		// The answer is node 3 itself, about 140 m away, not the nearest point on the second
		// segment, so nearestLocation picks among the nodes.
		Location nearest = track.nearestLocation(at(43.009, -0.991));
		assertEquals(43.01, nearest.getLatitude(), 1e-6);
		assertEquals(-0.99, nearest.getLongitude(), 1e-6);
	}
}
