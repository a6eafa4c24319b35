/*
 * Holds one route's settings as filled in by RouteFileParser: the route and POI file names, a
 * display name, and an optional welcome media file split into base name and extension.
 */
package com.brimeren.blgand.data.route;

public class RouteData 
{
	private String 	routeFile, 
					poiFile,
					routeName,
					welcomeMediaFileName,
					welcomeMediaFileExtension;
	/**
	 * Starts false and is set true only once a welcomeMediaName element has been read; the two
	 * media name fields stay null until then.
	 */
	private Boolean welcomeMediaEnabled = new Boolean(false);
	
	public Boolean getWelcomeMediaEnabled() 
	{
		return welcomeMediaEnabled;
	}

	public void setWelcomeMediaEnabled(Boolean welcomeMediaEnabled) 
	{
		this.welcomeMediaEnabled = welcomeMediaEnabled;
	}

	public String getWelcomeMediaFileName() 
	{
		return welcomeMediaFileName;
	}

	public void setWelcomeMediaFileName(String welcomeMediaFileName) 
	{
		this.welcomeMediaFileName = welcomeMediaFileName;
	}
	
	public String getWelcomeMediaFileExtension() 
	{
		return welcomeMediaFileExtension;
	}

	public void setWelcomeMediaFileExtension(String welcomeMediaFileExtension) 
	{
		this.welcomeMediaFileExtension = welcomeMediaFileExtension;
	}

	
	public String getRouteFile() 
	{
		return routeFile;
	}
	
	public void setRouteFile(String routeFile) 
	{
		this.routeFile = routeFile;
	}
	
	public String getPoiFile() 
	{
		return poiFile;
	}
	
	public void setPoiFile(String poiFile) 
	{
		this.poiFile = poiFile;
	}
	
	public String getRouteName() 
	{
		return routeName;
	}
	
	public void setRouteName(String routeName) 
	{
		this.routeName = routeName;
	}
	
}
