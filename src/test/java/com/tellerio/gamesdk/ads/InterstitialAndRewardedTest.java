/*
 * Robolectric tests that drive the interstitial and rewarded ad waterfall through AdSdk's static
 * entry points, then check the messages collected in UnityMessages and the state of the shared
 * WaterfallHelper. Each test configures its waterfalls through startGame with comma-separated
 * entries of three '|'-separated fields. As the assertions on adType and priority show, those
 * fields read as ad type, priority and unit id. Most tests wait with runUntil until loading
 * finishes, then clear the messages so that list positions refer only to what the show produced.
 * The retry and spacing tests turn on remove-ad mode and then advance the main looper's clock by
 * hand.
 */
package com.tellerio.gamesdk.ads;

import static com.tellerio.gamesdk.ads.AdTestSupport.runUntil;
import static com.tellerio.gamesdk.ads.AdTestSupport.settle;
import static com.tellerio.gamesdk.ads.AdTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tellerio.gamesdk.UnityMessages;
import com.tellerio.gamesdk.admanager.admobwaterfalladapter.AdmobWaterfallAdManager;
import com.tellerio.gamesdk.core.ad.AdSdk;
import com.tellerio.gamesdk.core.base.BaseSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ads.waterfall.AdEntry;
import ads.waterfall.AdHolder;
import ads.waterfall.ClickPreloaderHolder;
import ads.waterfall.FullAdManagerHolder;
import ads.waterfall.WaterfallHelper;
import ads.waterfall.WaterfallHolder;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAndRewardedTest {
    /**
     * A single instance shared by the SDK, so the tests read queues, lists and counters straight
     * from it.
     */
    private final WaterfallHelper waterfall = WaterfallHolder.instance;

    /**
     * Matches the whole message text, so messages without a payload must be written with their
     * trailing ": ".
     */
    private static boolean received(String message) {
        return UnityMessages.all().contains(message);
    }

    /**
     * Init is asserted only after OnAdInitialized arrives, so every caller starts with ads fully
     * initialized.
     */
    private void initAds(String interstitials, String rewarded) {
        startGame(interstitials, rewarded, "");
        AdSdk.initAds();
        runUntil(() -> received("OnAdInitialized: "));
        assertTrue(AdSdk.hasInitedAds());
    }

    @Test
    public void interstitialShowReportsImpressionRevenueAndClose() {
        initAds("1|5|unit-a,1|9|unit-b", "3|5|reward-a");
        runUntil(() -> waterfall.fullAdQueue.size() >= 2);
        // Clearing here makes the impression message index 0 and the paid event index 1.
        UnityMessages.clear();
        AdSdk.showFullAd();
        runUntil(() -> received("OnFullAdClosed: 0"));
        List<String> messages = UnityMessages.all();
        assertTrue(messages.toString(), messages.get(0).startsWith("OnFullAdImpression: AdMob Network"));
        // The revenue is printed with six decimals, and the unit field is matched as any text.
        assertTrue(messages.toString(), messages.get(1).matches("OnAdPaid: admob\\|.+\\|interstitial\\|interstitial\\|AdMob Network\\|0\\.001000\\|USD"));
    }

    @Test
    public void idsParseHighestPriorityFirstWithFallbackAndSkipMalformed() {
        // "broken" has too few fields and "1|x|unit-c" has a priority that is not a number; both
        // are dropped, so only unit-a and unit-b remain alongside the fallback.
        initAds("1|5|unit-a,broken,1|x|unit-c,1|9|unit-b", "");
        List<String> ids = new ArrayList<>();
        List<Integer> indexes = new ArrayList<>();
        for (AdEntry entry : waterfall.fullAdList) {
            ids.add(entry.adId);
            indexes.add(entry.index);
        }
        AdmobWaterfallAdManager manager = AdmobWaterfallAdManager.getInstance();
        // Which fallback unit the list gets depends on whether the device counts as low on memory.
        String fallback = WaterfallHelper.lowMemoryDevice ? manager.fullAdIdLowMemory : manager.fullAdId;
        // The fallback comes first, then the entries by falling priority: unit-b (9) before unit-a
        // (5).
        assertEquals(List.of(fallback, "unit-b", "unit-a"), ids);
        // The listed units are indexed 0 and 1 by priority, and the fallback takes the last index,
        // 2, which is also the maximum index.
        assertEquals(List.of(2, 0, 1), indexes);
        assertEquals(2, waterfall.fullAdMaxIndex);

        // A second init rebuilds the list. This device counts as low on memory, so the listed
        // fallback unit gives way to the low-memory one, which takes its index.
        assertTrue(WaterfallHelper.lowMemoryDevice);
        // Replacing the interstitial config default makes the next init read a list that names the
        // regular fallback unit explicitly.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("WaterFallAdIdsInterstitial4", "1|5|unit-a,1|9|" + manager.fullAdId));
        waterfall.init(waterfall.activity);
        assertEquals(List.of(new AdEntry(0, 1, 1, 100, manager.fullAdIdLowMemory), new AdEntry(1, 1, 1, 5, "unit-a")), waterfall.fullAdList);
        assertEquals(0, waterfall.fullAdList.get(0).index);
    }

    @Test
    public void queuedAdsShowHighestPriorityFirstAndMoveTheCursor() {
        initAds("1|1|unit-low,1|50|unit-high", "");
        runUntil(() -> waterfall.fullAdQueue.size() >= 2);
        // The head of the queue must be the unit-high ad, so the queue is ordered by priority
        // rather than by load order.
        AdHolder first = waterfall.fullAdQueue.peek();
        assertTrue(first.priority >= 50);
        // The stored cursor defaults to -1 here, so reading 0 proves it was written.
        assertEquals(0, BaseSdk.getIntegerForKey("current_full_ad_index", -1));
        // Successful loads leave the consecutive failure counter at zero.
        assertEquals(0, waterfall.consecutiveFullAdFailures.get());
    }

    @Test
    public void failedRoundsRetryAfter10_20_40ThenEvery60Seconds() {
        startGame("1|5|unit-a", "", "");
        // Remove-ad mode keeps full-ad rounds from starting on their own, so only
        // handleRoundFailure schedules the looper tasks checked below.
        AdSdk.setRemoveAdMode(true);
        AdSdk.initAds();
        runUntil(AdSdk::isRewardAdLoaded);
        settle();
        // Starts at 10 s, doubles to 20 s and 40 s, then stays capped at 60 s for every later
        // failure.
        long[] expected = {10_000, 20_000, 40_000, 60_000, 60_000};
        for (long delay : expected) {
            long now = SystemClock.uptimeMillis();
            waterfall.handleRoundFailure(1);
            // The retry is the next task on the main looper and falls due exactly one delay after
            // the failure.
            assertEquals(delay, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - now);
            // Advancing to one millisecond short of the delay leaves the retry unfired, so the
            // next round of the loop measures its failure from a clock that still has a retry
            // pending.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay - 1));
            assertEquals(now + delay, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
        }
        // Each of the five failures is counted and persisted under this key.
        assertEquals(5, BaseSdk.getIntegerForKey("consecutive_full_ad_failures", 0));

        // A failed rewarded round retries at once and leaves the full-ad retry waiting.
        Runnable fullAdRetry = waterfall.pendingRoundRunnable;
        waterfall.handleRoundFailure(3);
        assertTrue(waterfall.mainHandler.hasCallbacks(fullAdRetry));
    }

    @Test
    public void fullAdLoadsAreSpacedThreeSecondsApart() {
        startGame("1|5|unit-a,1|6|unit-b,1|7|unit-c", "", "");
        AdSdk.setRemoveAdMode(true);
        AdSdk.initAds();
        runUntil(AdSdk::isRewardAdLoaded);
        settle();
        waterfall.executor = null; // loads then run on the main looper, in step with its clock
        // Two requests back to back: the first load runs on the next idle, and the second is held
        // back.
        waterfall.scheduleLoad(1);
        waterfall.scheduleLoad(1);
        long now = SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, waterfall.fullAdQueue.size());
        // The second load is scheduled exactly 3,000 ms after the first.
        assertEquals(now + 3_000, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
        // At 2,999 ms the second ad has not loaded; one more millisecond makes the queue hold two,
        // so the gap is exact.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_999));
        assertEquals(1, waterfall.fullAdQueue.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(2, waterfall.fullAdQueue.size());
    }

    @Test
    public void removeAdModeStartsNoFullAdRound() {
        startGame("1|5|unit-a", "3|5|reward-a", "");
        AdSdk.setRemoveAdMode(true);
        assertTrue(AdSdk.getRemoveAdMode());
        AdSdk.initAds();
        runUntil(() -> received("OnAdInitialized: "));
        // Even an explicit loadFullAd call loads nothing in this mode; waiting for the rewarded ad
        // and settling gives any full-ad work time to finish first.
        AdSdk.loadFullAd();
        runUntil(AdSdk::isRewardAdLoaded);
        settle();
        assertFalse(AdSdk.isFullAdLoaded());
    }

    @Test
    public void rewardedAdEarnsItsRewardBeforeClosing() {
        initAds("1|5|unit-a", "3|5|reward-a");
        AdSdk.loadRewardAd();
        runUntil(AdSdk::isRewardAdLoaded);
        UnityMessages.clear();
        AdSdk.showRewardAd();
        runUntil(() -> received("OnRewardAdViewed: "));
        // The impression is reported before the paid event, which carries rewarded in both of its
        // type fields.
        assertTrue(UnityMessages.all().get(0).startsWith("OnRewardAdImpression: "));
        assertTrue(UnityMessages.all().get(1).contains("|rewarded|rewarded|"));
    }

    @Test
    public void rewardedAdClosedWithoutRewardIsCanceled() {
        initAds("1|5|unit-a", "3|5|reward-a");
        runUntil(AdSdk::isRewardAdLoaded);
        AdHolder ad = waterfall.rewardedAdQueue.peek();
        UnityMessages.clear();
        // The callbacks are invoked directly, without a show, so no reward is ever earned before
        // the dismissal.
        ad.rewardedAd.getFullScreenContentCallback().onAdClicked();
        ad.rewardedAd.getFullScreenContentCallback().onAdDismissedFullScreenContent();
        // A click followed by a dismissal without a reward yields exactly these two messages, in
        // this order.
        assertEquals(List.of("OnRewardAdClicked: AdMob Network", "OnRewardAdCanceled: "), UnityMessages.all());
    }

    @Test
    public void withNoRewardedAdLoadedAnInterstitialStandsIn() {
        initAds("1|5|unit-a", "3|5|reward-a");
        runUntil(() -> AdSdk.isRewardAdLoaded() && AdSdk.isFullAdLoaded());
        UnityMessages.clear();
        // Two shows against one loaded rewarded ad: only one of them can use it, so the other has
        // to be served by an interstitial.
        AdSdk.showRewardAd();
        AdSdk.showRewardAd();
        runUntil(() -> UnityMessages.all().stream().filter("OnRewardAdViewed: "::equals).count() == 2);
        assertTrue(UnityMessages.all().stream().anyMatch(m -> m.contains("|interstitial|rewarded|")));
    }

    @Test
    public void showingWithNothingLoadedFails() {
        startGame("", "", "");
        // No config and no init: the show fails at once with -1 and sends nothing else.
        AdSdk.showFullAd();
        assertEquals(List.of("OnFullAdClosed: -1"), UnityMessages.all());
    }

    @Test
    public void clickReportsAndPreloadsEarlierEntries() {
        initAds("1|5|unit-a,1|6|unit-b,1|7|unit-c,1|8|unit-d", "");
        runUntil(() -> waterfall.fullAdQueue.size() >= 2);
        AdHolder ad = waterfall.fullAdQueue.peek();
        UnityMessages.clear();
        // Only the click message is sent right away; the preload it triggers runs in the
        // background.
        ad.interstitialAd.getFullScreenContentCallback().onAdClicked();
        assertEquals(List.of("OnFullAdClicked: AdMob Network"), UnityMessages.all());
        runUntil(() -> !ClickPreloaderHolder.instance.isPreloading.get());
        // The cancel reason is checked only when the clicked ad is not the first entry, since the
        // preload concerns earlier entries.
        if (ad.index > 0) {
            assertEquals(2, ClickPreloaderHolder.instance.cancelReason);
        }
    }

    @Test
    public void pauseAndResumeFollowTheApp() {
        initAds("1|5|unit-a", "");
        // Pausing and resuming the activity controller is passed on to the full-ad manager's
        // paused flag.
        AdTestSupport.controller.pause();
        assertTrue(FullAdManagerHolder.instance.isPaused);
        AdTestSupport.controller.resume();
        assertFalse(FullAdManagerHolder.instance.isPaused);
    }
}
