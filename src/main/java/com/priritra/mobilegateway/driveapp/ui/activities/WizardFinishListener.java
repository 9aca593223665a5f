/*
 * Ends the setup wizard: starts the side menu screen, marks the welcome flow done in the core API,
 * then finishes the wizard so it leaves the back stack.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.content.Intent;
import android.view.View;

import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;

/**
 * Completes the wizard and drops into the regular screens.
 */
class WizardFinishListener implements View.OnClickListener {
    final WizardActivity activity;
    
    WizardFinishListener(final WizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        final Intent startIntent = new Intent(activity.getBaseContext(), SideMenuActivity.class);
        activity.startActivity(startIntent);

        // LoginSessionCallback checks isWelcomeDone to choose between the side menu screen and the
        // wizard.
        CoreApiHolder.getCoreApi().markWelcomeDone();
        activity.finish();
    }
}
