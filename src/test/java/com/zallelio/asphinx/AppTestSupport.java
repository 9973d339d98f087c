package com.zallelio.asphinx;

import android.os.Looper;

import com.zallelio.xmldata.globaldata;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import standin.service.AccessWebService;

/** Starts the stand-in web service once, logs the app's globals in, and waits for worker-thread replies. */
final class AppTestSupport {
    static final String USER = "Administrator";
    static final String PASSWORD = "admin123";
    private static AccessWebService service;

    private AppTestSupport() {
    }

    /** A fresh stand-in service for each test, so the site's data starts from its seed. */
    static AccessWebService startService() {
        if (service != null) {
            service.stop();
        }
        service = AccessWebService.start(0);
        return service;
    }

    static String serviceUrl() {
        return "http://127.0.0.1:" + service.port() + "/WebService/AccessWS.asmx";
    }

    /** What LoginActivity leaves behind after a successful log-in, against a fresh service. */
    static AccessWebService loggedIn() {
        AccessWebService service = startService();
        globaldata.gUserNameString = USER;
        globaldata.gPasswardString = PASSWORD;
        globaldata.webServerURLString = serviceUrl();
        globaldata.gsRTimeEventNum = 20;
        globaldata.gsRTimeEventTimes = 0;
        globaldata.gsRTimeControlTimes = 0;
        return service;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
