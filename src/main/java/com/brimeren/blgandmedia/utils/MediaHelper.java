/*
 * Holds constants for media file extensions: three video formats, one audio and two image formats,
 * each written without a leading dot.
 */
package com.brimeren.blgandmedia.utils;

public class MediaHelper {
    public static final Boolean ACTIVITY_RESTARTED = null;

    public static final String MEDIA_VIDEO_M4V_EXTENSION = "m4v";
    public static final String MEDIA_VIDEO_3GP_EXTENSION = "3gp";
    public static final String MEDIA_VIDEO_MP4_EXTENSION = "mp4";
    public static final String MEDIA_AUDIO_EXTENSION = "mp3";

    public static final String MEDIA_IMAGE_JPG_EXTENSION = "jpg";
    public static final String MEDIA_IMAGE_PNG_EXTENSION = "png";


}
