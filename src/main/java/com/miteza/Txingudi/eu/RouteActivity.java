/*
 * Builds the route list screen: onCreate inflates the layout, parses the route asset into
 * RouteData objects and inserts one clickable text row per route, with a thin divider between
 * consecutive rows, into an existing container. Each row carries its RouteData as its view tag, so
 * onClick can read the POI file, track file and optional welcome-media settings back from the
 * tapped view and pass them in a Bundle to DisplayMapActivity. Any other clicked view registered
 * here opens informationActivity. resizeButtons sizes two buttons to half a display dimension and
 * runs again on every configuration change.
 */
package com.miteza.Txingudi.eu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.miteza.Txingudi.eu.utils.BundleParametersHelper;
import com.brimeren.blgand.data.route.RouteData;
import com.brimeren.blgand.data.route.RouteFileParser;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

/**
 * Main screen of the application. Lists the routes read from the
 * {@code data/routes_Android.xml} asset; selecting one opens its map.
 */
public class RouteActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Stays null until loadRoutes parses the asset, and stays null if opening or parsing fails.
	 */
	private List<RouteData> routes = null;
	private Bundle extras;
	/**
	 * Holds half the display height in landscape or half its width otherwise, as computed by
	 * resizeButtons.
	 */
	private int windowSizeToResizedButton;
	
	private Button invisibleButton;
	private Button informationButton;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme applies only to views inflated after it is set.
        setTheme(R.style.Theme_White);
        
        setContentView(R.layout.main_layout);
        
        // Must follow setContentView, because loadRoutes looks up the LinearLayout03 container in
        // the inflated layout.
        loadRoutes();
        
        
        // This full width is replaced by a halved value when resizeButtons runs below.
        windowSizeToResizedButton = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        
        informationButton = (Button) findViewById(R.id.informationButtonRoutes);
        informationButton.setOnClickListener(this);
        
        invisibleButton = (Button) findViewById(R.id.invisibleButton);
        
        // Runs after both buttons are looked up; resizeButtons skips any button that findViewById
        // did not find.
        resizeButtons();
    }
	
	private void loadRoutes(){
		
		RouteFileParser routeFileParser = new RouteFileParser();
		try{
			// The asset name comes from BundleParametersHelper, so all code that uses that
			// constant reads the same file.
			InputStream in = getAssets().open(BundleParametersHelper.routesConfigurationFileName);
			
			routes = routeFileParser.parseFile(in);
			in.close();
			
			boolean first = true;
			// Children are inserted at explicit indexes, so routes go ahead of any views the
			// layout already placed in the container: with three routes, the rows land at 0, 2 and
			// 4 and the dividers at 1 and 3.
			int position = 0;
			LinearLayout container = (LinearLayout)findViewById(R.id.LinearLayout03);
			RouteData route;
			
			for(Iterator<RouteData> iterator = routes.iterator(); iterator.hasNext();) {
		        route = iterator.next();
		        
		        // a divider goes between consecutive routes
		        if(first){
		        	first = false;
		        }else{
		        	LinearLayout divisor = new LinearLayout(this);
		        	divisor.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
		        	divisor.setBackgroundResource(R.color.blue);
		        	// One pixel of padding on an otherwise empty layout gives a thin line in the
		        	// blue background colour.
		        	divisor.setPadding(1, 1, 1, 1);
		        	container.addView(divisor, position);
		        	position++;
		        }
		        
		        insertRoute(route, container, position);
		        position++;
		        
		    }
			
		}
		catch(Exception e){
			// Any failure while opening, parsing or building rows ends the loop early; rows
			// already inserted stay on screen.
			System.out.print(e.getMessage());
		}
		
	}
	
	/**
	 * Wraps the route's text in a vertical LinearLayout inside a RelativeLayout and inserts that
	 * at the given container index.
	 */
	private void insertRoute(RouteData routeData, LinearLayout container, int position){
			RelativeLayout relative = new RelativeLayout(this);
	    	relative.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			relative.setBackgroundResource(R.color.white);
			LinearLayout textContainer = new LinearLayout(this);
			textContainer.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			textContainer.setBackgroundResource(R.color.white);
			textContainer.setOrientation(LinearLayout.VERTICAL);
			
			TextView routeText = new TextView(this);
		    routeText.setTextColor(getResources().getColor(R.color.black));
		    routeText.setTextSize(18);
		    routeText.setBackgroundDrawable(getResources().getDrawable(R.drawable.route_item));
		    routeText.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
		    routeText.setText(routeData.getRouteName());
		    routeText.setPadding(10, 10, 10, 10);
		    
			
		    // The tag is what onClick checks and reads, so each route row is self-describing and
		    // no index lookup into routes is needed.
		    routeText.setTag(routeData);
			routeText.setClickable(true);
			routeText.setOnClickListener(this);
			
			textContainer.addView(routeText);
			relative.addView(textContainer);
			
			container.addView(relative, position);
	}
	
	@Override
    public void onClick(View view) {
		// Only route rows carry a RouteData tag; every other view passed here takes the else
		// branch.
		if(view instanceof TextView && view.getTag() instanceof RouteData){
			RouteData routeData = (RouteData) view.getTag();
			extras = new Bundle();
            extras.putString(BundleParametersHelper.POI_FILE, routeData.getPoiFile());
            extras.putString(BundleParametersHelper.TRACK_FILE, routeData.getRouteFile());
            // Welcome-media keys are added only when the route enables them, so for other routes
            // those keys are absent from the Bundle.
            if(routeData.getWelcomeMediaEnabled()){
            	extras.putBoolean(BundleParametersHelper.WELCOME_MEDIA_ENABLED, routeData.getWelcomeMediaEnabled());
                extras.putBoolean(BundleParametersHelper.WELCOME_MEDIA_WILL_DISPLAYED, true);
            	extras.putString(BundleParametersHelper.MEDIA_FILE_NAME, routeData.getWelcomeMediaFileName());
            	extras.putString(BundleParametersHelper.MEDIA_TYPE_FLAG, routeData.getWelcomeMediaFileExtension());
            }
            Intent activityToRun = new Intent(this,DisplayMapActivity.class);
            activityToRun.putExtras(extras);
            startActivityForResult(activityToRun,0);
		}
		else{
            // The information button is the other view registered with this listener.
            Intent activityToRun = new Intent(view.getContext(),informationActivity.class);
            startActivityForResult(activityToRun,0);
		}
		
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent activityToRun = new Intent(view.getContext(),DisplayMapActivity.class);
        // Assumes the clicked view's tag is a ListRoutesAdapter.ViewHolder whose text view carries
        // a RouteData tag; the list position is passed under IMAGE_PATH.
        ListRoutesAdapter.ViewHolder holder = (ListRoutesAdapter.ViewHolder)view.getTag();
        extras = new Bundle();
        extras.putInt(BundleParametersHelper.IMAGE_PATH, position);
        RouteData routeData = (RouteData)holder.text.getTag();
        extras.putString(BundleParametersHelper.POI_FILE, routeData.getPoiFile());
        extras.putString(BundleParametersHelper.TRACK_FILE, routeData.getRouteFile());
        activityToRun.putExtras(extras);
        startActivityForResult(activityToRun,0);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	   super.onConfigurationChanged(newConfig);
	   // Recomputes button widths because the display's width and height swap when the device
	   // turns.
	   resizeButtons();
	} 
	
	/**
	 * The empty body leaves the back key without effect on this screen.
	 */
	@Override
	public void onBackPressed(){
	}
	
	private void resizeButtons(){
		// The display's rotation tells how far it is turned, not whether it is landscape, so the
		// orientation comes from the configuration.
		int orientation = getResources().getConfiguration().orientation;
		
		// In landscape the height/2 branch is taken: a 480 pixel tall display in landscape gives
		// both buttons a width of 240.
		if(orientation==Configuration.ORIENTATION_LANDSCAPE)
			windowSizeToResizedButton = this.getWindow().getWindowManager().getDefaultDisplay().getHeight()/2;
		else
			windowSizeToResizedButton = this.getWindow().getWindowManager().getDefaultDisplay().getWidth()/2;
	
		if(informationButton!=null)
			informationButton.getLayoutParams().width = windowSizeToResizedButton;
    
		if(invisibleButton!=null)
			invisibleButton.getLayoutParams().width = windowSizeToResizedButton;
	}
	
	
}
