package com.priritra.mobilegateway.driveapp.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.priritra.mobilegateway.driveapp.gateway.api.LoginCallback;
import com.pririvia.io.network.light.SenderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Runs the services the app starts (as Android would) until a condition holds. */
final class AppTestSupport {
    static final String ALICE = "7f3c2a10-51d4-4c8e-9a61-1b2c3d4e5f01";
    /** Class names of every service start seen by pump, run or not. */
    static final List<String> seen = new CopyOnWriteArrayList<>();
    /** The services pump ran, last one last. */
    static final List<Service> ran = new CopyOnWriteArrayList<>();

    private AppTestSupport() {
    }

    /** Starts the services of the given classes (and SenderService) that the app asked for. */
    @SuppressWarnings("unchecked")
    static boolean pump(BooleanSupplier done, Class<?>... run) {
        Application app = RuntimeEnvironment.getApplication();
        List<Class<?>> allowed = new java.util.ArrayList<>(Arrays.asList(run));
        allowed.add(SenderService.class);
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                seen.add(next.getComponent().getClassName());
                for (Class<?> c : allowed) {
                    if (c.getName().equals(next.getComponent().getClassName())) {
                        ran.add(Robolectric.buildService((Class<Service>) c, next).create().startCommand(0, 1).get());
                    }
                }
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return done.getAsBoolean();
    }

    /** True once the last service of this class that pump ran has stopped itself. */
    static boolean stopped(Class<?> service) {
        for (int i = ran.size() - 1; i >= 0; i--) {
            if (service.isInstance(ran.get(i))) {
                return shadowOf(ran.get(i)).isStoppedBySelf();
            }
        }
        return false;
    }

    static void start(Class<?> service, Intent intent) {
        RuntimeEnvironment.getApplication().startService(intent.setClass(RuntimeEnvironment.getApplication(), service));
    }

    /** A LoginCallback that keeps the result codes it gets. */
    static final class Codes extends LoginCallback {
        final List<Integer> codes = new CopyOnWriteArrayList<>();

        Codes() {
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

    /** Signs in as Alice and registers through RegistratorService; returns the result codes. */
    static List<Integer> register() {
        ran.clear();
        seen.clear();
        AppServices.getDataStore().setPushDeviceKey(ALICE);
        AppServices.getDataStore().setLastLoginTime(System.currentTimeMillis());
        Codes cb = new Codes();
        start(RegistratorService.class, new Intent("com.S.app.R.perform_reg").putExtra("receiver", cb));
        pump(() -> cb.codes.contains(101) || cb.codes.contains(201) || cb.codes.contains(202),
                RegistratorService.class);
        return cb.codes;
    }
}
