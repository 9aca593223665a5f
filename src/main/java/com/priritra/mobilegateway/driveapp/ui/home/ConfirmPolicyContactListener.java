/*
 * Starts ContactUsActivity when the confirm-policy screen's bottom bar is tapped, using as the
 * intent's context the activity that hosts that fragment at click time.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.content.Intent;
import android.view.View;

import com.priritra.mobilegateway.driveapp.ui.activities.ContactUsActivity;

class ConfirmPolicyContactListener implements View.OnClickListener {

    final ConfirmPolicyFragment fragment;

    ConfirmPolicyContactListener(ConfirmPolicyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent(fragment.getActivity(), ContactUsActivity.class);
        fragment.startActivity(i);
    }
}
