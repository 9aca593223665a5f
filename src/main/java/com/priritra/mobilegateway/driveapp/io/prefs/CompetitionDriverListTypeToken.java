/*
 * Gives Gson the full generic type ArrayList<CompetitionDriver> through a TypeToken subclass, so
 * getCompetitionDrivers can turn the stored leaderboard JSON back into a typed list.
 */
package com.priritra.mobilegateway.driveapp.io.prefs;

import com.priritra.mobilegateway.driveapp.gateway.data.CompetitionDriver;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class CompetitionDriverListTypeToken extends TypeToken<ArrayList<CompetitionDriver>>{

    final TripPreferences tripPreferences;

    CompetitionDriverListTypeToken(TripPreferences tripPreferences) {
        this.tripPreferences = tripPreferences;
    }
}
