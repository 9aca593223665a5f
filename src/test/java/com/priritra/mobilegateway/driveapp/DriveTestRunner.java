package com.priritra.mobilegateway.driveapp;

import android.support.v4.content.LocalBroadcastManager;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/**
 * Robolectric's runner with httpclient 4.5 and the stand-in server taken from the host class
 * path, so android-all's old org.apache.http copies do not shadow them, and with the stand-in
 * server running. After each test, support-v4's LocalBroadcastManager (a static singleton that
 * outlives the test's application) forgets the receivers of that test's screens and services, and
 * the test's image downloads end, so that they write no file into the next test's application.
 */
public class DriveTestRunner extends RobolectricTestRunner {
    public DriveTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        stubserver.StubServer.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("stubserver.")
                .build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void afterTest(Method method) {
            for (int i = 0; i < 500 && TestSteps.imageDownloadsRunning(); i++) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
            super.afterTest(method);
        }
    }
}
