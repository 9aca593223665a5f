/*
 * Runs one request at a time on its own thread. submit fills a single pending slot and wakes the
 * thread, which runs doRequest, reports through the callback and clears the slot before waiting
 * again. The loop holds lock except while waiting, so submit and quit block while a request runs.
 */
package com.pririvia.io.network.light;

import com.pririvia.io.network.light.request.BaseRequest;

public class RequestWorker extends Thread {

    public static final String CLASS_NAME = RequestWorker.class.getCanonicalName();

    private final Object lock = new Object();
    private boolean running;
    private boolean hasPending;
    private BaseRequest pending;
    private RequestCallback listener;

    public RequestWorker(RequestCallback listener) {
        super();
        this.listener = listener;
        running = true;
        pending = null;
    }

    /**
     * Ignored while a request is pending or running, so SenderService may call it again for the
     * same queue head without the request running twice.
     */
    public void submit(BaseRequest request) {
        synchronized (lock) {
            if (!hasPending) {
                pending = request;
                hasPending = true;
                lock.notifyAll();
            }
        }
    }

    @Override
    public void run() {
        synchronized (lock) {
            while (running) {
                // A wakeup without a request (spurious or interrupted) waits again.
                while (running && pending == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (running) {
                    pending.doRequest();
                    if (running) {
                        notifyListener();
                    }
                    pending = null;
                    hasPending = false;
                } else {
                    break;
                }
            }
        }
    }

    private void notifyListener() {
        listener.onRequestFinished(pending);
    }

    /**
     * With immediately false it does nothing while a request is pending; with true the thread ends
     * on its next wakeup without running more.
     */
    public synchronized void quit(boolean immediately) {
        synchronized (lock) {
            if (!hasPending || immediately) {
                running = false;
                lock.notifyAll();
            }
        }
    }

    interface RequestCallback {
        public void onRequestFinished(BaseRequest request);
    }
}
