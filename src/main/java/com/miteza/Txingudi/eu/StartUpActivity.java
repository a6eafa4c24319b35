package com.miteza.Txingudi.eu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.miteza.Txingudi.eu.utils.DecompressFileUtils;
import com.miteza.Txingudi.eu.utils.DecompressFilesThread;
import com.miteza.Txingudi.eu.utils.FileDownloadUtils;
import com.miteza.Txingudi.eu.utils.FileDownloaderThread;
import com.brimeren.blgand.data.download.DownloadConfiguration;
import com.brimeren.blgand.data.download.DownloadData;

import java.io.IOException;

/**
 * Startup gate: downloads and then decompresses the file and tile sets before opening
 * RouteActivity. Each step's outcome arrives through a handler as a status code, and the next step
 * is chosen when the progress dialog is dismissed.
 */
public class StartUpActivity extends Activity implements DialogInterface.OnDismissListener, DialogInterface.OnKeyListener{	
	static final private int PROGRESS_DIALOG_DOWNLOAD = 0;
	static final private int PROGRESS_DIALOG_DECOMPRESS = 1;

	/**
	 *  The {@link FileDownloaderThread} to get the download this thread runs on
	 */
	private FileDownloaderThread fileDownloadThread =  null;
	
	/**
	 *  The {@link DecompressFilesThread} to get the decompress this thread runs on
	 */
	private DecompressFilesThread decompressFilesThread =  null;
	
	/**
	 *  The {@link ProgressDialog} shown while downloading or decompressing
	 */
	private ProgressDialog progressDialog;

	/**
	 * The next four flags are filled by the validate methods and passed to the worker threads, so
	 * they must be set before showDialog runs.
	 */
	private boolean isNecessaryToDownloadTiles = false;
	private boolean isNecessaryToDownloadFiles = false;
	
	private boolean isNecessaryToDecompressFiles = false;
	private boolean isNecessaryToDecompressTiles = false;
	
	private DownloadData downloadData;

	/**
	 * Last status code reported by a worker thread. onDismiss branches on it: the download's
	 * STATE_DONE starts decompression, the decompression's STATE_DONE opens the app, and any
	 * error state shows the error dialog.
	 */
	private int finalStatus = 0;
	
	final Handler fileDownloadHandler = new Handler(){ 
		 @Override
         public void handleMessage(Message msg) {
			 // Only the final states end the download. Other codes leave the dialog open, so
			 // dismissal, and with it onDismiss, happens only on a final status.
			 if(msg.arg2 == FileDownloaderThread.STATE_DONE
					 || msg.arg2 == FileDownloaderThread.STATE_ERROR
					 || msg.arg2 == FileDownloaderThread.STATE_WRITE_PROTECTED){
				 // Store the status before the dismiss listener reads it. Both run here on the
				 // main thread, and the listener is posted after this returns.
				 removeDialog(PROGRESS_DIALOG_DOWNLOAD); 
				 finalStatus = msg.arg2;
			 }
         }
	};
	
	final Handler decompressHandler = new Handler(){
		@Override
         public void handleMessage(Message msg) {
			 // Only done and error end decompression, and only done leads on to the application.
			 if(msg.arg2 == DecompressFilesThread.STATE_DONE
					 || msg.arg2 == DecompressFilesThread.STATE_ERROR)
			 {
				 removeDialog(PROGRESS_DIALOG_DECOMPRESS);
				 finalStatus = msg.arg2;
			 }
		}
	};
	
	/**
	 * Standard method to generate the activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.startup_layout);
		
		try {
			loadDataFromXML();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A configuration that cannot be read or parsed ends the start-up with the error dialog
		if (downloadData == null) {
			buildErrorDialog();
			return;
		}
		
	    // When the configuration asks for no download, the app opens at once without checking the
	    // external folders.
	    if(!downloadData.isMustDownload()){
	    	startApplicaction();
	    }else{
	    	try {
		    	// Both checks always run, even when the first returns true. Each may delete or
		    	// create its folder as a side effect.
		    	isNecessaryToDownloadTiles = validateIsNecessaryDownloadTiles();
				isNecessaryToDownloadFiles = validateIsNecessaryDownloadFiles();
				if(isNecessaryToDownloadFiles || isNecessaryToDownloadTiles){
					showDialog(PROGRESS_DIALOG_DOWNLOAD);
					
					// Listeners are set after showDialog because onCreateDialog builds a new
					// ProgressDialog each time and replaces the field.
					progressDialog.setOnDismissListener(this);
					progressDialog.setOnKeyListener(this);
				}else{
					// Both checks always run, as in onDismiss, so the thread gets the flags of
					// both folders.
					if(validateIsNecessaryToDecompressTiles() | validateIsNecessaryToDecompressFiles()){
						showDialog(PROGRESS_DIALOG_DECOMPRESS);
						progressDialog.setOnDismissListener(this);
						progressDialog.setOnKeyListener(this);				
					}else{
						startApplicaction();
					}
				}			
			} catch (IOException e) {
				e.printStackTrace();
				
				buildErrorDialog();
		    } 
	    }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Called when we need to create the dialog.
	 * In this point we configure both type of dialog depending on the action we need to run:
	 * download or decompress.
	 * Inside of each type, we configure the title and the main text to show 
	 */
    @Override
	protected Dialog onCreateDialog(int id) {
    	// A new dialog is built on every creation. The activity keeps the latest one in
    	// progressDialog for the listener setup.
    	progressDialog = new ProgressDialog(this);
    	
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	// initialize dialog
    	if(id==PROGRESS_DIALOG_DOWNLOAD){
    		progressDialog.setTitle(R.string.startup_dialog_download_process_title);
    		progressDialog.setMessage(getString(R.string.startup_dialog_download_process_message));
    	}else{    		
    		progressDialog.setTitle(R.string.startup_dialog_decompress_process_title);	    			
    		progressDialog.setMessage(getString(R.string.startup_dialog_decompress_process_message));
    	}
    	
    	return progressDialog;
	}

    /**
     * Called when the dialog is about to be shown. We start the correct thread depending the action 
     * indicated by the id param: download or decompression.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	// The worker thread starts here, not in onCreateDialog, so each showDialog of an id starts
    	// one thread.
    	if(id == PROGRESS_DIALOG_DOWNLOAD){
    		fileDownloadHandler.obtainMessage().arg1 = FileDownloaderThread.STATE_RUNNING;
    		fileDownloadThread = new FileDownloaderThread(fileDownloadHandler,
    				this.downloadData, this.isNecessaryToDownloadFiles, this.isNecessaryToDownloadTiles);
    		fileDownloadThread.start();
    	}else{
	    	decompressFilesThread = new DecompressFilesThread(decompressHandler, 
	    						downloadData, isNecessaryToDecompressFiles, isNecessaryToDecompressTiles);
	    	decompressFilesThread.start();
    	}
    	
	}
    
    private void loadDataFromXML() throws IOException {
    	downloadData = DownloadConfiguration.getInstance(this).getData();
    }

	@Override
	public void onDismiss(DialogInterface dialog) {		
		
		if(finalStatus == FileDownloaderThread.STATE_DONE){
			// Mark the download as finished so a later dismissal does not start decompression
			// twice.
			finalStatus = DecompressFilesThread.STATE_RUNNING;
			
			// Both checks run here so the thread gets current flags for any zip files the download
			// produced.
			validateIsNecessaryToDecompressFiles();
			validateIsNecessaryToDecompressTiles();
			
			showDialog(PROGRESS_DIALOG_DECOMPRESS);
			progressDialog.setOnDismissListener(this);
			progressDialog.setOnKeyListener(this);
		}else{
			if(finalStatus == DecompressFilesThread.STATE_DONE){
				startApplicaction();
			}else{
				if (finalStatus == FileDownloaderThread.STATE_ERROR 
						|| finalStatus == FileDownloaderThread.STATE_WRITE_PROTECTED
						|| finalStatus == DecompressFilesThread.STATE_ERROR)
				{
					buildErrorDialog();
				}
			}
		}
	}
	
	private void startApplicaction() {
		Intent activityToRun = new Intent(this, RouteActivity.class);
		
		startActivityForResult(activityToRun, 0);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean consumed = false;
		
		// Back is swallowed so the user cannot dismiss the progress dialog while a thread is
		// running.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			consumed = true;
		}
		
		return consumed;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Threads are asked to stop when the activity is destroyed; a user who only leaves the
		// screen finds the download or unzip finished on return.
		if(fileDownloadThread != null){
			fileDownloadThread.stopThread();
		}
		
		if(decompressFilesThread != null){
			decompressFilesThread.stopThread();
		}
	}

	/**
	 * Method to check if we need to download a new resource file because of the app does not include one
	 * or if we have a downloaded resource file and it is to older than we need. 
	 */
	private boolean validateIsNecessaryDownloadFiles() throws IOException {
		// A download is needed unless the folder already holds the current files version.
		boolean isNecessary = true;
		
		// Check if the download folder exists in the external storage
		if(FileDownloadUtils.existsExternalFolder(downloadData.getFilesDownloadFolder())){
			// now check if we have the data set to the current version 
			if(FileDownloadUtils.existsActualVersion(downloadData.getFilesDownloadFolder(), downloadData.getFilesVersion())){
				isNecessary = false;
			}else{
				// if there is no data set to the actual version, we check if the existing data belongs
				// to a non completed download yet and clean the non used version if needed 
				if(!FileDownloadUtils.existsProgressFile(downloadData.getFilesDownloadFolder(), downloadData.getFilesVersion())){
					FileDownloadUtils.deleteFolder(downloadData.getFilesDownloadFolder());
	
					FileDownloadUtils.generateExternalFolder(downloadData.getFilesDownloadFolder());
				}
			}
		}else{
			FileDownloadUtils.generateExternalFolder(downloadData.getFilesDownloadFolder());
		}
		
		return isNecessary;
	}
	
	/**
	 * Method to check if we need to download a new resource map because of the app does not include one
	 * or if we have a downloaded resource map and it is to older than we need. 
	 */
	private boolean validateIsNecessaryDownloadTiles() throws IOException {
		boolean isNecessary = true;
		
		if(FileDownloadUtils.existsExternalFolder(downloadData.getTilesDownloadFolder())){
			if(FileDownloadUtils.existsActualVersion(downloadData.getTilesDownloadFolder(), downloadData.getTilesVersion())){
				isNecessary = false;
			}else{
				// Same rule as for the files: keep a partial download of this version, otherwise
				// wipe and recreate the folder.
				if(!FileDownloadUtils.existsProgressFile(downloadData.getTilesDownloadFolder(), downloadData.getTilesVersion())){
					
					FileDownloadUtils.deleteFolder(downloadData.getTilesDownloadFolder());
					
					FileDownloadUtils.generateExternalFolder(downloadData.getTilesDownloadFolder());
				}
			}
		}else{
			FileDownloadUtils.generateExternalFolder(downloadData.getTilesDownloadFolder());
		}
		
		return isNecessary;
	}
	
	private void buildErrorDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.startup_dialog_error_message)
		       .setTitle(R.string.startup_dialog_error_title).setCancelable(false)
		       .setPositiveButton(R.string.startup_dialog_ok_button, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   StartUpActivity.this.finish();
		        	   // The whole process ends, not only this activity.
		        	   System.exit(1);
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private boolean validateIsNecessaryToDecompressTiles() {
	    // A zip left in the folder means a download finished but has not been unpacked yet.
	    isNecessaryToDecompressTiles = DecompressFileUtils.existZipFileInDirectory(downloadData.getTilesDownloadFolder());
	    
	    return isNecessaryToDecompressTiles;
	}
	
	private boolean validateIsNecessaryToDecompressFiles() {
	    isNecessaryToDecompressFiles = DecompressFileUtils.existZipFileInDirectory(downloadData.getFilesDownloadFolder());
	    
	    return isNecessaryToDecompressFiles;
	}
}
