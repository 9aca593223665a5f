/*
 * Tints a view with the pressed color while a touch is down and restores restColor when the touch
 * ends or is cancelled.
 */
package com.priritra.mobilegateway.driveapp.ui.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.priritra.mobilegateway.driveapp.R;

final class PressHighlightListener implements View.OnTouchListener {
    final View view;
    final Context context;
    /**
     * A color value, not a resource id; it goes straight to setBackgroundColor.
     */
    final int restColor;

    PressHighlightListener(final View view, final Context context, final int restColor) {
        this.view = view;
        this.context = context;
        this.restColor = restColor;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.view.setBackgroundColor(this.context.getResources()
                    .getColor(R.color.button_pressed));
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.view.setBackgroundColor(this.restColor);
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
