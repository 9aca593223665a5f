/*
 * Defines the storage contract the app works against for persisted settings, state and files. It
 * declares abstract getters and setters for timestamps, flags, Bluetooth data, queued and uploaded
 * file names, location points and serialized objects, and it also provides concrete file helpers.
 * The constructor builds a Gson instance, a PrefsStore and a StorageManager from one Context.
 * Subclasses implement the abstract members on top of prefs and gson. The concrete file methods
 * pass straight through to the StorageManager, so they behave the same in every subclass.
 */
package com.pririvia.io.storage;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.pririvia.geo.GWrapper;
import com.pririvia.device.usage.DailyUsageTracker;
import com.pririvia.v3.model.DrvLocation;
import com.pririvia.v3.model.TripTypeLog;
import com.google.gson.Gson;
import com.google.android.gms.maps.model.LatLng;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractStorage {
    protected StorageManager fileHelper;
    protected PrefsStore prefs;
    protected Gson gson;

    /**
     * Subclasses can rely on gson, prefs and fileHelper being set once super(context) returns,
     * because the three are built here from the same Context.
     */
    public AbstractStorage(Context context) {
        gson = new Gson();
        if (prefs == null) {
            prefs = new PrefsStore(context);
        }
        if (fileHelper == null) {
            fileHelper = new StorageManager(context);
        }
    }

    public abstract void setLastPeriodicTime(long millis);

    public abstract long getLastPeriodicTime();

    public abstract TripTypeLog getTripUpdates();

    public abstract void setTripUpdates(TripTypeLog log);

    public abstract void setTripUpdatesDate(long millis);

    public abstract long getTripUpdatesDate();

    public abstract void setProfile(DailyUsageTracker targetObject);

    public abstract void setConnectedBtDevice(BluetoothDevice device);

    public abstract void setUniqueId(String uid);

    public abstract void setLastUploadTime(long timeInMilis);

    /**
     * PreferenceStorage returns -1 when no alarm time was ever stored, so callers can tell an
     * unset alarm from a real time.
     */
    public abstract long getPollingAlarmTime();

    public abstract void setAppEvents(String topic);

    public abstract String getAppEvents();

    public abstract void setUserLocations(String topic);

    public abstract String getUserLocations();

    /**
     * Returns the names stored by setQueuedFiles as a list; PreferenceStorage returns an empty
     * list rather than null when nothing was stored.
     */
    public abstract ArrayList<String> getQueuedFiles();

    public abstract void setQueuedFiles(ArrayList<String> failedFiles);

    public abstract void setPollingAlarmTime(long timeInMills);

    /**
     * Adds and removes names in the uploaded-file list that getUploadedFiles returns; in
     * PreferenceStorage this list is kept apart from the queued-file list.
     */
    public abstract void addUploadedFile(String failedFileName);

    public abstract void removeUploadedFile(String failedFileName);

    public abstract void setQueue(String topic);

    public abstract String[] getUploadedFiles();

    /**
     * The result tells whether the stored state changed; PreferenceStorage returns true only when
     * the new value differs from the saved one.
     */
    public abstract boolean setConnectionState(boolean connectionState);


    public abstract void setBtRegistered(boolean b);

    public abstract boolean isBtRegistered();

    public abstract long getLastUploadTime();

    public abstract BTDeviceData getBtDeviceData();

    public abstract String getQueue();

    /**
     * Stores the persistent requests of SenderService's queue as one JSON array; null when none
     * were stored.
     */
    public abstract void saveRequests(String json);

    /**
     * Returns the JSON string that saveRequests last stored.
     */
    public abstract String loadRequests();

    public abstract int getUserId();

    public abstract String getUniqueId();

    public abstract void setBtStatistics(BtStatisticCollector storage);

    public abstract BtStatisticCollector getBtStatistics();

    /**
     * Pass-through to StorageManager, as are resolvePath, fileSize, fileExists, computeCrc,
     * zipFiles and deleteFile below, so every subclass shares the same file behaviour.
     */
    public String[] listFiles(String filterName) {
        return fileHelper.listFiles(filterName);
    }

    public abstract void setString(String key, String object);

    public String resolvePath(String fileName) {
        return fileHelper.resolvePath(fileName);
    }

    public long fileSize(String fileName) {
        return fileHelper.fileSize(fileName);
    }

    public boolean fileExists(String fileName, boolean absolute) {
        return fileHelper.fileExists(fileName, absolute);
    }

    /**
     * The key is handed to StorageManager.checksum unchanged.
     */
    public String computeCrc(String key) {
        return fileHelper.checksum(key);
    }

    /**
     * Returns the StorageManager result, so a false value reports a failed zip to the caller.
     */
    public boolean zipFiles(String[] array, String key) {
        return fileHelper.zipFiles(array, key);
    }

    public boolean deleteFile(String fileName) {
        return fileHelper.deleteFile(fileName);
    }

    /**
     * Whether a file stays on disk after its upload or a failed size check. No file is kept.
     */
    public boolean isKept(String fileName) {
        // The method is not final, so a subclass can override it to keep chosen files.
        return false;
    }

    /**
     * Same contract as setConnectionState: true means the stored screen state changed.
     */
    public abstract boolean setScreenState(boolean isInteractive);

    public abstract void setLastTrackedLocation(DrvLocation location);

    public abstract DrvLocation getLastTrackedLocation();

    public abstract DailyUsageTracker getProfile();

    /**
     * Wrappers are saved one at a time, read back as a list and removed in batches by id.
     */
    public abstract void saveGWrapper(GWrapper gWrapper);

    public abstract List<GWrapper> getGWrappers();

    public abstract void removeGWrappers(List<String> idList);

    public abstract List<LatLng> getLatLngList();

    public abstract void setLatLngList(List<LatLng> latLngs);


    public abstract void setWaitingForPolling(boolean b);

    public abstract void setWaitingForCurrentPolling(boolean b);

    public abstract void setConfigUpdateTime(long timeMills);

    public abstract long getConfigUpdateTime();

    public abstract int getConfigId();

    public abstract int getConfigVersion();

    public abstract boolean isBtSensing();

    public abstract int getUnsentLocalLimit();

    public abstract int getUnsentTripLimit();

    public abstract void setUnsentTripCount(int num);

    public abstract boolean isWaitingForPolling();

    public abstract boolean isWaitingForCurrentPolling();

    public abstract boolean isFirstRun();

    public abstract void markNotFirstRun();

    public abstract long getPollTime();

    public abstract void setAppVersion(String aver);

    public abstract String getAppVersion();

    public abstract String getPref(String key);

    public abstract boolean writeText(String fileName, String content, boolean append);

    public abstract void removePref(String key);

    public abstract void setPollTime(long timeMills);

    public abstract void setLocationTime(long timeMills);

    /**
     * Returns the writer from StorageManager.openWriter for the given path.
     */
    public abstract FileWriter openFile(String tripDir);
}
