/*
 * Drives the banner part of the ad waterfall through AdSdk in Robolectric, as the game would, and
 * checks what lands in the activity's content view and which Unity messages are logged. Each test
 * calls startBanners, which resets the static waterfall, configures only banner ids and waits for
 * OnAdInitialized. The banner field is that same static manager, so tests read its pendingAd,
 * views and timer directly. Some tests skip loading and hand loaded ads straight to the manager or
 * to its native listener. In these configs an entry's first |-separated field is 5 for a standard
 * banner and 4 for a native one.
 */
package com.tellerio.gamesdk.ads;

import static com.tellerio.gamesdk.ads.AdTestSupport.advance;
import static com.tellerio.gamesdk.ads.AdTestSupport.runUntil;
import static com.tellerio.gamesdk.ads.AdTestSupport.settle;
import static com.tellerio.gamesdk.ads.AdTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.tellerio.gamesdk.R;
import com.tellerio.gamesdk.UnityMessages;
import com.tellerio.gamesdk.admanager.admobwaterfalladapter.NativeBannerView;
import com.tellerio.gamesdk.core.ad.AdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import ads.waterfall.AdEntry;
import ads.waterfall.BannerAdLibHolder;
import ads.waterfall.NativeAdLoadedListener;
import waterfall.banner.WaterfallBannerManager;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    /**
     * The first test expects this id on the shown banner and in OnAdPaid, although its config
     * names std-a.
     */
    private static final String TEST_BANNER = "ca-app-pub-3940256099942544/9214589741";
    /**
     * The static manager behind AdSdk's banners; startGame cleans it up, so state from an earlier
     * test does not carry over into its views.
     */
    private final WaterfallBannerManager banner = BannerAdLibHolder.INSTANCE;

    /**
     * Looks through every Unity message logged since startGame cleared the log, and is true once
     * any of them starts with prefix.
     */
    private static boolean received(String prefix) {
        return UnityMessages.all().stream().anyMatch(m -> m.startsWith(prefix));
    }

    /**
     * Only a visible AdView that is a direct child of the content view counts, so a hidden banner
     * or a native banner view gives null.
     */
    private static AdView bannerIn(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AdView && content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (AdView) content.getChildAt(i);
            }
        }
        return null;
    }

    private Activity startBanners(String bannerIds) {
        // Interstitial and rewarded ids are empty, so only banners are configured.
        Activity activity = startGame("", "", bannerIds);
        AdSdk.initAds();
        runUntil(() -> received("OnAdInitialized"));
        return activity;
    }

    @Test
    public void loadedBannerShowsAtTheBottomCentreAndReports() {
        Activity activity = startBanners("5|10|std-a");
        AdSdk.loadBannerAd();
        runUntil(AdSdk::isBannerLoaded);
        AdSdk.showBannerAd(true);
        // Waits for both messages before the view tree and the rest of the log are checked.
        runUntil(() -> received("OnBannerAdShown") && received("OnAdPaid"));
        AdView shown = bannerIn(activity);
        assertEquals(TEST_BANNER, shown.getAdUnitId());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) shown.getLayoutParams()).gravity);
        assertTrue(AdSdk.isBannerAdVisible());
        assertTrue(AdSdk.getBannerAdHeight() > 0);
        // The scaled height is the pixel height divided by the display density; for example, 150
        // px at density 3 gives 50.
        assertEquals(AdSdk.getBannerAdHeight() / activity.getResources().getDisplayMetrics().density, AdSdk.getBannerAdHeightWithScale(), 0.01f);
        assertTrue(received("OnBannerAdImpression: AdMob Network"));
        // The | characters are escaped because matches takes a regex, and the trailing .* accepts
        // whatever follows the fourth field.
        assertTrue(UnityMessages.all().stream().anyMatch(m -> m.matches("OnAdPaid: admob\\|" + TEST_BANNER + "\\|banner\\|banner\\|.*")));
    }

    @Test
    public void hiddenBannerIsKeptShownAgainAndRemoved() {
        Activity activity = startBanners("5|10|std-a");
        AdSdk.loadBannerAd();
        runUntil(AdSdk::isBannerLoaded);
        AdSdk.showBannerAd(true);
        runUntil(() -> bannerIn(activity) != null);
        AdView shown = bannerIn(activity);

        AdSdk.showBannerAd(false);
        settle();
        assertNull(bannerIn(activity));
        assertFalse(AdSdk.isBannerAdVisible());
        // Hiding keeps the banner loaded, so showing it again needs no new load.
        assertTrue(AdSdk.isBannerLoaded());

        AdSdk.showBannerAd(true);
        runUntil(() -> bannerIn(activity) != null);
        assertTrue(AdSdk.isBannerAdVisible());

        AdSdk.removeBannerAd();
        settle();
        assertNull(bannerIn(activity));
        assertNull(shown.getParent());
        // Removing detaches the old view from any parent and unloads the banner.
        assertFalse(AdSdk.isBannerLoaded());
    }

    @Test
    public void nativeBannerShowsInItsView() {
        Activity activity = startBanners("4|200|native-banner");
        AdSdk.loadBannerAd();
        // isBannerLoaded is not used here; the wait is for a pending ad whose type is 4.
        runUntil(() -> banner.pendingAd != null && banner.pendingAd.adType == 4);
        AdSdk.showBannerAd(true);
        runUntil(() -> received("OnBannerAdShown") && received("OnAdPaid"));
        NativeBannerView view = activity.findViewById(R.id.native_banner_view);
        assertEquals("Ad native-banner", view.headlineView.getText().toString());
        assertTrue(received("OnBannerAdImpression: "));
        assertTrue(UnityMessages.all().stream().anyMatch(m -> m.startsWith("OnAdPaid: admob|native-banner|native|banner|")));
        view.callToActionView.performClick();
        assertTrue(received("OnBannerAdClicked: "));

        // Hidden, then asked for again with no newer banner waiting, the same native banner shows.
        AdSdk.showBannerAd(false);
        settle();
        // Clearing pendingAd leaves the hidden native view as the only thing the next show can
        // display.
        banner.pendingAd = null;
        assertEquals(View.GONE, banner.nativeAdView.getVisibility());
        AdSdk.showBannerAd(true);
        settle();
        assertEquals(View.VISIBLE, banner.nativeAdView.getVisibility());
        assertEquals(view, activity.findViewById(R.id.native_banner_view));
    }

    @Test
    public void nativeBannerWithNoResponseInfoStillWaitsToShow() {
        Activity activity = startBanners("4|200|native-banner");
        // A native ad whose getResponseInfo returns null, fed straight to the listener instead of
        // through a load.
        NativeAd ad = new NativeAd(activity, "native-x", null) {
            @Override
            public ResponseInfo getResponseInfo() {
                return null;
            }
        };
        NativeAdLoadedListener listener = new NativeAdLoadedListener(banner);
        listener.entry = new AdEntry(0, 4, 4, 500, "native-x");
        listener.onNativeAdLoaded(ad);
        assertEquals(ad, banner.pendingAd.nativeAd);
    }

    @Test
    public void failedEntryMovesToTheNext() {
        // The first entry's id is a single space, so its load fails and the waterfall moves on to
        // std-low.
        Activity activity = startBanners("5|810| ,5|330|std-low");
        AdSdk.loadBannerAd();
        runUntil(() -> banner.pendingAd != null);
        assertEquals("std-low", banner.pendingAd.adView.getAdUnitId());
        // The failed entry's view is gone: only the loaded one waits in the content view.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A single child means the failed entry's view was removed, not merely hidden.
        assertEquals(1, content.getChildCount());
        assertEquals(banner.pendingAd.adView, content.getChildAt(0));
    }

    @Test
    public void bannerRemovedThenShownAgainStillRefreshesAtTheInterval() {
        Activity activity = startBanners("5|10|std-a");
        // There is no loadBannerAd call here: showing is enough to get a banner on screen.
        AdSdk.showBannerAd(true);
        runUntil(() -> bannerIn(activity) != null);
        AdSdk.removeBannerAd();
        settle();

        AdSdk.showBannerAd(true);
        runUntil(() -> bannerIn(activity) != null && banner.pendingAd != null);
        AdView shown = bannerIn(activity);
        // One full display interval must bring in a new AdView, even after the remove and the
        // second show.
        advance(Duration.ofMillis(banner.displayTimer.intervalMs));
        assertNotNull(bannerIn(activity));
        assertNotSame(shown, bannerIn(activity));
    }

    @Test
    public void higherPriorityBannerReplacesTheOneOnScreenAtTheNextTick() {
        Activity activity = startBanners("5|10|std-low,5|1|" + TEST_BANNER);
        AdSdk.loadBannerAd();
        runUntil(() -> banner.pendingAd != null);
        AdSdk.showBannerAd(true);
        runUntil(() -> bannerIn(activity) != null);
        assertEquals("std-low", bannerIn(activity).getAdUnitId());

        AdView better = new AdView(activity);
        better.setAdUnitId("std-high");
        // Loads are handed to the manager directly; the entry with 50 in its fourth field stays
        // pending when the one with 5 arrives after it.
        banner.onAdLoadSuccess(new AdEntry(0, 5, 4, 50, "std-high"), better, 5);
        AdView worse = new AdView(activity);
        banner.onAdLoadSuccess(new AdEntry(1, 5, 4, 5, "std-worse"), worse, 5);
        assertEquals("std-high", banner.pendingAd.adView.getAdUnitId());

        advance(Duration.ofMillis(banner.displayTimer.intervalMs));
        // At the next display tick, the pending std-high becomes the standard view.
        assertEquals(better, banner.standardAdView);
    }
}
