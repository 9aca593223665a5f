/*
 * Implements AbstractStorage on the shared PrefsStore. Scalars go to typed preferences. Lists of
 * names or points are joined into single strings with ";", and with "," inside each point. Objects
 * go through Gson. Geo wrappers are stored one per key "g_" + id, with an index of ids under
 * "g_list" that getGWrappers walks to load them. Methods that read a list, change it and write it
 * back are synchronized on the instance, so calls on the same object do not interleave those
 * steps.
 */
package com.pririvia.io.storage;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.pririvia.geo.GWrapper;
import com.pririvia.device.usage.DailyUsageTracker;
import com.pririvia.v3.model.DrvLocation;
import com.pririvia.v3.model.TripTypeLog;
import com.google.android.gms.maps.model.LatLng;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores all state in PrefsStore under short string keys. Objects are stored as the strings gson.toJson
 * returns. The keys are persisted data: renaming one orphans existing values.
 */
public class PreferenceStorage extends AbstractStorage {
    public static final String TAG = PreferenceStorage.class.getCanonicalName();
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    public PreferenceStorage(Context mContext) {
        super(mContext);
    }

    @Override
    public synchronized void setProfile(DailyUsageTracker targetObject) {
        // A null tracker leaves the stored one in place; nothing is cleared.
        if (targetObject != null) {
            prefs.putString("p_ga_o", gson.toJson(targetObject));
        }
    }

    public void setConfigId(int interval) {
        prefs.putInt("p_co_i_k", interval);
    }

    public void setConfigVersion(int version) {
        prefs.putInt("p_co_v_k", version);
    }

    @Override
    public void setConfigUpdateTime(long timeMills) {
        prefs.putLong("p_c_l_u_ti", timeMills);
    }

    public void setBtSensing(boolean sensing) {
        prefs.putBoolean("p_bt_d_sen", sensing);
    }

    @Override
    public void setBtRegistered(boolean b) {
        prefs.putBoolean("p_bt_d_r", b);
    }

    public void setUnsentLocalLimit(int localLimit) {
        // Negative limits are stored as 0, for example -5 becomes 0; the getter also returns 0
        // when nothing is set.
        prefs.putInt("p_un_s_t_l_l", Math.max(localLimit, 0));
    }

    public void setUnsentTripLimit(int tripLimit) {
        // Same clamping as the local limit: values below 0 are stored as 0.
        prefs.putInt("p_un_s_t_t_l", Math.max(tripLimit, 0));
    }

    @Override
    public void setUnsentTripCount(int num) {
        // Values below 0 are stored as 0, so getUnsentTripCount never returns a negative value
        // written here.
        prefs.putInt("p_un_s_t_t_c", Math.max(num, 0));
    }

    public void setUserId(int userId) {
        prefs.putInt("user_id", userId);
    }

    @Override
    public void setConnectedBtDevice(BluetoothDevice device) {
        // A null device still stores a record with empty address and name, isConnected false and
        // the current time, which getBtDeviceData later reads back.
        long now = System.currentTimeMillis();
        BTDeviceData data = new BTDeviceData(device, now);
        prefs.putString("bt_d_c_n", gson.toJson(data));
    }

    @Override
    public void setString(String key, String value) {
        // Writes any key directly, including keys this class uses, such as "queue" or "aver", so a
        // wrong key overwrites their values.
        prefs.putString(key, value);
    }

    @Override
    public void setUniqueId(String uid) {
        prefs.putString(PREF_UNIQUE_ID, uid);
    }

    @Override
    public void setQueuedFiles(ArrayList<String> failedFiles) {
        // Names are joined with ";", so [a.zip, b.zip] becomes "a.zip;b.zip" and an empty list
        // becomes "". A name containing ";" comes back from getQueuedFiles as separate entries.
        StringBuilder result = new StringBuilder();
        for (String el : failedFiles) {
            if (result.length() > 0) {
                result.append(";");
            }
            result.append(el);
        }
        prefs.putString("s_f_q", result.toString());
    }

    @Override
    public boolean writeText(String fileName, String content, boolean append) {
        return fileHelper.writeText(fileName, content, append);
    }


    @Override
    public synchronized void addUploadedFile(String failedFileName) {
        String pref = prefs.getString("failed_files_list", "");
        // Exact duplicates are skipped, so adding a name twice keeps one entry. Unlike
        // setQueuedFiles, this list is stored under "failed_files_list".
        if (!Arrays.asList(pref.split(";")).contains(failedFileName)) {
            pref = joinValues(failedFileName, pref, ";");
            prefs.putString("failed_files_list", pref);
        }
    }

    @Override
    public void setQueue(String topic) {
        prefs.putString("queue", topic);
    }

    @Override
    public void saveRequests(String json) {
        prefs.putString("s_req_q", json);
    }

    @Override
    public String loadRequests() {
        return prefs.getString("s_req_q");
    }

    @Override
    public void setBtStatistics(BtStatisticCollector storage) {
        // The whole collector is serialized, including its start date, trip count and device list,
        // so the stored JSON grows with each distinct device.
        prefs.putString("p_bt_d_s", gson.toJson(storage));
    }

    @Override
    public synchronized DailyUsageTracker getProfile() {
        String pref = prefs.getString("p_ga_o");
        // A missing value yields null rather than an empty tracker.
        return pref != null ? gson.fromJson(pref, DailyUsageTracker.class) : null;
    }

    @Override
    public int getConfigId() {
        return prefs.getInt("p_co_i_k", 0);
    }

    @Override
    public int getConfigVersion() {
        return prefs.getInt("p_co_v_k", 0);
    }

    @Override
    public long getConfigUpdateTime() {
        return prefs.getLong("p_c_l_u_ti", 0);
    }

    @Override
    public boolean isBtSensing() {
        return prefs.getBoolean("p_bt_d_sen", false);
    }

    @Override
    public int getUnsentLocalLimit() {
        return prefs.getInt("p_un_s_t_l_l", 0);
    }

    @Override
    public int getUnsentTripLimit() {
        return prefs.getInt("p_un_s_t_t_l", 0);
    }

    public int getUnsentTripCount() {
        return prefs.getInt("p_un_s_t_t_c", 0);
    }

    public boolean isBtRegistered() {
        return prefs.getBoolean("p_bt_d_r", false);
    }

    @Override
    public void setLastUploadTime(long timeInMilis) {
        prefs.putLong("pi_s_ti", timeInMilis);
    }

    @Override
    public long getLastUploadTime() {
        return prefs.getLong("pi_s_ti", 0);
    }

    @Override
    public boolean setScreenState(boolean isInteractive) {
        // The previous value defaults to false, so the first call with true reports a change. The
        // new value is written on every call, and the result is true only when it differs from the
        // previous one.
        boolean currentState = prefs.getBoolean("k_scr_st", false);
        prefs.putBoolean("k_scr_st", isInteractive);
        return currentState != isInteractive;

    }

    @Override
    public BTDeviceData getBtDeviceData() {
        String pref = prefs.getString("bt_d_c_n", null);
        if (pref == null) {
            return new BTDeviceData(null, 0);
        }
        // A value that is empty or does not start with a JSON object and quoted key is not parsed.
        // It gives an empty record with time 0 instead.
        if (pref.length() == 0 || !pref.startsWith("{\"")) {
            return new BTDeviceData(null, 0);
        }
        return gson.fromJson(pref, BTDeviceData.class);
    }

    @Override
    public String getQueue() {
        String queue = prefs.getString("queue", null);
        return queue;
    }

    @Override

    public BtStatisticCollector getBtStatistics() {
        String pref = prefs.getString("p_bt_d_s");
        return pref != null ? gson.fromJson(pref, BtStatisticCollector.class) : null;
    }

    @Override
    public ArrayList<String> getQueuedFiles() {
        String failedFiles = prefs.getString("s_f_q", null);
        ArrayList<String> failedFilesArray = new ArrayList<>();
        if (failedFiles != null) {
            String[] arr = failedFiles.split(";");
            // Splitting "" yields one empty element, which is treated as no files, while "a;b"
            // gives [a, b].
            if (arr.length != 0 && !(arr.length == 1 && arr[0].length() == 0)) {
                failedFilesArray.addAll(Arrays.asList(arr));
            }
        }
        return failedFilesArray;
    }

    @Override
    public String getPref(String key) {
        return prefs.getString(key);
    }

    @Override

    public String getAppVersion() {
        String pref = prefs.getString("aver");
        if (pref == null) {
            pref = "0";
        }
        return pref;
    }

    @Override

    public String getUniqueId() {
        String pref = prefs.getString(PREF_UNIQUE_ID, null);
        return pref;
    }

    @Override
    public synchronized String[] getUploadedFiles() {
        String pref = prefs.getString("failed_files_list", null);
        // The result is null when nothing was ever stored. Once the last name has been removed,
        // the stored "" splits into an array holding one empty string.
        return pref != null ? pref.split(";") : null;
    }

    @Override
    public int getUserId() {
        int pref = prefs.getInt("user_id", 0);
        return pref;
    }

    @Override
    public synchronized void removeUploadedFile(String failedFileName) {
        String pref = prefs.getString("failed_files_list", "");
        // The value is written back even when nothing matched.
        pref = removeValue(failedFileName, pref, ";");
        prefs.putString("failed_files_list", pref);
    }

    @Override
    public void removePref(String key) {
        prefs.remove(key);
    }

    @Override
    public synchronized boolean setConnectionState(boolean connectionState) {
        // Compares with the stored state, which defaults to false, and writes only on a change.
        // The result therefore tells the caller whether the connection state actually flipped.
        boolean b = connectionState != prefs.getBoolean("p_c_st", false);
        if (b) {
            prefs.putBoolean("p_c_st", connectionState);
        }
        return b;
    }

    /**
     * Appends value unless current already lists it. For example, joinValues("c", "a;b",
     * ";") returns "a;b;c", and an empty current returns just "c".
     */
    private String joinValues(String value, String current, String separator) {
        String newFiles;
        // Uses exact matching, so "a" is still appended to "ab;c".
        if (!Arrays.asList(current.split(separator)).contains(value)) {
            StringBuilder sb = new StringBuilder(current);
            if (current.length() > 0) {
                sb.append(separator);
            }
            sb.append(value);
            newFiles = sb.toString();
        } else {
            newFiles = current;
        }
        return newFiles;
    }

    /**
     * Drops every entry equal to value and rejoins the rest, so removeValue("b", "a;b;c", ";")
     * gives "a;c". The guard is a substring test. A value found only inside a longer entry, like
     * "a" in "ab;c", still rebuilds the string, but the result is unchanged.
     */
    private String removeValue(String value, String current, String separator) {
        String newFiles;
        if (current.contains(value)) {
            String[] arr = current.split(separator);
            StringBuilder sb = new StringBuilder();
            int count = 0;
            for (String file : arr) {
                if (!file.equals(value)) {
                    if (count > 0) {
                        sb.append(separator);
                    }
                    sb.append(file);
                    count++;
                }
            }
            newFiles = sb.toString();
        } else {
            newFiles = current;
        }
        return newFiles;
    }


    @Override
    public void setPollingAlarmTime(long timeInMills) {
        prefs.putLong("po_al_ti", timeInMills);
    }

    @Override
    public long getPollingAlarmTime() {
        // -1 marks an alarm time that was never set.
        return prefs.getLong("po_al_ti", -1);
    }

    @Override
    public void setAppEvents(String topic) {
        prefs.putString("ping_log_events", topic);
    }

    @Override
    public String getAppEvents() {
        // Returns an empty string, not null, when no events were stored; getUserLocations below
        // does the same.
        return prefs.getString("ping_log_events", "");
    }

    @Override
    public void setUserLocations(String topic) {
        prefs.putString("ping_log_locs", topic);
    }

    @Override
    public String getUserLocations() {
        return prefs.getString("ping_log_locs", "");
    }

    @Override
    public boolean isFirstRun() {
        // Defaults to true until markNotFirstRun writes false.
        boolean isFirst = prefs.getBoolean("is_first", true);
        return isFirst;
    }

    @Override
    public void markNotFirstRun() {
        prefs.putBoolean("is_first", false);
    }

    @Override
    public boolean isWaitingForPolling() {
        return prefs.getBoolean("wait_for_polling_location", false);
    }

    @Override
    public void setWaitingForPolling(boolean b) {
        prefs.putBoolean("wait_for_polling_location", b);
    }

    @Override
    public boolean isWaitingForCurrentPolling() {
        return prefs.getBoolean("wait_for_cur_polling_location", false);
    }

    @Override
    public void setWaitingForCurrentPolling(boolean b) {
        prefs.putBoolean("wait_for_cur_polling_location", b);
    }

    @Override
    public synchronized List<GWrapper> getGWrappers() {
        // Ids whose JSON entry is missing are skipped, so the result can be shorter than the
        // index.
        List<String> ids = getGWrapperIds();
        List<GWrapper> gWrappers = new ArrayList<>(ids.size());
        for (String id : ids) {
            GWrapper gWrapper = getGWrapper(id);
            if (gWrapper != null) {
                gWrappers.add(gWrapper);
            }
        }
        return gWrappers;
    }

    private synchronized List<String> getGWrapperIds() {
        String pref = prefs.getString("g_list", null);
        List<String> gIds = new ArrayList<>();
        if (pref != null) {
            // Empty segments, such as those from "a;;b" or a leading ";", are dropped.
            if (pref.length() != 0) {
                String[] arr = pref.split(";");
                for (String id : arr) {
                    if (id.length() > 0) {
                        gIds.add(id);
                    }
                }
            }
        }
        return gIds;
    }

    @Override
    public void setAppVersion(String aver) {
        prefs.putString("aver", aver);
    }

    private synchronized void saveGWrapperIds(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        // An empty or null list removes the key instead of storing "", and getGWrapperIds reads a
        // missing key as no ids.
        if (ids != null && ids.size() != 0) {
            for (String id : ids) {
                if (sb.length() != 0) {
                    sb.append(";");
                }
                sb.append(id);
            }
            prefs.putString("g_list", sb.toString());
        } else {
            prefs.remove("g_list");
        }
    }

    @Override
    public synchronized void saveGWrapper(GWrapper gWrapper) {
        String json = gson.toJson(gWrapper);
        List<String> gIds = getGWrapperIds();
        // The id enters the index only once. The JSON under "g_" + id is overwritten on every
        // save, so saving again replaces the stored wrapper.
        if (!gIds.contains(gWrapper.getId())) {
            gIds.add(gWrapper.getId());
            saveGWrapperIds(gIds);
        }
        prefs.putString("g_" + gWrapper.getId(), json);
    }

    public synchronized GWrapper getGWrapper(String id) {
        GWrapper gWrapper = null;
        // A null or empty id returns null without reading prefs.
        if (id != null && id.length() != 0) {
            String pref = prefs.getString("g_" + id, (String) null);
            if (pref != null) {
                gWrapper = gson.fromJson(pref, GWrapper.class);
            }
        }
        return gWrapper;
    }

    @Override
    public synchronized void removeGWrappers(List<String> idList) {
        List<String> ids = getGWrapperIds();
        // Ids not in the index do no harm, because both removals then do nothing. The index is
        // rewritten once after the loop.
        for (String id : idList) {
            prefs.remove("g_" + id);
            ids.remove(id);
        }
        saveGWrapperIds(ids);
    }

    @Override
    public void setPollTime(long timeMills) {
        prefs.putLong("po_ti", timeMills);
    }

    @Override
    public long getPollTime() {
        // When the time was never set, the default is the current time minus 120 ms, computed on
        // each call.
        return prefs.getLong("po_ti", System.currentTimeMillis() - 120);
    }

    @Override
    public DrvLocation getLastTrackedLocation() {
        String pref = prefs.getString("la_tr_en", null);
        // With no stored location, falls back to the wrapper with id "endL", with altitude 0;
        // returns null if that wrapper is absent too.
        if (pref == null) {
            List<GWrapper> list = getGWrappers();
            for (GWrapper gWrapper : list) {
                if (gWrapper.getId().equals("endL")) {
                    LatLng latLng = gWrapper.getPoint();
                    return new DrvLocation(latLng.latitude, latLng.longitude, 0);
                }
            }
            return null;
        }
        // Stored as "lat,lng,alt". A two-part value gets altitude 0, so "52.1,4.3" gives latitude
        // 52.1, longitude 4.3 and altitude 0.
        String[] arr = pref.split(",");
        if (arr.length == 2) {
            return new DrvLocation(Double.parseDouble(arr[0]), Double.parseDouble(arr[1]), 0);
        } else {
            return new DrvLocation(Double.parseDouble(arr[0]), Double.parseDouble(arr[1]), Double.parseDouble(arr[2]));
        }
    }

    @Override
    public synchronized List<LatLng> getLatLngList() {
        String pref = prefs.getString("po_bu", null);
        List<LatLng> points = new ArrayList<>();
        if (pref != null && pref.length() > 0) {
            String[] arr = pref.split(";");
            if (arr.length != 0) {
                if (arr.length != 1 || arr[0].length() != 0) {
                    for (String ll : arr) {
                        int separator = ll.indexOf(",");
                        // Entries without a comma after at least one character are skipped, so
                        // "1.5,2.5;bad;3,4" gives two points.
                        if (separator > 0) {
                            double lat = Double.parseDouble(ll.substring(0, separator));
                            double lng = Double.parseDouble(ll.substring(separator + 1));
                            points.add(new LatLng(lat, lng));
                        }
                    }
                }
            }
        }
        return points;
    }

    @Override
    public synchronized void setLatLngList(List<LatLng> latLngs) {
        // Writes "lat,lng" pairs joined by ";". An empty list stores "", which getLatLngList reads
        // as no points.
        StringBuilder sb = new StringBuilder();
        for (LatLng latLng : latLngs) {
            if (sb.length() > 0) {
                sb.append(";");
            }
            sb.append(latLng.latitude).append(",").append(latLng.longitude);
        }
        prefs.putString("po_bu", sb.toString());
    }

    @Override
    public void setLastTrackedLocation(DrvLocation location) {
        // Always writes three parts, in the form getLastTrackedLocation parses first.
        String pref = location.getLatitude() + "," + location.getLongitude() + "," + location.getAltitude();
        prefs.putString("la_tr_en", pref);
    }

    @Override
    public void setLocationTime(long timeMills) {
        prefs.putLong("location_time", timeMills);
    }

    @Override
    public FileWriter openFile(String tripDir) {
        return fileHelper.openWriter(tripDir);
    }

    @Override
    public void setLastPeriodicTime(long millis) {
        prefs.putLong("p_l_l_t_u", millis);
    }

    @Override
    public long getLastPeriodicTime() {
        return prefs.getLong("p_l_l_t_u", 0);
    }

    @Override
    public synchronized TripTypeLog getTripUpdates() {
        String pref = prefs.getString("tr_upds");
        // A missing value yields a new TripTypeLog rather than null, so callers can use the result
        // directly.
        return pref != null ? gson.fromJson(pref, TripTypeLog.class) : new TripTypeLog();
    }

    @Override
    public synchronized void setTripUpdates(TripTypeLog log) {
        // Passing null clears the key, after which getTripUpdates returns a new log.
        if (log != null) {
            prefs.putString("tr_upds", gson.toJson(log));
        } else {
            prefs.remove("tr_upds");
        }
    }

    @Override
    public void setTripUpdatesDate(long millis) {
        prefs.putLong("tr_upds_da", millis);
    }

    @Override
    public long getTripUpdatesDate() {
        return prefs.getLong("tr_upds_da", 0);
    }


}
