/*
 * Contract of an attribution manager: initialisation, ad and purchase revenue, and events.
 */
package com.tellerio.gamesdk.core.attribution;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;

/**
 * AttrSdk casts the class it finds by name to this interface, so that manager class must implement
 * it.
 */
public interface IAttrManager {
    /**
     * There are two initialisation overloads, one taking an Activity and one an Application.
     * Otherwise their parameters are the same.
     */
    void initialize(Activity activity, String devkey, String baseKey, boolean isDebug);
    void initialize(Application application, String devkey, String baseKey, boolean isDebug);
    void trackAdRevenue(String adNetwork, String adPlatform, String adType, String adUnitId, double revenue, String originalCurrency);
    /**
     * This overload adds rateCurrency; AttrSdk calls only the six-argument form.
     */
    void trackAdRevenue(String adNetwork, String adPlatform, String adType, String adUnitId, double revenue, String originalCurrency, String rateCurrency);
    void trackEvent(String eventName);
    void trackEvent(String eventName, HashMap<String, Object> eventValuesMap);
    void trackPurchaseRevenue(double revenue, String currency);
    /**
     * extraMsg is typed Object, so each implementation decides what it accepts.
     */
    void trackPurchaseRevenue(double revenue, String currency, Object extraMsg);
}
