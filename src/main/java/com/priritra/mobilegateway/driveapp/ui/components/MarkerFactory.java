/*
 * Maps a marker code to a pin style: -101 and -100 pick the end and start drawables, and any other
 * code picks a hue-tinted default marker.
 */
package com.priritra.mobilegateway.driveapp.ui.components;

import com.priritra.mobilegateway.driveapp.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class MarkerFactory {

	public static class MarkerStyle {
		private float hue;
		/**
		 * -1 means no drawable, so toBitmapDescriptor uses hue instead.
		 */
		private int resId = -1;

		public MarkerStyle(final float hue) {
			this.hue = hue;
		}

		public MarkerStyle(final int resIdentifier) {
			this.resId = resIdentifier;
		}
		public BitmapDescriptor toBitmapDescriptor() {
			return (resId < 0) ? BitmapDescriptorFactory.defaultMarker(hue) : BitmapDescriptorFactory.fromResource(resId);
		}
	}

	public static MarkerStyle forCode(final int markerCode) {
		switch (markerCode) {
		case -101:
			return new MarkerStyle(R.drawable.map_pin_end);
		case -100:
			return new MarkerStyle(R.drawable.map_pin_start);
		default:
			// The F suffix selects the hue constructor; an int literal here would select the
			// resource constructor.
			return new MarkerStyle(330.0F);
		}
	}
}
