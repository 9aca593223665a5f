/*
 * Orders trip history items by distance, smallest first, for the distance sort in getTripsCursor.
 */
package com.priritra.mobilegateway.driveapp.adapter;

import com.priritra.mobilegateway.driveapp.model.TripHistoryDataItem;

import java.util.Comparator;

class DistanceComparator implements Comparator<TripHistoryDataItem> {
	final CoreApiImpl outer;

	DistanceComparator(CoreApiImpl self) {
		outer = self;
	}

	@Override
	public int compare(TripHistoryDataItem lhs, TripHistoryDataItem rhs) {
		return compareDistance(lhs, rhs);
	}

	public int compareDistance(TripHistoryDataItem lhs, TripHistoryDataItem rhs) {
		// Explicit comparisons return -1, 0 or 1. Equal distances, such as 4.0 and 4.0, give 0,
		// which leaves those trips in their existing order under a stable sort.
		return ((lhs.getDistance() < rhs.getDistance()) ? -1
				: ((lhs.getDistance() > rhs.getDistance()) ? 1 : 0));
	}
}
