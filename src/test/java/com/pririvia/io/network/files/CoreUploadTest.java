/*
 * Exercises the upload path against a local StubServer: each test writes files into drivedata,
 * queues them with AppUtils.uploadFile, runs the FileUploadManager service and waits for the
 * "s_f_q" preference to drain. Each upload result comes back as a local broadcast on
 * "com.pririvia.fura", and the receiver registered in setUp gathers these into results in the
 * order they arrive. Uploaded files appear under uploads/<driver>/ in the stub server's data
 * directory, which is how the tests tell that an upload reached the server.
 */
package com.pririvia.io.network.files;

import static com.priritra.mobilegateway.driveapp.TestSteps.app;
import static com.priritra.mobilegateway.driveapp.TestSteps.await;
import static com.priritra.mobilegateway.driveapp.TestSteps.catchCrashes;
import static com.priritra.mobilegateway.driveapp.TestSteps.prefs;
import static com.pririvia.CoreTestSupport.fetchConfig;
import static com.pririvia.CoreTestSupport.runStarted;
import static com.pririvia.CoreTestSupport.storage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.pririvia.app.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/** File uploads: AppUtils.uploadFile → FileUploadManager → UploadThread → the server. */
@RunWith(DriveTestRunner.class)
public class CoreUploadTest {
    /**
     * Synchronized because await polls this list while uploads are still running.
     */
    private final List<Intent> results = Collections.synchronizedList(new ArrayList<>());
    private int driver;

    @Before
    public void setUp() throws Exception {
        catchCrashes();
        fetchConfig();
        // The driver id is read after fetchConfig; it names both the default file content and the
        // server's upload folder.
        driver = prefs().getInt("user_id", 0);
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("com.pririvia.fura"));
    }

    private static File local(String name) {
        return new File(app().getFilesDir(), "drivedata/" + name);
    }

    private File uploaded(String name) {
        return new File(StubServer.start().getDataDir(), "uploads/" + driver + "/" + name);
    }

    /** Stores a file (by default one naming the driver) and queues its upload. */
    private void queue(String name, byte[] content) throws Exception {
        // With null content the file holds a small JSON object naming the driver.
        Files.write(local(name).toPath(), content != null ? content
                : ("{\"phoneData\":{\"id\":" + driver + "}}").getBytes("UTF-8"));
        AppUtils.uploadFile(name, app());
    }

    @Test
    public void filesQueuedOfflineGoOutInOrderWhenTheNetworkReturnsAndAreThenDeleted() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline, so the files stay queued.
        shadowOf(cm).setActiveNetworkInfo(null);
        String[] names = {"feedback_3.txt", "app_error_PS1_2024.txt", "MyEventsJson_5.txt"};
        for (String name : names) queue(name, null);
        runStarted(FileUploadManager.class);
        // The queue is stored as names joined by ';', and its order puts the session file first,
        // then the error file, then the feedback, which differs from the order they were queued
        // in.
        assertEquals("MyEventsJson_5.txt;app_error_PS1_2024.txt;feedback_3.txt", prefs().getString("s_f_q", null));

        shadowOf(cm).setActiveNetworkInfo(online);
        // The connectivity broadcast lets the manager restart once the main looper has run it.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        runStarted(FileUploadManager.class);
        await(() -> prefs().getString("s_f_q", "").isEmpty());
        for (String name : names) {
            assertTrue(name, uploaded(name).exists());
            assertFalse(name, local(name).exists());
        }
        // The first result carries bkft 2 and a response body that starts with status 1.
        assertEquals(2, results.get(0).getIntExtra("bkft", 0));
        assertTrue(results.get(0).getStringExtra("bkrj").startsWith("{\"status\":1"));
    }

    @Test
    public void emptyOversizedAndRefusedFilesAreDroppedWhileAConnectionErrorKeepsTheFile() throws Exception {
        queue("MyEventsJson_0.txt", new byte[0]);
        // One byte over 10 MiB.
        queue("MyEventsJson_1.txt", new byte[10 * 1024 * 1024 + 1]);
        queue("app_error_PS1_bad.zip", "not a zip".getBytes("UTF-8"));
        runStarted(FileUploadManager.class);
        await(() -> prefs().getString("s_f_q", "").isEmpty());
        for (String name : new String[]{"MyEventsJson_0.txt", "MyEventsJson_1.txt", "app_error_PS1_bad.zip"}) {
            // None of these three stays on disk or reaches the server.
            assertFalse(name, local(name).exists() || uploaded(name).exists());
        }

        // With the server stopped, the upload fails to connect; the finally block restarts it so
        // that later tests find it running.
        StubServer.start().stop();
        try {
            queue("MyEventsJson_2.txt", null);
            runStarted(FileUploadManager.class);
            await(() -> !results.isEmpty());
        } finally {
            StubServer.start();
        }
        // A connection error produces a result with no response body, and the file stays both on
        // disk and in the queue.
        assertNull(results.get(0).getStringExtra("bkrj"));
        assertTrue(local("MyEventsJson_2.txt").exists());
        assertEquals("MyEventsJson_2.txt", prefs().getString("s_f_q", null));
    }

    @Test
    public void withoutCellularUploadsSessionFilesWaitOnMobileData() throws Exception {
        // With setting 1 turned off, the MyEventsJson file waits in the queue while the error file
        // is still uploaded.
        CoreApiHolder.getCoreApi().setSetting(1, false);
        queue("MyEventsJson_9.txt", null);
        queue("app_error_PS1_9.txt", null);
        runStarted(FileUploadManager.class);
        await(() -> "MyEventsJson_9.txt".equals(prefs().getString("s_f_q", null)));
        assertTrue(uploaded("app_error_PS1_9.txt").exists());
        assertTrue(local("MyEventsJson_9.txt").exists());

        CoreApiHolder.getCoreApi().setSetting(1, true);
        runStarted(FileUploadManager.class);
        await(() -> uploaded("MyEventsJson_9.txt").exists());
    }

    @Test
    public void uploadedFilesStillOnDiskAreDeletedByTheNextRunsCleanup() throws Exception {
        // Both were uploaded (and listed for deletion) by a run that ended before deleting them;
        // the second name ends the first.
        for (String name : new String[]{"copy_gpst_1.zip", "gpst_1.zip"}) {
            Files.write(local(name).toPath(), new byte[]{1});
            // Each file is also recorded in storage as uploaded, just as a run that had sent it
            // would leave it.
            storage().addUploadedFile(name);
        }
        FileUploadManager.start(app());
        runStarted(FileUploadManager.class);
        await(() -> !local("copy_gpst_1.zip").exists() && !local("gpst_1.zip").exists());
        // Once both files are deleted, the failed files list is left empty.
        assertEquals("", prefs().getString("failed_files_list", null));
    }
}
