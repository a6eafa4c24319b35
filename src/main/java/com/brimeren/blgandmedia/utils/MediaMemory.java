/*
 * Keeps process-wide media state in one eagerly created instance: a Bundle of extras and a queue
 * of recently displayed POI strings. saveBundle flags the bundle before storing it, and clear
 * resets both values.
 */
package com.brimeren.blgandmedia.utils;

import android.os.Bundle;

import java.util.LinkedList;
import java.util.Queue;

public class MediaMemory {
    private static final MediaMemory singleton = new MediaMemory();
    private Bundle extras;
    /**
     * Starts empty; setLastPOIsDisplayed may replace it with null, which hasPOIDisplayedValues
     * allows for.
     */
    private Queue<String> lastPOIsDisplayed = new LinkedList<String>();

    private MediaMemory() {
    }


    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public static MediaMemory getInstance() {
        return singleton;
    }

    public Queue<String> getLastPOIsDisplayed() {
        return lastPOIsDisplayed;
    }

    public void setLastPOIsDisplayed(Queue<String> lastPOIsDisplayed) {
        this.lastPOIsDisplayed = lastPOIsDisplayed;
    }

    public boolean hasPOIDisplayedValues() {
        return getLastPOIsDisplayed() != null && !getLastPOIsDisplayed().isEmpty();
    }

    public static void saveBundle(Bundle extras) {
        // Changes the caller's own bundle, so the caller also sees the flag; a null bundle throws
        // NullPointerException here.
        extras.putBoolean("map_configuration", true);
        getInstance().setExtras(extras);
    }

    public void clear(){
        extras = null;
        // A new queue rather than clearing in place, so a queue returned earlier by the getter
        // keeps its contents.
        lastPOIsDisplayed = new LinkedList<String>();
    }
}
