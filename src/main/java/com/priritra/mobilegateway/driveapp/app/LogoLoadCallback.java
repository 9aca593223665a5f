package com.priritra.mobilegateway.driveapp.app;

import android.graphics.Bitmap;

import com.priritra.mobilegateway.driveapp.io.network.ImageDownloader;

/**
 * Saves the downloaded carrier logo as "logo.png" and then records the config's LogoVersion,
 * so the same version is not fetched again. A failed download records nothing.
 */
class LogoLoadCallback implements ImageDownloader.DownloadCallback {

    final DriveConfigurationApi api;

    LogoLoadCallback(DriveConfigurationApi api) {
        this.api = api;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null && AppServices.getDataStore().saveImage("logo.png", bitmap)) {
            AppServices.getDataStore().setLogoVersion(api.configItem.data.imagesData.logoVersion);
        }
    }

    @Override
    public void onBytesLoaded(byte[] data) {
    }
}
