package com.pririvia;

import static com.priritra.mobilegateway.driveapp.TestSteps.ALICE;
import static com.priritra.mobilegateway.driveapp.TestSteps.app;
import static com.priritra.mobilegateway.driveapp.TestSteps.await;
import static com.priritra.mobilegateway.driveapp.TestSteps.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.pririvia.app.AppController;
import com.pririvia.app.ConfigurationManager;
import com.pririvia.io.network.light.SenderService;
import com.pririvia.io.storage.PreferenceStorage;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shared steps of the core tests. */
public final class CoreTestSupport {
    private static final Map<Class<?>, ServiceController<?>> running = new HashMap<>();
    private static final Map<Class<?>, Integer> lastId = new HashMap<>();
    private static Application runningFor;

    public static PreferenceStorage storage() {
        return (PreferenceStorage) AppController.getInstance().getComponents().getStorage();
    }

    /** Registers Alice on the stand-in server and stores her id as the app's user id. */
    public static void register() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://localhost/register").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"driverGUID\":\"" + ALICE + "\"}").getBytes("UTF-8"));
        }
        storage().setUserId(new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getInt("id"));
    }

    /** Registers and runs the boot's config fetch, so the server's URLs are in use. */
    public static void fetchConfig() throws Exception {
        register();
        runStarted(ConfigurationManager.class);
        runStarted(SenderService.class);
        await(() -> prefs().getLong("p_c_l_u_ti", 0) != 0);
        destroy(SenderService.class);
    }

    /**
     * Delivers each recorded start of the service, as Android would, to its running instance,
     * made anew when there is none or the last one stopped itself. Returns those intents.
     */
    public static List<Intent> runStarted(Class<? extends Service> service) {
        if (runningFor != app()) {
            running.clear();
            runningFor = app();
        }
        List<Intent> run = new ArrayList<>();
        List<Intent> others = new ArrayList<>();
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (!service.getName().equals(i.getComponent().getClassName())) {
                others.add(i);
                continue;
            }
            run.add(i);
            ServiceController<?> c = running.get(service);
            int stopId = c == null ? -1 : shadowOf(c.get()).getStopSelfId();
            if (c != null && shadowOf(c.get()).isStoppedBySelf() && (stopId == 0 || stopId == lastId.get(service))) {
                destroy(service);
                c = null;
            }
            if (c == null) {
                running.put(service, c = Robolectric.buildService(service, i).create());
                lastId.put(service, 0);
            }
            lastId.put(service, lastId.get(service) + 1);
            c.withIntent(i).startCommand(0, lastId.get(service));
        }
        others.forEach(app()::startService);
        return run;
    }

    /** Destroys the running instance, as when Android ends the service or the process. */
    public static void destroy(Class<? extends Service> service) {
        ServiceController<?> c = running.remove(service);
        if (c != null) c.destroy();
    }

    private CoreTestSupport() {
    }
}
