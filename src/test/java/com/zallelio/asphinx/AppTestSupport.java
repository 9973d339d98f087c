package com.zallelio.asphinx;

import android.os.Looper;

import com.zallelio.util.MD5util;
import com.zallelio.xmldata.globaldata;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Shadows;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.service.AccessWebService;

/** Starts the stand-in web service, logs the app's globals in, calls its site, and waits for worker-thread replies. */
final class AppTestSupport {
    static final String USER = "Administrator";
    static final String PASSWORD = "admin123";
    private static AccessWebService service;
    private static HttpServer replies;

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

    /**
     * Points the app at a server whose every reply carries this result XML, escaped as the site sends it;
     * null gives a SOAP response with no result, as a method returning null does.
     */
    static void answerWith(String result) throws IOException {
        if (replies != null) {
            replies.stop(0);
        }
        String response = result == null ? "<Response xmlns=\"http://tempuri.org/\"/>" : "<Response xmlns=\"http://tempuri.org/\"><Result>"
                + result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</Result></Response>";
        byte[] body = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + response
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        replies = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        replies.createContext("/", x -> {
            x.getRequestBody().readAllBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        replies.start();
        globaldata.webServerURLString = "http://127.0.0.1:" + replies.getAddress().getPort() + "/WebService/AccessWS.asmx";
    }

    /** Calls the current stand-in's site directly, signed as the user, with name/value pairs. */
    static String call(String method, String... params) throws IOException {
        String timeStamp = "20260101000000";
        Map<String, String> p = new HashMap<>(Map.of("AppKey", USER, "TimeStamp", timeStamp,
                "ValidCode", MD5util.getStringMD5String(timeStamp + PASSWORD)));
        for (int i = 0; i < params.length; i += 2) {
            p.put(params[i], params[i + 1]);
        }
        return service.site().call(method, p);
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
