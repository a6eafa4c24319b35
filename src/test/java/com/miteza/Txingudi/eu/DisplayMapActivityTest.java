/*
 * Drives DisplayMapActivity under Robolectric against content unpacked from the content server's
 * zips. Before each test, media and tiles are laid out and the location manager shadow is fetched.
 * Each test opens the map with a POI file and a track file, then feeds GPS readings, taps, clicks
 * or draws frames. It checks the overlays, the centre, started media intents, toasts, dialogs, the
 * GPS log and what MediaMemory keeps on pause. The helpers idle the main looper after each step,
 * so posted work has run before the asserts.
 */
package com.miteza.Txingudi.eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brimeren.blgandmedia.utils.MediaMemory;
import com.miteza.Txingudi.eu.utils.DecompressFiles;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.DirectedLocationOverlay;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.PathOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayMapActivityTest {

	/**
	 * The unpacked files folder, where the activity also writes gpslog.csv.
	 */
	private File files;
	private ShadowLocationManager locations;

	@Before
	public void setUp() throws Exception {
		files = layOutDownloadedContent();
		locations = locations();
	}

	/** Lays the content out as the start-up leaves it: media in the files folder, tiles in osmdroid's. */
	static File layOutDownloadedContent() throws Exception {
		// Marks storage mounted and readies native graphics before any file or bitmap work below.
		StartApp.prepareHost();
		File files = new File(Environment.getExternalStorageDirectory(), "Txingudi/files");
		unzip("files/media.zip", files);
		// Tiles go to a Txingudi folder under osmdroid's tile base path.
		unzip("tiles/tiles.zip", new File(OpenStreetMapTileProviderConstants.TILE_PATH_BASE, "Txingudi"));
		return files;
	}

	static ShadowLocationManager locations() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	private static void unzip(String zip, File folder) throws Exception {
		folder.mkdirs();
		// DecompressFiles takes a file name and a folder, so the zip is first copied into the
		// folder it unpacks into, and the copy is deleted afterwards. A failed unzip fails the
		// test.
		File copy = new File(folder, new File(zip).getName());
		Files.copy(new File(ContentServer.CONTENT, zip).toPath(), copy.toPath());
		assertTrue(new DecompressFiles(copy.getName(), folder.getAbsolutePath()).unzip());
		copy.delete();
	}

	/**
	 * The extras given are added after the default POI and track files, so they can replace them,
	 * as the missing-track test does. Calling setup takes the activity through create, start and
	 * resume.
	 */
	static ActivityController<DisplayMapActivity> open(Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayMapActivity.class)
				.putExtra("poi_file", "bay_pois.txt").putExtra("track_file", "bay_track.osm").putExtras(extras);
		return Robolectric.buildActivity(DisplayMapActivity.class, intent).setup();
	}

	private static MapView map(Activity activity) {
		// The map view is the first child of the map container layout.
		return (MapView) ((LinearLayout) activity.findViewById(R.id.MapLayoutContainer)).getChildAt(0);
	}

	private static <T> T overlay(MapView map, Class<T> type) {
		for (Overlay overlay : map.getOverlays()) {
			// Matches the exact class, so a subclass of the asked type is not returned.
			if (overlay.getClass() == type) {
				return type.cast(overlay);
			}
		}
		return null;
	}

	static Location fix(double latitude, double longitude, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		// Each reading carries the time given, which the tests step forward to control logging.
		location.setTime(time);
		return location;
	}

	private void simulate(Location location) {
		locations.simulateLocation(location);
		// Idling lets the activity's listener, and anything it posts, run before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String startedMedia(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getShortClassName() + " " + next.getStringExtra("media_file_name");
	}

	/** Draws the screen as the device does and gives the colour of the map's top left corner. */
	private static int drawMap(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		int[] corner = new int[2];
		map(activity).getLocationInWindow(corner);
		// Reads a pixel 5 px in from the map's top left corner, in window coordinates, since the
		// bitmap covers the whole window.
		return bitmap.getPixel(corner[0] + 5, corner[1] + 5);
	}

	@Test
	public void theMapOpensOnTheDefaultCentreWithTilesPathAndMarkers() throws Exception {
		DisplayMapActivity activity = open(new Intent()).get();
		MapView map = map(activity);

		// Map centre values are E6 integers, so they are divided back to degrees.
		assertEquals(15, map.getZoomLevel());
		assertEquals(43.36, map.getMapCenter().getLatitudeE6() / 1E6, 0.0005);
		assertEquals(-1.785, map.getMapCenter().getLongitudeE6() / 1E6, 0.0005);
		// The track gives a path of 5 points and the POI file gives 3 markers.
		assertEquals(5, overlay(map, com.brimeren.blgand.osm.map.CustomPathOverlay.class).getNumberOfPoints());
		assertEquals(3, overlay(map, ItemizedIconOverlay.class).size());

		// Tiles load on their own threads after the first drawing asks for them.
		int pixel = drawMap(activity);
		// Up to 100 rounds of 20 ms, redrawing each time until the corner shows one of the two
		// accepted tile colours. If neither appears, the pixel's hex value is the failure message.
		for (int i = 0; i < 100 && pixel != 0xFFC8E0F0 && pixel != 0xFFD8ECC8; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			pixel = drawMap(activity);
		}
		assertTrue(Integer.toHexString(pixel), pixel == 0xFFC8E0F0 || pixel == 0xFFD8ECC8);
		StartApp.screenshot(activity, new File("target/map-screen.png"));
	}

	/**
	 * A down and an up at the same point, 50 ms apart, make a tap. The idle lets the work it
	 * triggers run.
	 */
	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tappingAMarkerOpensItsMediaWithTheMapSettings() {
		DisplayMapActivity activity = open(new Intent()).get();
		MapView map = map(activity);

		// The user sees the markers first: drawing places them. B02, the audio point, stands at
		// the map's centre.
		drawMap(activity);
		tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 5);

		// Being an mp3, B02 opens AudioActivity. The extras carry the file, its asset path and the
		// map's project settings.
		Intent media = shadowOf(activity).getNextStartedActivity();
		assertEquals(AudioActivity.class.getName(), media.getComponent().getClassName());
		assertEquals("B02.mp3", media.getStringExtra("media_file_name"));
		assertEquals("data/files/B02.mp3", media.getStringExtra("media_path"));
		assertEquals("Txingudi/files", media.getStringExtra("files_ext_folder"));
		// The default of true makes the assertion fail when the extra is missing, not only when it
		// is true.
		assertFalse(media.getBooleanExtra("files_copy_to_external", true));
		assertEquals("Txingudi", media.getStringExtra("project_name"));
		assertEquals("eu", media.getStringExtra("application_language"));
		assertEquals("gpslog.csv", media.getStringExtra("log_file_name"));
	}

	@Test
	public void aFixInsideTheLimitsMovesTheArrowAndLogsAtMostOnceAnInterval() throws Exception {
		DisplayMapActivity activity = open(new Intent()).get();
		Calendar oneInTheAfternoon = Calendar.getInstance();
		// A fixed local time, so the expected log lines can spell it out.
		oneInTheAfternoon.set(2026, Calendar.MARCH, 2, 13, 5, 0);
		long time = oneInTheAfternoon.getTimeInMillis();

		// The first reading is written to the log and moves the arrow to its E6 coordinates.
		simulate(fix(43.365, -1.795, time));
		DirectedLocationOverlay arrow = overlay(map(activity), DirectedLocationOverlay.class);
		assertEquals(43365000, arrow.getLocation().getLatitudeE6());
		assertEquals(-1795000, arrow.getLocation().getLongitudeE6());
		// Ten seconds after the first, this reading is not logged. The one 41 s after is logged,
		// so the log gets two lines and the arrow follows the last reading.
		simulate(fix(43.3651, -1.7951, time + 10000));
		simulate(fix(43.3652, -1.7952, time + 41000));

		List<String> log = Files.readAllLines(new File(files, "gpslog.csv").toPath());
		assertEquals(2, log.size());
		// A log line starts with project, device, language, latitude, longitude and local time.
		assertTrue(log.get(0), log.get(0).startsWith("Txingudi," + android.os.Build.DEVICE + ",eu,43.365,-1.795,2026-03-02 13:05:00 "));
		assertTrue(log.get(1), log.get(1).contains(",43.3652,-1.7952,2026-03-02 13:05:41 "));
		assertEquals(-1795200, arrow.getLocation().getLongitudeE6());
		// None of these readings lies within a point's radius, so no media is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aFixWithinAPointsRadiusOpensItsMediaOnlyOnce() {
		DisplayMapActivity activity = open(new Intent()).get();
		long time = System.currentTimeMillis();

		// This reading falls within B01's radius, so its image opens.
		simulate(fix(43.3620, -1.7900, time));
		Intent media = shadowOf(activity).getNextStartedActivity();
		assertEquals("B01.png", media.getStringExtra("media_file_name"));
		// Sets up the image screen from that intent, as the device would once the map starts it.
		Robolectric.buildActivity(DisplayImageActivity.class, media).setup();

		// About a metre further on and still within the radius, the point does not open again.
		simulate(fix(43.36201, -1.79001, time + 1000));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aFixOutsideTheLimitsOnceTheAttemptsAreUsedRecentresAndStopsFollowing() {
		DisplayMapActivity activity = open(new Intent()).get();
		long time = System.currentTimeMillis();
		simulate(fix(43.365, -1.795, time));

		// One reading outside the limits is tolerated without a toast. The second makes the
		// activity warn, switch the location button's icon off, recentre on the default centre and
		// drop its location listeners.
		simulate(fix(43.40, -1.70, time + 1000));
		assertNull(ShadowToast.getLatestToast());
		simulate(fix(43.41, -1.70, time + 2000));

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.location_out_of_map_message),
				ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.gps_disabled, drawableOf(activity.findViewById(R.id.LocationService)));
		assertEquals(43.36, map(activity).getMapCenter().getLatitudeE6() / 1E6, 0.0005);
		assertTrue(locations.getRequestLocationUpdateListeners().isEmpty());
	}

	private static int drawableOf(View button) {
		// Index 2 of the compound drawables is the right-hand one; the shadow gives the resource
		// it was made from.
		return shadowOf(((Button) button).getCompoundDrawables()[2]).getCreatedFromResId();
	}

	/** Lets 1.5 s pass on the main looper, drawing a frame every 100 ms. */
	private static GeoPoint centreAfterFrames(Activity activity) {
		for (int frame = 0; frame < 15; frame++) {
			// idleFor moves the main looper's clock on by 100 ms and runs what falls due, then a
			// frame is drawn.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			drawMap(activity);
		}
		return (GeoPoint) map(activity).getMapCenter();
	}

	@Test
	public void theLocationButtonTogglesFollowingAndItsIconAndTheMapPansOnlyWhileFollowing() {
		DisplayMapActivity activity = open(new Intent()).get();
		View button = activity.findViewById(R.id.LocationService);
		assertEquals(R.drawable.gps_enabled, drawableOf(button));
		long time = System.currentTimeMillis();
		// While following is on, the map pans until its centre sits on the reading, within 0.00005
		// degrees.
		simulate(fix(43.3610, -1.7880, time));
		GeoPoint centre = centreAfterFrames(activity);
		assertEquals(43.3610, centre.getLatitudeE6() / 1E6, 0.00005);
		assertEquals(-1.7880, centre.getLongitudeE6() / 1E6, 0.00005);

		// Turns following off: the icon changes, and a later reading still moves the arrow while
		// the centre stays put.
		button.performClick();
		assertEquals(R.drawable.gps_disabled, drawableOf(button));
		simulate(fix(43.3650, -1.7950, time + 40000));
		assertEquals(centre, centreAfterFrames(activity));
		assertEquals(-1795000, overlay(map(activity), DirectedLocationOverlay.class).getLocation().getLongitudeE6());

		// A second click turns following back on.
		button.performClick();
		assertEquals(R.drawable.gps_enabled, drawableOf(button));
	}

	@Test
	public void turningTheGpsOffAsksOnceForTheSettings() {
		open(new Intent());
		// Turning the GPS provider off makes the activity show a settings alert.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gps_disable_configuration_alert),
				shadowOf(dialog).getMessage().toString());
		dialog.dismiss();

		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// After the provider goes off a second time, the latest dialog is not showing, so no new
		// alert was raised.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRouteWithWelcomeMediaOpensItOnEntry() {
		// With welcome media on and a png type, entering the map starts DisplayImageActivity with
		// the name and type joined by a dot.
		DisplayMapActivity activity = open(new Intent().putExtra("wecolme_media_enabled", true)
				.putExtra("welcome_media_will_displayed", true).putExtra("media_file_name", "welcome")
				.putExtra("media_type_flag", "png")).get();

		Intent media = shadowOf(activity).getNextStartedActivity();
		assertEquals(DisplayImageActivity.class.getName(), media.getComponent().getClassName());
		assertEquals("welcome.png", media.getStringExtra("media_file_name"));

		// A media of a type that no screen plays opens nothing, and the map is still set up.
		activity = open(new Intent().putExtra("wecolme_media_enabled", true)
				.putExtra("welcome_media_will_displayed", true).putExtra("media_file_name", "welcome")
				.putExtra("media_type_flag", "gif")).get();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(3, overlay(map(activity), ItemizedIconOverlay.class).size());
	}

	@Test
	public void aRouteWhosePathCannotBeReadStillMovesTheArrow() {
		DisplayMapActivity activity = open(new Intent().putExtra("track_file", "missing.osm")).get();
		simulate(fix(43.365, -1.795, System.currentTimeMillis()));
		assertEquals(-1795000, overlay(map(activity), DirectedLocationOverlay.class).getLocation().getLongitudeE6());
	}

	@Test
	public void leavingAfterAMediaKeepsTheMapAndBackForgetsTheShownPoints() {
		ActivityController<DisplayMapActivity> controller = open(new Intent());
		DisplayMapActivity activity = controller.get();
		simulate(fix(43.3620, -1.7900, System.currentTimeMillis()));
		Robolectric.buildActivity(DisplayImageActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		// Pausing after a media screen stores the map's state in the MediaMemory singleton: a
		// flag, the zoom, and the centre as E6 integers.
		controller.pause();

		assertTrue(MediaMemory.getInstance().getExtras().getBoolean("map_configuration"));
		assertEquals(15, MediaMemory.getInstance().getExtras().getInt("map_zoom"));
		assertEquals(43.36, MediaMemory.getInstance().getExtras().getInt("map_center_latitude") / 1E6, 0.0005);

		controller.resume();
		// Back finishes with RESULT_OK and empties the list of points already shown.
		activity.findViewById(R.id.BackButtonMap).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(MediaMemory.getInstance().getLastPOIsDisplayed().isEmpty());
	}
}
