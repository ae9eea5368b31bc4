package com.tellerio.gamesdk.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tellerio.gamesdk.UnityMessages;
import com.tellerio.gamesdk.admanager.admobwaterfalladapter.AdmobWaterfallAdManager;
import com.tellerio.gamesdk.core.ad.AdSdk;
import com.tellerio.gamesdk.core.base.BaseSdk;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ads.waterfall.BannerAdLibHolder;
import ads.waterfall.FullAdManagerHolder;
import ads.waterfall.NativeWaterfallHolder;
import ads.waterfall.RewardedWaterfallHolder;
import ads.waterfall.WaterfallHelper;
import ads.waterfall.WaterfallHolder;

/** Starts the game's ads as the game does, on a fresh waterfall, and runs the main looper for them. */
final class AdTestSupport {
    static final Duration FRAME = Duration.ofMillis(16);
    static ActivityController<Activity> controller;

    static Activity startGame(String interstitialIds, String rewardedIds, String bannerIds) {
        // The ad views loop their call-to-action animation. With the choreographer paused, frames
        // come only as the clock moves, one per FRAME, instead of endlessly at one instant.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(FRAME);
        controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        BaseSdk.init(activity, false);
        resetWaterfall();
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("WaterFallAdIdsInterstitial4", interstitialIds);
        defaults.put("WaterFallAdIdsRewarded4", rewardedIds);
        defaults.put("WaterFallAdIdsBannerNew4", bannerIds);
        defaults.put("BannerDisplayIntervalMs", 7000);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
        AdSdk.init(activity, "Game", "dev@example.com", "", "", false, new String[0]);
        UnityMessages.clear();
        return activity;
    }

    /** The waterfall lives in static holders: each test starts it as a new app run would. */
    static void resetWaterfall() {
        WaterfallHelper w = WaterfallHolder.instance;
        w.adsInitialized.set(false);
        w.fullAdList.clear();
        w.rewardedAdList.clear();
        w.bannerAdList.clear();
        w.fullAdQueue.clear();
        w.rewardedAdQueue.clear();
        w.fullAdIndex.set(0);
        w.rewardedAdIndex.set(0);
        w.memoryFullIndex.set(0);
        w.memoryRewardedIndex.set(0);
        w.bannerAdIndex = 0;
        w.consecutiveFullAdFailures.set(0);
        w.bannerFailureCount.set(0);
        w.taskQueue.clear();
        w.dispatchScheduled = false;
        w.roundTimerStarted.set(false);
        w.fallbackAttempted.set(false);
        w.fallbackLoading.set(false);
        w.pendingRoundRunnable = null;
        FullAdManagerHolder.instance.isPaused = false;
        RewardedWaterfallHolder.manager.paused = false;
        NativeWaterfallHolder.manager.paused = false;
        AdmobWaterfallAdManager.getInstance().removeAdMode = false;
        BannerAdLibHolder.INSTANCE.cleanup();
        BannerAdLibHolder.INSTANCE.container = null;
    }

    /** Runs the main looper, and lets the waterfall's threads work, until the condition holds or 10 s pass. */
    static void runUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached; Unity got " + UnityMessages.all());
            }
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets time pass on the main looper, running what falls due, with the threads' work in between. */
    static void advance(Duration duration) {
        for (long ms = 0; ms < duration.toMillis(); ms += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            settle();
        }
    }

    static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
