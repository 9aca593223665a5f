/*
 * Opens FAQActivity from AboutFragment, building the intent with the Context of the inflater the
 * fragment holds and starting it through the fragment.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.content.Intent;
import android.view.View;

import com.priritra.mobilegateway.driveapp.ui.activities.FAQActivity;

class FaqClickListener implements View.OnClickListener {

    final AboutFragment host;

    FaqClickListener(AboutFragment parent) {
        this.host = parent;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(host.inflater.getContext(), FAQActivity.class);
        host.startActivity(intent);
    }
}
