/*
 * Builds a bar view whose filled part animates to a given percent of the empty track; createView
 * inflates it and hands sizing to BarLayoutListener, which runs once the track has been measured.
 */
package com.priritra.mobilegateway.driveapp.ui.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.priritra.mobilegateway.driveapp.R;

public class AnimatingBar {

	Context context;
	/**
	 * Percent of the track width the fill reaches; for example, 50 fills half the width.
	 */
	int percent;
	ImageView emptyBar;
	ImageView fullBar;

	public AnimatingBar(final Context context, final int percent) {
		this.context = context;
		this.percent = percent;
	}

	public View createView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View progressBar = inflater.inflate(R.layout.animating_bar, null);
		emptyBar = (ImageView) progressBar.findViewById(R.id.bar_empty);
		ViewTreeObserver obs = emptyBar.getViewTreeObserver();
		obs.addOnGlobalLayoutListener(new BarLayoutListener(this, progressBar));
		return progressBar;
	}
}
