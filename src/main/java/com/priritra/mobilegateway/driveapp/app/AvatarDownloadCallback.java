package com.priritra.mobilegateway.driveapp.app;

import android.graphics.Bitmap;

import com.priritra.mobilegateway.driveapp.io.network.ImageDownloader;
import com.pririvia.co.analytics.engine.ActivityLogger;

class AvatarDownloadCallback implements ImageDownloader.DownloadCallback {

    final AvatarUpdateManager manager;
    final int avatarIndex;

    AvatarDownloadCallback(AvatarUpdateManager manager, int avatarIndex) {
        this.manager = manager;
        this.avatarIndex = avatarIndex;
    }

    /**
     * Bitmaps are ignored; only the byte callback stores data.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {

    }

    @Override
    public void onBytesLoaded(byte[] bytes) {
        if (bytes != null) {
            if (AppServices.getDataStore().storeBytes(bytes) != false) {
                // The index is recorded only after its bytes are stored.
                AppServices.getDataStore().setAvatarVersion(avatarIndex);
            } else {
                ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "download avatars: unable to open archive");
            }

        }

        // Runs for null bytes and failed stores too, so each byte callback ends the download.
        manager.finish();
    }
}
