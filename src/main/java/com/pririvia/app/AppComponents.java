/*
 * Bundles the host's trip callbacks, configuration provider and storage into one object.
 * AppController keeps it, and the rest of the package reads it through the getters.
 */
package com.pririvia.app;

import com.pririvia.app.config.ConfigProvider;
import com.pririvia.io.storage.AbstractStorage;

public class AppComponents<T extends AbstractStorage> {
    private TripCallbacks callbacks;
    private ConfigProvider settings;
    private T storage;

    /**
     * Fields are set only here, since the class has no setters.
     */
    public AppComponents(TripCallbacks callbacks, ConfigProvider settings, T storage) {
        this.callbacks = callbacks;
        this.settings = settings;
        this.storage = storage;
    }

    public TripCallbacks getCallbacks() {
        return callbacks;
    }

    public ConfigProvider getSettings() {
        return settings;
    }

    public T getStorage() {
        return storage;
    }
}
