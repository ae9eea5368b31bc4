/*
 * Robolectric tests for open ads and for native ads shown full-screen, covering loading, showing
 * over the game, paid and click reporting, closing, and load failure. shownAdView looks at the
 * last child of the activity's root view and accepts either native view class, so the tests pass
 * whichever layout is used. For that reason the view ids are picked per class. Results are read
 * from UnityMessages after clearing it, so list positions count only the show's messages.
 */
package com.tellerio.gamesdk.ads;

import static com.tellerio.gamesdk.ads.AdTestSupport.runUntil;
import static com.tellerio.gamesdk.ads.AdTestSupport.settle;
import static com.tellerio.gamesdk.ads.AdTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.tellerio.gamesdk.R;
import com.tellerio.gamesdk.UnityMessages;
import com.tellerio.gamesdk.admanager.admobwaterfalladapter.NativeOpenNewStyleView;
import com.tellerio.gamesdk.admanager.admobwaterfalladapter.NativeOpenView;
import com.tellerio.gamesdk.core.ad.AdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ads.waterfall.OpenWaterfallHolder;
import ads.waterfall.WaterfallHolder;

@RunWith(RobolectricTestRunner.class)
public class OpenAndNativeAdTest {

    private static boolean received(String message) {
        return UnityMessages.all().contains(message);
    }

    /** The full-screen ad view on top of the game, or null. */
    private static View shownAdView(Activity activity) {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        // The last child of the root is the view added most recently, which is where a shown ad
        // sits.
        View top = root.getChildAt(root.getChildCount() - 1);
        return top instanceof NativeOpenView || top instanceof NativeOpenNewStyleView ? top : null;
    }

    @Test
    public void openAdLoadsShowsOverTheGameAndCloses() {
        Activity activity = startGame("", "", "");
        AdSdk.initAds();
        AdSdk.loadOpenAd();
        runUntil(() -> received("OnOpenAdLoaded: "));
        assertTrue(AdSdk.isOpenAdLoaded());

        UnityMessages.clear();
        AdSdk.showOpenAd();
        settle();
        View view = shownAdView(activity);
        // The two view classes use different ids for their headline.
        int headlineId = view instanceof NativeOpenView ? R.id.headline_text_view : R.id.headline_view;
        assertEquals("Ad ca-app-pub-3940256099942544/2247696110",
                ((TextView) view.findViewById(headlineId)).getText().toString());
        // Showing the open ad uses it up, so none is left loaded afterwards.
        assertFalse(AdSdk.isOpenAdLoaded());
        // The paid event is the first message after the show, with native as the format and open
        // as the placement.
        assertTrue(UnityMessages.all().toString(), UnityMessages.all().get(0).matches("OnAdPaid: admob\\|.+\\|native\\|open\\|AdMob Network\\|0\\.001000\\|USD"));

        // The close button takes the ad view off the screen and reports the close as the second
        // message.
        view.findViewById(R.id.close_button).performClick();
        assertNull(shownAdView(activity));
        assertEquals("OnOpenAdClosed: ", UnityMessages.all().get(1));
    }

    @Test
    public void ratedAdShowsItsStarsInPlaceOfTheStore() {
        Activity activity = startGame("", "", "");
        // The view is inflated without a parent and given an anonymous NativeAd whose only
        // override is its star rating.
        NativeOpenView view = (NativeOpenView) activity.getLayoutInflater().inflate(R.layout.native_open_view, null);
        view.setNativeAd(new NativeAd(activity, "rated", null) {
            @Override
            public Double getStarRating() {
                return 4.5;
            }
        });
        // With a rating present, the rating bar shows 4.5 and the store text is hidden.
        assertEquals(View.VISIBLE, view.ratingBar.getVisibility());
        assertEquals(4.5f, view.ratingBar.getRating(), 0.01f);
        assertEquals(View.GONE, view.storeText.getVisibility());
    }

    @Test
    public void openAdLoadFailureReportsItsCode() {
        startGame("", "", "");
        AdSdk.initAds();
        // Loading with an empty unit string fails and reports code 1.
        OpenWaterfallHolder.manager.loadOpenAd("");
        runUntil(() -> received("OnOpenAdLoadFailed: 1"));
        assertFalse(AdSdk.isOpenAdLoaded());
    }

    @Test
    public void nativeEntryOfTheInterstitialWaterfallShowsFullScreen() {
        Activity activity = startGame("2|200|native-unit", "", "");
        AdSdk.initAds();
        // Waits until the head of the queue is the type-2 native entry, so the show below uses the
        // native path.
        runUntil(() -> !WaterfallHolder.instance.fullAdQueue.isEmpty()
                && WaterfallHolder.instance.fullAdQueue.peek().adType == 2);
        UnityMessages.clear();
        AdSdk.showFullAd();
        settle();
        View view = shownAdView(activity);
        assertNotNull(view);
        // The paid event names native-unit, with native as the format and interstitial as the
        // placement.
        assertTrue(UnityMessages.all().toString(), UnityMessages.all().get(0).matches("OnAdPaid: admob\\|native-unit\\|native\\|interstitial\\|.*"));

        // The call-to-action id differs between the two view classes; either click is reported as
        // a full-ad click.
        view.findViewById(view instanceof NativeOpenView ? R.id.call_to_action_button : R.id.call_to_action_container).performClick();
        assertEquals("OnFullAdClicked: AdMob Network", UnityMessages.all().get(1));

        view.findViewById(R.id.close_button).performClick();
        assertNull(shownAdView(activity));
        // The close is the third message, reported as the same "OnFullAdClosed: 0" that an
        // interstitial sends.
        assertEquals(List.of("OnFullAdClosed: 0"), UnityMessages.all().subList(2, 3));
    }
}
