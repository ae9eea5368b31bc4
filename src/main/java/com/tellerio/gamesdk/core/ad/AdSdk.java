/*
 * Static facade the game calls for ads. An init overload resolves the adapter through
 * AdManagerFactory and passes setup values to it, and every later call forwards to that shared
 * adManager. Until some init finds an adapter, each call only logs and returns 0, false or "". The
 * on* methods carry adapter events the other way, to CallbackManager.
 */
package com.tellerio.gamesdk.core.ad;

import android.app.Activity;
import android.util.Log;

import com.tellerio.gamesdk.core.base.CallbackManager;

public class AdSdk {
    /**
     * Null until an init finds an adapter. Each init replaces it with whatever the factory
     * returns, so an init that finds nothing sets it back to null.
     */
    public static IAdManager adManager;
    /**
     * Written only by the AppLovin-key init overload; "" until then.
     */
    public static String appLovinSdkKey = "";
    
    public static void init(Activity activity, String publisherName, String contactEmail, String privacyUrl, String termsUrl, boolean removeAdMode, String[] testDeviceIds) {
        // Adapters always receive a non-null, possibly empty array of test device ids.
        if (testDeviceIds == null) {
            testDeviceIds = new String[0];
        }
        
        adManager = AdManagerFactory.getAdManager();
        if (adManager != null) {
            adManager.initManager(activity, publisherName, contactEmail, privacyUrl, termsUrl, removeAdMode, testDeviceIds);
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
        }
    }

    /**
     * Variant that passes a signature SHA1 instead of removeAdMode, with the same test device
     * normalization.
     */
    public static void init(Activity activity, String publisherName, String contactEmail, String privacyUrl, String termsUrl, String signatureSHA1, String[] testDeviceIds) {
        if (testDeviceIds == null) {
            testDeviceIds = new String[0];
        }
        
        adManager = AdManagerFactory.getAdManager();
        if (adManager != null) {
            adManager.initManager(activity, publisherName, contactEmail, privacyUrl, termsUrl, signatureSHA1, testDeviceIds);
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
        }
    }
    
    /**
     * Init with an AppLovin SDK key (optional).
     */
    public static void init(Activity activity, String publisherName, String contactEmail, String privacyUrl, String termsUrl, boolean removeAdMode, String appLovinSDKKey) {
        // The key becomes "" when null and is stored before the adapter is resolved, so
        // getAppLovinSdkKey returns it even when no adapter is found.
        if (appLovinSDKKey == null) {
            appLovinSDKKey = "";
        }
        
        // Store the key for later use
        AdSdk.appLovinSdkKey = appLovinSDKKey;
        
        adManager = AdManagerFactory.getAdManager();
        if (adManager != null) {
            // Passes the stored field, which equals the normalized parameter.
            adManager.initManager(activity, publisherName, contactEmail, privacyUrl, termsUrl, removeAdMode, AdSdk.appLovinSdkKey);
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
        }
    }
    
    /**
     * Get the AppLovin SDK key
     */
    public static String getAppLovinSdkKey() {
        // Returns "" unless the key-based init has run.
        return appLovinSdkKey;
    }
    
    public static void initAds() {
        if (adManager != null) {
            // Needs an earlier init; otherwise it only logs.
            adManager.initAds();
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
        }
    }

    public static String getSignatureSHA1() {
        if (adManager != null) {
            return adManager.getSignatureSHA1();
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
            // "" is returned when no adapter is present.
            return "";
        }
    }

    // Set removeAdMode
    public static void setRemoveAdMode(boolean mode) {
        if (adManager != null) {
            adManager.setRemoveAdMode(mode);
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
        }
    }

    // Get removeAdMode
    public static boolean getRemoveAdMode() {
        if (adManager != null) {
            return adManager.getRemoveAdMode();
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
            // Without an adapter, removeAdMode reads as off.
            return false;
        }
    }
    
    // Set win width
    public static void setWinWidth(int width) {
        if (adManager != null) {
            adManager.setWinWidth(width);
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
        }
    }

    // Banner ads functions
    public static float getBannerAdHeight() {
        if (adManager != null) {
            return adManager.getBannerAdHeight();
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
            // Without an adapter the banner height is 0.
            return 0;
        }
    }

    public static float getBannerAdHeightWithScale() {
        if (adManager != null) {
            return adManager.getBannerAdHeightWithScale();
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
            return 0;
        }
    }
    
    public static void loadBannerAd() {
        if (adManager != null) {
            adManager.loadBannerAd();
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
        }
    }
    
    public static void showBannerAd(boolean showTestAd) {
        if (adManager != null) {
            // showTestAd is forwarded unchanged to the adapter.
            adManager.showBannerAd(showTestAd);
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
        }
    }
    
    public static void removeBannerAd() {
        if (adManager != null) {
            adManager.removeBannerAd();
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
        }
    }

    // Open ads functions
    public static void loadOpenAd() {
        if (adManager != null) {
            adManager.loadOpenAd();
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
        }
    }
    
    public static boolean isOpenAdLoaded() {
        if (adManager != null) {
            return adManager.isOpenAdLoaded();
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
            return false;
        }
    }
    
    public static void showOpenAd() {
        if (adManager != null) {
            adManager.showOpenAd();
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
        }
    }

    // Interstitial ads functions
    public static void loadFullAd() {
        if (adManager != null) {
            adManager.loadFullAd();
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
        }
    }
    
    public static boolean isFullAdLoaded() {
        if (adManager != null) {
            return adManager.isFullAdLoaded();
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
            return false;
        }
    }
    
    public static void showFullAd() {
        if (adManager != null) {
            adManager.showFullAd();
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
        }
    }

    // Reward ads functions
    public static void loadRewardAd() {
        if (adManager != null) {
            adManager.loadRewardAd();
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
        }
    }
    
    public static boolean isRewardAdLoaded() {
        if (adManager != null) {
            return adManager.isRewardAdLoaded();
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
            return false;
        }
    }
    
    public static void showRewardAd() {
        if (adManager != null) {
            adManager.showRewardAd();
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
        }
    }

    public static boolean isBannerLoaded() {
        if (adManager != null) {
            return adManager.isBannerLoaded();
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
            return false;
        }
    }

    public static boolean isBannerAdVisible() {
        if (adManager != null) {
            return adManager.isBannerAdVisible();
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
            return false;
        }
    }

    public static boolean hasInitedAds() {
        if (adManager != null) {
            // Without an adapter this reads false, the same as not yet initialized.
            return adManager.hasInitedAds();
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
            return false;
        }
    }

    // Callback functions
    public static void onAdInitialized() {
        // Event methods forward to CallbackManager whether or not adManager is set, except the
        // full-screen and reward load callbacks.
        CallbackManager.onAdInitialized();
    }

    public static void onPaidEvent(String adPlatform, String adSource, String adUnitName, String adFormat, String currencyCode, double value, String networkName) {
        // Revenue details go through unchanged.
        CallbackManager.onPaidEvent(adPlatform, adSource, adUnitName, adFormat, currencyCode, value, networkName);
    }

    // Banner callbacks
    public static void onBannerAdLoaded() {
        CallbackManager.onBannerAdLoaded();
    }
    
    public static void onBannerAdLoadFailed(int errorCode) {
        CallbackManager.onBannerAdLoadFailed(errorCode);
    }
    
    public static void onBannerAdShown() {
        CallbackManager.onBannerAdShown();
    }
    
    public static void onBannerAdImpression(String adUnitId) {
        CallbackManager.onBannerAdImpression(adUnitId);
    }
    
    public static void onBannerAdClicked(String adUnitId) {
        CallbackManager.onBannerAdClicked(adUnitId);
    }

    // Open callbacks
    public static void onOpenAdLoaded() {
        CallbackManager.onOpenAdLoaded();
    }
    
    public static void onOpenAdLoadFailed(int errorCode) {
        CallbackManager.onOpenAdLoadFailed(errorCode);
    }
    
    public static void onOpenAdClosed() {
        CallbackManager.onOpenAdClosed();
    }

    // Full callbacks
    public static void onFullAdLoaded() {
        if (adManager != null) {
            // Forwarded only while an adapter is set; otherwise the event is dropped with a log.
            CallbackManager.onFullAdLoaded();
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
        }
    }
    
    public static void onFullAdLoadFailed(int errorCode) {
        CallbackManager.onFullAdLoadFailed(errorCode);
    }
    
    public static void onFullAdClosed(int adStatus) {
        // adStatus is passed through unchanged.
        CallbackManager.onFullAdClosed(adStatus);
    }
    
    public static void onFullAdImpression(String adUnitId) {
        CallbackManager.onFullAdImpression(adUnitId);
    }
    
    public static void onFullAdClicked(String adUnitId) {
        CallbackManager.onFullAdClicked(adUnitId);
    }

    // Reward callbacks
    public static void onRewardAdLoaded() {
        if (adManager != null) {
            // Forwarded only while an adapter is set, like onFullAdLoaded.
            CallbackManager.onRewardAdLoaded();
        } else {
            Log.e("AdSDK", "AdManager not found. Please check your implementations");
        }
    }
    
    public static void onRewardAdLoadFailed(int errorCode) {
        CallbackManager.onRewardAdLoadFailed(errorCode);
    }
    
    public static void onRewardAdImpression(String adUnitId) {
        CallbackManager.onRewardAdImpression(adUnitId);
    }
    
    public static void onRewardAdViewed() {
        CallbackManager.onRewardAdViewed();
    }
    
    public static void onRewardAdCanceled() {
        CallbackManager.onRewardAdCanceled();
    }
    
    public static void onRewardAdClicked(String adUnitId) {
        CallbackManager.onRewardAdClicked(adUnitId);
    }
}
