/*
 * Captures ArrayList<LeaderboardEntry> as a TypeToken subclass so getRankingList can have Gson
 * rebuild the stored ranking JSON as a list of typed entries.
 */
package com.priritra.mobilegateway.driveapp.io.prefs;

import com.priritra.mobilegateway.driveapp.gateway.data.LeaderboardEntry;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class RankingListTypeToken extends TypeToken<ArrayList<LeaderboardEntry>> {
    final TripPreferences tripPreferences;

    RankingListTypeToken(TripPreferences tripPreferences) {
        this.tripPreferences = tripPreferences;
    }
}
