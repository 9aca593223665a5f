/*
 * Turns every message, whatever its content, into a processNextRequest call on the thread that
 * created this handler.
 */
package com.pririvia.io.network.light;

import android.os.Handler;
import android.os.Message;

class ServiceHandler extends Handler {

    final SenderService service;

    ServiceHandler(SenderService service) {
        super();
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.processNextRequest();
    }
}
