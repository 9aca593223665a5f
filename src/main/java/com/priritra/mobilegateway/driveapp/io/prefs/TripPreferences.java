package com.priritra.mobilegateway.driveapp.io.prefs;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.priritra.mobilegateway.driveapp.gateway.data.CompetitionDriver;
import com.priritra.mobilegateway.driveapp.gateway.data.EnrollmentData;
import com.priritra.mobilegateway.driveapp.gateway.data.LeaderboardEntry;
import com.priritra.mobilegateway.driveapp.gateway.data.WeeklyStatistic;
import com.priritra.mobilegateway.driveapp.model.TripData;
import com.priritra.mobilegateway.driveapp.model.TripHistoryDataItem;
import com.pririvia.io.storage.PreferenceStorage;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TripPreferences extends PreferenceStorage {

	public static final String TAG2 = TripPreferences.class.getCanonicalName();

    public TripPreferences(Context context) {
        super(context);
    }

    public void setLastTripTime(long time) {
        prefs.putLong(Keys.LAST_TRIP_TIME, time);
    }

    public void setUnitsImperial(int imperial) {
        prefs.putInt(Keys.UNITS_IMPERIAL, imperial);
    }

    public void setGpsEnabled(boolean gps_enabled) {
        prefs.putBoolean(Keys.GPS, gps_enabled);
    }

    public void setCurrentScore(int current_score) {
        prefs.putInt(Keys.CURRENT_SCORE, current_score);
    }

    public void setCurrentDuration(int current_duration) {
        prefs.putInt(Keys.CURRENT_DURATION, current_duration);
    }

    public void setLastScoreTime(long time) {
        prefs.putLong(Keys.LAST_SCORE_TIME, time);
    }

    public void setServerConfig(String config) {
        prefs.putString(Keys.PREFERENCE_SERVER_CONFIG, config);
    }

    public void setRegisteredDeviceId(String registered_devId) {
        prefs.putString(Keys.REGISTERED_DEVICE_ID, registered_devId);
    }

    public void setGeolocationJson(String geolocationJson) {
        prefs.putString(Keys.GEOLOCATION_JSON, geolocationJson);
    }

    public void setDriverGuid(String driverGuid) {
        prefs.putString(Keys.DRIVER_GUID, driverGuid);
    }

    public void setSelectedUser(String selected_user) {
        prefs.putString(Keys.SELECTED_PROFILE_USER, selected_user);
    }

    /**
     * Reads the key written by setSelectedUser; null when unset.
     */
    public String getSelectedUser(){
        return prefs.getString(Keys.SELECTED_PROFILE_USER, null);
    }
    public void setLoginValue(String login_value) {
        prefs.putString(Keys.PREFERENCE_LOGIN_VALUE, login_value);
    }

    public void setTermsConsentValue(String value) {
        prefs.putString(Keys.PREFERENCE_TERMS_CONSENT_VALUE, value);
    }

    public void setLoginIdValue(String login_value) {
        prefs.putString(Keys.PREFERENCE_LOGIN_ID_VALUE, login_value);
    }

    public void setCustomerId(String customer_id) {
        prefs.putString(Keys.PREFERENCE_CUSTOMER_ID, customer_id);
    }

    /**
     * Defaults to true when the flag has never been stored.
     */
    public boolean isRememberMe() {
        return prefs.getBoolean(Keys.PREFERENCE_REMEMBER_ME, true);
    }

    public void setRememberMe(boolean value) {
        prefs.putBoolean(Keys.PREFERENCE_REMEMBER_ME, value);
    }

    public void setLastLoginTime(long value) {
        prefs.putLong(Keys.PREFERENCE_LAST_LOGIN_TIME, value);
    }

    public long getLastLoginTime() {
        return prefs.getLong(Keys.PREFERENCE_LAST_LOGIN_TIME, 0L);
    }

	//-- register trip into persistence storage
	public void saveTripHistoryItem(TripHistoryDataItem data) {
		Gson gson = new Gson();

		prefs.putString(Keys.HISTORY_KEY_PREFIX + data.getStartTime(), gson.toJson(data));
	}

	/**
	 * Does nothing when no history entry exists for this start time.
	 */
	public void markTripHistoryRead(long startTime) {
		TripHistoryDataItem dataItem = getTripHistoryItem(startTime);
		if (dataItem != null) {
			dataItem.makeRead();
			saveTripHistoryItem(dataItem);
		}
	}

	public void setWelcomeDone(boolean welcome_done) {
		prefs.putBoolean(Keys.WELCOME_DONE, welcome_done);
	}

	public void setTripEndNoticeEnabled(boolean enabled) {
		prefs.putBoolean(Keys.PREFERENCE_TRIP_END_NOTICE_ENABLED, enabled);
	}

	public void setEarnedBadgeNoticeEnabled(boolean enabled) {
		prefs.putBoolean(Keys.PREFERENCE_EARNED_BADGE_NOTICE_ENABLED, enabled);
	}

	private void incrementNewTripCount() {
		int count = prefs.getInt(Keys.PREFERENCE_NEW_TRIP_COUNT, 0);
		prefs.putInt(Keys.PREFERENCE_NEW_TRIP_COUNT, count+1);
	}

	public void resetNewTripCount(){
		prefs.putInt(Keys.PREFERENCE_NEW_TRIP_COUNT,0);
	}


	/**
	 * Starts from a new WeeklyStatistic when none is stored, then persists the updated value.
	 */
	private void updateWeeklyStatistic(float distance, float greenMiles) {
		String string = prefs.getString(Keys.PREFERENCE_WEEK_STATISTIC);
		WeeklyStatistic stat;
		if (string == null)
			stat = new WeeklyStatistic();
		else
			stat = gson.fromJson(string, WeeklyStatistic.class);

		stat.update(distance, greenMiles);
		prefs.putString(Keys.PREFERENCE_WEEK_STATISTIC, gson.toJson(stat));
	}

	public void saveTrip(final TripData data, boolean skipStat) {

		// Trimming runs before the new key is added, so the trip being saved is never removed by
		// the count or age limits.
		trimOldTrips();

		// The trip key ("trip_" plus start time) is what goes into the key list; the history entry
		// is stored under "trip_history_" plus the same start time.
		final String tripKey = Keys.TRIP_KEY_PREFIX + data.getStartTime();

		String tripItem = gson.toJson(data);
		// store only the trip object and its TripHistoryItem
		if (skipStat) {

            prefs.putString(tripKey, tripItem);

            // save only short data to history
            prefs.putString(Keys.HISTORY_KEY_PREFIX + data.getStartTime(), gson.toJson(data.buildHistoryData()));

            // dont update statistic and sync key list
        } else {

            // The counter goes up once per full save and stays up until resetNewTripCount is
            // called.
            incrementNewTripCount();

            // register trip to statistic
            this.updateWeeklyStatistic((float)data.getDistance(), data.getGreenMiles());

            if (data.getLocations() != null && !data.getLocations().isEmpty())
                setLastTrackedLocation(data.getLocations().get(data.getLocations().size() - 1));

			// register trip in the key list
			String strings = prefs.getString(Keys.PREFERENCE_TRIPS_STRINGS, "");

			// The duplicate check keeps a re-saved trip from appearing twice in the key list,
			// which would double it in history and count.
			if (strings.length() > 0) {

				String[] split = strings.split(Keys.KEY_SEPARATOR);
				boolean found = false;
				for (String s : split) {
					if (s.equals(tripKey)) {
						found = true;
						break;
					}
				}

				if (!found)
					strings = strings.concat(Keys.KEY_SEPARATOR).concat(tripKey);

			} else
				strings = strings.concat(tripKey);

			// The key list is written before the history and trip entries, so a reader in between
			// can find a key whose entries are not stored yet.
			prefs.putString(Keys.PREFERENCE_TRIPS_STRINGS, strings);

			prefs.putString(Keys.HISTORY_KEY_PREFIX + data.getStartTime(), gson.toJson(data.buildHistoryData()));
			prefs.putString(tripKey, tripItem);
		}
	}


	public TripData getLatestTrip() {
		String strings = prefs.getString(Keys.PREFERENCE_TRIPS_STRINGS, "");
		String[] split = strings.split(Keys.KEY_SEPARATOR);
		// An empty stored list splits to a single empty string, so both checks are needed to
		// return null.
		if (split.length == 0 || split[0].length() == 0)
			return null;

		long latest = 0;
		for (String value : split) {
			// Keys look like "trip_<start>", so the text after the first underscore is the start
			// time, e.g. "trip_1500" gives 1500.
			String time = value.substring(value.indexOf("_") + 1);
			long remoteTime = Long.parseLong(time);
			latest = remoteTime > latest ? remoteTime : latest;
		}

		// Returns null when no key list exists or every parsed start time is 0 or less.
		return latest > 0 ? loadTrip(Keys.TRIP_KEY_PREFIX + String.valueOf(latest)) : null;
	}

	public boolean saveImage(String fileName, Bitmap image){
		String path = getString(fileName);
		return fileHelper.saveBitmap(path, image);
	}

	@Override
	public boolean putBooleanFlag(String storageKey, String tag, boolean value){
		return fileHelper.writeText(storageKey, tag, value);
	}

	public void setEnrollmentJson(String enrollmentJson) {
		prefs.putString(Keys.ENROLLMENT_DATA_JSON, enrollmentJson);
	}

	public void setUnenrollmentDone(boolean flag){
		prefs.putBoolean(Keys.UNENROLLMENT_DATA_DONE, flag);
	}

	public boolean isUnenrollmentDone(){
		return prefs.getBoolean(Keys.UNENROLLMENT_DATA_DONE, false);
	}
	public void saveCompetitionDrivers(ArrayList<CompetitionDriver> driverList) {
        String leaderboard_data = gson.toJson(driverList);
        prefs.putString(Keys.LEADERBOARD_RANKING, leaderboard_data);
	}

    //================= Tips, avatar and ranking update state ======================

    public int getTipsVersion() {
        return prefs.getInt(Keys.PREFERENCE_TIPS_VERSION, 0);
    }

    public int getAvatarVersion() {
        return prefs.getInt(Keys.PREFERENCE_AVATAR_VERSION, 0);
    }

	public void setTipsLastUpdate(long value){
		prefs.putLong(Keys.PREFERENCE_TIPS_LAST_UPDATE_TIME, value);
	}

	public long getTipsLastUpdate(){
		return prefs.getLong(Keys.PREFERENCE_TIPS_LAST_UPDATE_TIME, 0L);
	}

	public void setNextAvatarUpdateTime(long value){
		prefs.putLong(Keys.PREFERENCE_NEXT_AVATAR_UPDATE_TIME, value);
	}

	public long getNextAvatarUpdateTime(){
		return prefs.getLong(Keys.PREFERENCE_NEXT_AVATAR_UPDATE_TIME, 0L);
	}

    public void setNextRankingUpdateTime(long value){
        prefs.putLong(Keys.PREFERENCE_NEXT_RANKING_UPDATE_TIME, value);
    }

    public long getNextRankingUpdateTime(){
        return prefs.getLong(Keys.PREFERENCE_NEXT_RANKING_UPDATE_TIME, 0L);
    }

    public void setRankingData(String value){
        prefs.putString(Keys.PREFERENCE_RANKING_DATA, value);
    }

    /**
     * Returns an empty list when nothing is stored or the caught exception is thrown, never null
     * from this method's own code.
     */
    public List<LeaderboardEntry> getRankingList() {
        ArrayList<LeaderboardEntry> list = new ArrayList<>(3);
	    try{
            String json = prefs.getString(Keys.PREFERENCE_RANKING_DATA);

            if (!TextUtils.isEmpty(json)) {

                Type listType = new RankingListTypeToken(this).getType();

                list = gson.fromJson(json, listType);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void setTipsVersion(int value) {
        prefs.putInt(Keys.PREFERENCE_TIPS_VERSION,  value);
    }

    public void setAvatarVersion(int value) {
        prefs.putInt(Keys.PREFERENCE_AVATAR_VERSION,  value);
    }

    public InputStream getTipsStream(){
        return fileHelper.openStream(Keys.TIPS_STORE_KEY, false);
    }

	public boolean writeTips(String tips){
		return fileHelper.writeBytes(Keys.TIPS_STORE_KEY, tips.getBytes(), false);
	}

	// ================================

	public WeeklyStatistic getWeeklyStatistic() {
		String string = prefs.getString(Keys.PREFERENCE_WEEK_STATISTIC);
		WeeklyStatistic statistic;
		if (string == null)
			statistic = new WeeklyStatistic();
		else
			statistic = gson.fromJson(string, WeeklyStatistic.class);

		if (statistic.verify(false))
			prefs.putString(Keys.PREFERENCE_WEEK_STATISTIC, gson.toJson(statistic));

		return statistic;
	}

	public int getNewTripCount(){
		return prefs.getInt(Keys.PREFERENCE_NEW_TRIP_COUNT, 0);
	}

	public boolean isWelcomeDone() {
        return prefs.getBoolean(Keys.WELCOME_DONE, false);
    }

	public boolean isTripEndNoticeEnabled() {
		return prefs.getBoolean(Keys.PREFERENCE_TRIP_END_NOTICE_ENABLED, false);
	}

	public boolean isEarnedBadgeNoticeEnabled() {
		return prefs.getBoolean(Keys.PREFERENCE_EARNED_BADGE_NOTICE_ENABLED, false);
	}

	//-- Leader Board
	public ArrayList<CompetitionDriver> getCompetitionDrivers() {

		ArrayList<CompetitionDriver> competitionList = null;

		String driversData = prefs.getString(Keys.LEADERBOARD_RANKING, null);

		if (driversData != null) {
            Type listType = new CompetitionDriverListTypeToken(this).getType();

            competitionList = gson.fromJson(driversData, listType);
        }

 		return competitionList;
	}

    public String getTermsConsentValue() {
        return prefs.getString(Keys.PREFERENCE_TERMS_CONSENT_VALUE, "");
    }

    public String getLoginValue() {
        return prefs.getString(Keys.PREFERENCE_LOGIN_VALUE, "");
    }

    public String getLoginIdValue() {
        return prefs.getString(Keys.PREFERENCE_LOGIN_ID_VALUE, "");
    }

    public String getDriverGuid() {
        return prefs.getString(Keys.DRIVER_GUID);
    }

    public String getCustomerId() {
        return prefs.getString(Keys.PREFERENCE_CUSTOMER_ID);
    }

	//-- operational usage methods

    public String getGeolocationJson() {
        return prefs.getString(Keys.GEOLOCATION_JSON, null);
    }

    public String getRegisteredDeviceId() {
        return prefs.getString(Keys.REGISTERED_DEVICE_ID, null);
    }

    /**
     * Returns null for both a missing and an empty stored string.
     */
    public EnrollmentData getEnrollmentData() {
        String enrollmentJson = prefs.getString(Keys.ENROLLMENT_DATA_JSON);
        if (enrollmentJson == null || enrollmentJson.length() == 0)
            return null;
        return gson.fromJson(enrollmentJson, EnrollmentData.class);
    }

    public int getCurrentScore() {
        return prefs.getInt(Keys.CURRENT_SCORE, 0);
    }

    public int getCurrentDuration() {
        return prefs.getInt(Keys.CURRENT_DURATION, 0);
    }

    public long getLastScoreTime() {
        return prefs.getLong(Keys.LAST_SCORE_TIME, 0L);
    }

    public String getServerConfig() {
        return prefs.getString(Keys.PREFERENCE_SERVER_CONFIG);
    }

	/**
	 * Returns null when the history entry is missing or empty.
	 */
	public TripHistoryDataItem getTripHistoryItem(long startTime) {
		String tripItem = Keys.HISTORY_KEY_PREFIX + startTime;
		String string = prefs.getString(tripItem);
		TripHistoryDataItem dataItem = null;
		if (!TextUtils.isEmpty(string)) {
			Gson gson = new Gson();
			dataItem = gson.fromJson(string, TripHistoryDataItem.class);
		}

		return dataItem;
	}

	public TripData getTrip(long startTime) {
		return loadTrip(Keys.TRIP_KEY_PREFIX + startTime);
	}

	/**
	 * Returns null when nothing is stored under the key.
	 */
	private TripData loadTrip(final String key) {

		TripData tripData;
		String string = prefs.getString(key);

		if (string != null) {
			tripData = gson.fromJson(string, TripData.class);
			try{
				//trying to merge endpoint to outer object.
				if (tripData.getEndLocation().isZero() && tripData.getTripDetectionLocation().isZero()){

					TripData.TripLocations tripLocations = gson.fromJson(string, TripData.TripLocations.class);
					tripData.merge(tripLocations);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		} else {
			tripData = null;
		}
		return tripData;
	}



	/**
	 * History entries are looked up through the key list, so only keys present there are returned;
	 * keys whose history entry is missing or empty are skipped.
	 */
	public List<TripHistoryDataItem> getTripHistory() {
		ArrayList<TripHistoryDataItem> tripHistoryList = new ArrayList<TripHistoryDataItem>();

		String strings = prefs.getString(Keys.PREFERENCE_TRIPS_STRINGS, "");

		Gson gson = new Gson();
		if (strings.length() > 0) {
			String[] split = strings.split(Keys.KEY_SEPARATOR);
			for (String value : split) {
				// The start time is cut after the first underscore, so every key in the list must
				// use TRIP_KEY_PREFIX, not HISTORY_KEY_PREFIX.
				String time = value.substring(value.indexOf("_") + 1);

                String tripHistoryDataItem = Keys.HISTORY_KEY_PREFIX + time;
                String string = prefs.getString(tripHistoryDataItem);
                if (!TextUtils.isEmpty(string)) {
					final TripHistoryDataItem dataItem = gson.fromJson(string, TripHistoryDataItem.class);

                    tripHistoryList.add(dataItem);
				}

			}
		}

		return tripHistoryList;
	}

	public int getTripHistoryCount() {
		String strings = prefs.getString(Keys.PREFERENCE_TRIPS_STRINGS, "");
		// This counts keys in the list, including any whose history entry is missing.
		return strings.length() > 0 ? strings.split(Keys.KEY_SEPARATOR).length : 0;
	}

	public void clearRegisteredDeviceId() {
		prefs.remove(Keys.REGISTERED_DEVICE_ID);
	}

	public void clearGeolocationJson() {
		prefs.remove(Keys.GEOLOCATION_JSON);
	}

	/**
	 * The list is rebuilt without the matching key, with no leading separator; KEY_SEPARATOR_CHAR
	 * and KEY_SEPARATOR must stay the same character.
	 */
	public void removeTrip(long startTime) {

		String tripHistoryKey = Keys.HISTORY_KEY_PREFIX + startTime;
		String tripStorageKey = Keys.TRIP_KEY_PREFIX + startTime;
		int itemCounter = 0;

		String strings = prefs.getString(Keys.PREFERENCE_TRIPS_STRINGS, "");
		StringBuilder builder = new StringBuilder();

		if (strings.length() > 0) {
			String[] split = strings.split(Keys.KEY_SEPARATOR);
			for (String s : split) {
				if (!s.equals(tripStorageKey)) {
					if (itemCounter > 0)
						builder.append(Keys.KEY_SEPARATOR_CHAR);
					itemCounter++;
					builder.append(s);
				}
			}
		}

		// A start time not in the list still rewrites the list and removes both entries.
		prefs.putString(Keys.PREFERENCE_TRIPS_STRINGS, builder.toString());
		prefs.remove(tripHistoryKey);
		prefs.remove(tripStorageKey);
	}


	/**
	 * -1 is returned when no offset has been stored.
	 */
	public long getLastSyncDayOffset() {
		return prefs.getLong(Keys.LAST_SYNCHRONIZATION_DAY_OFFSET, -1L);
	}

	/**
	 * -1 is returned when no offset has been stored.
	 */
	public long getLastSyncNumOffset() {
		return prefs.getLong(Keys.LAST_SYNCHRONIZATION_NUM_OFFSET, -1L);
	}

	public void setLastSyncDayOffset(long offset) {
		 prefs.putLong(Keys.LAST_SYNCHRONIZATION_DAY_OFFSET, offset);
	}

	public void setLastSyncNumOffset(long offset) {
		 prefs.putLong(Keys.LAST_SYNCHRONIZATION_NUM_OFFSET, offset);
	}

	/**
	 * Count limit example: with 30 keys, itemsToTrim is 0 and the loop still removes split[0],
	 * leaving 29 plus the trip about to be saved.
	 */
	private void trimOldTrips() {
		int MAX_TRIP_COUNT = 30;
		// 14 * 24 * 3600 * 1000 = 1,209,600,000 ms, which still fits in an int.
		int MAX_TRIP_TIME = 14 * 24 * 3600 * 1000; // 14 days
        final String strings = prefs.getString(Keys.PREFERENCE_TRIPS_STRINGS, "");
		if (strings.length() > 0) {
			String[] split = strings.split(Keys.KEY_SEPARATOR);
			if (split.length >= MAX_TRIP_COUNT) {
				int itemsToTrim = split.length - MAX_TRIP_COUNT;

				for (int i = 0; i <= itemsToTrim; i++) {
					String value = split[i];
					String time = value.substring(value.indexOf("_") + 1);
					long remoteTime = Long.parseLong(time);

					removeTrip(remoteTime);
				}
			}

			int itemsRemaining = split.length;
			for (String value : split) {
				String time = value.substring(value.indexOf("_") + 1);
				long remoteTime = Long.parseLong(time);
				long now = System.currentTimeMillis();
				// A trip is removed once its start time is at least 14 days old, but the last
				// remaining entry is always kept.
				if ((now - MAX_TRIP_TIME) >= remoteTime && itemsRemaining > 1) {
					removeTrip(remoteTime);
					itemsRemaining--;
				}
			}
		}
	}


	/**
	 * A null array is never passed to the file helper; false is returned instead.
	 */
	public boolean extractZip(byte[] zip) {
		return zip != null && fileHelper.extractZip(zip);
	}

	public void setLogoVersion(String version) {
		prefs.putString(Keys.PREFERENCE_LOGO_VERSION, version);
	}

	public String getLogoVersion() {
		return prefs.getString(Keys.PREFERENCE_LOGO_VERSION);
	}

	public void setIconVersion(String version) {
		prefs.putString(Keys.PREFERENCE_ICON_VERSION, version);
	}

	public String getIconVersion() {
		return prefs.getString(Keys.PREFERENCE_ICON_VERSION);
	}

	public void setLoggedIn(boolean loggedIn) {
		prefs.putBoolean(Keys.PREFERENCE_LOGGED_IN, loggedIn);
	}

	public boolean isLoggedIn() {
		return prefs.getBoolean(Keys.PREFERENCE_LOGGED_IN, false);
	}

	/**
	 * The sign-in provider URL the user last signed in with; null clears it.
	 */
	public void setAuthPath(String authPath) {
		prefs.putString(Keys.PREFERENCE_AUTH_PATH, authPath);
	}

	public String getAuthPath() {
		return prefs.getString(Keys.PREFERENCE_AUTH_PATH);
	}

    public static class Keys {

		public static final String LAST_TRIP_TIME = "last_trip_time";
		public static final String UNITS_IMPERIAL = "units_imperial";
       	public static final String GPS = "g_s";
        public static final String CURRENT_SCORE = "current_score";
		public static final String CURRENT_DURATION= "current_duration";
		public static final String LAST_SCORE_TIME = "last_score_time";

		public static final String PREFERENCE_SERVER_CONFIG = "pref_server_config";
		public static final String REGISTERED_DEVICE_ID = "r_d";
        public static final String GEOLOCATION_JSON = "g_d";

        public static final String SELECTED_PROFILE_USER = "sel_pr_u_s";

		public static final String WELCOME_DONE = "p_i_w_do";
		public static final String PREFERENCE_TRIP_END_NOTICE_ENABLED = "p_s_t_en";
		public static final String PREFERENCE_EARNED_BADGE_NOTICE_ENABLED = "p_s_er_bd";
		public static final String PREFERENCE_NEW_TRIP_COUNT = "p_ne_t_c";

        public static final String DRIVER_GUID = "p_d_g_k";


		public static final String TIPS_STORE_KEY = "p_ti_k";

		public static final String PREFERENCE_TERMS_CONSENT_VALUE = "p_tc_v_k";
		public static final String PREFERENCE_LOGIN_VALUE = "p_lo_v_k";
		public static final String PREFERENCE_LOGIN_ID_VALUE = "p_lo_i_v_k";

		public static final String PREFERENCE_CUSTOMER_ID = "p_c_i_k";

        public static final String PREFERENCE_TIPS_VERSION = "p_ti_v_k";
        public static final String PREFERENCE_AVATAR_VERSION = "p_av_v_k";

		public static final String PREFERENCE_TIPS_LAST_UPDATE_TIME = "p_ti_l_u_ti";
		public static final String PREFERENCE_NEXT_AVATAR_UPDATE_TIME = "p_av_u_ti";
		public static final String PREFERENCE_NEXT_RANKING_UPDATE_TIME = "p_ra_u_ti";

		public static final String PREFERENCE_RANKING_DATA = "p_ra_da";

		/**
		 * HISTORY_KEY_PREFIX also begins with "trip_", so the key list may hold only trip keys for
		 * the underscore parsing to yield a start time.
		 */
		public static final String TRIP_KEY_PREFIX = "trip_";
		public static final String HISTORY_KEY_PREFIX = "trip_history_";
		public static final char KEY_SEPARATOR_CHAR = ';';
		public static final String KEY_SEPARATOR = ";";

		public static final String PREFERENCE_TRIPS_STRINGS = "trips_history_v3";
		public static final String PREFERENCE_WEEK_STATISTIC = "p_w_st";

		public static final String LEADERBOARD_RANKING = "p_l_br";
        public static final String PREFERENCE_REMEMBER_ME = "pr_rem_me";


 		public static final String ENROLLMENT_DATA_JSON = "p_en_da";
		public static final String UNENROLLMENT_DATA_DONE = "p_une_do";

		public static final String PREFERENCE_LAST_LOGIN_TIME = "pr_la_lo_t";

		private static final String LAST_SYNCHRONIZATION_DAY_OFFSET = "p_lb_s_d_o";
		private static final String LAST_SYNCHRONIZATION_NUM_OFFSET = "p_lb_s_n_o";

		public static final String PREFERENCE_LOGO_VERSION = "p_lg_v";
		public static final String PREFERENCE_ICON_VERSION = "p_ic_v";
		public static final String PREFERENCE_LOGGED_IN = "p_lo_in";
		public static final String PREFERENCE_AUTH_PATH = "p_au_pa";

    }

}
