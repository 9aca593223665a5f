/*
 * Process-wide singleton that pulls the ranking list from the data store and tells the UI whether
 * it can be shown. The list is loaded when the instance is created and again on each refresh call.
 * Each load, and each failed readiness check, writes a debug log line with the entry count and
 * whether a default avatar exists.
 */
package com.priritra.mobilegateway.driveapp.gateway.data;

import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.app.AvatarUpdateManager;
import com.pririvia.co.analytics.engine.ActivityLogger;

import java.util.List;

/**
 * leaderboard data consumed on UI
 */
public class LeaderboardData {

    private List<LeaderboardEntry> entries;
    /**
     * Created when the class loads, which runs refresh and so reads the data store at that point.
     */
    private static LeaderboardData instance = new LeaderboardData();

    public static synchronized LeaderboardData getInstance() {
        if (instance == null) {
            instance = new LeaderboardData();
        }
        return instance;
    }

    private LeaderboardData() {
        refresh();
    }

    public void refresh() {
        entries = AppServices.getDataStore().getRankingList();

        int itemsCnt = entries == null ? 0 : entries.size();
        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug,
                "leaderboard data display refreshed;ranking count " +
                itemsCnt + " dflt avatar found:" + (AvatarUpdateManager.hasAvatarImage() ? "found" : "not found"));
    }

    public boolean isReady() {
        // Ready only with exactly three ranking entries and an avatar image present; two or four
        // entries both fail.
        boolean ready = (entries != null) && (entries.size() == 3) && AvatarUpdateManager.hasAvatarImage();

        if (!ready) {
            int itemsCnt = entries == null ? 0 : entries.size();
            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug,
                    "no leaderboard data to display;ranking count " +
                            itemsCnt + " dflt avatar found:" + (AvatarUpdateManager.hasAvatarImage() ? "found" : "not found"));
        }

        return ready;
    }

    public List<LeaderboardEntry> getEntries() {
        return entries;
    }

}
