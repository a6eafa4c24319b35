/*
 * Plays a media file through the video view in the audio layout. The parent MultimediaActivity's
 * onCreate calls configureLayout, which loads this layout, hands the video view and back button to
 * the parent, and returns true so that the parent starts playback of the media file.
 */
package com.miteza.Txingudi.eu;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

public class AudioActivity extends MultimediaActivity 
	implements View.OnClickListener, MediaPlayer.OnCompletionListener{
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
	}

     @Override
     protected boolean configureLayout(){
    	 setContentView(R.layout.audio_layout);
    	 setVideoView((VideoView) findViewById(R.id.VideoView01));
    	 setBackButton((Button)findViewById(R.id.BackButtonMultimedia));
    	 /* the back button takes half of the window width */
    	 int windowWidthSize = 
    		 this.getWindow().getWindowManager().getDefaultDisplay().getWidth()/2;
    		 // Integer division halves the display width, so a 1080-pixel display gives a
    		 // 540-pixel back button.
    		 getBackButton().getLayoutParams().width = windowWidthSize;
    		 getBackButton().setOnClickListener(this);
    	 
    	return true;
    }

	
}
