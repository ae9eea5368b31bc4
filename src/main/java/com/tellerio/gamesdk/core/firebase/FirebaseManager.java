/*
 * The SDK's Firebase events for ads and consent, and its reads of Remote Config. An unset string
 * reads as "" and an unset number as 0.
 */
package com.tellerio.gamesdk.core.firebase;

import android.os.Bundle;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Builds a Bundle of parameters for each ad or failure event and hands it to FirebaseSdk.logEvent.
 * It also reads single Remote Config values through the shared FirebaseRemoteConfig instance. Both
 * revenue overloads log under the event name ad_impression, with value and currency exactly as
 * passed.
 */
public class FirebaseManager {

    /**
     * Logs the event with no parameter Bundle, through the one-argument FirebaseSdk.logEvent.
     */
    public static void logNullParamEvent(String eventName) {
        FirebaseSdk.logEvent(eventName);
    }

    public static void logAdEvent(String eventName, String adType) {
        Bundle params = new Bundle();
        params.putString("ad_type", adType);
        FirebaseSdk.logEvent(eventName, params);
    }

    public static void logAdFailEvent(String eventName, String adType, int errorCode, String errorMessage) {
        Bundle params = new Bundle();
        params.putString("ad_type", adType);
        // error_code is stored as an int parameter beside the string parameters ad_type and
        // error_message.
        params.putInt("error_code", errorCode);
        params.putString("error_message", errorMessage);
        FirebaseSdk.logEvent(eventName, params);
    }

    public static void logAdRevenue(String adPlatform, String adSource, String adFormat, String adUnitName,
                                    double value, String currency, String adType) {
        // The shorter overload fills placement with an empty string, so the parameter is always
        // present in the event, just empty.
        logAdRevenue(adPlatform, adSource, adFormat, "", adUnitName, value, currency, adType);
    }

    public static void logAdRevenue(String adPlatform, String adSource, String adFormat, String placement,
                                    String adUnitName, double value, String currency, String adType) {
        Bundle params = new Bundle();
        params.putString("ad_platform", adPlatform);
        params.putString("ad_source", adSource);
        params.putString("ad_format", adFormat);
        params.putString("placement", placement);
        params.putString("ad_unit_name", adUnitName);
        params.putDouble("value", value);
        params.putString("currency", currency);
        params.putString("ad_type", adType);
        FirebaseSdk.logEvent("ad_impression", params);
    }

    public static String getStringRemoteConfig(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    public static int getIntRemoteConfig(String key) {
        // getLong returns a long and the cast keeps only its low 32 bits, so out-of-range values
        // wrap: 4294967297 becomes 1.
        return (int) FirebaseRemoteConfig.getInstance().getLong(key);
    }
}
