/*
 * Process-wide Application that wires up the app core at startup and keeps a reference to an
 * Activity for other code to read. onCreate hands AppController a component bundle, then starts
 * the tips, avatar and ranking managers, each with false. setCurrentActivity and
 * getCurrentActivity share the single activity field.
 */
package com.priritra.mobilegateway.driveapp;

import android.app.Activity;
import android.app.Application;

import com.priritra.mobilegateway.driveapp.app.AvatarUpdateManager;
import com.priritra.mobilegateway.driveapp.app.DriveAppHooks;
import com.priritra.mobilegateway.driveapp.app.DriveConfigurationApi;
import com.priritra.mobilegateway.driveapp.app.RankingManager;
import com.priritra.mobilegateway.driveapp.app.TipsManager;
import com.priritra.mobilegateway.driveapp.io.prefs.TripPreferences;
import com.pririvia.app.AppComponents;
import com.pririvia.app.AppController;

public class DriveApplication extends Application {

	/**
	 * Holds whichever Activity was last passed to setCurrentActivity; nothing here clears it.
	 */
	private Activity activity;

	@Override
	public void onCreate() {
		super.onCreate();
		// AppController is started before the three managers below, and the trip preferences are
		// built from the application context rather than from this instance.
		AppController.start(this, new AppComponents(new DriveAppHooks(),
				new DriveConfigurationApi(), new TripPreferences(
						this.getApplicationContext())));
		TipsManager.startCheck(this, false);
		AvatarUpdateManager.startUpdate(this, false);
		RankingManager.startRanking(this, false);
	}

	public Activity getCurrentActivity() {
		return activity;
	}

	public void setCurrentActivity(Activity activity) {
		this.activity = activity;
	}
}
