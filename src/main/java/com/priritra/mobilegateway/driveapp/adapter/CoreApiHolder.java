/*
 * Lazily creates one CoreApiImpl and hands it out as the UICoreAPI, so getCoreApi always returns
 * that same object.
 */
package com.priritra.mobilegateway.driveapp.adapter;

import com.priritra.mobilegateway.driveapp.gateway.api.UICoreAPI;

public class CoreApiHolder {
	private UICoreAPI coreApi;
	private static CoreApiHolder instance;

	/**
	 * Synchronized so that concurrent first calls still create only one holder.
	 */
	private static synchronized CoreApiHolder getInstance() {
		if (instance == null) {
			instance = new CoreApiHolder();
		}
		return instance;
	}

	private CoreApiHolder() {
		coreApi = new CoreApiImpl();
	}

	public static UICoreAPI getCoreApi() {
		return getInstance().coreApi;
	}
}
