/*
 * Holds only string constants and no state or methods: keys under which settings are stored and
 * read, and relative paths to the map data folders, configuration files and image extension.
 */
package com.miteza.Txingudi.eu.utils;

/**
 * Keys of the bundle parameters and paths of the map data.
 * 
 */
public class BundleParametersHelper {

	public static final String IMAGE_PATH = "image_path";
	public static final String MEDIA_PATH = "media_path";
	public static final String MEDIA_TYPE_FLAG = "media_type_flag";
	public static final String PROJECT_NAME = "project_name";
	
	public static final String MAP_CONFIGURATION_SET = "map_configuration";
	
	public static final String LOG_FILE_NAME = "log_file_name";
	public static final String MEDIA_FILE_NAME = "media_file_name";
	
	public static final String WELCOME_MEDIA_ENABLED = "wecolme_media_enabled";
	public static final String WELCOME_MEDIA_WILL_DISPLAYED = "welcome_media_will_displayed";
	
	
	public static final String APPLICATION_LANGUAGE = "application_language";
	 
	//Map Paths
	public static final String MAP_FILE = "data/map.xml";
	/**
	 * poiFolder and routeFolder both equal the "data/" prefix of MAP_FILE, so points, routes and
	 * the map file resolve to one folder.
	 */
	public static final String poiFolder = "data/";
	public static final String iconFolder = "data/icons/";
	public static final String routeFolder = "data/";
	/**
	 * Unlike the other map paths, this one starts with "assets/".
	 */
	public static final String staticTileFolder = "assets/data/tiles/";
	public static final String filesFolder = "data/files/";
	public static final String routesConfigurationFileName = "data/routes_Android.xml";
	public static final String downloadConfigurationFileName = "data/download_config.xml";
	
	/**
	 * Includes the leading dot, so it can be appended directly to a bare file name.
	 */
	public static final String imageExtension = ".png";
	

	
	//Copy files from SD card to external storage
	
	public static final String FILES_EXTERNAL_FOLDER = "files_ext_folder";
	public static final String FILES_COPY_TO_EXT = "files_copy_to_external";
	
	
	
	
	public static final String POI_FILE = "poi_file";
	public static final String TRACK_FILE = "track_file";
	
	
	
}
