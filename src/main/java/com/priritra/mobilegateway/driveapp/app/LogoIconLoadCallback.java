package com.priritra.mobilegateway.driveapp.app;

import android.graphics.Bitmap;

import com.priritra.mobilegateway.driveapp.io.network.ImageDownloader;

/**
 * Saves the downloaded carrier icon as "logo_icon.png" and then records the config's IconVersion,
 * so the same version is not fetched again. A failed download records nothing.
 */
class LogoIconLoadCallback implements ImageDownloader.DownloadCallback {

    final DriveConfigurationApi api;

    LogoIconLoadCallback(DriveConfigurationApi api) {
        this.api = api;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null && AppServices.getDataStore().saveImage("logo_icon.png", bitmap)) {
            AppServices.getDataStore().setIconVersion(api.configItem.data.imagesData.iconVersion);
        }
    }

    @Override
    public void onBytesLoaded(byte[] data) {
    }
}
