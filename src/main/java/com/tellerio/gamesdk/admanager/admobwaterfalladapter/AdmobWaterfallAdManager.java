/*
 * The AdMob waterfall adapter that AdManagerFactory finds: it keeps the game's ad settings, starts
 * the waterfall (WaterfallHelper and the format libraries it wires) and hands each AdSdk job to
 * the library that does it. It also holds the fallback ad units the waterfall adds to each list:
 * Google's published test units for each format.
 */
package com.tellerio.gamesdk.admanager.admobwaterfalladapter;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdSize;
import com.tellerio.gamesdk.core.ad.AdSdk;
import com.tellerio.gamesdk.core.ad.IAdManager;

import ads.waterfall.AdHolder;
import ads.waterfall.AdLifecycleObserver;
import ads.waterfall.AdManagerHolder;
import ads.waterfall.BannerAdLibHolder;
import ads.waterfall.FullAdManagerHolder;
import ads.waterfall.NativeWaterfallHolder;
import ads.waterfall.OpenWaterfallHolder;
import ads.waterfall.RewardedWaterfallHolder;
import ads.waterfall.WaterfallHelper;
import ads.waterfall.WaterfallHolder;
import waterfall.banner.WaterfallBannerManager;

/**
 * getInstance returns the object kept in AdManagerHolder.adManager, not a field of this class. The
 * ad state lives in the holder singletons (WaterfallHolder, BannerAdLibHolder and others) that the
 * methods below read and change.
 */
public class AdmobWaterfallAdManager implements IAdManager {
    private static final String TAG = "AdSdk-WaterFall";

    public final String fullAdId = "ca-app-pub-3940256099942544/8691691433";
    public final String fullAdIdLowMemory = "ca-app-pub-3940256099942544/1033173712";
    public final String rewardedAdId = "ca-app-pub-3940256099942544/5224354917";
    /**
     * The rewarded low-memory unit holds the same string as rewardedAdId.
     */
    public final String rewardedAdIdLowMemory = "ca-app-pub-3940256099942544/5224354917";
    public final String openAdId = "ca-app-pub-3940256099942544/2247696110";
    /**
     * The banner unit has the "type|priority|id" form described at getBannerAdId, unlike the other
     * units, which are bare ids.
     */
    public final String bannerAdId = "5|100|ca-app-pub-3940256099942544/9214589741";

    public Activity activity;
    public boolean removeAdMode = false;
    public String[] testDeviceIds = new String[0];
    public String signatureSHA1 = "";
    public String appLovinSdkKey = "";
    public AdLifecycleObserver lifecycleObserver;

    public static AdmobWaterfallAdManager getInstance() {
        return AdManagerHolder.adManager;
    }

    /**
     * The three initManager overloads each set activity plus a different subset of fields; the
     * fields an overload does not touch keep their earlier values. For example, the signatureSHA1
     * overload leaves removeAdMode at its default of false.
     */
    @Override
    public void initManager(Activity activity, String publisherName, String contactEmail, String privacyUrl, String termsUrl, boolean removeAdMode, String[] testDeviceIds) {
        this.activity = activity;
        this.removeAdMode = removeAdMode;
        this.testDeviceIds = testDeviceIds;
    }

    @Override
    public void initManager(Activity activity, String publisherName, String contactEmail, String privacyUrl, String termsUrl, String signatureSHA1, String[] testDeviceIds) {
        this.activity = activity;
        this.signatureSHA1 = signatureSHA1;
        this.testDeviceIds = testDeviceIds;
    }

    @Override
    public void initManager(Activity activity, String publisherName, String contactEmail, String privacyUrl, String termsUrl, boolean removeAdMode, String appLovinSdkKey) {
        this.activity = activity;
        this.removeAdMode = removeAdMode;
        this.appLovinSdkKey = appLovinSdkKey;
    }

    /**
     * Starts the waterfall once: reads the ad lists, wires the format libraries, follows the app's
     * pause and resume, starts the first rounds, then reports OnAdInitialized.
     */
    @Override
    public void initAds() {
        // Without an activity from initManager, this returns before OnAdInitialized is reported,
        // so the caller gets no callback at all.
        if (activity == null) {
            Log.e(TAG, "initAds: call AdSdk.init first.");
            return;
        }
        WaterfallHelper waterfall = WaterfallHolder.instance;
        // getAndSet makes the first call the only one that runs setup, even with concurrent
        // callers. The flag turns true before waterfall.init runs, so hasInitedAds can already
        // return true while setup is still in progress.
        if (!waterfall.adsInitialized.getAndSet(true)) {
            waterfall.init(activity);
            lifecycleObserver = new AdLifecycleObserver();
            waterfall.checkNeedLoadNextRound();
        }
        // This is reported on every call that passes the activity check, including repeat calls
        // that skip setup.
        AdSdk.onAdInitialized();
    }

    @Override
    public boolean hasInitedAds() {
        return WaterfallHolder.instance.adsInitialized.get();
    }

    @Override
    public String getSignatureSHA1() {
        return signatureSHA1;
    }

    @Override
    public void setRemoveAdMode(boolean mode) {
        removeAdMode = mode;
    }

    @Override
    public boolean getRemoveAdMode() {
        return removeAdMode;
    }

    /** The banner's width follows the game's window width, in pixels. */
    @Override
    public void setWinWidth(int width) {
        WaterfallBannerManager banner = BannerAdLibHolder.INSTANCE;
        banner.screenWidth = width;
        if (banner.activity != null) {
            // The width is turned into dp before the adaptive size is asked for. For example, 1080
            // px at density 3.0 gives 360 dp. Without an activity, only screenWidth is stored and
            // adSize keeps its old value.
            banner.adSize = AdSize.getPortraitAnchoredAdaptiveBannerAdSize(banner.activity, (int) (width / banner.density));
        }
    }

    /** The banner fallback unit, as "type|priority|id". */
    public String getBannerAdId() {
        return bannerAdId;
    }

    public boolean isChromeBook() {
        return activity != null && activity.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    // Banner ads

    @Override
    public void loadBannerAd() {
        // Banners go through loadNextAdAsync, while interstitial and rewarded loads use
        // startLoadAdRound with 1 and 3.
        WaterfallHolder.instance.loadNextAdAsync(4);
    }

    @Override
    public void showBannerAd(boolean showTestAd) {
        BannerAdLibHolder.INSTANCE.showBannerAd(showTestAd);
    }

    @Override
    public void removeBannerAd() {
        WaterfallBannerManager banner = BannerAdLibHolder.INSTANCE;
        // The cleanup and timer reset run together on the main thread, and cleanup comes first, so
        // the timer starts after the old banner is cleared.
        banner.runOnMainThread(() -> {
            banner.cleanup();
            banner.initDisplayTimer();
        });
    }

    @Override
    public float getBannerAdHeight() {
        return BannerAdLibHolder.INSTANCE.mDisplayedAdViewHeight;
    }

    @Override
    public float getBannerAdHeightWithScale() {
        return BannerAdLibHolder.INSTANCE.mHeightInDp;
    }

    @Override
    public boolean isBannerLoaded() {
        WaterfallBannerManager banner = BannerAdLibHolder.INSTANCE;
        // A banner counts as loaded when one waits in pendingAd, or when currentAdType holds any
        // value other than 1.
        return banner.pendingAd != null || banner.currentAdType != 1;
    }

    @Override
    public boolean isBannerAdVisible() {
        return BannerAdLibHolder.INSTANCE.showing;
    }

    // Open ads

    @Override
    public void loadOpenAd() {
        // Open ads always load the fixed openAdId, outside the waterfall queues.
        OpenWaterfallHolder.manager.loadOpenAd(openAdId);
    }

    @Override
    public boolean isOpenAdLoaded() {
        return OpenWaterfallHolder.manager.isOpenAdLoaded();
    }

    @Override
    public void showOpenAd() {
        OpenWaterfallHolder.manager.showOpenAd();
    }

    // Interstitial ads

    @Override
    public void loadFullAd() {
        WaterfallHolder.instance.startLoadAdRound(1);
    }

    @Override
    public boolean isFullAdLoaded() {
        return !WaterfallHolder.instance.fullAdQueue.isEmpty();
    }

    @Override
    public void showFullAd() {
        // poll removes the head of the queue, or returns null when it is empty. A null leads to
        // the failure path in showQueuedFullAd.
        showQueuedFullAd(WaterfallHolder.instance.fullAdQueue.poll(), false);
    }

    /** Shows a queued interstitial (type 1) or native ad (type 2); with none, the show fails. */
    public void showQueuedFullAd(AdHolder adHolder, boolean asRewarded) {
        // With nothing queued, the failure callback depends on the caller. A rewarded request gets
        // onRewardAdCanceled, and an interstitial request gets onFullAdClosed(-1).
        if (adHolder == null) {
            Log.w(TAG, "showFullAd: no full ad loaded.");
            if (asRewarded) {
                AdSdk.onRewardAdCanceled();
            } else {
                AdSdk.onFullAdClosed(-1);
            }
        } else if (adHolder.adType == 2) {
            NativeWaterfallHolder.manager.showNativeAd(adHolder, asRewarded);
        } else {
            // Any adType other than 2 is treated as an interstitial.
            FullAdManagerHolder.instance.requestShow(adHolder, asRewarded);
        }
    }

    // Reward ads

    @Override
    public void loadRewardAd() {
        WaterfallHolder.instance.startLoadAdRound(3);
    }

    @Override
    public boolean isRewardAdLoaded() {
        return !WaterfallHolder.instance.rewardedAdQueue.isEmpty();
    }

    /** Shows a rewarded ad; with none loaded, a queued full ad stands in for it. */
    @Override
    public void showRewardAd() {
        AdHolder adHolder = WaterfallHolder.instance.rewardedAdQueue.poll();
        if (adHolder != null) {
            RewardedWaterfallHolder.manager.showRewardedAdOnUiThread(adHolder);
        } else {
            // If both queues are empty, showQueuedFullAd receives null with asRewarded true, so
            // the caller sees onRewardAdCanceled.
            showQueuedFullAd(WaterfallHolder.instance.fullAdQueue.poll(), true);
        }
    }

    // Revenue and lifecycle

    /** After an interstitial's revenue, the full-ad queue is topped up. */
    public void onFullAdPaid() {
        // Only the full-ad round check runs here, unlike onPaidEventHandled, which runs the wider
        // check.
        WaterfallHolder.instance.checkFullAdRound();
    }

    /** After a rewarded or native ad's revenue, both queues are topped up. */
    public void onPaidEventHandled() {
        WaterfallHolder.instance.checkNeedLoadNextRound();
    }

    public void onPause() {
        // Each format library gets its own paused flag, so all four must be set here and cleared
        // again in onResume.
        FullAdManagerHolder.instance.isPaused = true;
        RewardedWaterfallHolder.manager.paused = true;
        NativeWaterfallHolder.manager.paused = true;
        BannerAdLibHolder.INSTANCE.onPause();
    }

    public void onResume() {
        FullAdManagerHolder.instance.isPaused = false;
        RewardedWaterfallHolder.manager.paused = false;
        NativeWaterfallHolder.manager.paused = false;
        BannerAdLibHolder.INSTANCE.onResume();
        // Loading rounds start again only after initAds has set the flag, so resuming before
        // initialisation starts no requests.
        if (hasInitedAds()) {
            WaterfallHolder.instance.checkNeedLoadNextRound();
        }
    }
}
