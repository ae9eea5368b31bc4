/*
 * Stand-in for the AppsFlyer SDK (the served 6.13.0 lacks the ad-revenue API the SDK calls). It records and logs what it is given, under the tag "AppsFlyer"; after start it delivers
 * conversion data to the listener: with no attribution server behind it, every install is organic.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    public static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog " + debug);
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init " + devKey);
        conversionListener = listener;
        return this;
    }

    public void enableTCFDataCollection(boolean enable) {
        Log.i(TAG, "enableTCFDataCollection " + enable);
    }

    public void start(Context context) {
        Log.i(TAG, "start");
        if (conversionListener != null) {
            Map<String, Object> conversionData = new HashMap<>();
            conversionData.put("af_status", "Organic");
            conversionData.put("is_first_launch", true);
            conversionListener.onConversionDataSuccess(conversionData);
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
    }

    public void logAdRevenue(AFAdRevenueData adRevenueData, Map<String, Object> additionalParameters) {
        Log.i(TAG, "logAdRevenue " + adRevenueData + " " + additionalParameters);
    }
}
