/*
 * Stand-in for Firebase Performance Monitoring: a trace that logs its name, attributes and length under the tag
 * "FirebaseTrace" when it stops.
 */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    public static final String TAG = "FirebaseTrace";
    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private long startedAt;

    public Trace(String name) {
        this.name = name;
    }

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        Log.i(TAG, name + " " + (SystemClock.elapsedRealtime() - startedAt) + "ms " + attributes);
    }
}
