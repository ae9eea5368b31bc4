/*
 * Analytics events and performance traces on Firebase. Events need the context that BaseSdk.init
 * gives; before it they are dropped with a log line. Traces are kept by name while they run;
 * stopping one that is not running does nothing.
 */
package com.tellerio.gamesdk.core.firebase;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.tellerio.gamesdk.core.base.BaseSdk;

import java.util.HashMap;
import java.util.Map;

public class FirebaseSdk {
    private static final String TAG = "FirebaseSdk";
    /**
     * Traces are keyed by name and read or written only inside the synchronized methods. A second
     * startTrace with a name already here replaces the entry, so stopTrace then stops only the
     * newer trace.
     */
    private static final Map<String, Trace> runningTraces = new HashMap<>();

    public static void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    /**
     * Params may be null, as the one-argument overload passes, and go to Firebase as given. The
     * context check runs on every call, so events logged before BaseSdk.init are never replayed
     * later.
     */
    public static void logEvent(String eventName, Bundle params) {
        Context context = BaseSdk.getContext();
        if (context == null) {
            Log.e(TAG, "logEvent before BaseSdk.init, dropped: " + eventName);
            return;
        }
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
    }

    public static synchronized void startTrace(String traceName, HashMap<String, String> attributes) {
        // Attributes are set before start, so they are on the trace from its beginning; null
        // attributes add none.
        Trace trace = FirebasePerformance.getInstance().newTrace(traceName);
        putAttributes(trace, attributes);
        trace.start();
        runningTraces.put(traceName, trace);
    }

    public static synchronized void stopTrace(String traceName, HashMap<String, String> attributes) {
        // The trace is removed before it is stopped, so after this call isTraceRunning is false
        // and the name can be started again. Attributes given here join those set at start.
        Trace trace = runningTraces.remove(traceName);
        if (trace == null) {
            Log.d(TAG, "stopTrace: no running trace " + traceName);
            return;
        }
        putAttributes(trace, attributes);
        trace.stop();
    }

    public static synchronized boolean isTraceRunning(String traceName) {
        return runningTraces.containsKey(traceName);
    }

    private static void putAttributes(Trace trace, HashMap<String, String> attributes) {
        if (attributes != null) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                trace.putAttribute(entry.getKey(), entry.getValue());
            }
        }
    }
}
