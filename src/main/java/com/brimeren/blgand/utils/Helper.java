/*
 * Holds shared constants: one-character codes for buttons and checkboxes, integer codes for input
 * fields, a tiles directory path and a zip file extension.
 */
package com.brimeren.blgand.utils;

public class Helper {
    /**
     * Each button and checkbox code is a different character, so a single char can tell them
     * apart.
     */
    public static final Character LOCATION_BUTTON_CODE = 'l';
    public static final Character BACK_BUTTON_CODE = 'b';
    public static final Character DELETE_LOG_BUTTON_CODE = 'd';
    public static final Character SEND_MAIL_BUTTON_CODE = 'm';
    public static final Character SMTP_REQUIRE_CHECK_CODE = 'r';
    public static final Character SMTP_SECURE_CHECK_CODE = 's';
    public static final Character CANCEL_BUTTON_CODE = 'c';
    public static final Character CONFIRM_BUTTON_CODE = 'a';

    /**
     * Field codes run from 1 to 6 with no repeats.
     */
    public static final Integer USER_FIELD_CODE = 1;
    public static final Integer PASS_FIELD_CODE = 2;
    public static final Integer EMAIL1_FIELD_CODE = 3;
    public static final Integer EMAIL2_FIELD_CODE = 4;
    public static final Integer SMTPPORT_FIELD_CODE = 5;
    public static final Integer SMTPSERVER_FIELD_CODE = 6;

    public static final String OSMDROID_TILES_PATH = "/osmdroid/tiles";
    public static final String ZIP_EXTENSION = ".zip";
}
