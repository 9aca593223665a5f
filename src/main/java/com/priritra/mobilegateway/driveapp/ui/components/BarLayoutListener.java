/*
 * Sizes and animates the filled bar once the empty track has a measured size: it stretches the
 * fill bitmap to the track, collapses the fill to zero width, then animates it over two seconds to
 * its share of the track.
 */
package com.priritra.mobilegateway.driveapp.ui.components;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.priritra.mobilegateway.driveapp.R;

class BarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AnimatingBar owner;
    private final View view;

    BarLayoutListener(AnimatingBar owner, final View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so that later layout passes, including those the animation triggers, do
        // not restart it.
        owner.emptyBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        final int barWidth = owner.emptyBar.getMeasuredWidth();
        final int barHeight = owner.emptyBar.getMeasuredHeight();
        Bitmap sourceBitmap = ((BitmapDrawable) owner.context.getResources().getDrawable(
                R.drawable.trip_fullbar)).getBitmap();
        owner.fullBar = (ImageView) view.findViewById(R.id.bar_full);
        // Example: a 200x20 bitmap on a 400x30 track gives scales 2.0 and 1.5, so the scaled copy
        // is 400x30.
        float resizeX = (float) barWidth / sourceBitmap.getWidth();
        float resizeY = (float) barHeight / sourceBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(resizeX, resizeY);
        Bitmap resizedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
        owner.fullBar.setImageBitmap(resizedBitmap);
        System.out.println("Bitmap: " + resizedBitmap.getWidth() + "," + resizedBitmap.getHeight());
        owner.fullBar.getLayoutParams().width = 0;
        // Float division keeps the fraction: track 350 and percent 40 give 3.5*40 = 140 px, where
        // integer division would give 120.
        float fullBarWidth = ((float) barWidth / 100) * owner.percent;
        Animation animation = new BarWidthAnimation(this, fullBarWidth, barHeight);
        animation.setDuration(2000);
        owner.fullBar.startAnimation(animation);
    }

}
