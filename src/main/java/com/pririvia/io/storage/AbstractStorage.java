package com.pririvia.io.storage;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.pririvia.geo.GWrapper;
import com.pririvia.device.usage.DailyUsageTracker;
import com.pririvia.v3.model.DrvLocation;
import com.pririvia.v3.model.TripTypeLog;
import com.google.a.k;
import com.google.android.gms.maps.model.LatLng;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Base storage API. Subclasses implement the typed accessors, while the plain getters here pass
 * straight through to StorageManager.
 */
public abstract class AbstractStorage {
    protected StorageManager fileHelper;
    protected PrefsStore prefs;
    protected k gson;

    /**
     * prefs and fileHelper have no initializers, so both are always created here, before any
     * subclass constructor body runs.
     */
    public AbstractStorage(Context context) {
        gson = new k();
        if (prefs == null) {
            prefs = new PrefsStore(context);
        }
        if (fileHelper == null) {
            fileHelper = new StorageManager(context);
        }
    }

    public abstract void setLastLocationTime(long millis);

    public abstract long getLastLocationTime();

    public abstract TripTypeLog getTripUpdates();

    public abstract void setTripUpdates(TripTypeLog log);

    public abstract void setTripUpdatesDate(long millis);

    public abstract long getTripUpdatesDate();

    public abstract void setProfile(DailyUsageTracker targetObject);

    public abstract void setBtDevice(BluetoothDevice device);

    public abstract void setUniqueId(String uid);

    public abstract void setPingSentTime(long timeInMilis);

    /**
     * PreferenceStorage returns -1 when no alarm time is stored.
     */
    public abstract long getPollingAlarmTime();

    public abstract void setPingLogEvents(String topic);

    public abstract String getPingLogEvents();

    public abstract void setPingLogLocations(String topic);

    public abstract String getPingLogLocations();

    public abstract ArrayList<String> getFailedFiles();

    public abstract void setFailedFiles(ArrayList<String> failedFiles);

    public abstract void setPollingAlarmTime(long timeInMills);

    public abstract void addFailedFile(String failedFileName);

    public abstract void removeFailedFile(String failedFileName);

    public abstract void setQueue(String topic);

    public abstract String[] getFailedFilesArray();

    /**
     * PreferenceStorage writes only on change and returns true only when the new state differs
     * from the stored one.
     */
    public abstract boolean setConnectionState(boolean connectionState);


    public abstract void setBtRegistered(boolean b);

    public abstract long getPingSentTime();

    public abstract BTDeviceData getBtDeviceData();

    public abstract String getQueue();

    public abstract int getUserId();

    public abstract String getUniqueId();

    public abstract void setBtStatistics(BtStatisticCollector storage);

    public abstract BtStatisticCollector getBtStatistics();

    public String[] getStringArray(String filterName) {
        return fileHelper.getStringArray(filterName);
    }

    public abstract void setString(String key, String object);

    public String getString(String key) {
        return fileHelper.getString(key);
    }

    public long getLong(String key) {
        return fileHelper.getLong(key);
    }

    public boolean getBooleanPref(String filename, boolean preserve) {
        return fileHelper.getBooleanPref(filename, preserve);
    }

    public String getFileContent(String key) {
        return fileHelper.getFileContent(key);
    }

    public boolean containsValue(String[] array, String key) {
        return fileHelper.containsValue(array, key);
    }

    public boolean getFlag(String fileName) {
        return fileHelper.getFlag(fileName);
    }

    /**
     * PreferenceStorage always stores the new state but returns true only when it differs from the
     * previous value, which defaults to false.
     */
    public abstract boolean setScreenState(boolean isInteractive);

    public abstract void setLastTrackedLocation(DrvLocation location);

    public abstract DrvLocation getLastTrackedLocation();

    public abstract DailyUsageTracker getProfile();

    public abstract void saveGWrapper(GWrapper gWrapper);

    public abstract List<GWrapper> getGWrappers();

    public abstract void removeGWrappers(List<String> idList);

    public abstract List<LatLng> getLatLngList();

    public abstract void setLatLngList(List<LatLng> latLngs);


    public abstract void setWaitingForPolling(boolean b);

    public abstract void setWaitingForCurrentPolling(boolean b);

    public abstract void setLocationUpdateTime(long timeMills);

    public abstract long getLocationUpdateTime();

    public abstract int getCoInterval();

    public abstract int getCoVersion();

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

    /**
     * PreferenceStorage passes value as the file content and the boolean as the append flag to
     * StorageManager.writeText.
     */
    public abstract boolean putBooleanFlag(String key, String value, boolean preserve);

    public abstract void removePref(String key);

    public abstract void setPollTime(long timeMills);

    public abstract void setLocationTime(long timeMills);

    /**
     * The returned writer belongs to the caller, who must close it.
     */
    public abstract FileWriter openFile(String tripDir);
}
