package com.miteza.Txingudi.eu;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Shows one image from external storage for five seconds, then returns to the caller.
 */
public class DisplayImageActivity 
	extends MultimediaActivity implements View.OnClickListener{

	private ImageView imageView; 
	private Button backButton;
	private CountDownTimer timer;
	private int windowSizeToResizedButton;
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		// The parent's onCreate has already copied the file and set getFileToGenerate, so
		// loadImage can open it here.
		super.onCreate(icicle);
		setContentView(R.layout.image_layout);
		this.imageView = (ImageView)findViewById(R.id.Picture);
		this.loadImage();
		this.backButton =(Button)findViewById(R.id.BackButtonImage);
		
		this.backButton.setOnClickListener(this);
		
		// Runs after backButton is assigned; resizeButtons skips the resize while backButton is
		// null.
		resizeButtons();
		
	}
	
	private void loadImage(){
		
		/*load the image from the SD card*/
		Bitmap mBitmap;
		try {
			// If the file cannot be opened the IOException is only printed, the view stays empty
			// and the timer still starts.
			FileInputStream imageStream = new FileInputStream(getFileToGenerate());
			mBitmap = BitmapFactory.decodeStream(imageStream);
			imageStream.close();
			this.imageView.setImageBitmap(mBitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		/*display the image for 5 seconds*/
		this.timer = new CountDownTimer(5000, 1000) {

	        // Only onFinish acts; the one-second tick interval has no effect.
	        @Override
	        public void onTick(long millisUntilFinished) {
	           //nothing to do
	        }

	        @Override
	        public void onFinish() {
	        	
	        	/*Let's go back*/
				Intent activityToGoBack = new Intent(
						imageView.getContext(),DisplayMapActivity.class);
				/*set the parameter to return to the current activity*/
				setResult(RESULT_OK, activityToGoBack);
				// Finishes with RESULT_OK, the same result the back button gives.
				finish();
	        }
	     };
		this.timer.start();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		resizeButtons();
	}
	
    @Override
    public void onClick(View v) {
    	/*Stop the timer*/
    	this.timer.cancel();
    	
    	/*Let's go back*/
    	Intent activityToGoBack = new Intent(
    							  v.getContext(),DisplayMapActivity.class);
    	
    	/*set the parameter to return to the current activity*/
    	setResult(RESULT_OK, activityToGoBack);
    	finish();
    	
    }
    
    /**
     * Method to resize the buttons when the orientation is changed.
     */
    private void resizeButtons(){
    	// The display's rotation tells how far it is turned, not whether it is landscape, so the
    	// orientation comes from the configuration.
    	int orientation = this.getResources().getConfiguration().orientation;

    	if (orientation == Configuration.ORIENTATION_LANDSCAPE){
    		/*half of the window height*/
    		this.windowSizeToResizedButton = 
    			this.getWindow().getWindowManager().getDefaultDisplay().getHeight()/2;    
   		}else{
   			/*half of the window width*/
    		this.windowSizeToResizedButton = 
    			this.getWindow().getWindowManager().getDefaultDisplay().getWidth()/2;
   		}
    	/*
    	 * Resize the back button width
    	 */
    	if (backButton != null){
    		backButton.getLayoutParams().width = windowSizeToResizedButton; 	
    	}
    	
    }
}
