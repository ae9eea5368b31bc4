/*
 * Contract each ad-network adapter fulfils so AdSdk can forward calls without knowing the network.
 * AdManagerFactory reaches implementations through a static getInstance. The three initManager
 * overloads mirror AdSdk.init and differ only in their last two arguments: removeAdMode with test
 * device ids, a signature SHA1 with test device ids, or removeAdMode with an AppLovin SDK key.
 */
package com.tellerio.gamesdk.core.ad;

import android.app.Activity;

/**
 * Ad manager interface
 * Each ad network implementation implements this interface
 */
public interface IAdManager {
    /**
     * AdSdk always passes a non-null, possibly empty testDeviceIds array.
     */
    void initManager(Activity activity, String publisherName, String contactEmail, String privacyUrl, String termsUrl, boolean removeAdMode, String[] testDeviceIds);
    void initManager(Activity activity, String publisherName, String contactEmail, String privacyUrl, String termsUrl, String signatureSHA1, String[] testDeviceIds);
    /**
     * appLovinSdkKey is non-null when it comes from AdSdk and is "" when no key was given.
     */
    void initManager(Activity activity, String publisherName, String contactEmail, String privacyUrl, String termsUrl, boolean removeAdMode, String appLovinSdkKey);
    void initAds();
    boolean hasInitedAds();
    String getSignatureSHA1();

    // Set removeAdMode
    void setRemoveAdMode(boolean mode);

    // Get removeAdMode
    boolean getRemoveAdMode();
    
    // Set win width
    void setWinWidth(int width);
    
    // Banner ads functions
    void loadBannerAd();
    void showBannerAd(boolean showTestAd);
    void removeBannerAd();

    // Banner ads properties
    float getBannerAdHeight();
    float getBannerAdHeightWithScale();
    boolean isBannerLoaded();
    boolean isBannerAdVisible();
    
    // Open ads functions
    void loadOpenAd();
    boolean isOpenAdLoaded();
    void showOpenAd();

    // Interstitial ads functions
    void loadFullAd();
    boolean isFullAdLoaded();
    void showFullAd();
    
    // Reward ads functions
    void loadRewardAd();
    boolean isRewardAdLoaded();
    void showRewardAd();
}
