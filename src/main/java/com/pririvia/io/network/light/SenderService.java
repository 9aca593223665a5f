/*
 * Queues requests and sends them one at a time in the background. Each start may carry a request
 * and a ResultReceiver: onStartCommand fails or stores the request while the user is not
 * registered (apart from a few request types) or the device is offline, and otherwise enqueues it
 * and calls processNextRequest. That method hands the queue head to a RequestWorker thread; when
 * it finishes, onRequestFinished removes it, sends its response to the receiver and posts a
 * message so ServiceHandler calls processNextRequest again. An empty queue leads to stopIfIdle,
 * which ends the worker, releases the wake lock taken by startWithWakeLock and stops the service.
 */
package com.pririvia.io.network.light;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ResultReceiver;

import com.pririvia.app.AppController;
import com.pririvia.app.AppUtils;
import com.pririvia.io.network.NetworkUtils;
import com.pririvia.io.network.light.request.BaseRequest;
import com.pririvia.io.network.light.request.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SenderService extends Service implements RequestWorker.RequestCallback {

    public static final String CLASS_NAME = SenderService.class.getCanonicalName();

    private final Object lock = new Object();
    /**
     * Shared by all starts and not reference counted, so the single release in stopIfIdle frees it
     * however many starts acquired it.
     */
    private static volatile PowerManager.WakeLock wakeLock = null;
    private Handler handler;
    private RequestWorker worker;
    private RequestQueue queue;
    private ResultReceiver resultReceiver;
    private AtomicInteger lastStartId = new AtomicInteger();

    /**
     * The lock is taken before startService so the device stays awake until stopIfIdle releases
     * it.
     */
    public static void startWithWakeLock(Context context, Intent intent) {
        getWakeLock(context.getApplicationContext()).acquire();
        context.startService(intent);
    }

    private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CLASS_NAME);
            wakeLock.setReferenceCounted(false);
        }
        return wakeLock;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Bound to the looper of the thread running onCreate, so processNextRequest runs there
        // when the worker posts its message.
        handler = new ServiceHandler(this);
        // Building the queue reloads the stored persistent requests, so they are back in the queue
        // whenever the service is created anew.
        queue = new RequestQueue();
    }

    /**
     * Called on the worker thread after doRequest. The request leaves the queue before the message
     * is posted, so the next peek finds the following request instead of this one.
     */
    @Override
    public void onRequestFinished(BaseRequest request) {

        queue.dequeue(request);

        sendResponse(request.getResponse());
        handler.sendEmptyMessage(1);
    }


    private void sendResponse(BaseResponse response) {
        // Without a receiver the response is dropped.
        if (resultReceiver != null) {
            Bundle resultData = new Bundle(1);
            resultData.putParcelable("sender_bundle_response", response);
            resultReceiver.send(1, resultData);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Kept for stopSelf in stopIfIdle; Android stops the service only when the id given is
        // that of its most recent start.
        lastStartId.set(startId);
        BaseRequest request = null;
        if (intent != null) {
            request = intent.getParcelableExtra("sender_bundle_req");
            // Overwritten on every start with an intent, so responses go to the receiver of the
            // latest start, or nowhere if that start carried none.
            resultReceiver = intent.getParcelableExtra("sender_bundle_receiver");
        }

        // Set only when online: true when a worker already exists, so the new request just waits
        // in the queue until the running one is done.
        boolean isProcessing;
        //handle network request when user is not registered yet
        if (!AppUtils.isRegistered()
                && request != null
                && request.getType() != BaseRequest.REGISTRATION_REQUEST_TYPE
                && request.getType() != 100) {

            // Persistent requests are kept in the queue and written to storage; the others get
            // their failed response through the receiver at once.
            if (request.isPersist()) {
                //save request in a queue
                queue.enqueue(request);
            } else {
                request.generateFailedResponse();
                sendResponse(request.getResponse());
            }
            // A request running on the worker is not waited for here; when it finishes,
            // processNextRequest sends the next one or stops the service.
            if (worker == null) {
                stopIfIdle();
            }
        }
        //handle network request if device is not connected to Internet
        else if (!NetworkUtils.isNetworkAvailable(this)) {
            //manage queue
            if (request != null) {
                if (request.isPersist()) {
                    //save request in a queue
                    queue.enqueue(request);
                } else {
                    request.generateFailedResponse();
                    sendResponse(request.getResponse());
                }
            }
            // Stopping releases the wake lock; queued persistent requests stay in storage until a
            // later start finds the network.
            if (worker == null) {
                stopIfIdle();
            }
        } else {
            //put request to a queue and process
            //provide new receiver if present
            if (intent != null) {//only if explicit start call
                // A start without a request, as from startSenderService, skips enqueueing and goes
                // straight to processNextRequest, which sends the stored queue or stops the
                // service.
                if (request != null) {
                    resultReceiver = intent.getParcelableExtra("sender_bundle_receiver");

                    //analyze if we need to start our worker thread
                    isProcessing = worker != null;

                    //add request to queue
                    queue.enqueue(request);
                } else {
                    //it means that we should not postpone this start request
                    isProcessing = false;
                }
            } else {
                isProcessing = false;
            }
            if (!isProcessing) {
                // Example: while the worker runs request A, a new request B is only enqueued; when
                // A finishes, the posted message makes processNextRequest submit B.
                processNextRequest();
            }
        }

        // If the process is killed, the system does not restart the service for this start; stored
        // requests wait for the next start.
        return START_NOT_STICKY;
    }

    /**
     * Hands the next queued request to the worker thread, or stops the service when the queue is empty.
     */
    final void processNextRequest() {

        synchronized (lock) {
            // peek leaves the request in the queue; onRequestFinished removes it, so a submit the
            // busy worker ignores is retried on the next call.
            BaseRequest nextRequest = queue.peek();
            if (nextRequest != null) {
                // Created lazily and reused between requests until stopIfIdle ends it.
                if (worker == null) {
                    worker = new RequestWorker(this);
                    worker.start();
                }
                worker.submit(nextRequest);
            } else {
                stopIfIdle();
            }
        }

    }

    private void stopIfIdle() {
        synchronized (lock) {
            if (worker != null) {
                // Ends the waiting thread; the next request creates a new worker.
                worker.quit(true);
                worker = null;
            }
            PowerManager.WakeLock wakeLock = getWakeLock(getApplicationContext());
            // Checked since an earlier stop may already have released this shared lock.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            stopSelf(lastStartId.get());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holds requests by priority in a TreeMap, served from the smallest key,
     * REQUEST_PRIORITY_URGENT (0), and in arrival order within one priority. Every change
     * involving a persistent request rewrites the stored list.
     */
    private static class RequestQueue {

        private final Object lock = new Object();
        private TreeMap<Integer, ArrayList<BaseRequest>> queue;

        private RequestQueue() {
            queue = new TreeMap<Integer, ArrayList<BaseRequest>>();
            loadPersisted();
        }

        public void enqueue(BaseRequest request) {
            if (request != null) {
                synchronized (lock) {
                    ArrayList<BaseRequest> requests = queue.get(request.getPriority());
                    if (requests == null) {
                        requests = new ArrayList<BaseRequest>();
                        queue.put(request.getPriority(), requests);
                    }
                    // Example: with [X, T1] at priority 1 and a new single-instance T2 equal to
                    // T1, the list becomes [X, T2]; remove drops the first equal entry and T2 goes
                    // to the end.
                    if (request.isSingleInstance()) {
                        requests.remove(request);
                    }
                    requests.add(request);
                    if (request.isPersist()) {
                        persist();
                    }
                }
            }
        }

        public void dequeue(BaseRequest request) {
            synchronized (lock) {
                ArrayList<BaseRequest> requests = queue.get(request.getPriority());
                if (requests != null) {
                    // Removed by identity: equals matches a newer single-instance request that
                    // replaced this one while it ran, and that one is still to be sent.
                    for (int i = 0; i < requests.size(); i++) {
                        if (requests.get(i) == request) {
                            requests.remove(i);
                            break;
                        }
                    }
                    // Empty lists are dropped so firstKey in peek does not pick a priority with
                    // nothing in it.
                    if (requests.isEmpty()) {
                        queue.remove(request.getPriority());
                    }
                    // Stored again after every persistent request, so one that was sent is not
                    // reloaded and sent again after a restart.
                    if (request.isPersist()) {
                        persist();
                    }
                }
            }
        }

        public BaseRequest peek() {
            synchronized (lock) {
                if (!queue.isEmpty()) {
                    int highestPriority = queue.firstKey();
                    ArrayList<BaseRequest> requests = queue.get(highestPriority);
                    if (!requests.isEmpty()) {
                        return requests.get(0);
                    }
                }
                return null;
            }
        }

        /**
         * Rewrites the whole stored list; non-persistent requests are left out, so only persistent
         * ones come back when the queue is rebuilt.
         */
        private void persist() {
            synchronized (lock) {
                ArrayList<BaseRequest> list = new ArrayList<BaseRequest>();
                for (int priority : queue.keySet()) {
                    ArrayList<BaseRequest> requests = queue.get(priority);
                    for (BaseRequest request : requests) {
                        if (request.isPersist()) {
                            list.add(request);
                        }
                    }
                }

                String json = toJson(list);
                AppController.getInstance().getComponents().getStorage().saveRequests(json);
            }
        }

        private String toJson(ArrayList<BaseRequest> list) {

            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(BaseRequest.class, new RequestSerializer())
                    .create();

            BaseRequest[] array = list.toArray(new BaseRequest[list.size()]);
            return gson.toJson(array);
        }

        private ArrayList<BaseRequest> fromJson(String json) {
            ArrayList<BaseRequest> list;
            if (json != null) {
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(BaseRequest.class, new RequestSerializer())
                        .create();
                // Each element goes through RequestSerializer, which rebuilds its concrete class.
                BaseRequest[] requests = gson.fromJson(json, BaseRequest[].class);
                list = new ArrayList<BaseRequest>(Arrays.asList(requests));
            } else {
                list = new ArrayList<BaseRequest>();
            }
            return list;
        }

        /**
         * Runs from the constructor. Each persistent enqueue writes the list back to storage and
         * takes lock again, which synchronized allows on the same thread.
         */
        private void loadPersisted() {
            synchronized (lock) {
                String json = AppController.getInstance().getComponents().getStorage().loadRequests();
                ArrayList<BaseRequest> list = fromJson(json);
                for (BaseRequest request : list) {
                    enqueue(request);
                }
            }
        }
    }

    /**
     * Stores each request as package, simple class name and fields so the concrete subclass can be
     * rebuilt. The class is found as package + "." + simple name, so only top-level classes
     * round-trip. Entries of a request class that was renamed or moved are read as null and
     * skipped.
     */
    private static class RequestSerializer implements JsonSerializer<BaseRequest>, JsonDeserializer<BaseRequest> {

        @Override
        public BaseRequest deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            String type = jsonObject.get("type").getAsString();
            String packageName = jsonObject.get("package").getAsString();
            JsonElement element = jsonObject.get("properties");

            try {
                // The properties are read as the named class, so its own fields are filled in.
                return context.deserialize(element, Class.forName(packageName + "." + type));
            } catch (ClassNotFoundException cnfe) {
                // Skipped: the queue ignores null, so the other stored requests are still restored.
                return null;
            }
        }

        @Override
        public JsonElement serialize(BaseRequest request, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject result = new JsonObject();
            result.add("package", new JsonPrimitive(request.getClass().getPackage().getName()));
            result.add("type", new JsonPrimitive(request.getClass().getSimpleName()));
            // Serialized with the runtime class rather than BaseRequest, so Gson writes the
            // subclass fields and does not come back to this adapter, registered for BaseRequest
            // only.
            result.add("properties", context.serialize(request, request.getClass()));
            return result;
        }
    }
}
