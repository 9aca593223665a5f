/*
 * Tests the hourly upload of the activity log. Logged locations and events are kept until an event
 * arrives an hour or more after the last upload time. They are then written to an ActivityJson
 * text file named after that time, zipped, and queued for FileUploadManager, with the zip's CRC
 * stored in a preference under the zip's name. If the write fails, nothing is queued, the logs are
 * kept and a file-create-failed event is logged. The last test checks that the CRC computation
 * does not hold files open.
 */
package com.pririvia.co.analytics.engine;

import static com.pririvia.co.analytics.engine.DetectSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.location.Location;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.pririvia.io.network.files.FileUploadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

/** Issue 8, job 2: the activity log goes out hourly as a zipped ActivityJson file with CRC metadata. */
@RunWith(DriveTestRunner.class)
public class DetectActivityLogTest {
    @Before
    public void setUp() {
        prepare();
    }

    /**
     * Collects the file name of each FileUploadManager start recorded so far.
     */
    private static List<String> queuedUploads() {
        List<String> names = new ArrayList<>();
        for (Intent i : started(FileUploadManager.class)) {
            names.add(i.getStringExtra("f_name"));
        }
        return names;
    }

    private static void logAFixAndAnEvent() {
        Location loc = new Location("gps");
        loc.setLatitude(LAT);
        loc.setLongitude(LNG);
        ActivityLogger.getInstance().logLocation(loc);
        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.speed_start, "startgps:curL");
    }

    @Test
    public void anHourAfterTheLastUploadTheLogsGoOutAsAZipWithItsCrc() throws Exception {
        // An event with no due upload time queues nothing.
        logAFixAndAnEvent();
        assertTrue(queuedUploads().isEmpty());

        // Setting the last upload one hour back makes the next event due.
        long last = System.currentTimeMillis() - 3600000L;
        storage().setLastUploadTime(last);
        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "due");

        // The file name holds the last upload time, not the current time.
        String name = "ActivityJson_" + last;
        assertEquals(Arrays.asList(name + ".zip"), queuedUploads());
        // After zipping, the text file is no longer in storage.
        assertFalse(Arrays.asList(storage().listFiles(null)).contains(name + ".txt"));
        // The CRC is read from the preference stored under the zip's name and compared with one
        // computed again from the file.
        assertTrue(storage().getPref(name + ".zip").contains("\"crc_code\":\"" + storage().computeCrc(name + ".zip") + "\""));
        assertEquals("", storage().getAppEvents());
        // Both logs are empty once their contents are in the file.
        assertEquals("", storage().getUserLocations());
        try (ZipFile zip = new ZipFile(storage().resolvePath(name + ".zip"))) {
            // Inside the zip, the entry keeps the text file's name.
            InputStream in = zip.getInputStream(zip.getEntry(name + ".txt"));
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(json, json.contains("\"message\":\"startgps:curL\""));
            assertTrue(json, json.contains("\"message\":\"due\""));
            assertTrue(json, json.contains("\"user_locations\":[{"));
        }
    }

    @Test
    public void whenTheFileCannotBeWrittenTheLogsAreKept() throws Exception {
        logAFixAndAnEvent();
        long last = System.currentTimeMillis() - 3600000L;
        storage().setLastUploadTime(last);
        // A folder, not empty, in the place of the text file: the write fails.
        File blocked = new File(storage().resolvePath("ActivityJson_" + last + ".txt"));
        // A child directory is made so the path becomes a non-empty directory.
        assertTrue(new File(blocked, "x").mkdirs());
        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "due");

        assertTrue(queuedUploads().isEmpty());
        assertTrue(storage().getAppEvents().contains("\"message\":\"startgps:curL\""));
        // The failure is logged as its own event, by the code of ping_file_create_failed.
        assertTrue(logged(ActivityLogger.EventType.ping_file_create_failed.getCode()));
        assertTrue(storage().getUserLocations().contains("\"location\":["));
    }

    @Test
    public void computingTheCrcLeavesNoFileOpen() {
        storage().writeText("ActivityJson_1.txt", "{}", false);
        // Counts this process's open file descriptors on Linux before the loop.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            storage().computeCrc("ActivityJson_1.txt");
        }
        // Fifty CRC runs may add at most 24 descriptors, so one descriptor kept open per run fails
        // the test.
        assertTrue(new File("/proc/self/fd").list().length < open + 25);
    }
}
