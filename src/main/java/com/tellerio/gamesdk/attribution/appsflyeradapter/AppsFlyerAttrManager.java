/*
 * Reports attribution, ad revenue, purchases and custom events to AppsFlyer, and mirrors custom
 * events to Firebase. initialize(Application) must run first. It stores the application and the
 * locale country in static fields, registers an AppsFlyerConversionListener whose callbacks
 * produce the data extractAttribution parses, and starts the SDK. The tracking methods read those
 * statics on every call, and all revenue values pass through applyDebugRevenue, which replaces
 * them when debugMode is set.
 */
package com.tellerio.gamesdk.attribution.appsflyeradapter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.tellerio.gamesdk.core.attribution.IAttrManager;
import com.tellerio.gamesdk.core.attribution.RevenueRateUtil;
import com.tellerio.gamesdk.core.firebase.FirebaseSdk;

import java.util.HashMap;
import java.util.Map;

import attribution.appsflyer.AppsFlyerConversionListener;
import attribution.appsflyer.AttrManagerHolder;
import attribution.appsflyer.DmaCountrySet;

/**
 * AppsFlyer 归因管理器。
 *
 * <p>归因数据由 {@link AppsFlyerConversionListener} 回调产生。
 * 使用 {@code media_source} 作为渠道名，{@code campaign} 作为广告计划标识。</p>
 */
public class AppsFlyerAttrManager implements IAttrManager {

    private static final String TAG = "AttrSDK-AppsFlyer";

    /**
     * Static and shared by all instances; it stays null until initialize(Application) runs, and
     * every logEvent call passes it.
     */
    public static Application application;
    /**
     * Country code from the default locale, attached to every ad revenue event; it is empty until
     * initialize runs or when the locale carries no country.
     */
    public static String country = "";
    public static final DmaCountrySet dmaCountries = new DmaCountrySet();
    /**
     * Set from the isDebug flag in initialize; when true, applyDebugRevenue replaces
     * every reported revenue.
     */
    public boolean debugMode = false;
    public static AppsFlyerAttrManager getInstance() {
        // Returns the instance held by AttrManagerHolder rather than creating one.
        return AttrManagerHolder.INSTANCE;
    }

    /**
     * 从 AppsFlyer 回调数据中提取归因渠道与广告计划信息。
     *
     * <ul>
     *   <li>{@code "Organic"} → network=organic, campId=organic</li>
     *   <li>{@code "Non-organic"} → network=media_source 或 defaultValue, campId=campaign 或 defaultValue</li>
     *   <li>其他 → network=defaultValue, campId=defaultValue</li>
     * </ul>
     *
     * @param conversionData AppsFlyer 归因回调数据
     * @param defaultValue   默认渠道名与广告计划标识
     * @return String[2]: [0]=network(渠道名), [1]=campId(广告计划)
     */
    public static String[] extractAttribution(Map conversionData, String defaultValue) {
        String network = defaultValue;
        String campId = defaultValue;

        // Example with defaultValue "unknown": a null map returns ["unknown", "unknown"], and a
        // map without af_status leaves afStatus empty, so the last branch gives the same result.
        if (conversionData == null) return new String[]{network, campId};

        String afStatus = "";
        if (conversionData.containsKey("af_status")) {
            Object val = conversionData.get("af_status");
            if (val != null) afStatus = val.toString();
        }

        if ("Organic".equals(afStatus)) {
            Log.d(TAG, "extractAttribution: Organic user detected");
            network = "organic";
            campId = "organic";
        } else if ("Non-organic".equals(afStatus)) {
            // 非自然量 → 提取投放数据
            String mediaSource = defaultValue;
            // Missing, null or empty values keep the default, so {af_status: "Non-organic",
            // media_source: "", campaign: "c1"} with defaultValue "unknown" yields ["unknown",
            // "c1"].
            if (conversionData.containsKey("media_source")) {
                Object val = conversionData.get("media_source");
                if (val != null) {
                    String ms = val.toString();
                    if (!ms.isEmpty()) {
                        mediaSource = ms;
                    }
                }
            }
            network = mediaSource;

            String campaign = defaultValue;
            if (conversionData.containsKey("campaign")) {
                Object val = conversionData.get("campaign");
                if (val != null) {
                    String c = val.toString();
                    if (!c.isEmpty()) {
                        campaign = c;
                    }
                }
            }

            campId = campaign;
            Log.d(TAG, "extractAttribution: Non-organic user, network=" + network + ", campaign=" + campId);
        } else {
            Log.d(TAG, "extractAttribution: Unknown af_status=" + afStatus);
        }

        return new String[]{network, campId};
    }

    @Override
    public void initialize(Activity activity, String devkey, String baseKey,
                           boolean isDebug) {
        // Only logs; nothing is initialized here, so callers have to use the Application overload.
        Log.e(TAG, "initialize: AppsFlyerAttrManager doesn't support this initialize method, use the other initialize method instead.");
    }

    @Override
    public void initialize(Application application, String devkey, String baseKey,
                          boolean isDebug)  {
        // Appsflyer 不支持 初始化传入Activity
        this.application = application;
        // Locale.getCountry returns an empty string when the locale has no country.
        country = application.getResources().getConfiguration().locale.getCountry();
        // The same flag turns on AppsFlyer debug logging and the revenue override in
        // applyDebugRevenue.
        this.debugMode = isDebug;
        if (isDebug) {
            AppsFlyerLib.getInstance().setDebugLog( true );
        }
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener(this);
        // init receives the conversion listener, and the TCF setting is applied before start, the
        // call order the AppsFlyer SDK expects; start then uses the stored application.
        AppsFlyerLib.getInstance().init(devkey, conversionDataListener, application);
        if (dmaCountries.contains(country)) {
            AppsFlyerLib.getInstance().enableTCFDataCollection(true);
            Log.d(TAG, "initialize: TCF data collection enabled for DMA country: " + country);
        }
        AppsFlyerLib.getInstance().start(this.application);
    }

    @Override
    public void trackAdRevenue(String adNetwork, String adPlatform, String adType,
                              String adUnitId, double revenue, String originalCurrency) {

        AFAdRevenueData adRevenueData;
        // An empty network name is reported as "unknown". adPlatform is matched
        // case-insensitively, so "admob" maps to GOOGLE_ADMOB and any other platform to
        // APPLOVIN_MAX.
        String network = adNetwork.isEmpty() ? "unknown" : adNetwork;
        // This overload passes revenue through unchanged apart from the debug override; only the
        // rateCurrency overload adjusts it with RevenueRateUtil.
        double usdRevenue = applyDebugRevenue(revenue);

        if(adPlatform.equalsIgnoreCase("AdMob")) {
            adRevenueData = new AFAdRevenueData(network, MediationNetwork.GOOGLE_ADMOB,
                    originalCurrency, usdRevenue);
        } else {
            adRevenueData = new AFAdRevenueData(network, MediationNetwork.APPLOVIN_MAX,
                    originalCurrency, usdRevenue);
        }

        Map<String, Object> extraParameters = new HashMap<>();
        extraParameters.put("country", country);
        extraParameters.put("ad_unit", adUnitId);
        extraParameters.put("ad_type", adType);
        AppsFlyerLib.getInstance().logAdRevenue(adRevenueData, extraParameters);
    }

    @Override
    public void trackAdRevenue(String adNetwork, String adPlatform, String adType,
                              String adUnitId, double revenue, String originalCurrency,
                              String rateCurrency) {

        AFAdRevenueData adRevenueData;
        String network = adNetwork.isEmpty() ? "unknown" : adNetwork;
        // The RevenueRateUtil adjustment runs before the debug override, so in debug mode the
        // reported value is 0.01 whatever the adjusted amount.
        double usdRevenue = RevenueRateUtil.calculateAdjustedRevenue(revenue, rateCurrency);
        usdRevenue = applyDebugRevenue(usdRevenue);

        if(adPlatform.equalsIgnoreCase("AdMob")) {
            adRevenueData = new AFAdRevenueData(network, MediationNetwork.GOOGLE_ADMOB,
                    originalCurrency, usdRevenue);
        } else {
            adRevenueData = new AFAdRevenueData(network, MediationNetwork.APPLOVIN_MAX,
                    originalCurrency, usdRevenue);
        }

        Map<String, Object> extraParameters = new HashMap<>();

        extraParameters.put("country", country);
        extraParameters.put("ad_unit", adUnitId);
        extraParameters.put("ad_type", adType);

       AppsFlyerLib.getInstance().logAdRevenue(adRevenueData, extraParameters);

    }

    @Override
    public void trackEvent(String eventName) {

        AppsFlyerLib.getInstance().logEvent(this.application, eventName, null);   //  将app事件log到AppsFlyer平台
        FirebaseSdk.logEvent(eventName);
    }

    @Override
    public void trackPurchaseRevenue(double revenue, String currency) {

        // The amount is adjusted by RevenueRateUtil.calculateAdjustedIAPRevenue before the debug
        // override; the currency goes to AppsFlyer unchanged.
        double revenueAfterRemoveTax = RevenueRateUtil.calculateAdjustedIAPRevenue(revenue);
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(AFInAppEventParameterName.CURRENCY,  currency);
        eventValues.put(AFInAppEventParameterName.REVENUE, applyDebugRevenue(revenueAfterRemoveTax));
        AppsFlyerLib.getInstance().logEvent(this.application, AFInAppEventType.PURCHASE, eventValues);
    }

    @Override
    public void trackPurchaseRevenue(double revenue, String currency, Object extraMsg) {

        double revenueAfterRemoveTax = RevenueRateUtil.calculateAdjustedIAPRevenue(revenue);
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(AFInAppEventParameterName.CURRENCY,  currency);
        eventValues.put(AFInAppEventParameterName.REVENUE, applyDebugRevenue(revenueAfterRemoveTax));
        AppsFlyerLib.getInstance().logEvent(this.application, AFInAppEventType.PURCHASE, eventValues);
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> eventValuesMap) {

        // AppsFlyer always receives the map as given, including null; only the Firebase side needs
        // converting.
        AppsFlyerLib.getInstance().logEvent(this.application, eventName, eventValuesMap);   //  将app事件log到AppsFlyer平台

        // Null or empty values fall back to the plain Firebase event, so no empty Bundle is sent.
        if (eventValuesMap == null || eventValuesMap.isEmpty()) {
            FirebaseSdk.logEvent(eventName);
            return;
        }

        // 将 Map 转换为 Firebase 事件 Bundle
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : eventValuesMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // Types without a Bundle putter here are stored as their toString text, e.g. a Short 5
            // becomes "5", and null values are dropped.
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value != null) {
                bundle.putString(key, value.toString());
            }
        }

        FirebaseSdk.logEvent(eventName, bundle);
    }

    /**
     * Outside debug mode the value is returned as is. In debug mode every value becomes 0.01: 2.5
     * is logged and replaced, while 0.01 passes without a log line.
     */
    public final double applyDebugRevenue(double revenue) {
        if (!debugMode) {
            return revenue;
        }

        double overrideRevenue = 0.01;
        if (revenue != overrideRevenue) {
            Log.d(TAG, "Debug mode revenue override. original=" + revenue
                    + ", override=" + overrideRevenue);
        }
        return overrideRevenue;
    }

}
