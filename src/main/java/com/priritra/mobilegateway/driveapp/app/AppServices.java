/*
 * Static accessors that fetch the app-wide components from the AppController singleton and cast
 * them to this module's hook, configuration and trip-preference types. A component of any other
 * type makes the cast throw ClassCastException.
 */
package com.priritra.mobilegateway.driveapp.app;

import com.priritra.mobilegateway.driveapp.io.prefs.TripPreferences;
import com.pririvia.app.AppController;

public final class AppServices {

    public static DriveAppHooks getHooks() {
        return (DriveAppHooks) AppController.getInstance().getComponents().getCallbacks();
    }

    public static DriveConfigurationApi getConfigurationApi() {
        return (DriveConfigurationApi) AppController.getInstance().getComponents().getSettings();
    }

    public static TripPreferences getDataStore() {
        return (TripPreferences) AppController.getInstance().getComponents().getStorage();
    }

}
