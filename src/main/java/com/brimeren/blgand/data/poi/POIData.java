package com.brimeren.blgand.data.poi;

import java.util.Date;

/**
 * One point of interest of a POI file: where it is, the radius in metres that triggers it, the
 * dates, week days and hours it is valid, the media file type it opens and its marker icon.
 */
public class POIData 
{
	/**
	 * Key of the point in the map the POI parser returns.
	 */
	private String alphanumericCode;
	private double latitude;
	private double longitude;
	private float radio;
	/**
	 * A dateTo already past makes the point invalid even though dateFrom is past too.
	 */
	private Date dateFrom;
	private Date dateTo;
	/**
	 * Digits of Calendar.DAY_OF_WEEK values, 1 being Sunday and 7 Saturday, so "17" is the
	 * weekend.
	 */
	private String daysUsed;
	/**
	 * Only the hour of day is compared; a point whose hourFrom is this very moment is valid.
	 */
	private Date hourFrom;
	/**
	 * Null means the POI stays valid until the end of the day.
	 */
	private Date hourTo;
	private String typeOfFile;
	private String iconName;

	public String getAlphanumericCode() {
		return alphanumericCode;
	}

	public void setAlphanumericCode(String alphanumericCode) {
		this.alphanumericCode = alphanumericCode;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getRadio() {
		return radio;
	}

	public void setRadio(float radio) {
		this.radio = radio;
	}

	public Date getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	public String getDaysUsed() {
		return daysUsed;
	}

	public void setDaysUsed(String daysUsed) {
		this.daysUsed = daysUsed;
	}

	public Date getHourFrom() {
		return hourFrom;
	}

	public void setHourFrom(Date hourFrom) {
		this.hourFrom = hourFrom;
	}

	public Date getHourTo() {
		return hourTo;
	}

	public void setHourTo(Date hourTo) {
		this.hourTo = hourTo;
	}

	public String getTypeOfFile() {
		return typeOfFile;
	}

	public void setTypeOfFile(String typeOfFile) {
		this.typeOfFile = typeOfFile;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}
}
