/*
 * Shows an offline map of a route read from asset files: tiles from a local folder, the track as a
 * red path, the POIs that are valid for the current date, weekday and hour as icons, and an arrow
 * pointing from the user's position toward the route. onCreate parses the map settings, builds the
 * MapView, adds its overlays in a fixed order, and then wires up the location manager and the
 * buttons. Location fixes pass through onLocationChanged, which filters them with
 * isBetterLocation, checks the map limits, logs positions, turns the arrow, and opens the media of
 * any POI whose radius the user enters. Calls share the follow and location-enabled flags, a
 * countdown of first-location attempts held in MapData, and the extras bundle. That bundle carries
 * the media parameters and, on pause, the map's zoom and center so they can be restored.
 */
package com.miteza.Txingudi.eu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miteza.Txingudi.eu.utils.BundleParametersHelper;
import com.miteza.Txingudi.eu.utils.LayoutHelper;
import com.brimeren.blgand.data.logger.GPSLogger;
import com.brimeren.blgand.data.map.MapData;
import com.brimeren.blgand.data.map.MapFileParser;
import com.brimeren.blgand.data.osm.OSMData;
import com.brimeren.blgand.data.osm.OSMFileParser;
import com.brimeren.blgand.data.osm.OSMNode;
import com.brimeren.blgand.data.poi.POIData;
import com.brimeren.blgand.data.poi.POIFileParser;
import com.brimeren.blgand.gps.GPSHelper;
import com.brimeren.blgand.osm.map.CustomLocationListener;
import com.brimeren.blgand.osm.map.CustomLocationOverlay;
import com.brimeren.blgand.osm.map.CustomPathOverlay;
import com.brimeren.blgand.osm.map.CustomResourceProxyImpl;
import com.brimeren.blgand.osm.map.LocalTileProvider;
import com.brimeren.blgand.osm.map.LocalTileSource;
import com.brimeren.blgand.utils.Helper;
import com.brimeren.blgandmedia.utils.MediaHelper;
import com.brimeren.blgandmedia.utils.MediaMemory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.modules.MapTileFilesystemProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.DirectedLocationOverlay;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.TilesOverlay;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayMapActivity extends Activity implements View.OnClickListener, LocationListener, ItemizedIconOverlay.OnItemGestureListener<OverlayItem>, CustomLocationListener {

	/**
	 * When true, each accepted fix recenters the map and the location overlay follows the user.
	 * onPause keeps this flag so onStart and onResume can bring back the same mode.
	 */
	private Boolean followLocation = new Boolean(true);
	/**
	 * The previous accepted fix. isBetterLocation compares new fixes against it, and
	 * storeNewPosition measures the logging interval from it.
	 */
	private Location lastKnownLocation;
	private Location lastNearestLocation;
	private MapView mapView;
	
	// Defining map objects
	private MapData mapData;
	/**
	 * Parsed route. It stays null if the route file cannot be read, and refreshDirectedLocation
	 * then points the arrow at the user's own position.
	 */
	private OSMData track;

	// OpenStreetmap fields
	private ArrayList<OverlayItem> mapIcons;
	private CustomPathOverlay pathOverlay;
	private LocationManager locationManager;
	private CustomLocationOverlay locationOverlay;

	private DirectedLocationOverlay directedLocationOverlay;
	/**
	 * All POIs from the POI file, keyed by alphanumeric code. Tapped icons carry that code as
	 * their title.
	 */
	private Map<String, POIData> poiMap;
	/**
	 * Only the POIs that passed the date, day and hour filters at load time.
	 * verifyPoiAlertRequired checks proximity against this list alone.
	 */
	private List<POIData> availablePOIs;
	/**
	 * Rebuilt by each handlePOIresourses call. onPause also writes the map's zoom and center into
	 * it, so map state is saved only after some media has been opened.
	 */
	private Bundle extras;
	/**
	 * True while GPS and network updates are requested. onStart and onResume use it so they do not
	 * register the listener twice.
	 */
	private Boolean locationEnable = new Boolean(false);
	/**
	 * Once true, onLocationChanged skips the limit check. onPause resets it so the position is
	 * checked again after the user returns.
	 */
	private Boolean limitsValidated = new Boolean(false);
	/**
	 * Set only by isLocationInsideLimits. refreshDirectedLocation reads it to decide whether to
	 * animate to the new position.
	 */
	private Boolean outOfMapLimits = new Boolean(false);
	// Defining GPS and sensor variables
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	// Activity to run when a new media is fired
	private Intent activityToRun;
	private RelativeLayout relativeLayout;
	private TilesOverlay tilesOverlay;
	// Buttons fields
	private Button backButton;
	private Button locationServiceButton;
	private int windowWidthSize;
	private int windowSizeToResizedButton;
	private static final Logger logger = LoggerFactory.getLogger(DisplayMapActivity.class);
	@SuppressWarnings("deprecation")
	private static Boolean alreadyConfigured = new Boolean(false);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.map_layout);

		relativeLayout = (RelativeLayout) findViewById(R.id.RelativeLayout01);

		windowWidthSize = getWindow().getWindowManager().getDefaultDisplay().getWidth() / 2;

		try {
			// Creating map objects
			final InputStream input = getApplicationContext().getAssets().open(BundleParametersHelper.MAP_FILE);
			final MapFileParser mapFileParser = new MapFileParser();
			mapData = mapFileParser.parseFile(input);
			input.close();

			// Clear the memory to reload the file just wrote
			MediaMemory.getInstance().clear();

			final String poiFile = getIntent().getExtras().getString(BundleParametersHelper.POI_FILE);
			final String trackFile = getIntent().getExtras().getString(BundleParametersHelper.TRACK_FILE);

			final Boolean welcomeMediaEnabled = getIntent().getExtras().getBoolean(BundleParametersHelper.WELCOME_MEDIA_ENABLED);
			final Boolean welcomeMediaWillDisplayed = getIntent().getExtras().getBoolean(BundleParametersHelper.WELCOME_MEDIA_WILL_DISPLAYED);

			if (welcomeMediaEnabled && welcomeMediaWillDisplayed) {
				displayWelcomeMedia();
			}

			// Configuring map elements
			configureMap();
			// configureMap must run first, because the path, the POIs, the arrow and the location
			// overlay are all added to the MapView it creates. Overlays are drawn in the order
			// they are added, so the tiles lie below everything else.
			configurePath(trackFile);
			configurePOIs(poiFile);
			// Configuring the direction arrow and its related location
			configureDirectionArrow();

			// configureLocation needs both mapView and mapData.getMapLimits(), so it comes after
			// the map is built.
			configureLocation();
			configureLocationManager();

			backButton = (Button) findViewById(R.id.BackButtonMap);
			// Resizing buttons
			resizeButtons();
			// onClick switches on these tags as Character values 'b' and 'l', so the Helper codes
			// must match those characters for the buttons to respond.
			backButton.setTag(Helper.BACK_BUTTON_CODE);
			backButton.setOnClickListener(this);

			locationServiceButton = (Button) findViewById(R.id.LocationService);
			locationServiceButton.setTag(Helper.LOCATION_BUTTON_CODE);
			locationServiceButton.setOnClickListener(this);
		}
		catch (final Exception e) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Location is turned on here only when the overlay exists and updates are not already
		// running. onResume repeats the same check, so the listener is registered once across
		// onStart and onResume.
		if (locationOverlay != null && locationEnable == false) {
			if (followLocation) {
				enableFollowLocation();
			}
			else {
				enableServiceLocation();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (locationOverlay != null && locationEnable == false) {
			if (followLocation) {
				enableFollowLocation();
			}
			else {
				// Following is turned off explicitly so the button icon and the overlay match the
				// saved false flag before updates restart.
				disableFollowLocation();
				enableServiceLocation();
			}

		}
	}

	@Override
	/**
	 * Called when the activity is paused by the user.
	 */
	protected void onPause() {
		super.onPause();
		// Pause the service when the user leaves the app
		// (like share the screen with other application or
		// receive a notification)
		if (locationOverlay != null && locationEnable == true) {
			// disableFollowLocation sets followLocation to false. The saved value is restored
			// afterwards so onResume resumes the mode the user had chosen.
			final boolean keepFollowing = followLocation;
			disableFollowLocation();
			disableServiceLocation();
			followLocation = keepFollowing;
		}
		// Flag to refocus the map's and GPS' location
		limitsValidated = new Boolean(false);

		// extras is null until a media has been opened. The center is stored as microdegrees, the
		// same units configureMap passes back into GeoPoint.
		if (mapView != null && extras != null) {
			extras.putInt("map_zoom", mapView.getZoomLevel());
			extras.putInt("map_center_latitude", mapView.getMapCenter().getLatitudeE6());
			extras.putInt("map_center_longitude", mapView.getMapCenter().getLongitudeE6());
			// Remember actual map's status
			MediaMemory.saveBundle(extras);
		}
	}

	@Override
	public void onClick(final View view) {
		// A POIData tag takes priority. Any other tag is cast to Character, and tags other than
		// 'b' and 'l' are ignored.
		if (view.getTag() instanceof POIData) {
			final POIData poiData = (POIData) view.getTag();
			handlePOIresourses(poiData, false);
		}
		else {
			switch ((Character) view.getTag()) {
				case 'b':
					handleGoBackButton(view);
					break;
				case 'l':
					handleServiceLocation();
					break;
			}

		}

	}

	@Override
	public void onLocationChanged(Location location) {
		// The accepted fix keeps its own time, accuracy and provider, but its coordinates are
		// replaced with the location overlay's last fix.
		if (location != null && isBetterLocation(location, lastKnownLocation)) {
			logger.debug("onLocationChanged - new location received");
			location.setLatitude(locationOverlay.getLastFix().getLatitude());
			location.setLongitude(locationOverlay.getLastFix().getLongitude());
			if (limitsValidated == false) {
				final boolean isInsideLimits = isLocationInsideLimits(location);
				// The alert fires only when the attempts counter is exactly zero. For example,
				// with 2 attempts and the user outside the limits, the first two fixes leave
				// limitsValidated false and count the counter down to 0. The third fix finds it at
				// 0, raises the alert, and limitsValidated becomes true.
				if (!isInsideLimits && locationEnable == true
						&& mapData.getFirstLocationQuantityAttempts() == 0) {
					locationOutsideMapLimits();
				}
			}
			// storeNewPosition must run before refreshDirectedLocation, because
			// refreshDirectedLocation replaces lastKnownLocation, which the logging interval is
			// measured from.
			storeNewPosition(location);
			refreshDirectedLocation(location);
			verifyPoiAlertRequired(location);
			// Every accepted fix consumes one of the attempts allowed to
			// locate the user inside the tracking's limits
			mapData.setFirstLocationQuantityAttempts(mapData.getFirstLocationQuantityAttempts() - 1);
		}
	}

	@Override
	public void onProviderDisabled(final String provider) {
		// The dialog is offered only when the GPS provider is turned off while this activity is
		// requesting updates, and never again once shown.
		if (provider.equals(LocationManager.GPS_PROVIDER) && locationEnable == true
				&& !alreadyConfigured) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.gps_disable_configuration_alert)
					.setCancelable(false)
					.setPositiveButton(R.string.gps_configuration_enter,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
									// Opens the system location settings. The user's choice there
									// is not read back here; only a later onProviderEnabled or
									// location update would reflect it.
									showGpsOptions();
								}
							});
			builder.setNegativeButton(R.string.gps_configuration_ignore,
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					});
			alreadyConfigured = new Boolean(true);
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	public void onProviderEnabled(final String provider) {
	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {
	}

	// Method called every time activity is changed to another layout, such as
	// changing between portrait and
	// landscape
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Resize buttons if there is a change in orientation
		resizeButtons();
	}

	@Override
	public boolean onItemLongPress(final int index, final OverlayItem item) {
		return false;
	}

	@Override
	public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
		// Read selected item's ID
		final String alphaNumericCode = item.getTitle();
		// Retrieve corresponding POI
		final POIData data = poiMap.get(alphaNumericCode);
		// Icons are titled with the POI code, so a missing map entry means there is no POI to
		// open. Returning false then lets the tap go on to other handlers.
		final boolean result = data != null;
		// Before notifying the tap gesture, we have to verify presence of a
		// valid media file and its related POIData
		if (result == true) {
			handlePOIresourses(data, false);
		}
		return result;
	}

	protected void configureMap() {

		try {

			// A no-op receiver registrar. Tiles come only from the local filesystem provider, so
			// no broadcast has to be watched.
			final IRegisterReceiver registerReceiver = new IRegisterReceiver() {

				@Override
				public Intent registerReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
					return null;
				}

				@Override
				public void unregisterReceiver(final BroadcastReceiver receiver) {
				}
			};
			// The zoom range and tile folder come from the parsed map file. Tiles outside that
			// range or folder are not available.
			final LocalTileSource tileSource = new LocalTileSource(//
					"MitezaAndroid", //
					ResourceProxy.string.mapnik, //
					this.mapData.getZoomMin(), //
					this.mapData.getZoomMax(), //
					this.mapData.getTilesPath());
			final MapTileFilesystemProvider tileProvider = new MapTileFilesystemProvider(
					registerReceiver, tileSource);

			final MapTileModuleProviderBase[] providerBase = { tileProvider };
			final LocalTileProvider provider = new LocalTileProvider(tileSource, registerReceiver,
					providerBase);

			// Creating and associating a Layout object into new invisible
			// element
			final LinearLayout mapLinearLayout = (LinearLayout) findViewById(R.id.MapLayoutContainer);
			// 256 is the tile size in pixels given to the MapView, together with the local
			// provider built above.
			this.mapView = new MapView(this, 256, new CustomResourceProxyImpl(this), provider);
			mapLinearLayout.addView(mapView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			this.mapView.setTileSource(tileSource);
			mapView.setBuiltInZoomControls(true);
			mapView.setMultiTouchControls(true);
			mapView.setClickable(true);
			// Turns off network tile downloads, so only tiles found in the tile folder are drawn.
			mapView.setUseDataConnection(false);

			// The stored map state is used only when MediaMemory holds a bundle whose
			// MAP_CONFIGURATION_SET flag is true. Otherwise the map starts at the default zoom and
			// center from the map file.
			final Boolean isMapConfigurationSet = (MediaMemory.getInstance().getExtras() != null) ? MediaMemory
					.getInstance().getExtras().getBoolean(BundleParametersHelper.MAP_CONFIGURATION_SET) : false;

			if (!isMapConfigurationSet) {
				mapView.getController().setZoom(this.mapData.getZoomDefault());
				mapView.getController().setCenter(
						new GeoPoint(this.mapData.getDefaultCenterLatitude(),
								this.mapData.getDefaultCenterLongitude()));
			}
			else {
				// Restore map's configuration
				final Bundle savedMap = MediaMemory.getInstance().getExtras();
				// Zoom and center come from the keys onPause writes: map_zoom, and
				// map_center_latitude and map_center_longitude in microdegrees.
				mapView.getController().setZoom(savedMap.getInt("map_zoom"));
				mapView.getController().setCenter(new GeoPoint(savedMap.getInt("map_center_latitude"),
						savedMap.getInt("map_center_longitude")));
			}
			// Customize background color
			mapView.setBackgroundColor(Color.WHITE);
			this.tilesOverlay = new TilesOverlay(provider, this);
			mapView.getOverlays().add(tilesOverlay);

		}
		catch (final Exception e) {
			e.printStackTrace();
		}

	}

	private void configurePOIs(final String poiFileName) {

		try {
			// The POI file is read from the POI asset folder. If it cannot be opened, or an icon
			// file is missing, only the error toast below is shown.
			final InputStream in = relativeLayout.getContext().getAssets()
					.open(BundleParametersHelper.poiFolder.concat(poiFileName));
			final POIFileParser poiFileParser = new POIFileParser();
			String aplhaNumericCode;

			poiMap = poiFileParser.parseFile(in);
			in.close();

			this.mapIcons = new ArrayList<OverlayItem>();
			this.availablePOIs = new ArrayList<POIData>();

			for (final Iterator iterator = poiMap.keySet().iterator(); iterator.hasNext();) {
				aplhaNumericCode = (String) iterator.next();
				final POIData poiData = poiMap.get(aplhaNumericCode);

				// POIs are filtered once, at load time. A POI whose time window opens while the
				// map is already showing gets no icon and no proximity alert until the activity is
				// created again.
				if (isValidDate(poiData) && isValidDay(poiData) && isValidHour(poiData)) {

					// The icon asset path is the icon folder, then the POI's icon name, then the
					// image extension.
					final InputStream is = relativeLayout
							.getContext().getAssets()
							.open(BundleParametersHelper.iconFolder + poiData.getIconName() + BundleParametersHelper.imageExtension);

					final GeoPoint geoPoint = new GeoPoint(poiData.getLatitude(),
							poiData.getLongitude());
					// The title holds the POI code, which onItemSingleTapUp uses to look the POI
					// up again. The description is left null.
					final OverlayItem item = new OverlayItem(poiData.getAlphanumericCode(), null,
							geoPoint);
					final Bitmap bitmapOrg = BitmapFactory.decodeStream(is);
					is.close();
					final BitmapDrawable marker = setMarkerWithCorrectSize(bitmapOrg);
					item.setMarker(marker);
					this.mapIcons.add(item);
					this.availablePOIs.add(poiData);
				}
			}

			// The icon overlay is added only when at least one POI passed the filters. This
			// activity receives the tap callbacks.
			if (!mapIcons.isEmpty()) {
				mapView.getOverlays().add(
						new ItemizedIconOverlay<OverlayItem>(getApplicationContext(), mapIcons, this));
			}

		}

		catch (final IOException e) {
			Toast.makeText(getBaseContext(), R.string.error_configuring_pois, Toast.LENGTH_SHORT)
					.show();
		}

	}

	protected void configurePath(final String routeFileName) {

		try {

			final InputStream in = relativeLayout.getContext().getAssets()
					.open(BundleParametersHelper.routeFolder.concat(routeFileName));
			final OSMFileParser osmFileParser = new OSMFileParser();
			track = osmFileParser.parseFile(in);
			in.close();

			pathOverlay = new CustomPathOverlay(Color.RED, 6, getApplicationContext());
			if (track.getPoints() != null && track.getPoints().length > 0) {
				for (int i = 0; i < track.getPoints().length; i++) {
					final OSMNode node = track.getPoints()[i];

					pathOverlay.addPoint(new GeoPoint(node.getLatitude(), node.getLongitude()));

				}
				mapView.getOverlays().add(pathOverlay);
			}

		}
		catch (final Exception e) {
			e.printStackTrace();
		}

	}

	private void configureDirectionArrow() {

		// The arrow overlay starts with no location. refreshDirectedLocation sets its position and
		// bearing on every accepted fix.
		directedLocationOverlay = new DirectedLocationOverlay(getApplicationContext(),
				new CustomResourceProxyImpl(getApplicationContext()));
		mapView.getOverlays().add(directedLocationOverlay);

	}

	private void configureLocationManager() {

		this.locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

	}

	private BitmapDrawable setMarkerWithCorrectSize(final Bitmap bitmapOrg) {

		final int iconWidth = bitmapOrg.getWidth();
		final int iconHeight = bitmapOrg.getHeight();
		// Both the width and the height are read so the scale can be based on the longer side of
		// the display.
		final int newWindowW = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		final int newWindowH = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		// Scale the icon relative to the 480 pixels of a normal screen's longer side
		final Matrix matrix = new Matrix();
		// Both branches divide the longer display side by NORMAL_PORTRAIT_HEIGHT and multiply by
		// 1.1. For an 800x480 display, the scale is 800 divided by that constant, times 1.1, in
		// both orientations.
		if (newWindowW >= newWindowH) {
			final float scale = ((float) newWindowW / LayoutHelper.NORMAL_PORTRAIT_HEIGHT) * 1.1f;
			matrix.postScale(scale, scale);
		}
		else {
			final float scale = ((float) newWindowH / LayoutHelper.NORMAL_PORTRAIT_HEIGHT) * 1.1f;
			matrix.postScale(scale, scale);
		}

		// The whole source bitmap is scaled with filtering, so the marker keeps its aspect ratio.
		final Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, iconWidth, iconHeight,
				matrix, true);
		final BitmapDrawable marker = new BitmapDrawable(resizedBitmap);
		return marker;
	}

	protected void storeNewPosition(final Location actualLocation) {
		if (mapData.getLoggingEnabled()) {
			// A fix is logged when it is the first, or when its time is at least the configured
			// interval after the previous accepted fix. For example, with a 10-second interval,
			// fixes 12000 ms apart are logged, while fixes 3000 ms apart are not.
			if (lastKnownLocation == null
					|| lastKnownLocation != null
					&& (actualLocation.getTime() - lastKnownLocation.getTime()) >= mapData
							.getLogIntervalSeconds() * 1000) {
				try {
					// Each record holds the project, device, language, coordinates and fix time,
					// plus an empty field, and is appended to the file named in MapData. A write
					// failure only prints the stack trace.
					GPSLogger.getInstance().appendLog(mapData.getLoggingFileName(),
							mapData.getProjectName(), Build.DEVICE,
							mapData.getApplicationLanguage(), actualLocation.getLatitude(),
							actualLocation.getLongitude(), actualLocation.getTime(), "",
							mapData.getFilesFolderName());
				}
				catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void verifyPoiAlertRequired(final Location actualLocation) {

		Boolean mediaMemoryResult = false;
		String resourceFileName;

		// One Location object is reused for every POI, and only its coordinates are reset on each
		// pass.
		Location osmLocation = new Location("gps");
		for (final POIData poiData : availablePOIs) {
			osmLocation.setLatitude(poiData.getLatitude());
			osmLocation.setLongitude(poiData.getLongitude());
			// distanceTo returns meters, so the POI radius is compared in meters. Every POI within
			// range whose media is not in the displayed list gets its own handlePOIresourses call.
			if (actualLocation.distanceTo(osmLocation) <= poiData.getRadio()) {

				// The name code.extension must match the entries in MediaMemory's displayed-POI
				// list. handleGoBackButton clears that list, which lets the POIs fire again on the
				// next visit.
				resourceFileName = poiData.getAlphanumericCode() + "." + poiData.getTypeOfFile();

				mediaMemoryResult = MediaMemory.getInstance().getLastPOIsDisplayed()
						.contains(resourceFileName);

				if (locationManager != null && mediaMemoryResult == false) {
					handlePOIresourses(poiData, false);
				}

			}
		}

	}

	protected void requestFirstLocation() {
		// Check the last known fix without waiting for a position change
		final Location actualLocation = locationOverlay.getLastFix();
		if (actualLocation != null && isLocationInsideLimits(actualLocation)) {
			refreshDirectedLocation(actualLocation);
		}

	}

	private void enableFollowLocation() {

		followLocation = new Boolean(true);
		// The button icon shows gps_enabled while following. Turning following on also starts
		// location updates if they are off.
		locationServiceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.gps_enabled, 0);
		locationServiceButton.refreshDrawableState();
		locationOverlay.followLocation(true);
		mapView.refreshDrawableState();
		if (locationEnable == false) {
			enableServiceLocation();
		}
	}

	/**
	 * Only stops centering and updates the icon. Location updates keep running until
	 * disableServiceLocation is called.
	 */
	private void disableFollowLocation() {
		followLocation = new Boolean(false);
		locationServiceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.gps_disabled, 0);
		locationServiceButton.refreshDrawableState();
		locationOverlay.followLocation(false);
		mapView.refreshDrawableState();
	}

	private void enableServiceLocation() {
		logger.debug("handleServiceLocation - enabling GPS ....");
		synchronized (mapView) {
			locationEnable = new Boolean(true);
			locationOverlay.enableMyLocation();
			directedLocationOverlay.setEnabled(true);
			// Both the GPS and network providers are requested with a zero time and zero distance,
			// so every update reaches onLocationChanged, and isBetterLocation filters them there.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

		}
	}

	private void disableServiceLocation() {
		logger.debug("handleServiceLocation - disabling GPS ....");
		synchronized (mapView) {
			locationEnable = new Boolean(false);
			locationOverlay.disableMyLocation();
			directedLocationOverlay.setEnabled(false);
			// removeUpdates drops this listener from every provider that enableServiceLocation
			// registered.
			this.locationManager.removeUpdates(this);
		}
	}

	private void handleServiceLocation() {
		logger.debug("handleServiceLocation - about to change GPS following status");
		// The location button toggles following only. When following is turned on,
		// enableFollowLocation also starts updates if they were stopped.
		if (!followLocation) {
			enableFollowLocation();
		}
		else {
			disableFollowLocation();
		}
	}

	private void resizeButtons() {

		// The display's rotation tells how far it is turned, not whether it is landscape, so the
		// configuration's orientation is used. Each button is sized to half of the shorter
		// dimension for the current orientation.
		final int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			windowSizeToResizedButton = getWindow().getWindowManager().getDefaultDisplay()
					.getHeight() / 2;
		}
		else {
			windowSizeToResizedButton = getWindow().getWindowManager().getDefaultDisplay()
					.getWidth() / 2;
		}
		if (backButton != null) {
			// Only the back button's width is changed. The location button keeps its layout size.
			backButton.getLayoutParams().width = windowSizeToResizedButton;
		}

	}

	@Override
	public void onLocationOutOfLimits(final Location location) {

		// These callbacks come from the location overlay. While attempts remain, an out-of-limits
		// report only uses up one attempt; once none remain, it raises the alert if updates are on
		// and stops following.
		if (mapData.getFirstLocationQuantityAttempts() > 0) {
			mapData.setFirstLocationQuantityAttempts(mapData.getFirstLocationQuantityAttempts() - 1);
		}
		else {
			if (locationEnable == true) {
				locationOutsideMapLimits();
			}
			if (followLocation) {
				disableFollowLocation();
			}
		}
	}

	@Override
	public void onLocationOutOfLimits(final GeoPoint location) {
		if (mapData.getFirstLocationQuantityAttempts() > 0) {
			mapData.setFirstLocationQuantityAttempts(mapData.getFirstLocationQuantityAttempts() - 1);
		}
		else {
			if (locationEnable == true) {
				locationOutsideMapLimits();
			}
			if (followLocation) {
				disableFollowLocation();
			}
		}

	}

	protected void locationOutsideMapLimits() {
		Toast.makeText(getBaseContext(), R.string.location_out_of_map_message, Toast.LENGTH_SHORT)
				.show();
		// The order matters: following and updates stop before the map is recentered, so no
		// further fix moves the map away from the default center.
		synchronized (locationEnable) {
			disableFollowLocation();
			disableServiceLocation();
			logger.debug("locationOutsideMapLimits - setting map center");
			mapView.getController().setCenter(
					new GeoPoint(mapData.getDefaultCenterLatitude(), mapData
							.getDefaultCenterLongitude()));
			// setCenter jumps to the default center at once, and animateTo then animates to that
			// same point.
			mapView.getController().animateTo(
					new GeoPoint(mapData.getDefaultCenterLatitude(), mapData
							.getDefaultCenterLongitude()));
		}
	}

	protected boolean isLocationInsideLimits(final Location actualLocation) {

		// A null location counts as outside. The result is also stored in outOfMapLimits for
		// refreshDirectedLocation.
		outOfMapLimits = (actualLocation == null || !GPSHelper.positionInsideLimits(
				actualLocation, this.mapData.getMapLimits()));

		// Flag to refocus and reset the location recover attempts counter
		limitsValidated = (outOfMapLimits && mapData.getFirstLocationQuantityAttempts() != 0) ? new Boolean(
				false) : new Boolean(true);
		return !outOfMapLimits;
	}

	protected void refreshDirectedLocation(final Location actualLocation) {

		int nextPathPointIndex;
		// Without a route, as when its file cannot be read, the arrow has no point to turn to.
		Location nearestLocation = actualLocation;
		if (this.track != null) {
			// The route reports the index of the next coordinate within the path radius. A
			// negative index means none was found, and the arrow points at the nearest route
			// location instead.
			nextPathPointIndex = this.track.nextCoordinateOnRoute(actualLocation, this.mapData
					.getPathRadio().floatValue());
			if (nextPathPointIndex < 0) {
				// Compute nearest location
				nearestLocation = this.track.nearestLocation(actualLocation);
			}
			else {
				nearestLocation = this.track.getLocation(nextPathPointIndex);
			}
		}
		// The provider is reset to GPS after isBetterLocation has already used the original
		// provider. This instance becomes lastKnownLocation, so the next same-provider comparison
		// sees GPS.
		actualLocation.setProvider(LocationManager.GPS_PROVIDER);
		// bearingTo gives degrees east of true north from the user to the target. When the target
		// is the user's own position, as when there is no route, the bearing is 0.
		final Float bearing = actualLocation.bearingTo(nearestLocation);
		final GeoPoint geoPoint = new GeoPoint(actualLocation);
		directedLocationOverlay.setLocation(geoPoint);
		directedLocationOverlay.setBearing(bearing);
		this.lastKnownLocation = actualLocation;
		this.lastNearestLocation = nearestLocation;

		// outOfMapLimits keeps the result of the last limit check. After limitsValidated becomes
		// true it is no longer updated, so the map keeps animating until the next pause.
		if (followLocation && !outOfMapLimits) {
			this.mapView.getController().animateTo(geoPoint);
		}
	}

	private void showGpsOptions() {

		Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(gpsOptionsIntent);

	}

	private boolean isValidDate(final POIData poiData) {

		Boolean validity = false;

		final Calendar dateFromCalendar = new GregorianCalendar();
		dateFromCalendar.setTime(poiData.getDateFrom());
		final Calendar dateToCalendar = new GregorianCalendar();
		dateToCalendar.setTime(poiData.getDateTo());
		final Calendar today = new GregorianCalendar();
		today.setTime(java.util.Calendar.getInstance().getTime());

		// Both bounds are exclusive. A POI whose start time equals the current instant is not yet
		// valid.
		if (dateFromCalendar.before(today)) {
			if (dateToCalendar.after(today)) {
				validity = true;
			}
		}

		return validity;
	}

	private boolean isValidDay(final POIData poiData) {

		final Calendar today = new GregorianCalendar();
		today.setTime(java.util.Calendar.getInstance().getTime());
		// Identifying today date's week day
		final String dayNumber = String.valueOf(today.get(Calendar.DAY_OF_WEEK));

		final String days = poiData.getDaysUsed();

		return days.contains(dayNumber);

	}

	private boolean isValidHour(final POIData poiData) {

		Boolean validity = false;

		final Calendar today = new GregorianCalendar();
		today.setTime(java.util.Calendar.getInstance().getTime());

		final Calendar hourFromCalendar = new GregorianCalendar();
		// The hour and minute are set on today's calendar, but only the hour is compared below.
		// For a window from 9:30 to 17:15, a time of 9:05 passes and so does 17:50.
		hourFromCalendar.set(Calendar.HOUR_OF_DAY, poiData.getHourFrom().getHours());
		hourFromCalendar.set(Calendar.MINUTE, poiData.getHourFrom().getMinutes());
		Calendar hourToCalendar = null;

		// A missing end hour leaves the window open until the end of the day.
		if (poiData.getHourTo() != null) {
			hourToCalendar = new GregorianCalendar();
			hourToCalendar.set(Calendar.HOUR_OF_DAY, poiData.getHourTo().getHours());
			hourToCalendar.set(Calendar.MINUTE, poiData.getHourTo().getMinutes());
		}

		if (hourFromCalendar.get(Calendar.HOUR_OF_DAY) <= today.get(Calendar.HOUR_OF_DAY)) {
			if (hourToCalendar == null || hourToCalendar.get(Calendar.HOUR_OF_DAY) >= today.get(Calendar.HOUR_OF_DAY)) {
				validity = true;
			}
		}

		return validity;
	}

	protected void configureLocation() {
		// The overlay receives the map limits, and this activity serves as its
		// CustomLocationListener, which delivers the onLocationOutOfLimits callbacks.
		this.locationOverlay = new CustomLocationOverlay(getApplicationContext(), this.mapView,
				this.mapData.getMapLimits(), getApplicationContext(), this);

		this.mapView.getOverlays().add(this.locationOverlay);
	}

	private void handleGoBackButton(final View view) {
		// The intent is not started. It is only returned as result data before this activity
		// finishes.
		final Intent myIntent = new Intent(view.getContext(), RouteActivity.class);

		// When user exits from map, clean POIs already triggered
		MediaMemory.getInstance().getLastPOIsDisplayed().clear();

		setResult(RESULT_OK, myIntent);
		finish();

	}

	private void handlePOIresourses(final POIData poiData, final Boolean setAlert) {

		// A new bundle replaces the previous extras, so map state from an earlier pause is not
		// carried over into it.
		extras = new Bundle();

		// A file type that matches none of the branches leaves activityToRun null, and nothing is
		// opened.
		activityToRun = null;
		// The file type picks the viewer: 3gp, mp4 and m4v open VideoActivity, jpg and png open
		// DisplayImageActivity, and the audio extension opens AudioActivity. Matching ignores
		// case.
		if (poiData.getTypeOfFile().equalsIgnoreCase(MediaHelper.MEDIA_VIDEO_3GP_EXTENSION)
				|| poiData.getTypeOfFile().equalsIgnoreCase(MediaHelper.MEDIA_VIDEO_MP4_EXTENSION)
				|| poiData.getTypeOfFile().equalsIgnoreCase(MediaHelper.MEDIA_VIDEO_M4V_EXTENSION)) {

			activityToRun = new Intent(getApplicationContext(), VideoActivity.class);
			extras.putString(BundleParametersHelper.MEDIA_FILE_NAME, poiData.getAlphanumericCode() + "."
					+ poiData.getTypeOfFile());

		}
		else {
			if (poiData.getTypeOfFile().equalsIgnoreCase(MediaHelper.MEDIA_IMAGE_JPG_EXTENSION)
					|| poiData.getTypeOfFile().equalsIgnoreCase(MediaHelper.MEDIA_IMAGE_PNG_EXTENSION)) {
				activityToRun = new Intent(getApplicationContext(), DisplayImageActivity.class);

				extras.putString(BundleParametersHelper.MEDIA_FILE_NAME, poiData.getAlphanumericCode() + "."
						+ poiData.getTypeOfFile());
			}
			else if (poiData.getTypeOfFile().equalsIgnoreCase(MediaHelper.MEDIA_AUDIO_EXTENSION)) {
				activityToRun = new Intent(getApplicationContext(), AudioActivity.class);
				extras.putString(BundleParametersHelper.MEDIA_FILE_NAME, poiData.getAlphanumericCode() + "."
						+ poiData.getTypeOfFile());

			}

		}

		// All kind of files must store related path file
		extras.putString(BundleParametersHelper.MEDIA_PATH, BundleParametersHelper.filesFolder
				+ poiData.getAlphanumericCode() + "." + poiData.getTypeOfFile());

		// Must also store destination's folder and copy files flag
		extras.putString(BundleParametersHelper.FILES_EXTERNAL_FOLDER, mapData.getFilesFolderName());
		extras.putBoolean(BundleParametersHelper.FILES_COPY_TO_EXT, mapData.getCopyFiles());

		// We store the project name
		extras.putString(BundleParametersHelper.PROJECT_NAME, mapData.getProjectName());

		extras.putString(BundleParametersHelper.APPLICATION_LANGUAGE, mapData.getApplicationLanguage());

		// To add log file name
		extras.putString(BundleParametersHelper.LOG_FILE_NAME, mapData.getLoggingFileName());

		if (activityToRun == null) {
			return;
		}
		activityToRun.putExtras(extras);

		// In the shown callers setAlert is always false, so a matched media is always opened. The
		// request code is 0.
		if (!setAlert) {
			startActivityForResult(activityToRun, 0);
		}

	}

	private void displayWelcomeMedia() {

		final String welcomeMediaFile = getIntent().getExtras().getString(BundleParametersHelper.MEDIA_FILE_NAME);
		final String welcomeMediaFileExtension = getIntent().getExtras().getString(BundleParametersHelper.MEDIA_TYPE_FLAG);

		extras = new Bundle();
		// A temporary POIData holding only a code and a type is enough for handlePOIresourses to
		// build the media intent. The name and type come from the launching intent.
		final POIData poi = new POIData();
		poi.setAlphanumericCode(welcomeMediaFile);
		poi.setTypeOfFile(welcomeMediaFileExtension);

		handlePOIresourses(poi, false);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/** Determines whether one Location reading is better than the current Location fix
	 * @param location The new Location that you want to evaluate
	 * @param currentBestLocation The current Location fix, to which you want to compare the new one */
	protected boolean isBetterLocation(final Location location, final Location currentBestLocation) {
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}
		// Check whether the new location fix is newer or older
		final long timeDelta = location.getTime() - currentBestLocation.getTime();
		// A fix more than two minutes newer always wins, and one more than two minutes older
		// always loses, whatever its accuracy.
		final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		final boolean isNewer = timeDelta > 0;
		// If it's been more than two minutes since the current location, use the new location
		// because the user has likely moved
		if (isSignificantlyNewer) {
			return true;
			// If the new location is more than two minutes older, it must be worse
		}
		else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		final boolean isLessAccurate = accuracyDelta > 0;
		final boolean isMoreAccurate = accuracyDelta < 0;
		final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		final boolean isFromSameProvider = isSameProvider(location.getProvider(),
				currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and accuracy
		if (isMoreAccurate) {
			return true;
		}
		else if (isNewer && !isLessAccurate) {
			return true;
		}
		else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return true;
		}
		return false;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(final String provider1, final String provider2) {
		// Two null providers count as the same. A null matched with a non-null provider does not.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
}
