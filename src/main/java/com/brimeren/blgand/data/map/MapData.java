package com.brimeren.blgand.data.map;

import com.brimeren.blgand.gps.MapLimits;

/**
 * Clase del modelo de mapa que contiene datos necesarios para mostrar el mapa de OSM
 */
public class MapData {

	/**
	 * Starts non-null so the parser can fill the limits in place without calling setMapLimits.
	 */
	private MapLimits mapLimits = new MapLimits();
	
	/**
	 * Boxed types stay null whenever the configuration file leaves that element out, so callers
	 * must check for null before unboxing.
	 */
	private Double defaultCenterLatitude;
	private Double defaultCenterLongitude;
	/**
	 * Filled from the Path.Radio element as a double; it has no default value.
	 */
	private Double pathRadio;

	private Integer zoomMin;
	private Integer zoomMax;
	private Integer zoomDefault;
	
	private Integer logIntervalSeconds;
	/**
	 * Filled from the FirstLocationQuantityAttempts element; null if that element is absent.
	 */
	private Integer firstLocationQuantityAttempts;
	
	private Boolean referencesEnabled;
	/**
	 * Used together with the project name in every log line written by GPSLogger.
	 */
	private String  applicationLanguage;
	private String  projectName;
	private Boolean loggingEnabled;
	private String  loggingFileName;
	private Boolean moveTilesToExternalMemory;
	/**
	 * Filled from Tiles.FilePath; null when that element is absent.
	 */
	private String  tilesPath;
	private Boolean copyFiles;
	/**
	 * Filled from Files.FilePath; null when that element is absent.
	 */
	private String  filesFolderName;
	
	public Integer getFirstLocationQuantityAttempts() {
		return firstLocationQuantityAttempts;
	}

	public void setFirstLocationQuantityAttempts(
			Integer firstLocationQuantityAttempts) {
		this.firstLocationQuantityAttempts = firstLocationQuantityAttempts;
	}
	
	/**
	 * Si Not-null el valor se usa para elegir el nombre de la carpeta de archivos que se
	 * copia a la tarjeta SD.  
	 */
	public String getFilesFolderName() {
		return filesFolderName;
	}

	public void setFilesFolderName(String filesFolder) {
		this.filesFolderName = filesFolder;
	}

	/**
	 * Determina si se debe copiar o no los archivos del asset folder a la tarjeta SD
	 */
	public Boolean getCopyFiles() {
		return copyFiles;
	}

	public void setCopyFiles(Boolean copyFiles) {
		this.copyFiles = copyFiles;
	}

	/**
	 * Contiene los límites del mapa para su visualización
	 */
	public MapLimits getMapLimits() {
		return mapLimits;
	}
	
	public void setMapLimits(MapLimits mapLimits) {
		this.mapLimits = mapLimits;
	}
	
	//Valor mínimo de zoom para mostrar el mapa
	public Integer getZoomMin() {
		return zoomMin;
	}
	
	public void setZoomMin(Integer zoomMin) {
		this.zoomMin = zoomMin;
	}
	
	//Valor máximo de zoom para mostrar el mapa
	public Integer getZoomMax() {
		return zoomMax;
	}
	
	public void setZoomMax(Integer zoomMax) {
		this.zoomMax = zoomMax;
	}
	
	//Valor por defecto del zoom para mostrar el mapa
	public Integer getZoomDefault() {
		return zoomDefault;
	}
	
	public void setZoomDefault(Integer zoomDefault) {
		this.zoomDefault = zoomDefault;
	}
	
	//Intervalo en segundos entre registros de ubicación
	public Integer getLogIntervalSeconds() {
		return logIntervalSeconds;
	}
	
	public void setLogIntervalSeconds(Integer logIntervalSeconds) {
		this.logIntervalSeconds = logIntervalSeconds;
	}
	
	public Boolean getReferencesEnabled() {
		return referencesEnabled;
	}
	
	public void setReferencesEnabled(Boolean referencesEnabled) {
		this.referencesEnabled = referencesEnabled;
	}
	
	public String getApplicationLanguage() {
		return applicationLanguage;
	}
	
	public void setApplicationLanguage(String applicationLanguage) {
		this.applicationLanguage = applicationLanguage;
	}
	
	public String getProjectName() {
		return projectName;
	}
	
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	
	/**
	 * The logging flag is null rather than false when the element is missing.
	 */
	public void setLoggingEnabled(Boolean logginEnabled) {
		this.loggingEnabled = logginEnabled;
	}
	
	public Boolean getLoggingEnabled() {
		return this.loggingEnabled;
	}

	public Boolean getMoveTilesToExternalMemory() {
		return moveTilesToExternalMemory;
	}

	public void setMoveTilesToExternalMemory(Boolean moveTilesToExternalMemory) {
		this.moveTilesToExternalMemory = moveTilesToExternalMemory;
	}
	
	public void setLoggingFileName(String loggingFileName) {
		this.loggingFileName = loggingFileName;
	}
	
	public String getLoggingFileName() {
		return this.loggingFileName;
	}
	
	//Ruta de los tiles de OSM
	public String getTilesPath() {
		return tilesPath;
	}

	public void setTilesPath(String tilesPath) {
		this.tilesPath = tilesPath;
	}
	
	public Double getDefaultCenterLatitude() {
		return defaultCenterLatitude;
	}
	
	public void setDefaultCenterLatitude(Double defaultCenterLatitude) {
		this.defaultCenterLatitude = defaultCenterLatitude;
	}
	
	public Double getDefaultCenterLongitude() {
		return defaultCenterLongitude;
	}

	public void setDefaultCenterLongitude(Double defaultCenterLongitude) {
		this.defaultCenterLongitude = defaultCenterLongitude;
	}

	public Double getPathRadio() {
		return pathRadio;
	}

	public void setPathRadio(Double pathRadio) {
		this.pathRadio = pathRadio;
	}
	
}
