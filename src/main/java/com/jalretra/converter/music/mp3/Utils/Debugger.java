/*
 * Builds a report from parameters set one by one and logs it when one of the send methods runs.
 * Every send method funnels into send with its own source prefix, and send empties the parameter
 * map, so callers set their parameters just before sending. The map is static and shared by every
 * caller in the process.
 */
package com.jalretra.converter.music.mp3.Utils;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects name/value pairs about a failure and writes them, with the stack trace for an
 * exception, to the Android log under the tag "debug". Nothing leaves the phone.
 */
public class Debugger {
    private static final String TAG = "debug";
    /**
     * Insertion order is kept, so the report lists parameters in the order they were set; setting
     * a name again replaces its value in place.
     */
    private static final Map<String, String> params = new LinkedHashMap<>();

    public static synchronized void setParam(String name, String value) {
        params.put(name, value);
    }

    public static void sendLog() {
        send("", null);
    }

    public static void sendException(Throwable e) {
        send("", e);
    }

    public static void sendLogGrabber1() {
        send("Grabber1 ", null);
    }

    public static void sendExceptionGrabber1(Throwable e) {
        send("Grabber1 ", e);
    }

    public static void sendLogGrabber2() {
        send("Grabber2 ", null);
    }

    public static void sendExceptionGrabber2(Throwable e) {
        send("Grabber2 ", e);
    }

    public static void sendLogGrabber3() {
        send("Grabber3 ", null);
    }

    public static void sendExceptionGrabber3(Throwable e) {
        send("Grabber3 ", e);
    }

    public static void sendLogGrabber4() {
        send("Grabber4 ", null);
    }

    public static void sendExceptionGrabber4(Throwable e) {
        send("Grabber4 ", e);
    }

    public static void sendLogGrabber5() {
        send("Grabber5 ", null);
    }

    public static void sendExceptionGrabber5(Throwable e) {
        send("Grabber5 ", e);
    }

    private static synchronized void send(String source, Throwable e) {
        // E.g. setParam("Location", "X") then sendLogGrabber2() logs "Grabber2 report:" followed
        // by the line "Location: X".
        StringBuilder report = new StringBuilder(source).append("report:");
        for (Map.Entry<String, String> param : params.entrySet()) {
            report.append('\n').append(param.getKey()).append(": ").append(param.getValue());
        }
        // Clearing here means parameters never carry over into the next report, even one from
        // another source.
        params.clear();
        if (e != null) {
            Log.e(TAG, report.toString(), e);
        } else {
            Log.e(TAG, report.toString());
        }
    }
}
