package com.miteza.Txingudi.eu;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miteza.Txingudi.eu.utils.BundleParametersHelper;
import com.brimeren.blgand.data.map.MapData;
import com.brimeren.blgand.data.map.MapFileParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class to generate the activity with the information about the app.
 * In the logging enable case, we also have a button to enter the GPS history
 * part of the application.
 * To access to this part we always ask for a code in a pop up menu.  
 */
public class informationActivity extends Activity implements View.OnClickListener, View.OnKeyListener{
	private LinearLayout backButtonContainer;
	
	private LinearLayout historyButtonContainer;
	
	private Button backButton;
	
	private Button historyGPSButton;
	
	private TextView invalid;
	
	private EditText passField;
	private final int historyGPSButtonId = R.id.HistoryGPSButtonInformation;

	private int windowSizeToResizedButton;

	private RelativeLayout popUpMenu;

	private Button backButtonPopUp;

	private final int popUpCancelButtonId = R.id.CancelButtonPopUp;
	
	private InputMethodManager imm;

	/**
	 * Standard method to generate the activity
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
	    setContentView(R.layout.information_layout);
	    
	    imm = (InputMethodManager) this.getApplicationContext().getSystemService(Service.INPUT_METHOD_SERVICE);
	    
	    loadContentsOfLayout();

		resizeButtons();

		setListeners();
	}
    
	/**
	 * Method to resize the back buttons depending on the
	 * mode used to generate the activity: horizontal or vertical
	 */
	private void resizeButtons() {
		// The display's rotation tells how far it is turned, not whether it is landscape, so the
		// orientation comes from the current configuration.
		int orientation = getResources().getConfiguration().orientation;
		
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			// Each button container takes half of the shorter side, e.g. 480 on an 800x480
			// landscape screen.
			windowSizeToResizedButton = getWindow().getWindowManager().getDefaultDisplay().getHeight()/2;
		}else{
			windowSizeToResizedButton = getWindow().getWindowManager().getDefaultDisplay().getWidth()/2;
		}

		// The containers may be absent from some layout variants, hence the null checks.
		if(backButtonContainer!=null)
			backButtonContainer.getLayoutParams().width = windowSizeToResizedButton;
		
		if(historyButtonContainer!=null)
			historyButtonContainer.getLayoutParams().width = windowSizeToResizedButton;
	}

	/**
	 * Method to configure the click listeners of the history button and of the button to return to the {@link RouteActivity}
	 */
	private void setListeners() {
        historyGPSButton.setOnClickListener(this);
        
        backButton.setOnClickListener(this);

	}

	/**
	 * Loads the views of the main layout and hides the pop up menu.
	 */
	private void loadContentsOfLayout() {
		popUpMenu = (RelativeLayout)findViewById(R.id.popup_menu_root);
		popUpMenu.setVisibility(View.GONE);
		
		backButton = (Button)findViewById(R.id.BackButtonInformation);
		backButtonContainer = (LinearLayout)findViewById(R.id.BackButtonContainer);
		historyButtonContainer = (LinearLayout)findViewById(R.id.HistoryButtonContainer);

		invalid = (TextView)findViewById(R.id.InvalidPassword);
		invalid.setVisibility(View.GONE);
		
		historyGPSButton = (Button)findViewById(R.id.HistoryGPSButtonInformation);
		
		
        // Reads the asset map on every creation to decide whether the history button is shown.
        if (willEnableHistorybuttonVisible()){
    		historyGPSButton.setVisibility(View.VISIBLE);
        }else{
        	historyGPSButton.setVisibility(View.GONE);
        }
	}
	
	@Override
	protected void onRestart(){
		// Coming back from the history screen, the popup is hidden and the typed code is cleared.
		if(popUpMenu!=null){
			popUpMenu.setVisibility(View.GONE);
			if(passField!=null){
				passField.setText("");
			}
		}
		super.onRestart();
	}
	
	/**
	 * Method to read the map xml and check whether the GPS logging is enabled.
	 * If so, the history button is shown in the activity.
	 * @return whether the logging is enabled 
	 */
	private Boolean willEnableHistorybuttonVisible() {
		InputStream input = null;
		try {
			// If the asset cannot be opened, input stays null and is still passed to the parser.
			input = getApplicationContext().getAssets().open(BundleParametersHelper.MAP_FILE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		MapFileParser mapFileParser = new MapFileParser();
		MapData mapData = mapFileParser.parseFile(input);
		try {
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapData.getLoggingEnabled();
	}

	/**
	 * General method to handle the actions based on the click in one button
	 */
	@Override
	public void onClick(View view) {
		if(view.getId() == historyGPSButtonId ){
			displayPopUpAlert();
		}else{
			// Any click that is neither the history button nor the popup cancel is treated as the
			// back button.
			if(view.getId() == popUpCancelButtonId){
				popUpMenu.setVisibility(View.GONE);
				passField.clearFocus();
				imm.hideSoftInputFromWindow(passField.getWindowToken(), 0);
				
			}else{
				setResult(RESULT_OK);
		        finish();
			}
		}
	}

	/**
	 *  Method to validate that the code of the user is the correct one
	 *  to access to the GPS history. The code is hardcoded. In case we have
	 *  a correct code, the history activity is launched. If not, the
	 *  appropriate error message is showed. 
	 */
	private void passValidation() {
		// The history activity opens only on an exact match with the fixed code. Anything else
		// shows the invalid-code message.
		if(passField.getText().toString().equals("123")){
			invalid.setVisibility(View.GONE);
			Intent activityToBeLaunched = new Intent(this.getApplicationContext(), HistoryGPSActivity.class);
	    	startActivityForResult(activityToBeLaunched, 0);
		}else{
			invalid.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Method to configure the elements utilized for the pop up menu:
	 * we use it to ask for the code to access to the GPS history.
	 */
	private void displayPopUpAlert() {
		popUpMenu.setVisibility(View.VISIBLE);
		popUpMenu.requestFocus();
		
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		
		// Shows the keyboard for the code field without waiting for the user to tap it.
		imm.toggleSoftInputFromWindow(rl.getWindowToken(),InputMethodManager.SHOW_IMPLICIT,0);
		
		// Views and listeners are looked up each time the popup opens. Before the first opening,
		// passField is null.
		backButtonPopUp = (Button)findViewById(popUpCancelButtonId);
		
		passField = (EditText)findViewById(R.id.passFieldPopUp);

        backButtonPopUp.setOnClickListener(this);
        
        passField.setOnKeyListener(this);
		
	}


	/**
	 *  Method to configure the key handling of the EditText of the pop up menu
	 *  for the code so we can enter the pass from the virtual keyboard
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean consumed = false;
		
		// Acts only on key down so one Enter press validates once, not again on key up.
		if((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)){
			imm.hideSoftInputFromWindow(passField.getWindowToken(), 
	                InputMethodManager.HIDE_IMPLICIT_ONLY);
			passField.getText();
			passValidation();
			
			consumed = true;
		}
		return consumed;
	}

	/**
	 * Method to handle the condition when we change the mode of the activity from
	 * horizontal to vertiacal or vertical to horizontal. In this case, the button resize is
	 * needed to give the correct space sharing between the buttons in the screen
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The activity handles rotation itself, so the button widths are recomputed here.
		this.resizeButtons();
	}
}
