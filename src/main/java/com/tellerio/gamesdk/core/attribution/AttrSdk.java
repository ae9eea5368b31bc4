/*
 * Static facade the SDK's parts use to report revenue. It forwards to the attribution manager,
 * found once by class name the way AdManagerFactory finds ad managers; without one, the call is
 * dropped with a log line.
 */
package com.tellerio.gamesdk.core.attribution;

import com.tellerio.gamesdk.core.base.SdkComponents;

public class AttrSdk {
    private static final String TAG = "AttrSdk";
    private static final String MANAGER_CLASS = "com.tellerio.gamesdk.attribution.appsflyeradapter.AppsFlyerAttrManager";

    private static IAttrManager attrManager;
    private static boolean searched;

    private static synchronized IAttrManager getAttrManager() {
        if (!searched) {
            searched = true;
            attrManager = (IAttrManager) SdkComponents.find(MANAGER_CLASS, TAG);
        }
        return attrManager;
    }

    public static void trackAdRevenue(String adNetwork, String adPlatform, String adType, String adUnitId, double revenue, String currency) {
        IAttrManager manager = getAttrManager();
        if (manager != null) manager.trackAdRevenue(adNetwork, adPlatform, adType, adUnitId, revenue, currency);
    }

    public static void trackPurchaseRevenue(double revenue, String currency) {
        IAttrManager manager = getAttrManager();
        if (manager != null) manager.trackPurchaseRevenue(revenue, currency);
    }

    public static void trackPurchaseRevenue(double revenue, String currency, Object extraMsg) {
        IAttrManager manager = getAttrManager();
        if (manager != null) manager.trackPurchaseRevenue(revenue, currency, extraMsg);
    }
}
