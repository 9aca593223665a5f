/*
 * Orders trip history items by start time, earliest first; getTripsCursor uses it by default.
 */
package com.priritra.mobilegateway.driveapp.adapter;

import com.priritra.mobilegateway.driveapp.model.TripHistoryDataItem;

import java.util.Comparator;

class StartTimeComparator implements Comparator<TripHistoryDataItem> {
	final CoreApiImpl outer;

	StartTimeComparator(CoreApiImpl self) {
		outer = self;
	}

	@Override
	public int compare(TripHistoryDataItem lhs, TripHistoryDataItem rhs) {
		return compareStartTime(lhs, rhs);
	}

	public int compareStartTime(TripHistoryDataItem lhs,
			TripHistoryDataItem rhs) {
		// Returns -1, 0 or 1; for example, start times 200 and 100 give 1, so the trip starting at
		// 100 comes first in the ascending sort.
		return ((lhs.getStartTime() < rhs.getStartTime()) ? -1
				: ((lhs.getStartTime() > rhs.getStartTime()) ? 1 : 0));
	}
}
