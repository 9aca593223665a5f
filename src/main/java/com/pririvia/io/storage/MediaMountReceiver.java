/*
 * Retries root-directory setup when media is mounted and stores the result in the manager's ready
 * flag. It then unregisters itself whether or not the retry succeeded, so it runs at most once.
 */
package com.pririvia.io.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaMountReceiver extends BroadcastReceiver {
	final StorageManager storage;
	
	MediaMountReceiver(StorageManager storageManager) {
		storage = storageManager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		storage.ready = storage.initRootDir(context);
		storage.unregisterMountListener(context);
	}
}
