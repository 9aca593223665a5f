package com.pririvia.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.pririvia.device.DeviceInfo;
import com.pririvia.co.analytics.engine.ActivityLogger;
import com.pririvia.co.analytics.engine.ActivityLogger.EventType;
import com.pririvia.co.analytics.engine.EventsReceiver;
import com.pririvia.co.analytics.engine.GManipulator;

/**
 * Process-wide singleton; getComponents returns null until start has run.
 */
public class AppController {
    private static AppController instance;
    private AppComponents components;

    private Context context;

    public static synchronized AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }

        return instance;
    }

    public AppComponents getComponents() {
        return components;
    }

    /**
     * Order matters. Components must be assigned before anything below reaches them through
     * getInstance(), and AppUtils.init caches the version name that start compares next. onStart
     * runs last, once everything is set.
     */
    private void initComponents(Context context, AppComponents components) {
        this.context = context;
        this.components = components;

        DeviceInfo.clearStickyBroadcasts(context);

        registerReceivers(context);

        components.getSettings().reload();

        AppUtils.init(context);
        NetworkStateTracker.getInstance().register(context);

        ActivityLogger.getInstance().setContext(context);

        this.components.getCallbacks().onStart(this.context);
    }

    /**
     * Registered through LocalBroadcastManager, so only in-process broadcasts reach this receiver.
     */
    private void registerReceivers(Context context) {
        EventsReceiver receiver = new EventsReceiver();

        IntentFilter filter = new IntentFilter("com.pririvia.dt.TDGTr");

        filter.addAction("com.pririvia.dt.StSpCh");
        filter.addAction("com.pririvia.dt.TStD");

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * Upgrades are detected only after the first run, and a null stored version counts as an
     * upgrade. handleLaunch handles the first run.
     */
    public static void start(Context context, AppComponents components) {
        AppController.getInstance().initComponents(context, components);

        String appVersion = AppUtils.getVersionName();

        if (!getInstance().getComponents().getStorage().isFirstRun()) {
            if (getInstance().getComponents().getStorage().getAppVersion() == null ||
                    !getInstance().getComponents().getStorage().getAppVersion().equals(
                            appVersion)) {
                getInstance().handleUpgrade(appVersion);
            }
        }

        // Not forced, so the fetch respects the one-day window unless handleUpgrade just reset the
        // update time.
        ConfigurationManager.start(context, false);

        getInstance().handleLaunch();
    }

    /**
     * The old version is read before setAppVersion at the end, so both the log entry and onUpgrade
     * see "old>new".
     */
    private void handleUpgrade(String appVersion) {
        ActivityLogger.getInstance().logEvent(EventType.app_upgrade, getInstance()
                .getComponents().getStorage().getAppVersion() + ">" + appVersion);

        AppController.getInstance().getComponents().getCallbacks().onUpgrade(
                getInstance().getComponents().getStorage().getAppVersion(), appVersion, context);

        // An update time of 0 lets the next ConfigurationManager run fetch regardless of the
        // one-day window.
        getInstance().getComponents().getStorage().setLocationUpdateTime(0);

        Intent intent = new Intent(context, GManipulator.class);

        intent.setAction("com.pririvia.core.dt.GM.I_UP_LA");

        GManipulator.startWakeful(context, intent);

        getInstance().getComponents().getStorage().setAppVersion(AppUtils.getVersionName());
    }

    /**
     * Storing the version on first run keeps the next launch from being treated as an upgrade.
     */
    private void handleLaunch() {
        if (getInstance().getComponents().getStorage().isFirstRun()) {
            Intent intent = new Intent(context, GManipulator.class);

            intent.setAction("com.pririvia.core.dt.GM.I_F_LA");

            GManipulator.startWakeful(context, intent);

            getInstance().getComponents().getStorage().markNotFirstRun();
            getInstance().getComponents().getStorage().setAppVersion(AppUtils.getVersionName());
            ActivityLogger.getInstance().logEvent(EventType.app_first_launch);
        } else {
            ActivityLogger.getInstance().logEvent(EventType.app_launch);
        }

        // Sent on every launch; it uses the same action and extra as the crash handler's restart
        // intent.
        Intent i = new Intent("com.pririvia.dt.AppL");

        i.putExtra("ex_p_name", context.getPackageName());

        context.sendBroadcast(i);
    }

    public Context getContext() {
        return context;
    }
}
