/*
 * Process-wide cache that loads each font asset once and hands back the same Typeface for later
 * calls with the same asset path.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {

    private static final Hashtable<String, Typeface> typefaces = new Hashtable<>();
    
    public static Typeface loadTypeface(final Context context, final String asset) {
        // Locking the table makes check-then-load one step, so two threads cannot both create the
        // same typeface.
        synchronized(typefaces) {
            if (!typefaces.containsKey(asset)) {
                try {
                    final Typeface typeface = Typeface.createFromAsset(
                            context.getAssets(),
                            asset
                    );
                    typefaces.put(asset, typeface);
                } catch (final Exception e) {
                    System.out.println(
                            "Could not get typeface '"
                                    + asset
                                    + "' because "
                                    + e.getMessage()
                    );
                    return null;
                }
            }
            
            return typefaces.get(asset);
        }
    }
}
