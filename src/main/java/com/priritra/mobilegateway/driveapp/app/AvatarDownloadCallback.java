/*
 * Download callback for one avatar archive. The raw bytes are unpacked into the trip data store,
 * and the given avatar version is stored only when unpacking succeeds. The manager is finished
 * whatever the outcome.
 */
package com.priritra.mobilegateway.driveapp.app;

import android.graphics.Bitmap;

import com.priritra.mobilegateway.driveapp.io.network.ImageDownloader;
import com.pririvia.co.analytics.engine.ActivityLogger;

class AvatarDownloadCallback implements ImageDownloader.DownloadCallback {

    final AvatarUpdateManager manager;
    final int avatarVersion;

    AvatarDownloadCallback(AvatarUpdateManager manager, int avatarVersion) {
        this.manager = manager;
        this.avatarVersion = avatarVersion;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {

    }

    @Override
    public void onBytesLoaded(byte[] bytes) {
        if (bytes != null) {
            if (AppServices.getDataStore().extractZip(bytes) != false) {
                // The version is recorded only after its bytes are stored.
                AppServices.getDataStore().setAvatarVersion(avatarVersion);
            } else {
                ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "download avatars: unable to open archive");
            }

        }

        // Reached after null bytes and failed unpacking too, so the manager always learns that the
        // download ended.
        manager.finish();
    }
}
