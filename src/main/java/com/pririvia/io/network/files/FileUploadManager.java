package com.pririvia.io.network.files;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.pririvia.app.AppController;
import com.pririvia.app.AppUtils;
import com.pririvia.co.analytics.engine.ActivityLogger;
import com.pririvia.io.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Service that manages uploading of files.
 */
public class FileUploadManager extends Service
{
    /**
     * Service that uploads queued files one at a time while the device is registered and online.
     * The queue lives in memory as pendingFiles and is persisted in the data store.
     */
    public static final String className = FileUploadManager.class.getCanonicalName();

    /**
     * One wake lock is shared by every start. It is not reference counted, so the single release
     * in onDestroy frees it however many times start was called.
     */
    private static volatile PowerManager.WakeLock wakeLock = null;

    /**
     * Order is important.
     */
    enum UploadCategory {
        /**
         * Declaration order is the upload order. UploadOrderComparator sorts by ordinal, so
         * session files go first and unknown files last.
         */
        session,
        status,
        error,
        gpsTrail,
        feedback,
        unknown
    }

    private UploadThread uploadThread;
    private ResultHandler handler;
    private boolean running;

    /**
     * The comparator compares categories only. Collections.sort is stable, so files in the same
     * category keep their existing order.
     */
    private Comparator<String> comparator = new UploadOrderComparator(this);

    private ArrayList<String> pendingFiles;

    /**
     * Guards pendingFiles, running and uploadThread. Start commands, result callbacks and cleanup
     * all run under it.
     */
    private final Object lock = new Object();

    /**
     * Holds the latest start id. stopSelf(id) from a later callback then stops the service only if
     * no newer start has arrived.
     */
    private AtomicInteger startId = new AtomicInteger(0);

    /**
     * Start service guaranteeing wake lock is held.
     * The wake lock is released in onDestroy.
     *
     * @param context Context
     * @param intent Intent to execute
     */
    public static void startServiceWithWakeLock(Context context, Intent intent) {
        // The lock is acquired before startService, so the device stays awake until onDestroy
        // releases it.
        getWakeLock(context.getApplicationContext()).acquire();
        context.startService(intent);
    }

    /**
     * Synchronized so that concurrent first calls create only one wake lock.
     */
    private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        if (null == wakeLock) {
            PowerManager powerMgr = (PowerManager) context.getSystemService(
                    Context.POWER_SERVICE);
            wakeLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, className);
            wakeLock.setReferenceCounted(false);
        }
        return wakeLock;
    }

    public static void start(Context context){
        Intent serviceIntent = new Intent(context, FileUploadManager.class);
        FileUploadManager.startServiceWithWakeLock(context, serviceIntent);
    }

    public static void stop(Context context){
        Intent serviceIntent = new Intent(context, FileUploadManager.class);
        context.stopService(serviceIntent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        handler = new ResultHandler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        this.startId.set(startId);

        synchronized (lock) {

            // intent can be null when a sticky service is restarted
            String action = "";
            if(intent != null) {
                // getAction may return null. That case takes the same resume path as a null
                // intent.
                action = intent.getAction();
            }

            if (intent != null && action != null) {
                if (action.equals("com.pririvia.aad")) {
                    String filename = intent.getStringExtra("f_name");
                    // When already running, uploadNext is called only if the queue was empty
                    // before. Otherwise the current upload's completion pulls the next file. If
                    // the queue is still empty after limiting, the service stops.
                    if (running) {
                        int size = pendingFiles.size();
                        addPendingFile(filename);
                        limitPendingFiles(pendingFiles, true);
                        if (pendingFiles.size() != 0 && size == 0) {
                            uploadNext();
                        } else if (size == 0) {
                            stopSelf(startId);
                        }
                    } else {
                        // The persisted queue is loaded first, so the new file is merged into it
                        // rather than replacing it. The file stays queued even if the service then
                        // stops because it is offline or unregistered.
                        loadPendingFiles();
                        addPendingFile(filename);
                        limitPendingFiles(pendingFiles, true);
                        if (!AppUtils.isRegistered() ||
                                !NetworkUtils.isConnected(this)) {
                            stopSelfById(startId);
                        } else {
                            running = true;
                            uploadNext();
                        }
                    }

                } else {
                    stopSelfById(startId);
                }
            } else {
                // Sticky restart or plain start: resume from the persisted queue, but only when
                // registered and online.
                if (AppUtils.isRegistered() && NetworkUtils.isConnected(this)) {
                    if (running) {
                        if (pendingFiles.size() == 0)
                            stopSelf(startId);
                    } else {
                        running = true;
                        loadPendingFiles();
                        limitPendingFiles(pendingFiles, true);
                        uploadNext();
                    }
                } else {
                    // While running, an offline or unregistered start leaves the current upload
                    // alone.
                    if (!running)
                        stopSelfById(startId);
                }
            }
            // After the process is killed, the system restarts the service with a null intent,
            // which takes the resume path above.
            return START_STICKY;
        }
    }

    /**
     * Applies only on metered networks; otherwise the stored count is reset to 0. A pending
     * limit of 0 also means no limiting. Example: pendingLimit 3, totalLimit 10, 4 persisted
     * MyEventsJson files: the count 4 is stored and MyEventsJson and gpst_ files leave the
     * in-memory list only. With 10 or more, the whole persisted list becomes the queue.
     */
    private void limitPendingFiles(ArrayList<String> pendingList, boolean store) {
        int pendingLimit;
        int totalLimit;
        int count = 0;
        synchronized (lock) {
            if (NetworkUtils.isMetered(this)) {
                pendingLimit = AppController.getInstance().getComponents().getStorage().getUnsentLocalLimit();
                totalLimit = AppController.getInstance().getComponents().getStorage().getUnsentTripLimit();
                if (pendingLimit == 0) {
                    storePendingCount(0);
                } else {
                    ArrayList<String> totalList = AppController.getInstance().getComponents().getStorage().getFailedFiles();
                    for (String filename : totalList) {
                        if (filename.startsWith("MyEventsJson"))
                            count++;
                    }
                    if (count < totalLimit) {
                        if (store) {
                            if (count >= pendingLimit) {
                                storePendingCount(count);
                            } else {
                                storePendingCount(0);
                            }
                        }
                        ArrayList<String> tripFiles = new ArrayList<>(pendingList.size());
                        for (String filename : pendingList) {
                            if (filename.startsWith("MyEventsJson") || filename.startsWith("gpst_")) {
                                tripFiles.add(filename);
                            }
                        }
                        pendingList.removeAll(tripFiles);
                    } else {
                        pendingFiles = totalList;
                        storePendingCount(0);
                    }
                }
            } else {
                storePendingCount(0);
            }
        }
    }

    private void storePendingCount(int count) {
        AppController.getInstance().getComponents().getStorage().setUnsentTripCount(count);
    }

    @Override
    public void onDestroy()
    {
        synchronized (lock){
            // A forced cancel stops the thread even when busy. It waits for the running upload to
            // finish and drops its result.
            if (running) {
                if(uploadThread != null) {
                    uploadThread.cancel(true);
                    uploadThread = null;
                }
                running = false;
            }
        }

        PowerManager.WakeLock wakeLock = getWakeLock(getApplicationContext());

        if(wakeLock.isHeld()) {
            wakeLock.release();
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Started service only; binding returns null.
        return null;
    }

    private void stopSelfById(int startId) {
        stopSelf(startId);
    }

    /**
     * Reloads only when the in-memory queue is null or empty, so queued entries are never
     * overwritten. A null store result becomes an empty list.
     */
    private void loadPendingFiles() {
        synchronized (lock){
            if( (pendingFiles == null) || (pendingFiles.isEmpty()) ) {
                pendingFiles = AppController.getInstance().getComponents().getStorage().getFailedFiles();
                if(pendingFiles == null) {
                    pendingFiles = new ArrayList<>();
                } else{
                    Collections.sort(pendingFiles, comparator);
                }
            }
        }
    }

    /**
     * Null or empty names are ignored. A name already queued is neither added again nor persisted
     * twice.
     */
    private void addPendingFile(String filename) {
        if(filename == null || filename.length() == 0)
            return;

        boolean persist = false;

        synchronized (lock){
            if(!pendingFiles.isEmpty()) {
                if(!pendingFiles.contains(filename)) {
                    pendingFiles.add(filename);
                    persist = true;
                }
            } else {
                pendingFiles.add(filename);
                persist = true;
            }
            Collections.sort(pendingFiles, comparator);

            if(persist) {
                ArrayList<String> files = AppController.getInstance().getComponents().getStorage().getFailedFiles();
                files.add(filename);
                Collections.sort(files, comparator);
                savePendingFiles(files);
            }
        }
    }

    /**
     * With persist false the file leaves only this run's queue. It stays in the store and is
     * queued again on the next load.
     */
    private void removePendingFile(String filename, boolean persist) {
        synchronized (lock){
            boolean removed = pendingFiles.remove(filename);
            if(removed && persist) {
                ArrayList<String> files = AppController.getInstance().getComponents().getStorage().getFailedFiles();
                files.remove(filename);
                savePendingFiles(files);
            }
        }
    }

    private void savePendingFiles(ArrayList<String> files) {
        synchronized (lock){
            AppController.getInstance().getComponents().getStorage().setFailedFiles(files);
        }
    }

    /**
     * Matching is by prefix and the first match wins. UploadThread.detectKind uses contains and a
     * different order, so both must change together when adding a file type.
     */
    UploadCategory categorize(String filename) {
        UploadCategory category;

        if(filename.startsWith("MyEventsJson")) {
            category = UploadCategory.session;
        } else if(filename.startsWith("ActivityJson")) {
            category = UploadCategory.status;
        } else if(filename.startsWith("gpst_")) {
            category = UploadCategory.gpsTrail;
        } else if(filename.startsWith("app_error_")) {
            category = UploadCategory.error;
        } else if(filename.startsWith("feedback")) {
            category = UploadCategory.feedback;
        } else {
            category = UploadCategory.unknown;
        }

        return category;
    }

    private void uploadNext() {
        synchronized (lock){
            if(!running){
                stopSelfById(startId.get());
            } else {
                String filename = nextFileToUpload();

                // Uploading ends here, but the service stops only if startCleanup has nothing to
                // delete. Otherwise CleanupTask calls uploadNext again when done.
                if(filename != null){
                    if(uploadThread == null) {
                        uploadThread = new UploadThread(handler);
                        uploadThread.start();
                    }
                    // The queue holds names. UploadThread reports back only the part after the
                    // last '/'.
                    String path = AppController.getInstance().getComponents().getStorage().getString(filename);
                    uploadThread.upload(path);
                } else {
                    if(uploadThread != null) {
                        uploadThread.cancel(false);
                        uploadThread = null;
                        if(!startCleanup())
                            stopSelfById(startId.get());
                    } else if (!startCleanup()) {
                        stopSelfById(startId.get());
                    }
                }
            }
        }
    }

    /**
     * Returns the next file to upload. If a file is deemed to have a wrong
     * size, then it is logged, deleted if not kept, and removed from pending uploads.
     *
     * @return filename of the next file to upload, or null if there are no more
     *          files
     */
    private String nextFileToUpload() {
        synchronized (lock) {
            if(pendingFiles.size() == 0)
                return null;

            while (pendingFiles.size() > 0) {
                String filename = pendingFiles.get(0);
                long fileSize = AppController.getInstance().getComponents().getStorage().getLong(filename);
                // 10485760 bytes = 10 × 1024 × 1024. Files that are empty or larger than this are
                // logged, deleted unless kept, and dropped from both queues. The loop continues
                // until an acceptable file or an empty queue.
                if (fileSize == 0 || fileSize > 10485760L) {
                    synchronized (AppUtils.fileLock) {
                        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.file_wrong_size,
                                String.valueOf(fileSize));
                        if (!AppController.getInstance().getComponents().getStorage().isKept(filename))
                            AppController.getInstance().getComponents().getStorage().getFlag(filename);
                        removePendingFile(filename, true);
                    }
                } else
                    return filename;
            }

        }
        return null;
    }

    /**
     * Also used for STATUS_RESPONSE_RETURNED_FALSE, so a file the server rejects is removed and
     * never retried. Only gpst_ and ActivityJson files are marked uploaded.
     */
    private void handleUploadSuccess(String filename) {
        synchronized (AppUtils.fileLock) {
            if (filename.contains("gpst_")
                    || filename.contains("ActivityJson")) {
                AppController.getInstance().getComponents().getStorage().addFailedFile(filename);
            }
            if (!AppController.getInstance().getComponents().getStorage().isKept(filename)) {
                AppController.getInstance().getComponents().getStorage().getFlag(filename);
            }

            removePendingFile(filename, true);
        }
        uploadNext();
    }

    /**
     * Connection errors keep the file persisted for a later run.
     */
    private void handleUploadFailure(String filename) {
        removePendingFile(filename, false);
        uploadNext();
    }

    /**
     * Broadcast that one upload status was received.
     *
     * @param message server message
     * @param filename name of the file that's been uploaded
     */
    private void broadcastStatus(String message, String filename) {
        // Codes 2 and 1 are the "bkft" values read by FileSendingResponseHandler. Other file types
        // are not broadcast.
        int fileType;
        if(filename.startsWith("MyEventsJson")) {
            fileType = 2;
        } else if(filename.startsWith("ActivityJson")) {
            fileType = 1;
        } else {
            fileType = -1;
        }

        if(fileType != -1) {
            // broadcast message
            Intent intent = new Intent("com.pririvia.fura");
            intent.putExtra("bkft", fileType);
            // send broadcast to callbacks registered
            intent.putExtra("bkrj", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    private boolean startCleanup() {
        String[] toDelete = AppController.getInstance().getComponents().getStorage().getFailedFilesArray();
        // A null array, or one holding only an empty string, means nothing to clean up.
        if(toDelete != null && !(toDelete.length == 1 && toDelete[0].length() == 0)) {
            new CleanupTask().execute(toDelete);
            return true;
        }
        return false;
    }

    private void resumeUploads() {
        uploadNext();
    }

    /**
     * Deletes off the main thread, then resumes the queue from onPostExecute on the main thread.
     */
    private class CleanupTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... paths) {
            return deleteFiles(paths);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishCleanup(result);
        }

        protected Void deleteFiles(String[] paths) {
            if(paths != null) {
                for (String path : paths) {
                    if (!AppController.getInstance().getComponents().getStorage().isKept(path)) {
                        AppController.getInstance().getComponents().getStorage().getFlag(path);
                    }
                    AppController.getInstance().getComponents().getStorage().removeFailedFile(path);
                }
            }
            return null;
        }

        protected void finishCleanup(Void o) {
            super.onPostExecute(o);
            FileUploadManager.this.resumeUploads();
        }
    }

    /**
     * Created in onCreate, so messages are handled on the main thread. getFileName holds the
     * file name set by UploadThread.sendResult, not the server reply.
     */
    class ResultHandler extends Handler
    {
        @Override
        public void handleMessage(Message inputMessage)
        {
            switch (inputMessage.what) {
                case UploadThread.STATUS_CONNECTION_ERROR:
                    handleUploadFailure(((UploadThread.SendingResult) inputMessage.obj).getFileName());
                    break;
                case UploadThread.STATUS_OK:
                    handleUploadSuccess(((UploadThread.SendingResult) inputMessage.obj).getFileName());
                    break;
                case UploadThread.STATUS_RESPONSE_RETURNED_FALSE:
                    handleUploadSuccess(((UploadThread.SendingResult) inputMessage.obj).getFileName());
            }

            // Status is broadcast for every result, after the queue has been updated.
            if(inputMessage.obj != null)
                broadcastStatus(((UploadThread.SendingResult) inputMessage.obj).getMessage(),
                                ((UploadThread.SendingResult) inputMessage.obj).getFileName());
        }
    }
}
