/*
 * Picks the ad-network adapter at run time by class name, so the core only depends on whichever
 * adapter module is present. getAdManager tries the AdMob waterfall, plain AdMob and MAX adapters
 * in that fixed order and keeps the first that loads. Each candidate must have a static
 * no-argument getInstance that returns an IAdManager.
 */
package com.tellerio.gamesdk.core.ad;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * AdManager factory - auto-detects and loads the available implementation
 */
public class AdManagerFactory {
    private static final String TAG = "AdSDK-AdManagerFactory";

    public static IAdManager createAdManager(String className) {
        try {
            Class<?> adManagerClass = Class.forName(className);
            Method method = adManagerClass.getDeclaredMethod("getInstance");
            // getInstance is static, so invoke gets a null receiver. A null result counts as not
            // found and lets the next candidate be tried.
            return (IAdManager) method.invoke(null);
        } catch (ClassNotFoundException e) {
            // A missing adapter is expected and logged only at debug level; other reflection
            // failures are logged as errors with the stack trace.
            Log.d(TAG, "Class not found: " + className);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.e(TAG, "Failed to load AdManager from class: " + className, e);
        }

        return null;
    }

    public static IAdManager getAdManager() {
        IAdManager adManager = createAdManager("com.tellerio.gamesdk.admanager.admobwaterfalladapter.AdmobWaterfallAdManager");

        if (adManager == null) {
            // Try to find AdmobAdManager using reflection
            adManager = createAdManager("com.tellerio.gamesdk.admanager.admobadapter.AdmobAdManager");
        }

        if (adManager == null) {
            // Try to find MaxAdManager using reflection
            adManager = createAdManager("com.tellerio.gamesdk.admanager.maxadapter.MaxAdManager");
        }

        // None of the three loaded, so null is returned and the caller must handle it.
        if (adManager == null) {
            Log.e(TAG, "getAdManager: No supported AdManager found. Please include either AdmobWaterfall, Admob or Max implementation.");
        }

        return adManager;
    }
}
