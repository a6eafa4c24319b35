package com.miteza.Txingudi.eu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.miteza.Txingudi.eu.utils.BundleParametersHelper;
import com.brimeren.blgand.data.logger.GPSLogger;
import com.brimeren.blgandmedia.utils.MediaMemory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*Parent class of all the activities that play multimedia content*/
public class MultimediaActivity 
	extends Activity 
	implements View.OnClickListener, 
			   LocationListener,	
			   MediaPlayer.OnCompletionListener{
	
	/**
	 * Base activity for media screens: copies the asset to external storage, logs the position,
	 * tracks recent POIs and plays the file.
	 */
	private LocationManager locationManager;
	private Bundle extras;
	private File fileToGenerate;

	private VideoView videoView;
	private MediaController mediaController;
	private Button backButton;

	protected LocationManager getLocationManager() {
		return locationManager;
	}


	protected void setLocationManager(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	
	
	protected Bundle getExtras() {
		return extras;
	}


	protected void setExtras(Bundle extras) {
		this.extras = extras;
	}


	public File getFileToGenerate() {
		return fileToGenerate;
	}


	public void setFileToGenerate(File fileToGenerate) {
		this.fileToGenerate = fileToGenerate;
	}


	public void setVideoView(VideoView videoView) {
		this.videoView = videoView;
	}


	public VideoView getVideoView() {
		return videoView;
	}


	public void setVideoMediaController(MediaController mediaController) {
		this.mediaController = mediaController;
	}


	public MediaController getVideoMediaController() {
		return mediaController;
	}


	public void setBackButton(Button backButton) {
		this.backButton = backButton;
	}


	public Button getBackButton() {
		return backButton;
	}


	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // getExtras gives a copy, so the flag is put on the intent itself.
        getIntent().putExtra(BundleParametersHelper.WELCOME_MEDIA_WILL_DISPLAYED, false);
        /*information about the activity*/
        this.setExtras(getIntent().getExtras());
        
         /*for each particular one of the multimedia activity,
          * do all configurations needed*/
        boolean configured = this.configureLayout();
        
        // Must follow configureLayout and precede setMultimediaPlayer, which plays the file set
        // here.
        copyFileIntoSDCard();
        
        /* Log the current position */
        this.writeLog();
        		
    	/*handle queue of POIs*/
    	this.handleQueueOfPOIResources();
    	
        
        /*Load the video file*/
        if (configured) {
        	this.setMultimediaPlayer(this.getFileToGenerate());
        }

    }
    
    /**
     * 
     * Set here all particular configuration of the type (audio, video, etc)
     * for each one of the classes that inherits from this one.
     * @return true if the media player has to be started
     */
    protected boolean configureLayout(){
    	// Default false means subclasses that don't override it get no player.
    	return false;
    }
    
    /**
	 * Add current POI resources name to queue of memory, if name is not found
	 * in the queue. It handles the queue size to 10 lasts POI visited.
	 */
    private void handleQueueOfPOIResources(){
    	
    	String poiResourceName = this.getExtras().getString(BundleParametersHelper.MEDIA_FILE_NAME);
    	// Duplicates are skipped, so re-visiting a POI does not move it in the queue.
    	if (!MediaMemory.getInstance().getLastPOIsDisplayed().contains(
    			poiResourceName)){

    		/*only handle last 10  POI*/
    		if (MediaMemory.getInstance().getLastPOIsDisplayed().size() >= 10){
    			/*delete the element on the top*/
    			MediaMemory.getInstance().getLastPOIsDisplayed().remove();
    		}
    		/*add current POI on the queue*/
    		MediaMemory.getInstance().getLastPOIsDisplayed().add(
    				poiResourceName);
    	}
    }

    
    protected void copyFileIntoSDCard(){
        /*getting parameter data*/
        String mediaFileName = this.getExtras().getString(BundleParametersHelper.MEDIA_FILE_NAME);
        String path = this.getExtras().getString(BundleParametersHelper.MEDIA_PATH);
        String filesFolderName = this.getExtras().getString(BundleParametersHelper.FILES_EXTERNAL_FOLDER);
        Boolean copyFiles = this.getExtras().getBoolean(BundleParametersHelper.FILES_COPY_TO_EXT);
        File fileDirectory;
        
        File externalStorageDirectory = 
        	Environment.getExternalStorageDirectory();
            
        /*creating the directory*/
        fileDirectory = 
        	new File(String.format("%s/%s",externalStorageDirectory.getAbsolutePath(),filesFolderName));
        // mkdir creates only the last level and its result is ignored.
        fileDirectory.mkdir();
        
        /*creating and populating the file*/
        this.setFileToGenerate(new File(fileDirectory,
        		mediaFileName));
        
        
        
        /*check if files will be copied on external storage*/
        if ( copyFiles != null && copyFiles.booleanValue()){
        	
        	try {
        		/*Get the media file and copy*/
				if (this.getFileToGenerate().createNewFile()){
					/*creating the streams to write and read*/
					BufferedOutputStream bufEcrivain =
						new BufferedOutputStream(
								new FileOutputStream(this.getFileToGenerate()));
					
					BufferedInputStream mediaReader = null;
					try {
						mediaReader = new BufferedInputStream(this.getAssets().open(path));
	            
						/* Copy byte per bytes*/
						byte[] buff = new byte[32768];
						int len;
						// Stops at end of stream, where read returns -1.
						while (( len = mediaReader.read(buff)) > 0){
							bufEcrivain.write(buff, 0, len);
						}
	            
						/*Buffer*/
						bufEcrivain.flush();
					} finally {
						/*Closing ressources*/
						bufEcrivain.close();
						if (mediaReader != null){
							mediaReader.close();
						}
					}
				}
				
			} catch (IOException e) {
				e.printStackTrace();
				/* a partial copy is not kept, so the next opening copies the file again */
				this.getFileToGenerate().delete();
			}
        }
    	
    }
    

    protected void writeLog(){
    	
    	// -1, -1 and the current time are logged when there is no last known GPS fix.
    	double latitude = -1;
		double longitude = -1;
		long UTCTime = System.currentTimeMillis();
		
		this.locationManager = 
			(LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		
			// Updates are requested so a fix can build up for later calls; the shown listener
			// methods do nothing and the updates are removed when the screen is destroyed.
			this.locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, this);
		
		
		/* subscribe to the network provider too */
		this.locationManager
				.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
						this);
		/* the last known location of the GPS provider */
		Location location = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null) {

			latitude = location.getLatitude();
			longitude = location.getLongitude();
			UTCTime = location.getTime();
		}
		
		/*obtaining parameters, passed by intent*/
       	String filesFolderName = this.extras.getString(
        		BundleParametersHelper.FILES_EXTERNAL_FOLDER);
		String projectName = this.extras.getString(
        		BundleParametersHelper.PROJECT_NAME);
		String language = this.extras.getString(
        		BundleParametersHelper.APPLICATION_LANGUAGE);
		String logFileName = this.extras.getString(
					BundleParametersHelper.LOG_FILE_NAME);
                    
		String mediaFileName = this.extras.getString(
						BundleParametersHelper.MEDIA_FILE_NAME);
        
        /*save log in sd card*/
        try {
			GPSLogger.getInstance().appendLog(
					logFileName, 
					projectName, Build.DEVICE, language, latitude, longitude,
					UTCTime, 
					mediaFileName,filesFolderName);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
        
    }
	
    private void setMultimediaPlayer(File videoFile){

    	/*set media controller*/
    	this.setVideoMediaController(new MediaController(this));
    	this.getVideoMediaController().setAnchorView(this.getVideoView());

    	//set media controller for video view
    	this.getVideoView().setMediaController(this.mediaController);

    	//set file on video view    	
    	this.getVideoView().setVideoURI(Uri.fromFile(videoFile));

    	// Started before the listener is set; a very short file could finish first.
    	this.getVideoView().start();
    	
    	/*Setting listener*/
    	this.getVideoView().setOnCompletionListener(this);
    }

	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	this.locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
		
	}


	@Override
	public void onProviderDisabled(String provider) {
		
	}


	@Override
	public void onProviderEnabled(String provider) {
		
	}


	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
    @Override
    public void onClick(View view) {
    	if (this.getVideoView() != null &&  this.getVideoView().isPlaying()){
    		/*Stop the video and return to the main activity*/
    		this.getVideoView().stopPlayback();
    	}
    	/* Delete the temporal file from the sdcard*/
    	Boolean copyFiles = 
    		this.getExtras().getBoolean(BundleParametersHelper.FILES_COPY_TO_EXT);
    	
    	// Deletes only files copied here, since non-copied files are not temporary.
    	if ( copyFiles != null && copyFiles.booleanValue() ){
    		/* Delete the temporal file from the sdcard*/
    		this.getFileToGenerate().delete();
    	}
    	/*Let's go back*/
    	Intent myIntent = new Intent(view.getContext(), 
    			DisplayMapActivity.class);
    	setResult(RESULT_OK, myIntent);
    	finish();
    }


	@Override
	public void onCompletion(MediaPlayer mp) {
		
    	this.getVideoView().stopPlayback();
    	/* Delete the temporal file from the sdcard*/
    	Boolean copyFiles = 
    		this.getExtras().getBoolean(BundleParametersHelper.FILES_COPY_TO_EXT);
    	
    	if ( copyFiles != null && copyFiles.booleanValue() ){
    		/* Delete the temporal file from the sdcard*/
    		this.getFileToGenerate().delete();
    	}
		/*Let's go back*/
    	Intent myIntent =new Intent(
    			getApplicationContext(),DisplayMapActivity.class);
    	setResult(RESULT_OK, myIntent);
    	finish();
	}

}
