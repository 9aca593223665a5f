/*
 * Animation that grows the fill view's width from 0 to targetWidth at a fixed height, setting new
 * layout params on each frame.
 */
package com.priritra.mobilegateway.driveapp.ui.components;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

class BarWidthAnimation extends Animation {
    final BarLayoutListener listener;
    final float targetWidth;
    final int height;

    BarWidthAnimation(BarLayoutListener barLayoutListener, float fullBarWidth, int barHeight) {
        listener = barLayoutListener;
        targetWidth = fullBarWidth;
        height = barHeight;
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation t) {
        // The width is truncated: target 140 at time 0.5 gives 70. The params are RelativeLayout
        // ones, so they assume that parent type.
        listener.owner.fullBar.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) (targetWidth * interpolatedTime), height));
        listener.owner.fullBar.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
