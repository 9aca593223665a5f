package com.priritra.mobilegateway.driveapp.gateway.data;

import android.graphics.drawable.Drawable;

/**
 * labelled icon listed in a trip summary
 */
public class IconEntry {

    private String label;
    private Drawable icon;

    /**
     * Leaves both label and icon null.
     */
    public IconEntry() {
    }

    public IconEntry(String label, Drawable icon) {
        this.label = label;
        this.icon = icon;
    }
}
