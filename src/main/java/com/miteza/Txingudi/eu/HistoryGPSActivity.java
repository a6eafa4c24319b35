/*
 * Lets the user delete the GPS log and send it by mail as an attachment, using SMTP settings typed
 * into form fields. onCreate parses the map descriptor from the assets into mapData, which names
 * the log folder and file. It then finds the views, tags each control with a code, registers this
 * activity as click and key listener, fills the form from the saved mail configuration and sizes
 * the back button. onClick dispatches on a Character tag and onKey on an Integer tag. Before
 * sending, the form is copied into currentConfig, validated and saved, and onStop saves it again.
 */
package com.miteza.Txingudi.eu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.miteza.Txingudi.eu.utils.BundleParametersHelper;
import com.brimeren.blgand.data.logger.GPSLogger;
import com.brimeren.blgand.data.map.MapData;
import com.brimeren.blgand.data.map.MapFileParser;
import com.brimeren.blgand.mail.MailConfiguration;
import com.brimeren.blgand.mail.MailConfigurationHelper;
import com.brimeren.blgand.mail.MailSender;
import com.brimeren.blgand.utils.Helper;

import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity for the GPS history operations:
 * - delete log
 * - send the log by mail
 */
public class HistoryGPSActivity extends Activity
	implements View.OnClickListener, View.OnKeyListener, View.OnTouchListener {
	
	
    private Button backButton;
    private Button deleteLogButton;
    private Button sendMailButton;

    private ScrollView view;
    
    private EditText passField;
    private EditText smtpPortField;
    private EditText smtpServerField;
    
    private EditText sourceEmailField;
    private EditText destinyEmailField;
    
    private EditText userNameField;
 
    private CheckBox smtpRequireCheck;
    private CheckBox smtpSecureCheck;
    
    private LinearLayout titleContainer;
    private LinearLayout rowSMTPRequireCheck;
    private LinearLayout table;
    private LinearLayout footerButtonContainer;
    private LinearLayout rowSMTPSecureCheck;
    
    /**
     * Obtained in onCreate; onKey and onTouch use it to hide the soft keyboard.
     */
    private InputMethodManager imm;
    
    /**
     * Stays null until the first populateCurrentConfig call, which creates it; later calls reuse
     * the same instance and overwrite every field with the form's values.
     */
    private MailConfiguration currentConfig = null;
    
    /* Map descriptor data parsed from xml*/
    private MapData mapData = null;
    /**
     * Last computed back-button width in pixels, recomputed on each rotation.
     */
    private int windowSizeToResizedButton;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.historygps_layout);
        
        imm = (InputMethodManager) this.getSystemService(Service.INPUT_METHOD_SERVICE);
        
        /* load resources descriptor file*/
        this.loadConfigurationProperties();

        /*load the content contained in the layout*/
        this.loadContetsForLayout();
        // Tags must be set after loadContetsForLayout has found the views and before any listener
        // can fire, because onClick and onKey read them back.
        this.setCodes();

        /* Set listeners for the button */
        this.setListeners();
        
        /* load default mail configuration */
        this.loadMailConfig();
        
        /* handle button resize*/
        this.resizeButtons();
        
    }

    
    /**
     * If opening or parsing the descriptor throws, mapData stays null. deleteLogFile then skips
     * the file on external storage, and sendEmail saves the settings but sends nothing.
     */
    private void loadConfigurationProperties(){
		try {
			/*Reading file from asset folder*/
			InputStream is = 
					getApplicationContext().getAssets().open(BundleParametersHelper.MAP_FILE);
			
			/*getting a map descriptor*/
			MapFileParser mapFileParser = new MapFileParser();
			
			//parsing file
			mapData = mapFileParser.parseFile(is);
			is.close();
			
		}catch(Exception e){
			/* if the file can not be loaded, mapData stays null */
		}

    	
    }
    
    /**
     * Buttons and check boxes go to onClick; the six text fields go to onKey, which handles only
     * the Enter key.
     */
    private void setListeners(){
        this.backButton.setOnClickListener(this);
        this.smtpRequireCheck.setOnClickListener(this);
        this.smtpSecureCheck.setOnClickListener(this);
        this.sendMailButton.setOnClickListener(this);
        this.deleteLogButton.setOnClickListener(this);
        this.smtpServerField.setOnKeyListener(this);
        this.smtpPortField.setOnKeyListener(this);
        this.userNameField.setOnKeyListener(this);
        this.passField.setOnKeyListener(this);
        this.sourceEmailField.setOnKeyListener(this);
        this.destinyEmailField.setOnKeyListener(this);
    }
    
    /**
     * Must run before setCodes, setListeners and loadMailConfig, which all dereference these
     * fields. Containers are made focusable in touch mode so they can hold focus when requestFocus
     * is called on them, as onTouch does to pull focus out of an edit field.
     */
    private void loadContetsForLayout(){
        this.backButton = (Button)findViewById(R.id.BackButtonHistoryGPS);
        this.deleteLogButton = (Button)findViewById(R.id.DeleteLogButton);
        this.sendMailButton = (Button)findViewById(R.id.SendMailButton);
        
        this.smtpServerField = (EditText) findViewById(R.id.smtpServerField);
    	this.smtpPortField = (EditText) findViewById(R.id.smtpPortField);
        
        this.userNameField =(EditText) findViewById(R.id.userField);
        this.passField = (EditText)findViewById(R.id.passField);
        
        this.smtpRequireCheck = (CheckBox)findViewById(R.id.smtpRequiredCheck);
        this.smtpRequireCheck.setFocusableInTouchMode(true);
        this.smtpSecureCheck = (CheckBox)findViewById(R.id.smtpSecureCheck);
        this.smtpSecureCheck.setFocusableInTouchMode(true);
        
        this.sourceEmailField = (EditText)findViewById(R.id.emailField1);
        this.destinyEmailField = (EditText)findViewById(R.id.emailField2);
        
        this.view = (ScrollView) findViewById(R.id.ScrollView01);
        this.view.setFocusableInTouchMode(true);


        this.titleContainer = (LinearLayout) findViewById(R.id.titleContainer);
        this.titleContainer.setFocusableInTouchMode(true);

        this.rowSMTPRequireCheck = (LinearLayout) findViewById(R.id.RowSMTPRequired);
        this.rowSMTPRequireCheck.setFocusableInTouchMode(true);
        
        this.rowSMTPSecureCheck = (LinearLayout) findViewById(R.id.RowSMTPSecure);
        this.rowSMTPSecureCheck.setFocusableInTouchMode(true);
      
        
        
        this.footerButtonContainer = (LinearLayout) findViewById(R.id.footerButtonContainerHistory);
        this.footerButtonContainer.setFocusableInTouchMode(true);
        
        this.table = (LinearLayout) findViewById(R.id.Table);
        this.table.setFocusableInTouchMode(true);
	}
    
    /**
     * When the helper returns null, the fields keep whatever the layout gives them.
     */
    private void loadMailConfig(){
    	MailConfigurationHelper mch = MailConfigurationHelper.getInstance(); 
    	MailConfiguration config = mch.loadMailConfig(this);
    	
    	if (config != null){
    		this.smtpPortField.setText(config.getSmtpPort());
    		this.smtpServerField.setText(config.getSmtpServer());
    		this.userNameField.setText(config.getUsername());
    		this.passField.setText(config.getUserPassword());
    		this.sourceEmailField.setText(config.getUserMail());
    		this.destinyEmailField.setText(config.getDestinationMail());
    		this.smtpRequireCheck.setChecked(config.isSmtpRequired());
    		this.smtpSecureCheck.setChecked(config.isSmtpSecure());
    	}
    	
    }
    
    /**
     * onClick casts these tags to Character and onKey casts them to Integer, so each constant's
     * type must match the listener its view is registered with, or the cast throws
     * ClassCastException.
     */
    private void setCodes(){

    	
        this.backButton.setTag(Helper.BACK_BUTTON_CODE);
        this.deleteLogButton.setTag(Helper.DELETE_LOG_BUTTON_CODE);
        this.sendMailButton.setTag(Helper.SEND_MAIL_BUTTON_CODE);
        this.smtpRequireCheck.setTag(Helper.SMTP_REQUIRE_CHECK_CODE);
        this.smtpSecureCheck.setTag(Helper.SMTP_SECURE_CHECK_CODE);
        
        this.smtpServerField.setTag(Helper.SMTPSERVER_FIELD_CODE);
        this.smtpPortField.setTag(Helper.SMTPPORT_FIELD_CODE);
        
       
        this.userNameField.setTag(Helper.USER_FIELD_CODE);
        this.passField.setTag(Helper.PASS_FIELD_CODE);
        
        this.sourceEmailField.setTag(Helper.EMAIL1_FIELD_CODE);
        this.destinyEmailField.setTag(Helper.EMAIL2_FIELD_CODE);
    	
    }
    
    /**
     * Manage click events on buttons
     */
    @Override 
    public void onClick(View v) {
    	char buttonTag = ((Character)v.getTag()).charValue();
    	
    	// A tag with no matching case does nothing.
    	switch (buttonTag){
    	// 'a' deletes at once, while 'd' first opens the confirmation dialog, whose confirm button
    	// also calls deleteLogFile.
    	case 'a': /*delete log file*/
    		this.deleteLogFile();
    		break;
    	case 'b': /*Go back*/
    		this.handleGoBackButton();
    		break;
    	case 'd': /*ask before deleting the log file*/
    		this.launchWarningPopUp();
    		break;
    	case 'm': /*send email button*/
    		this.sendEmail();
    		break;
    	// Check box states are read when populateCurrentConfig builds the configuration, not here.
    	case 'r': /*Smpt require check button*/
    		this.handleSMTPRequireCheck();
    		break;
    	case 's': /*SMTP secure check button*/
    		this.handelSMTPSecureCheck();
    		break;
    	}
    	
    }
    
    
    /**
     * This method is used to provide a simple way to handle device rotations.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// After a rotation, width and height swap, so the back-button width is computed again.
    	resizeButtons();
    }
    
    private void handleGoBackButton(){
    	// No result intent is attached, so the caller gets only RESULT_OK.
    	setResult(RESULT_OK);
    	finish();
    }
    
    private void handelSMTPSecureCheck(){
    	
    	
    }
    
    private void handleSMTPRequireCheck(){
    	
    	
    }
    
    private void deleteLogFile(){
    	boolean fileDeleted = GPSLogger.getInstance().deleteLog();
    	// The logger knows only the log it wrote since the app started: the log of an earlier run
    	// is found where the mail finds it.
    	if (mapData != null){
    		File logFile = logFile();
    		// The file's deletion is written first, so it is attempted even when the logger
    		// failed. If the logger returns true and the file is absent, the result is true. If
    		// the logger returns false, the result is false. If the file exists and cannot be
    		// deleted, the result is false.
    		fileDeleted = (!logFile.exists() || logFile.delete()) && fileDeleted;
    	}
    	if (fileDeleted){
			/*notify to user that log file was deleted*/
			Toast.makeText(this, 
				R.string.historygps_delete_ok_message,
	 				Toast.LENGTH_LONG).show();
		}else{
			/*notify to user that log file was not deleted */
			Toast.makeText(getApplicationContext(), 
	 				R.string.historygps_delete_error_message, 
					Toast.LENGTH_SHORT).show();
		}
    }
    
    private void launchWarningPopUp(){
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// setCancelable(false) keeps the back key from closing the dialog, so only the two buttons
    	// close it.
    	builder.setMessage(R.string.historygps_popup_message)
    		   .setCancelable(false)
    		   .setNegativeButton(
    				   R.string.historygps_popup_cancel_button, 
    				   new DialogInterface.OnClickListener() {
    					   @Override
    					   public void onClick(DialogInterface dialog, int id) {
    						   dialog.dismiss();
    					   }
    				   }
    		   
    		   )
    		   .setPositiveButton(
    				   R.string.historygps_popup_confirm_button, 
    				   new DialogInterface.OnClickListener() {
    					   @Override
    					   public void onClick(DialogInterface dialog, int id) {
    						   deleteLogFile();
    					   }
    				   }
    		   
    		   );
    	final AlertDialog alert = builder.create();
    	alert.show();

    	
    }
    
    /**
     * The GPS log named in map.xml; mapData must be loaded.
     */
    private File logFile(){
		// Builds the path external storage, then the map's folder, then the logging file name. For
		// example, a storage root of /mnt/sdcard and a folder named maps give /mnt/sdcard/maps/
		// followed by the log name. It dereferences mapData, so callers check it for null first.
		File externalStorageDirectory = 
			Environment.getExternalStorageDirectory();
		
		File fileDirectory = new File(
				String.format("%s/%s",externalStorageDirectory.getAbsolutePath(),
						mapData.getFilesFolderName()));
		
		return new File(fileDirectory,
			mapData.getLoggingFileName());
    }
    
    private void sendEmail(){
    	/* populate the configuration instance with current values */
    	populateCurrentConfig();
		// An invalid configuration ends here with no message and nothing saved.
		if (this.validateMailConfiguration()){
	    	/* save the configuration for the next use */
	    	this.saveMailConfiguration();
			// Settings are already saved at this point even if mapData is null and no mail is
			// sent.
			if (mapData != null){
				/* building the path the target file*/
				File destinyFile = logFile();
				
				// The path is taken whether or not the log file exists; this method does not
				// check.
				final String filePathToAttach = destinyFile.getAbsolutePath();
				
				// The pattern gives 14 digits, from the year down to the seconds, so the subject
				// reads as the subject text, the timestamp, a dash, then the device name.
				DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
				
				final String subject = 
					String.format("%s %s - %s", 
							this.getString(R.string.historygps_mail_subject), 
							df.format(new Date()),Build.DEVICE); 
				

				
				/*
				 * build MailSender instance with the current configuration
				 */
				final MailSender mailSender = new MailSender(currentConfig);
				
				/*
				 * sent mail on a thread of its own, as the network must not block the screen:
				 * attach the logfile and send, then tell the user on the screen's thread
				 */
				new Thread() {
					@Override
					public void run() {
						// Blocks this background thread until the send finishes or fails.
						final boolean emailSent = mailSender.sendMail(subject, 
								filePathToAttach);
						
						// Toasts are shown from the screen's thread, so the result is posted
						// there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!emailSent) {
									Toast.makeText(getBaseContext(), 
										getString(R.string.historyGPS_mail_not_sent), 
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getBaseContext(), 
											getString(R.string.historyGPS_mail_sent), 
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}.start();
			}
		}
    }
    
    private boolean validateMailConfiguration(){
    	// The null check comes first, so the helper never receives a null configuration.
    	boolean valid = 
			/*validate configuration object*/
			currentConfig != null &&      		
			MailConfigurationHelper.getInstance(
					).validateMailConfiguration(currentConfig);

    	return valid;
    }
    
    private void populateCurrentConfig(){
		/*
		 * create configuration object with user data
		 */
    	if (currentConfig == null){
    		currentConfig = new MailConfiguration();
    	}
		// Copies every form value as typed; the port stays a string, so its format is left to
		// validateMailConfiguration.
		currentConfig.setUsername(userNameField.getText().toString());
		currentConfig.setUserPassword(passField.getText().toString());
		currentConfig.setUserMail(sourceEmailField.getText().toString());
		currentConfig.setDestinationMail(destinyEmailField.getText().toString());
		currentConfig.setSmtpRequired(smtpRequireCheck.isChecked());
		currentConfig.setSmtpSecure(smtpSecureCheck.isChecked());
		currentConfig.setUserPassword(passField.getText().toString());
		currentConfig.setSmtpPort(smtpPortField.getText().toString());
		currentConfig.setSmtpServer(smtpServerField.getText().toString());
		currentConfig.setSmtpRequired(smtpRequireCheck.isChecked());
		currentConfig.setSmtpSecure(smtpSecureCheck.isChecked());
    	
    }

    private void saveMailConfiguration(){
    	MailConfigurationHelper mch = MailConfigurationHelper.getInstance();
    	/* save the mail configuration */
    	if (!mch.saveMailConfiguration(currentConfig,this)){
    		//TODO notify to user    		
    	}
    	
    }
    
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;		
		// Only the key-down of Enter is consumed. Every other key returns false, so the EditText
		// still handles normal typing.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_ENTER) {

			// Each case clears focus from the field whose tag number it matches. For example,
			// Enter in the view tagged 3 clears focus from sourceEmailField.
			int fieldTag = ((Integer) v.getTag()).intValue();
			switch(fieldTag){
			case 1:
				this.userNameField.getText();
				this.userNameField.clearFocus();
				break;
			case 2:
				this.passField.getText();
				this.passField.clearFocus();
				break;
			case 3:
				this.sourceEmailField.getText();
				this.sourceEmailField.clearFocus();
				break;
			case 4:
				this.destinyEmailField.getText();
				this.destinyEmailField.clearFocus();
				break;	
			case 5:
				this.smtpPortField.getText();
				this.smtpPortField.clearFocus();
				break;
			case 6:
				this.smtpServerField.getText();
				this.smtpServerField.clearFocus();
							
		    }

			// Hides the keyboard even when the tag matched no case; passField's token serves for
			// any field because all fields share this window.
			imm.hideSoftInputFromWindow(passField.getWindowToken(), 0);
			result =  true;
		}
		
		return result;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Saves the form each time the screen stops, without validation, so typed values are
		// reloaded by loadMailConfig next time.
		this.populateCurrentConfig();
		this.saveMailConfiguration();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The touched view takes focus, which pulls it out of any edit field, and returning true
		// consumes the touch.
		v.requestFocus();
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		return true;
	}
	
    private void resizeButtons(){
    	// The display's rotation tells how far it is turned, not whether it is landscape, so the
    	// orientation comes from the configuration.
    	int orientation = this.getResources().getConfiguration().orientation;

    	// This gives half of the display's shorter side in both orientations. For example, on a
    	// 480 by 800 display, portrait halves the 480 width and landscape halves the 480 height,
    	// giving 240 either way.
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
    		// Only the layout parameters are changed here.
    		backButton.getLayoutParams().width = this.windowSizeToResizedButton; 	
    	}
    	
    }

}
