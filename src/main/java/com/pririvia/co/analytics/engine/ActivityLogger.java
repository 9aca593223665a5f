/*
 * Keeps two JSON logs in app storage, one of device snapshots with location and one of coded app
 * events, and bundles both into a file for upload. logLocation and logEvent each append one record
 * and then call checkUploadTime, so uploads happen only as a side effect of logging, not on a
 * timer. Once an hour has passed since the last upload, stray stored files are uploaded first,
 * then both logs are written to an ActivityJson file, zipped when possible, passed to
 * AppUtils.uploadFile and cleared. Each log is stored as an opening bracket plus comma-joined
 * objects with no closing bracket, and parseJsonArray adds that bracket at upload time. Device
 * readings use the Context given through setContext.
 */
package com.pririvia.co.analytics.engine;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.pririvia.app.AppController;
import com.pririvia.app.AppUtils;
import com.pririvia.device.DeviceInfo;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("SpellCheckingInspection")
public class ActivityLogger {

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static ActivityLogger instance;
    private Context context;
    /**
     * Produces month-day-year, a comma, then 24-hour time. Every record also stores the same
     * moment in milliseconds under date_TS.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy,HH:mm:ss");
    /**
     * The last non-null fix seen by logLocation, as [lat, lon, alt]. recordEvent attaches it to
     * every later event. It stays null until a real location is logged.
     */
    private JSONArray lastLocation;


    // Suppress default constructor for noninstantiability
    private ActivityLogger() {
    }

    /**
     * Synchronized so that two threads calling first cannot each create an instance.
     */
    synchronized public static ActivityLogger getInstance() {
        if (instance == null) {
            instance = new ActivityLogger();
        }

        return instance;
    }

    /**
     * Stores the context on the singleton. DeviceInfo readings and uploads read this field, so it
     * must be set before logging starts.
     */
    public void setContext(Context context) {
        getInstance().context = context;
    }

    /**
     * Builds one snapshot, appends it to the user-locations log, and then lets checkUploadTime
     * decide whether an upload is due.
     */
    synchronized public void logLocation(Location loc) {
        try {
            String fileStringContents = AppController.getInstance().getComponents().getStorage().getUserLocations();
            JSONObject obj = new JSONObject();
            long currentTime = System.currentTimeMillis();
            obj.put("date", this.dateFormat.format(new Date(currentTime)));
            obj.put("date_TS", currentTime);

            // A null location is stored as the string "null" with accuracy 0, and lastLocation
            // keeps its previous value.
            if (loc != null) {
                JSONArray location = new JSONArray();
                // Each coordinate goes through DeviceInfo.truncateTo6Decimals before it is stored.
                location.put(DeviceInfo.truncateTo6Decimals(loc.getLatitude()));
                location.put(DeviceInfo.truncateTo6Decimals(loc.getLongitude()));
                location.put(DeviceInfo.truncateTo6Decimals(loc.getAltitude()));
                lastLocation = location;
                String locationToMatch = "[" + loc.getLatitude() + "," + loc.getLongitude() + "," + loc.getAltitude() + "]";
                obj.put("location", location);
                // The int cast drops the fraction, so an accuracy of 12.7 is stored as 12.
                obj.put("accuracy", (int) loc.getAccuracy());
            } else {
                obj.put("location", "null");
                obj.put("accuracy", 0);
            }

            obj.put("batLevel", DeviceInfo.getBatteryLevel(context));
            obj.put("charging", DeviceInfo.getChargingState(context));
            obj.put("connectionType", DeviceInfo.getNetworkType(context));

            // Both flags are stored as 1 or 0 rather than as JSON booleans.
            obj.put("GPS", DeviceInfo.isGpsEnabled(context) ? 1 : 0);
            obj.put("netLoc", DeviceInfo.isNetworkLocationEnabled(context) ? 1 : 0);
            obj.put("BT", DeviceInfo.getBluetoothStatus());

            // An empty log gets the opening bracket. Two records therefore give "[{a},{b}" with no
            // closing bracket.
            if (fileStringContents.length() == 0) {
                fileStringContents = new StringBuilder("[").append(obj.toString()).toString();
            } else {
                fileStringContents = new StringBuilder(fileStringContents).append(",").append(obj.toString()).toString();
            }
            AppController.getInstance().getComponents().getStorage().setUserLocations(fileStringContents);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            checkUploadTime();
        }
    }

    public synchronized void logEvent(EventType type) {
        logEvent(type, "");
    }

    /**
     * The two-argument form. desc becomes the event's message, and the one-argument overload
     * passes an empty string.
     */
    synchronized public void logEvent(EventType type, String desc) {
        try {
            recordEvent(type, desc);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            checkUploadTime();
        }

    }

    /**
     * Appends without calling checkUploadTime, so upload code can record events without starting a
     * nested upload check. The previous stored text is kept as a prefix, following the same
     * bracket format as logLocation.
     */
    private synchronized void recordEvent(EventType type, String desc) throws JSONException {
        String fileStringContents = AppController.getInstance().getComponents().getStorage().getAppEvents();
        JSONObject obj = new JSONObject();
        StringBuilder sb = new StringBuilder(fileStringContents);
        long currentTime = System.currentTimeMillis();
        obj.put("date", this.dateFormat.format(new Date(currentTime)));
        obj.put("date_TS", currentTime);
        obj.put("eventId", type.getCode());
        obj.put("message", desc);
        // Events recorded before the first real fix carry no location key.
        if (lastLocation != null) {
            obj.put("location", lastLocation);
        }

        if (sb.length() == 0) {
            fileStringContents = sb.append("[").append(obj.toString()).toString();
        } else {
            fileStringContents = sb.append(",").append(obj.toString()).toString();
        }
        AppController.getInstance().getComponents().getStorage().setAppEvents(fileStringContents);
    }

    /**
     * Throttles diagnostics to at most one report an hour. For example, with a last stamp of 0 and
     * a current time of 3600001, it logs and then stamps the current time. The stamp is set after
     * logging, so it marks when the report was written.
     */
    public void checkPeriodicStatus() {
        long lastPeriodicTime = AppController.getInstance().getComponents().getStorage().getLastPeriodicTime();
        if (System.currentTimeMillis() - lastPeriodicTime > 3600000L) {
            logPeriodicStatus(null);
            AppController.getInstance().getComponents().getStorage().setLastPeriodicTime(System.currentTimeMillis());
        }
    }

    /**
     * With a null or empty prefix the message is only DeviceInfo's diagnostic text. The event goes
     * through logEvent, so it can also trigger an upload.
     */
    private void logPeriodicStatus(String prepend) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(prepend)) {
            sb.append(prepend).append(" ");
        }
        sb.append(DeviceInfo.getDiagnosticInfo(context));
        logEvent(ActivityLogger.EventType.app_periodic_status, sb.toString());
    }

    /**
     * Closes the stored text before parsing, so "[{a},{b}" becomes "[{a},{b}]". If parsing fails,
     * an empty array is used instead.
     */
    private JSONArray parseJsonArray(String arrayStr) {
        JSONArray upload;
        try {
            arrayStr = new StringBuilder(arrayStr).append("]").toString();
            upload = new JSONArray(arrayStr);
        } catch (JSONException e) {
            e.printStackTrace();
            upload = new JSONArray();
        }
        return upload;
    }

    @SuppressWarnings("unchecked")
    private void uploadActivityJson() {

        Map jsonMap = new HashMap();

        String storedLog = AppController.getInstance().getComponents().getStorage().getAppEvents();
        // An empty log maps to an empty array, because closing an empty string would give "]",
        // which cannot be parsed.
        if (storedLog.length() != 0) {
            jsonMap.put("app_events", parseJsonArray(storedLog));
        } else {
            jsonMap.put("app_events", new JSONArray());
        }

        storedLog = AppController.getInstance().getComponents().getStorage().getUserLocations();
        if (storedLog.length() != 0) {
            jsonMap.put("user_locations", parseJsonArray(storedLog));
        } else {
            jsonMap.put("user_locations", new JSONArray());
        }

        jsonMap.put("phoneData", AppUtils.getDeviceInfo());
        jsonMap.put("format_ver", AppController.getInstance().getComponents().getCallbacks().getFormatVersion());

        String upload = org.json.simple.JSONValue.toJSONString(jsonMap);

        if (upload != null) {
            // Uses the stored last-upload time, which uploadIfDue updates only after this method.
            // A stored value of 1000 therefore gives ActivityJson_1000.txt and
            // ActivityJson_1000.zip.
            String fileBaseName = "ActivityJson_" + AppController.getInstance().getComponents().getStorage().getLastUploadTime();
            String origFileName = fileBaseName + ".txt";
            if (AppController.getInstance().getComponents().getStorage().writeText(origFileName, upload, false)) {
                String zipFileName = fileBaseName + ".zip";
                String[] filesToZip = new String[1];
                filesToZip[0] = origFileName;
                // On a successful zip, metadata is stored for the zip, the text file is deleted
                // and the zip is uploaded. If zipping fails, the plain text file is uploaded
                // instead.
                if (AppController.getInstance().getComponents().getStorage().zipFiles(filesToZip, zipFileName)) {
                    addCrcAndSend(zipFileName);
                    AppController.getInstance().getComponents().getStorage().deleteFile(origFileName);
                    AppUtils.uploadFile(zipFileName, context);
                } else {
                    AppUtils.uploadFile(origFileName, context);
                }
                // Both logs are cleared only once the file was written; otherwise they stay for
                // the next upload.
                AppController.getInstance().getComponents().getStorage().setAppEvents("");
                AppController.getInstance().getComponents().getStorage().setUserLocations("");
            } else {
                try {
                    // Uses recordEvent rather than logEvent, so this failure does not re-enter
                    // checkUploadTime. Both logs are left as they are.
                    recordEvent(EventType.ping_file_create_failed, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * A stored 0 means no upload has happened yet. It only sets the stamp to now, so the first
     * upload comes at least an hour later. A stored -1000 forces an upload on the next logged
     * record, whatever the elapsed time.
     */
    private synchronized void checkUploadTime() {
        long lastUpload = AppController.getInstance().getComponents().getStorage().getLastUploadTime();
        long currentTime = System.currentTimeMillis();
        if (lastUpload == 0) { // first time
            AppController.getInstance().getComponents().getStorage().setLastUploadTime(currentTime);
        } else if (lastUpload == -1000 || currentTime - lastUpload >= 3600000L) {
            uploadIfDue(currentTime);
        }
    }

    /**
     * The stamp is set after both steps, so the ActivityJson file name built in between still
     * carries the previous time.
     */
    private void uploadIfDue(long currentTime) {
        uploadQueuedFiles(); // queued files go first
        uploadActivityJson();
        AppController.getInstance().getComponents().getStorage().setLastUploadTime(currentTime);
    }


    /**
     * Finds stored files that are neither queued nor already uploaded, records each one, and then
     * uploads it or deletes it. It holds AppUtils.fileLock while scanning.
     */
    private void uploadQueuedFiles() {

        String[] allFiles = AppController.getInstance().getComponents().getStorage().listFiles(null);
        String[] tempList = AppController.getInstance().getComponents().getStorage().getUploadedFiles();
        List<String> excludedFiles = new ArrayList<String>();
        // A list holding a single empty string is treated as having no uploaded files.
        if (tempList != null && !(tempList.length == 1 && tempList[0].length() == 0)) {
            excludedFiles.addAll(Arrays.asList(tempList));
        }
        List<String> queuedFiles = AppController.getInstance().getComponents().getStorage().getQueuedFiles();
        synchronized (AppUtils.fileLock) {
            // The scan runs only when the number of stored files differs from the queue size.
            // Equal counts skip it completely.
            if (allFiles != null && allFiles.length != queuedFiles.size()) {
                for (String name : allFiles) {
                    // Info files, PNGs, queued files, debug text files, p_ti_k and
                    // already-uploaded files are never touched here.
                    if (name.contains("_info.txt")) continue;
                    if (name.endsWith(".png")) continue;
                    if (queuedFiles.contains(name)) continue;
                    if (name.contains("_deb.txt")) continue;
                    if (name.equals("p_ti_k")) continue;
                    if (excludedFiles.contains(name)) continue;

                    try {
                        // Each remaining file is logged as files_queue_list_inconsistency with its
                        // name as the message.
                        recordEvent(EventType.files_queue_list_inconsistency, name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // gpst_ and ActivityJson files with no stored pref under their name are
                    // deleted. Every other remaining file is uploaded.
                    if (name.contains("gpst_") || name.contains("ActivityJson")) {
                        if (AppController.getInstance().getComponents().getStorage().getPref(name) == null) {
                            AppController.getInstance().getComponents().getStorage().deleteFile(name);
                        } else {
                            AppUtils.uploadFile(name, context);
                        }
                    } else {
                        AppUtils.uploadFile(name, context);
                    }
                }
            }
        }
    }

    /**
     * Builds a metadata map with the file's CRC, user id, app type, OS and app version, serializes
     * it with Gson, and stores it as a string. The key is the file name without its directory, so
     * "dir/ActivityJson_1000.zip" is stored under "ActivityJson_1000.zip".
     */
    @SuppressWarnings("unchecked")
    private void addCrcAndSend(String fileName) {

        Map map = new HashMap();

        int appId = AppController.getInstance().getComponents().getStorage().getUserId();
        int appType = AppController.getInstance().getComponents().getCallbacks().getApplicationType();
        String OsVersion = Build.VERSION.RELEASE;
        String appVersion = AppUtils.getVersionName();
        int appBuild = AppUtils.getVersionCode();

        map.put("crc_code", AppController.getInstance().getComponents().getStorage().computeCrc(fileName));
        map.put("id", String.valueOf(appId));
        map.put("application_type", String.valueOf(appType));
        map.put("OS", "Android");
        map.put("OSVersion", OsVersion);
        map.put("appVer", appVersion);
        map.put("appBuild", String.valueOf(appBuild));
        Gson gson = new Gson();
        String metadataStr = gson.toJson(map);
        String postfile = fileName.substring(fileName.lastIndexOf("/") + 1);
        AppController.getInstance().getComponents().getStorage().setString(postfile, metadataStr);
    }


    /**
     * Each constant carries a fixed code, and that code is what goes into eventId. Reordering the
     * constants does not change logged ids, and the codes are not contiguous.
     */
    public enum EventType {
        app_launch(0),
        app_upgrade(1),
        app_boot(2),
        app_shut(3),
        app_crash(4),
        files_queue_list_inconsistency(5),
        debug(6),
        trip_stop_manual(7),
        trip_stop(8),
        trip_start(9),
        speed_start(10),
        speed_start_dist(11),
        speed_prolong_seq(12),
        speed_stop_no_loc_fetch(13),
        speed_stop_false_alarm(14),
        speed_stop_trip_started(15),
        speed_stop_manual(16),
        polling_cur_geo_upd(17),
        polling_end_geo_upd(18),
        trip_end_geo_upd(19),
        speed_cur_geo_upd(20),
        app_first_launch(21),
        geo_action_first_launch(22),
        geo_action_upgrade_app(23),
        geo_action_reg_end_upon_boot(24),
        geo_action_reg_cur_upon_boot(25),
        geo_action_f_loc_upd_or_readding(26),
        geo_callback_add_error(27),
        geo_callback_added(28),
        geo_callback_removed(29),
        geo_callback_remove_error(30),
        geo_callback_connection_error(31),
        geo_happened_trip_detection_suspended(32),
        ping_file_create_failed(33),
        app_error(34),
        app_gpls_error(35),
        polling_fetch_err(36),
        file_wrong_size(37),
        app_lost_net_loc(38),
        bt_connected(40),
        app_periodic_status(60),
        config_request(89),
        display_state_changed(91),
        user_unenrolled(109);

        private final int code;

        EventType(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

    }
}
