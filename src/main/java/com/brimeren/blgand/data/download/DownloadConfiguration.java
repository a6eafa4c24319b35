package com.brimeren.blgand.data.download;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Clase que contiene la información sobre si tiene que realizar o no una descarga,
 *  y si tiene que realizarla de cual servidor es.
 */
public class DownloadConfiguration {
	
	private static DownloadConfiguration singleton = null;
	private DownloadData data = null;
	private Context context = null; 
	
	private DownloadConfiguration() { }
	
	/**
	 * Only the first call reads the asset; later calls return the same instance and ignore their
	 * context argument.
	 */
	public static synchronized DownloadConfiguration getInstance(Context context) throws IOException {
		if (singleton == null) {
			singleton = new DownloadConfiguration();
			singleton.initialize(context);
		}
		
		return singleton;
	}
	
	private void initialize(Context context) throws IOException {
		DownloadDataParser parser = new DownloadDataParser();
		this.context = context;
		// If parsing fails, data stays null rather than an exception being thrown.
		InputStream in = context.getAssets().open("data/download_config.xml");
		this.data = parser.parse(in);
		in.close();
	}

	public static DownloadConfiguration getSingleton() {
		return singleton;
	}

	/**
	 * Replacing or clearing the instance makes the next getInstance build a fresh one only when
	 * null is passed.
	 */
	public static void setSingleton(DownloadConfiguration singleton) {
		DownloadConfiguration.singleton = singleton;
	}

	public DownloadData getData() {
		return data;
	}

	public void setData(DownloadData data) {
		this.data = data;
	}
}
