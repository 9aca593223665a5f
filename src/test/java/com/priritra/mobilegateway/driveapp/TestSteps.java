package com.priritra.mobilegateway.driveapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.app.DriveAppHooks;
import com.priritra.mobilegateway.driveapp.app.RegistratorService;
import com.priritra.mobilegateway.driveapp.gateway.api.LoginCallback;
import com.priritra.mobilegateway.driveapp.model.TripData;
import com.pririvia.app.AppController;
import com.pririvia.io.network.light.SenderService;
import com.pririvia.io.network.light.request.BaseRequest;
import com.pririvia.v3.model.DrvLocation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Steps the Robolectric tests share: the app's services run as Android would run them, waiting for
 * background work, Alice registered with the stand-in server, a trip ended as the recorder ends one.
 */
public final class TestSteps {
    /** Alice's driverGUID: a driver the stand-in server knows. */
    public static final String ALICE = "7f3c2a10-51d4-4c8e-9a61-1b2c3d4e5f01";
    /** Class names of every service start pump took in this test, run or not. */
    public static final List<String> seen = new CopyOnWriteArrayList<>();
    /** The services pump ran in this test, last one last. */
    public static final List<Service> ran = new CopyOnWriteArrayList<>();
    private static Application seenFor;
    private static volatile Throwable uncaught;

    private TestSteps() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("drive_prefs", 0);
    }

    /** A background thread's exception is printed and kept for await, instead of CrashHandler ending the JVM. */
    public static void catchCrashes() {
        uncaught = null;
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            uncaught = e;
            e.printStackTrace();
        });
    }

    /** A new process has no local receivers: drops those earlier tests left in support-v4's static LocalBroadcastManager. */
    public static void forgetLocalReceivers() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Starts the service as Android does: a new instance, created and handed the intent. */
    public static <T extends Service> ServiceController<T> run(Class<T> service, Intent intent) {
        return Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /** Runs the main looper until done holds (at most about 30 s); returns done. */
    public static boolean waitFor(BooleanSupplier done) {
        return waitFor(done, () -> { });
    }

    private static boolean waitFor(BooleanSupplier done, Runnable eachTurn) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            eachTurn.run();
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return done.getAsBoolean();
    }

    /** waitFor, failing on a timeout or on a background thread's exception caught since catchCrashes. */
    public static void await(BooleanSupplier done) {
        waitFor(() -> uncaught != null || done.getAsBoolean());
        ShadowLooper.idleMainLooper();
        if (uncaught != null) throw new AssertionError("background thread failed", uncaught);
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /**
     * waitFor, running meanwhile the services of the given classes and SenderService that the app
     * started, as Android would; the starts of other services are dropped (and listed in seen).
     */
    @SuppressWarnings("unchecked")
    public static boolean pump(BooleanSupplier done, Class<?>... services) {
        if (seenFor != app()) { // a new test
            seen.clear();
            ran.clear();
            seenFor = app();
        }
        List<Class<?>> toRun = new ArrayList<>(List.of(services));
        toRun.add(SenderService.class);
        return waitFor(done, () -> {
            for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
                String name = next.getComponent() == null ? "" : next.getComponent().getClassName();
                seen.add(name);
                for (Class<?> c : toRun) {
                    if (c.getName().equals(name)) {
                        ran.add(run((Class<Service>) c, next).get());
                        break;
                    }
                }
            }
        });
    }

    /** True once the last service of this class that pump ran has stopped itself. */
    public static boolean stopped(Class<?> service) {
        for (int i = ran.size() - 1; i >= 0; i--) {
            if (service.isInstance(ran.get(i))) {
                return shadowOf(ran.get(i)).isStoppedBySelf();
            }
        }
        return false;
    }

    /** A LoginCallback that keeps the result codes it gets. */
    public static final class Codes extends LoginCallback {
        public final List<Integer> codes = new CopyOnWriteArrayList<>();

        public Codes() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            codes.add(resultCode);
            super.onReceiveResult(resultCode, resultData);
        }

        public void onSuccess() {
        }

        public void onError(LoginError error) {
        }

        public void onProgress(String msg) {
        }
    }

    /**
     * Alice signs in (her driver GUID and sign-in time, as the SSO screen leaves them) and
     * RegistratorService registers her with the stand-in server, which brings the config.
     * Returns the result codes it sent, once it has sent 101, 201 or 202.
     */
    public static List<Integer> register() {
        AppServices.getDataStore().setDriverGuid(ALICE);
        AppServices.getDataStore().setLastLoginTime(System.currentTimeMillis());
        Codes cb = new Codes();
        app().startService(new Intent(app(), RegistratorService.class).setAction("com.S.app.R.perform_reg")
                .putExtra("receiver", cb));
        pump(() -> cb.codes.contains(101) || cb.codes.contains(201) || cb.codes.contains(202),
                RegistratorService.class);
        return cb.codes;
    }

    /** The logo and icon the config names are saved, and no download of them is still writing its file. */
    public static boolean logoAndIconSaved() {
        return AppServices.getDataStore().getLogoVersion() != null && AppServices.getDataStore().getIconVersion() != null
                && !imageDownloadsRunning();
    }

    /** An ImageDownloader thread is still at work (a config applied twice starts a second download of each image). */
    public static boolean imageDownloadsRunning() {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().endsWith(".ImageDownloader")));
    }

    /**
     * A trip as the trip recorder makes one (DriveAppHooks.createTripData, from the last tracked
     * location): 12 points going north from 40.7, -74.0, all six scores at score.
     */
    public static TripData trip(long start, int minutes, double miles, int score) {
        TripData trip = hooks().createTripData(start, start + minutes * 60000L, miles,
                AppServices.getDataStore().getLastTrackedLocation());
        trip.setScores(score, new int[]{score, score, score, score, score, score});
        ArrayList<DrvLocation> route = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            route.add(new DrvLocation(40.7 + i * 0.001, -74.0, 0));
        }
        trip.setLocations(route);
        return trip;
    }

    /** Ends the trip as the recorder does: DriveAppHooks.onTripEnd writes its tips and keeps it. */
    public static TripData endTrip(TripData trip) {
        hooks().onTripEnd(new HashMap<>(), trip, app(), 0, 100, null);
        return trip;
    }

    /** A server that takes connections (http://127.0.0.1:its port) and never answers. */
    public static ServerSocket stalledServer() throws IOException {
        return new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Runs each request on a thread of its own; true when all have ended within the seconds given. */
    public static boolean endWithin(int seconds, BaseRequest... requests) throws InterruptedException {
        List<Thread> threads = new ArrayList<>();
        for (BaseRequest request : requests) {
            Thread t = new Thread(request::doRequest);
            t.setDaemon(true);
            t.start();
            threads.add(t);
        }
        long end = System.currentTimeMillis() + seconds * 1000L;
        for (Thread t : threads) {
            t.join(Math.max(1, end - System.currentTimeMillis()));
        }
        return threads.stream().noneMatch(Thread::isAlive);
    }

    private static DriveAppHooks hooks() {
        return (DriveAppHooks) AppController.getInstance().getComponents().getCallbacks();
    }
}
