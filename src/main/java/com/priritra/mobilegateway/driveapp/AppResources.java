package com.priritra.mobilegateway.driveapp;

/**
 * Copies of R ids of the app, grouped by resource type, in the manner of com.pririvia.ResourceIds.
 * The fields are not final, so reads go to this class at run time.
 */
public final class AppResources {

    /**
     * Attribute sets declared with declare-styleable. CustomFontTextView holds font (index 0: 0
     * BebasNeue, 1 Regular, 2 Bold, 3 Italic) and color (index 1: 1 light, 2 dark).
     */
    public static final class Styleable {
        public static int[] CustomFontTextView = R.styleable.CustomFontTextView;
    }
}
