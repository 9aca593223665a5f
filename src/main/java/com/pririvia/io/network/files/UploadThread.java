/*
 * Runs one worker thread that uploads one file at a time as a multipart HTTP POST and reports each
 * outcome through a Handler. upload sets the path, kind and URL under lock and wakes run. run
 * performs the request while holding lock and posts a SendingResult whose what is one of the
 * status codes. It then clears the path and the busy flag and waits again. cancel ends the loop:
 * at once when the thread is idle, or after the current upload when forced.
 */
package com.pririvia.io.network.files;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.entity.mime.MultipartEntity;

import android.os.Handler;
import android.os.Message;

import com.pririvia.app.AppController;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class UploadThread extends Thread
{
    public static final String className = UploadThread.class.getCanonicalName();

    private String filePath;

    /**
     * Cleared only by cancel. run checks it after each wake-up and after each upload.
     */
    private boolean running = false;

    /**
     * True from upload until run finishes the request; new paths are refused while it is set.
     */
    private boolean busy = false;

    private String uploadUrl;

    private Handler handler;

    private UploadKind kind;

    private final Object lock = new Object();

    /**
     * The kind only picks the URL and the extra parts; the queue order comes from
     * FileUploadManager.UploadCategory.
     */
    enum UploadKind {
        gpsTrail,
        session,
        status,
        error,
        feedback,
        unknown
    }

    public UploadThread(Handler handler) {
        this.handler = handler;
        running = true;
    }

    public void upload(String path) {
        // run holds lock during an upload, so this call waits until the worker is back in wait.
        synchronized (lock){
            if(busy)
                return;

            filePath = path;
            kind = detectKind();
            resolveUrl();

            busy = true;
            // Wakes run, which is waiting for filePath to become non-null.
            lock.notifyAll();
        }
    }

    private void resolveUrl() {
        switch(kind) {
        case error:
            uploadUrl = AppController.getInstance().getComponents().getSettings().getErrorUrl();
            break;
        case feedback:
            uploadUrl = AppController.getInstance().getComponents().getSettings().getFeedbackUrl();
            break;
        case gpsTrail:
            uploadUrl = AppController.getInstance().getComponents().getSettings().getGpsTrailUrl();
            break;
        case session:
            uploadUrl = AppController.getInstance().getComponents().getSettings().getSessionUrl();
            break;
        case status:
            uploadUrl = AppController.getInstance().getComponents().getSettings().getPingUrl();
            break;
        // Unknown kinds get no URL, and performUpload then reports RETURNED_FALSE without sending
        // anything.
        default:
            uploadUrl = null;
        }
    }

    /**
     * Waits for incoming requests to upload files and handles them.
     */
    @Override
    public void run() {
        // The lock is held for the whole loop; wait releases it between uploads.
        synchronized (lock) {
            while (running) {
                while(running && filePath == null)
                    try {
                        // Interrupts are swallowed, and the loop simply rechecks running and
                        // filePath.
                        lock.wait();
                    } catch (InterruptedException e) {
                    }

                if(!running) break;

                SendingResult result = performUpload();

                // If cancel ran during the request, the result is discarded.
                if (isRunning())
                    sendResult(result);

                // filePath is cleared only after sendResult, which needs it for the file name.
                filePath = null;
                busy = false;
            }
        }
    }

    private void sendResult(SendingResult result) {
        Message completeMessage = handler.obtainMessage();
        // Example: "/data/files/gpst_7.zip" gives the file name "gpst_7.zip", which the manager
        // uses to find the queue entry.
        result.setFileName(fileName(filePath));
        completeMessage.what = result.getStatus();
        completeMessage.obj = result;
        completeMessage.sendToTarget();
    }

    /**
     * Uploads the file
     */
    private SendingResult performUpload() {
        SendingResult result = null;

        if (uploadUrl == null) {
            result = new SendingResult(UploadThread.STATUS_RESPONSE_RETURNED_FALSE, null);
        } else {
            try {
                HttpPost httppost = new HttpPost(uploadUrl);

                HttpParams httpParameters = new BasicHttpParams();
                // Only the connect timeout (2000 ms) is set.
                int timeoutConnection = 2000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

                HttpClient httpclient = new DefaultHttpClient(httpParameters);

                MultipartEntity multipartEntity = new MultipartEntity();

                // parse debug data
                if(kind == UploadKind.gpsTrail || kind == UploadKind.status) {

                    // GPS trail and status uploads need a stored preference keyed by the file
                    // name. If it is missing, the result is RETURNED_FALSE and no request is sent.
                    String debugData = AppController.getInstance().getComponents()
                            .getStorage().getPref(fileName(filePath));
                    if (debugData == null)
                        return new SendingResult(UploadThread.STATUS_RESPONSE_RETURNED_FALSE, null);

                    Gson gson = new Gson();
                    // Each key of the stored JSON object becomes one text part.
                    HashMap<String, String> params = gson.fromJson(debugData, HashMap.class);

                    if (params != null && params.size() > 0) {
                        Set<String> keys = params.keySet();
                        for (String key : keys) {
                            multipartEntity.addPart(key, new StringBody(params.get(key), Charset.forName("UTF-8")));
                        }
                    }
                }

                // title parameter is the file name
                multipartEntity.addPart("title", new StringBody(fileName(filePath), Charset.forName("UTF-8")));

                // add file body part
                File zippedFile = new File(filePath);
                FileBody contentBody = new FileBody(zippedFile);

                multipartEntity.addPart("file", contentBody);

                httppost.setEntity(multipartEntity);

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                StatusLine status = response.getStatusLine();
                int statusCode = status.getStatusCode();

                // Any status other than 200 counts as a connection error, so the file is retried
                // later.
                if(statusCode != HttpStatus.SC_OK)
                    return new SendingResult(UploadThread.STATUS_CONNECTION_ERROR, null);

                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent()));

                // Only the first line of the response is read and parsed.
                String line = reader.readLine();

                if(line != null) {
                    JSONObject json = new JSONObject(line);

                    // A JSON reply whose status is not 1 gives RETURNED_FALSE carrying the line.
                    // An empty body counts as OK with a null message.
                    if(json.getInt("status") != 1) {
                        reader.close();
                        return new SendingResult(UploadThread.STATUS_RESPONSE_RETURNED_FALSE,
                                line);
                    }
                }

                reader.close();

                result = new SendingResult(UploadThread.STATUS_OK, line);

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including bad JSON or a missing status field, is reported as a
                // connection error.
                return new SendingResult(UploadThread.STATUS_CONNECTION_ERROR, null);
            }
        }

        return result;
    }

    private UploadKind detectKind() {
        UploadKind kind;

        String fileName = fileName(filePath);
        // The checks use contains and run in this order, so a name holding both gpst_ and another
        // marker is treated as a GPS trail.
        if(fileName.contains("gpst_")) {
            kind = UploadKind.gpsTrail;
        } else if(fileName.contains("app_error_")) {
            kind = UploadKind.error;
        } else if(fileName.contains("MyEventsJson")) {
            kind = UploadKind.session;
        } else if(fileName.contains("ActivityJson")) {
            kind = UploadKind.status;
        } else if(fileName.contains("feedback")) {
            kind = UploadKind.feedback;
        } else {
            kind = UploadKind.unknown;
        }

        return kind;
    }

    /**
     * Extracts the file name from a qualified path
     *
     * @param path qualified path to a file
     * @return the file's name
     */
    private String fileName(String path) {
        int slash = path.lastIndexOf('/');
        // A path without a slash is returned unchanged.
        if(slash != -1) {
            path = path.substring(slash + 1, path.length());
        }
        return path;
    }

    /**
     * These codes become Message.what, and ResultHandler switches on them.
     */
    public static final int STATUS_OK = 2;
    public static final int STATUS_RESPONSE_RETURNED_FALSE = 3;
    public static final int STATUS_CONNECTION_ERROR = 1;

    static class SendingResult {

        private int status;

        private String message;

        private String fileName;

        SendingResult(int status, String message) {
            this.status = status;
            this.message = message;
        }

        String getFileName() {
            return fileName;
        }

        void setFileName(String fileName) {
            this.fileName = fileName;
        }

        String getMessage() {
            return message;
        }

        int getStatus() {
            return status;
        }

        @Override
        public String toString() {
            // Only the status is included; the message and file name are left out.
            return "SendingResult{" +
                    "status=" + status +
                    '}';
        }
    }

    /**
     * Without force, a busy worker keeps running. The manager calls cancel(false) only when the
     * queue is empty.
     */
    public synchronized void cancel(boolean force){
        synchronized (lock) {
            if (!busy || force) {
                running = false;
                // Wakes a waiting run so it sees running as false and exits.
                lock.notifyAll();
            }
        }
    }

    public boolean isRunning() {
        synchronized (lock){
            return running;
        }
    }
}
