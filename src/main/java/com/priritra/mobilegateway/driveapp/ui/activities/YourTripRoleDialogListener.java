/*
 * Handles the role buttons in the trip flag dialog: the clicked view's id picks a user role, the
 * trip is flagged with it, then the dialog closes and the flag state is redrawn.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

import com.priritra.mobilegateway.driveapp.R;
import com.pririvia.v3.model.BaseTripData;

/**
 * Listener for dialog buttons.
 */
class YourTripRoleDialogListener implements View.OnClickListener {
    final YourTripActivity activity;

    YourTripRoleDialogListener(final YourTripActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        // Clicks that arrive when the dialog is missing or hidden do nothing, so a late tap cannot
        // flag the trip.
        if (activity.flagDialog != null && activity.flagDialog.isShowing()) {
            final BaseTripData.UserRole newRole;
            switch (view.getId()) {
                case R.id.option_passenger: {
                    newRole = BaseTripData.UserRole.passenger;
                    break;
                }
                
                case R.id.option_bus: {
                    newRole = BaseTripData.UserRole.bus;
                    break;
                }
                
                case R.id.option_train: {
                    newRole = BaseTripData.UserRole.train;
                    break;
                }
                
                case R.id.option_taxi: {
                    newRole = BaseTripData.UserRole.taxi;
                    break;
                }
                
                case R.id.option_boat: {
                    newRole = BaseTripData.UserRole.boat;
                    break;
                }
                
                case R.id.option_air: {
                    newRole = BaseTripData.UserRole.airplain;
                    break;
                }
                
                case R.id.option_other: {
                    newRole = BaseTripData.UserRole.other_vehicle;
                    break;
                }
                
                // Any id not listed above maps to the driver role.
                default: {
                    newRole = BaseTripData.UserRole.driver;
                    break;
                }
            }
            
            // Flagging comes before dismissal and the refresh, so refreshFlagState runs after the
            // new role is applied.
            activity.flagTrip(newRole);
            
            activity.flagDialog.dismiss();
            activity.refreshFlagState();
        }
    }
}
