/*
 * Holds the FTP download settings that DownloadDataParser fills from the configuration XML and
 * that DownloadDataUpdater reads back through isDownloaded. The two booleans start false and every
 * other field starts null until its setter runs, so a setting missing from the file stays null.
 * The two local folder setters store paths with a leading slash, and the tiles getter joins that
 * path onto Helper.OSMDROID_TILES_PATH.
 */
package com.brimeren.blgand.data.download;

import com.brimeren.blgand.utils.Helper;

/**
 * Clase del modelo que contiene toda la información para descargar datos desde FTP
 */
public class DownloadData {

	private boolean mustDownload;
	private String ftpServer;
	private String ftpUser;
	private String ftpPassword;
	private String ftpRemoteFilesFolder;
	private String ftpRemoteTilesFolder;
	private String filesDownloadFolder;
	private String tilesDownloadFolder;
	private boolean downloaded;
	private String tilesVersion;
	private String filesVersion; 
	
	/**
	 * Boxed so that a file without numberOfRetries can be told apart from a value of zero; it
	 * stays null until set.
	 */
	private Integer numberOfRetries;
	
	public DownloadData() {
		this.mustDownload = false;
		this.ftpServer = null;
		this.ftpUser = null;
		this.ftpPassword = null;
		this.ftpRemoteFilesFolder = null;
		this.ftpRemoteTilesFolder = null;
		this.filesDownloadFolder = null;
		this.tilesDownloadFolder = null;
		this.downloaded = false;
		this.tilesVersion = null;
		this.filesVersion = null;
		
		this.numberOfRetries = null;
	}
	
	public boolean isMustDownload() {
		return mustDownload;
	}

	public void setMustDownload(boolean mustDownload) {
		this.mustDownload = mustDownload;
	}

	public String getFtpServer() {
		return this.ftpServer;
	}

	public void setFtpServer(String ftpServer) {
		this.ftpServer = ftpServer;
	}

	public String getFtpUser() {
		return this.ftpUser;
	}

	public void setFtpUser(String ftpUser) {
		this.ftpUser = ftpUser;
	}

	public String getFtpPassword() {
		return this.ftpPassword;
	}

	public void setFtpPassword(String ftpPassword) {
		this.ftpPassword = ftpPassword;
	}

	public String getFtpRemoteFilesFolder() {
		return this.ftpRemoteFilesFolder;
	}

	public void setFtpRemoteFilesFolder(String ftpRemoteFilesFolder) {
		this.ftpRemoteFilesFolder = ftpRemoteFilesFolder;
	}

	public String getFtpRemoteTilesFolder() {
		return this.ftpRemoteTilesFolder;
	}

	public void setFtpRemoteTilesFolder(String ftpRemoteTilesFolder) {
		this.ftpRemoteTilesFolder = ftpRemoteTilesFolder;
	}

	public String getFilesDownloadFolder() {
		return filesDownloadFolder;
	}

	/**
	 * Adds a leading slash when it is missing, so "maps" and "/maps" are both stored as "/maps";
	 * the argument must not be null, because startsWith is called on it.
	 */
	public void setFilesDownloadFolder(String filesDownloadFolder) {
		this.filesDownloadFolder = 
			(filesDownloadFolder.startsWith("/") ? filesDownloadFolder: String.format("/%s", filesDownloadFolder));
	}

	public String getTilesDownloadFolder() {
		// Joins the base path with the stored folder, which already starts with a slash, so a
		// stored "/tiles" yields OSMDROID_TILES_PATH followed by "/tiles"; if the folder was never
		// set, %s writes the text "null" in its place.
		String tilesFolder = String.format("%s%s", Helper.OSMDROID_TILES_PATH, this.tilesDownloadFolder);
		return tilesFolder;
	}

	public void setTilesDownloadFolder(String tilesDownloadFolder) {
		this.tilesDownloadFolder = 
			(tilesDownloadFolder.startsWith("/") ? tilesDownloadFolder: String.format("/%s", tilesDownloadFolder));
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public String getTilesVersion() {
		return tilesVersion;
	}

	public void setTilesVersion(String tilesVersion) {
		this.tilesVersion = tilesVersion;
	}

	public String getFilesVersion() {
		return filesVersion;
	}

	public void setFilesVersion(String filesVersion) {
		this.filesVersion = filesVersion;
	}

	public void setNumberOfRetries(Integer number) {
		this.numberOfRetries = number;
	}
	
	public Integer getNumberOfRetries() {
		return this.numberOfRetries;
	}
	
}
