/*
 * Orders trip history items by score, lowest first, for the rating sort in getTripsCursor.
 */
package com.priritra.mobilegateway.driveapp.adapter;

import com.priritra.mobilegateway.driveapp.model.TripHistoryDataItem;

import java.util.Comparator;

class ScoreComparator implements Comparator<TripHistoryDataItem> {
	final CoreApiImpl outer;

	ScoreComparator(CoreApiImpl self) {
		outer = self;
	}

	@Override
	public int compare(TripHistoryDataItem lhs, TripHistoryDataItem rhs) {
		return compareScore(lhs, rhs);
	}

	public int compareScore(TripHistoryDataItem lhs, TripHistoryDataItem rhs) {
		// Returns -1, 0 or 1 by direct comparison; for example, scores 70 and 85 give -1, so the
		// trip scored 70 sorts first.
		return ((lhs.getScore() < rhs.getScore()) ? -1
				: ((lhs.getScore() > rhs.getScore()) ? 1 : 0));
	}
}
