package com.priritra.mobilegateway.driveapp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner with httpclient 4.5 and the stand-in server taken from the host class
 * path, so android-all's old org.apache.http copies do not shadow them, and with the stand-in
 * server running.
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
}
