/*
 * Wraps the ThinkingData analytics SDK as a lazily created singleton that forwards account
 * binding, properties and events to it, and copies each tracked event to Firebase. init must
 * succeed first: it builds the TDConfig, applies the debug mode, starts the SDK and sets the
 * volatile initialized flag, and every other public method logs a warning and returns when that
 * flag is false. Event parameters arrive as a Bundle or a JSON string; bundleToJson and
 * jsonToBundle convert between them so ThinkingData receives a JSONObject and Firebase a Bundle.
 * Exceptions from the SDK calls are caught and logged rather than thrown.
 */
package com.tellerio.gamesdk.thinkingdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.analytics.TDConfig;

import com.tellerio.gamesdk.core.firebase.FirebaseSdk;
import com.tellerio.gamesdk.core.thinkingdata.IThinkingDataManager;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ThinkingDataManager implements IThinkingDataManager {

    /**
     * Each step has its own try, so a failure in the log switch still lets the mode be set; true
     * selects DEBUG mode, false NORMAL. It runs inside init before TDAnalytics.init, so the mode
     * is on the config the SDK starts with.
     */
    private final void applyConfig(TDConfig config, boolean debugMode) {
        try {
            TDAnalytics.enableLog(debugMode);
        } catch (Exception e) {
            Log.w(TAG, "Failed to apply ThinkingData log switch", e);
        }

        TDConfig.TDMode targetMode = debugMode ? TDConfig.TDMode.DEBUG : TDConfig.TDMode.NORMAL;
        try {
            config.setMode(targetMode);
            Log.d(TAG, "ThinkingData mode set to: " + targetMode);
        } catch (Exception e) {
            Log.w(TAG, "Failed to set ThinkingData mode: " + targetMode, e);
        }
    }

    /**
     * Null yields an empty object, null values are dropped, nested Bundles recurse into nested
     * objects and CharSequence values become plain strings; a key that fails to convert is logged
     * and skipped so the rest still go through. Example: a Bundle with level=3 and name="boss"
     * becomes {"level":3,"name":"boss"}.
     */
    private JSONObject bundleToJson(Bundle bundle) {
        JSONObject jsonObject = new JSONObject();
        if (bundle == null) {
            return jsonObject;
        }

        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value == null) {
                continue;
            }

            try {
                if (value instanceof Bundle) {
                    jsonObject.put(key, bundleToJson((Bundle) value));
                } else if (value instanceof CharSequence) {
                    jsonObject.put(key, value.toString());
                } else {
                    jsonObject.put(key, value);
                }
            } catch (Exception e) {
                Log.w(TAG, "Failed to convert parameter to JSON: " + key, e);
            }
        }

        return jsonObject;
    }

    /**
     * JSON null is skipped, strings, ints, longs, doubles and booleans keep their types, and
     * nested objects and arrays are flattened to their JSON text. Example:
     * {"score":12,"tags":["a"]} gives putInt("score", 12) and putString("tags", "[\"a\"]").
     */
    private Bundle jsonToBundle(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        if (jsonObject == null) {
            return bundle;
        }

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                if (jsonObject.isNull(key)) {
                    continue;
                }

                Object value = jsonObject.get(key);
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof JSONObject) {
                    bundle.putString(key, value.toString());
                } else if (value instanceof JSONArray) {
                    bundle.putString(key, value.toString());
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            } catch (Exception e) {
                Log.w(TAG, "Failed to convert JSON parameter to Bundle: " + key, e);
            }
        }

        return bundle;
    }

    /**
     * A null Bundle selects the no-parameter Firebase call; otherwise Firebase gets a new Bundle
     * built from the caller's. Errors are only logged here, so a Firebase failure does not reach
     * the catch in logEvent after ThinkingData has already tracked the event.
     */
    private void syncToFirebase(String eventName, Bundle parameters) {
        try {
            if (parameters == null) {
                FirebaseSdk.logEvent(eventName);
            } else {
                FirebaseSdk.logEvent(eventName, new Bundle(parameters));
            }
            Log.d(TAG, "Event synced to Firebase: " + eventName);
        } catch (Exception e) {
            Log.w(TAG, "Failed to sync event to Firebase: " + eventName, e);
        }
    }

    private static final String TAG = "ThinkingDataManager";
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile ThinkingDataManager instance;

    /**
     * Written only inside init while holding initLock, and read without locking by every other
     * method; volatile makes a finished init visible to those readers.
     */
    private volatile boolean initialized;
    private final Object initLock = new Object();

    private ThinkingDataManager() {
    }

    public static ThinkingDataManager getInstance() {
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (ThinkingDataManager.class) {
                if (instance == null) {
                    instance = new ThinkingDataManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void boundAccountId(String accountId) {
        if (TextUtils.isEmpty(accountId)) {
            Log.w(TAG, "boundAccountId ignored, accountId is empty");
            return;
        }
        if (!initialized) {
            Log.w(TAG, "boundAccountId ignored, ThinkingData SDK not initialized");
            return;
        }

        try {
            // Pairs with unboundAccountId, which undoes the binding through TDAnalytics.logout.
            TDAnalytics.login(accountId);
            Log.d(TAG, "Account ID bound: " + accountId);
        } catch (Exception e) {
            Log.e(TAG, "Failed to bind account ID: " + accountId, e);
        }
    }

    @Override
    public String getDistinctId() {
        if(!initialized) {
            Log.w(TAG, "getDistinctId ignored, ThinkingData SDK not initialized");
            // Null, not an empty string, signals both this case and a failed lookup below, so
            // callers must check for null.
            return null;
        }

        try {
            String distinctId = TDAnalytics.getDistinctId();
            Log.d(TAG, "Distinct ID retrieved: " + distinctId);
            return distinctId;
        } catch (Exception e) {
            Log.e(TAG, "Failed to get distinct ID", e);
            return null;
        }
    }

    @Override
    public void init(Activity activity, String appId, String serverUrl, boolean debugMode) {
        // The checks run in order: null activity, then empty appId or serverUrl, then a finished
        // init; each returns without changing state, so a rejected call can be made again.
        if (activity == null) {
            Log.e(TAG, "init: activity is null, aborting ThinkingData initialization");
            return;
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(serverUrl)) {
            Log.e(TAG, "init: appId or serverUrl is empty, aborting ThinkingData initialization");
            return;
        }
        if (initialized) {
            Log.w(TAG, "ThinkingData SDK already initialized");
            return;
        }
        // The second check inside the lock covers two threads that both passed the unlocked one,
        // so only one runs the setup at a time and none runs it after a success.
        synchronized (initLock) {
            if (initialized) {
                return;
            }
            try {
                TDConfig config = TDConfig.getInstance(activity, appId, serverUrl);
                applyConfig(config, debugMode);
                TDAnalytics.init(config);
                // Bit mask of auto-tracked event types
                TDAnalytics.enableAutoTrack(63);
                // Set only after every setup call returned; if any throws, the flag stays false
                // and a later init starts again from the beginning.
                initialized = true;
                Log.i(TAG, "ThinkingData SDK initialized successfully with auto tracking enabled");
            } catch (Exception e) {
                Log.e(TAG, "Failed to initialize ThinkingData SDK", e);
            }
        }
    }

    @Override
    public void logEvent(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            Log.w(TAG, "logEvent ignored, eventName is empty");
            return;
        }
        if (!initialized) {
            Log.w(TAG, "logEvent ignored, ThinkingData SDK not initialized: " + eventName);
            return;
        }

        try {
            // ThinkingData is tracked first, and the Firebase copy is sent only if that call did
            // not throw.
            TDAnalytics.track(eventName);
            Log.d(TAG, "Event tracked: " + eventName);
            syncToFirebase(eventName, null);
        } catch (Exception e) {
            Log.e(TAG, "Failed to track event: " + eventName, e);
        }
    }

    @Override
    public void setPublicProperty(String propertyName, String propertyValue) {
        if (TextUtils.isEmpty(propertyName)) {
            Log.w(TAG, "setPublicProperty ignored, propertyName is empty");
            return;
        }
        if (!initialized) {
            Log.w(TAG, "setPublicProperty ignored, ThinkingData SDK not initialized: " + propertyName);
            return;
        }

        try {
            JSONObject properties = new JSONObject();
            // A null propertyValue leaves this object empty, because JSONObject.put with a null
            // value removes the key.
            properties.put(propertyName, propertyValue);
            TDAnalytics.setSuperProperties(properties);
            Log.d(TAG, "Public property set: " + propertyName + " = " + propertyValue);
        } catch (Exception e) {
            Log.e(TAG, "Failed to set public property: " + propertyName, e);
        }
    }

    @Override
    public void setUserProperty(String propertyName, String propertyValue) {
        if (TextUtils.isEmpty(propertyName)) {
            Log.w(TAG, "setUserProperty ignored, propertyName is empty");
            return;
        }
        if (!initialized) {
            Log.w(TAG, "setUserProperty ignored, ThinkingData SDK not initialized: " + propertyName);
            return;
        }

        try {
            JSONObject properties = new JSONObject();
            properties.put(propertyName, propertyValue);
            // Uses userSet rather than the setSuperProperties call of setPublicProperty, so the
            // value is attached to the user profile instead of to each later event.
            TDAnalytics.userSet(properties);
            Log.d(TAG, "User property set: " + propertyName + " = " + propertyValue);
        } catch (Exception e) {
            Log.e(TAG, "Failed to set user property: " + propertyName, e);
        }
    }

    @Override
    public void unboundAccountId() {
        if (!initialized) {
            Log.w(TAG, "unboundAccountId ignored, ThinkingData SDK not initialized");
            return;
        }

        try {
            TDAnalytics.logout();
            Log.d(TAG, "Account ID unbound");
        } catch (Exception e) {
            Log.e(TAG, "Failed to unbind account ID", e);
        }
    }

    @Override
    public void logEvent(String eventName, Bundle parameters) {
        if (TextUtils.isEmpty(eventName)) {
            Log.w(TAG, "logEvent ignored, eventName is empty");
            return;
        }
        if (!initialized) {
            Log.w(TAG, "logEvent ignored, ThinkingData SDK not initialized: " + eventName);
            return;
        }

        try {
            // ThinkingData gets the converted JSON, but Firebase gets a Bundle built from the
            // original parameters, so entries bundleToJson dropped or failed on still reach
            // Firebase.
            JSONObject properties = bundleToJson(parameters);
            TDAnalytics.track(eventName, properties);
            Log.d(TAG, "Event tracked with parameters: " + eventName);
            syncToFirebase(eventName, parameters);
        } catch (Exception e) {
            Log.e(TAG, "Failed to track event with parameters: " + eventName, e);
        }
    }

    @Override
    public void logEvent(String eventName, String propertiesJson) {
        if (TextUtils.isEmpty(eventName)) {
            Log.w(TAG, "logEvent ignored, eventName is empty");
            return;
        }
        if (!initialized) {
            Log.w(TAG, "logEvent ignored, ThinkingData SDK not initialized: " + eventName);
            return;
        }
        try {
            // A null or empty string tracks the event with no properties; malformed JSON throws
            // JSONException here, before anything is tracked, and is logged below only as a
            // warning.
            JSONObject properties = TextUtils.isEmpty(propertiesJson)
                    ? new JSONObject()
                    : new JSONObject(propertiesJson);
            TDAnalytics.track(eventName, properties);
            Log.d(TAG, "Event tracked with JSON string parameters: " + eventName);
            // Firebase receives the parsed object turned back into a Bundle, so nested objects and
            // arrays arrive there as JSON text.
            syncToFirebase(eventName, jsonToBundle(properties));
        } catch (JSONException e) {
            Log.w(TAG, "Invalid JSON string for logEvent: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Failed to track event with JSON string parameters: " + eventName, e);
        }
    }

}
