package com.miteza.Txingudi.eu;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.miteza.Txingudi.eu.utils.BundleParametersHelper;

/**
 * Class to play the video of a point of interest in full screen.
 * <p>
 * If the extra files_copy_to_external is set, the generated file is deleted
 * when leaving the activity.
 */
public class VideoActivity extends MultimediaActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener{	
	/**
	 * Standard method to generate the activity
	 */
	@Override
	public void onCreate(Bundle saveInstanteState){
		// Window features must be requested before super.onCreate, which sets the content view
		// through configureLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		super.onCreate(saveInstanteState);
	}
	
	/**
	 * Loads the video layout and its {@link VideoView}
	 */
	@Override
	protected boolean configureLayout(){
		setContentView(R.layout.video_layout);
		setVideoView((VideoView)findViewById(R.id.VideoView01));
		
		return true;
	}

	/**
	 * Stops the playback, removes the copied file if needed and returns to the map
	 */
	@Override
	public void onBackPressed() {
		if(getVideoView() != null && getVideoView().isPlaying()){
			getVideoView().stopPlayback();
		}
		
		// The copied file is deleted only when the extra is true. An absent key reads as false.
		Boolean copyFiles = getExtras().getBoolean(BundleParametersHelper.FILES_COPY_TO_EXT);
		if(copyFiles!=null && copyFiles){
			getFileToGenerate().delete();
		}
		
		// generate intent 
		Intent myIntent = new Intent(getApplicationContext(), DisplayMapActivity.class);
		
		// The result is set before super.onBackPressed finishes the activity, so it reaches the
		// caller.
		setResult(RESULT_OK, myIntent);
		super.onBackPressed();
		finish();
	}
}
