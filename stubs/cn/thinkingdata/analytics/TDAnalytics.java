/*
 * Stand-in for the ThinkingData analytics SDK, which is not served here. Each tracked event is logged under the tag "TDAnalytics" with the super properties merged
 * into its own; the distinct id is the bound account id, else one id generated per run.
 */
package cn.thinkingdata.analytics;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

public class TDAnalytics {
    public static final String TAG = "TDAnalytics";
    private static final String generatedId = UUID.randomUUID().toString();
    private static final JSONObject superProperties = new JSONObject();
    private static String accountId;

    public static void enableLog(boolean enable) {
    }

    public static void init(TDConfig config) {
        Log.i(TAG, "init " + config.appId + " " + config.serverUrl + " " + config.mode);
    }

    public static void enableAutoTrack(int autoTrackTypes) {
        Log.i(TAG, "enableAutoTrack " + autoTrackTypes);
    }

    public static void track(String eventName) {
        track(eventName, new JSONObject());
    }

    public static synchronized void track(String eventName, JSONObject properties) {
        JSONObject merged = new JSONObject();
        try {
            copy(superProperties, merged);
            copy(properties, merged);
        } catch (JSONException e) {
            Log.e(TAG, "track " + eventName, e);
        }
        // Only logged here; the SDK uploads events to the configured server.
        Log.i(TAG, "track " + eventName + " " + getDistinctId() + " " + merged);
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }

    public static synchronized void login(String id) {
        accountId = id;
    }

    public static synchronized void logout() {
        accountId = null;
    }

    public static synchronized String getDistinctId() {
        return accountId != null ? accountId : generatedId;
    }

    public static synchronized void setSuperProperties(JSONObject properties) {
        try {
            copy(properties, superProperties);
        } catch (JSONException e) {
            Log.e(TAG, "setSuperProperties", e);
        }
    }

    public static void userSet(JSONObject properties) {
        Log.i(TAG, "userSet " + getDistinctId() + " " + properties);
    }
}
