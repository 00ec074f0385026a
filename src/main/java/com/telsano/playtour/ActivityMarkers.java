package com.telsano.playtour;

/**
 * Marker interfaces that tag activities.
 */
public class ActivityMarkers {

    public interface MarkedActivity {
    }
}
