/*
 * Native entries (type 2) of the interstitial waterfall. A load runs on the UI thread and wires the
 * native listeners: the loaded ad joins the interstitial queue, a failure moves the waterfall on,
 * and a click is reported and starts the click preload. A queued native ad is shown full-screen
 * over the game with OpenAdLib.showNativeAd; its close reports OnFullAdClosed, or the rewarded
 * outcome when it stands in for a rewarded ad.
 */
package app.banner;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.tellerio.gamesdk.core.ad.AdSdk;
import com.tellerio.gamesdk.core.base.BaseSdk;
import com.tellerio.gamesdk.core.firebase.FirebaseSdk;
import com.tellerio.gamesdk.core.util.UtilSdk;

import java.util.HashMap;

import ads.waterfall.AdEntry;
import ads.waterfall.AdHolder;
import ads.waterfall.LoadCallback;
import ads.waterfall.NativeAdClickListener;
import ads.waterfall.NativeLoadFailListener;
import ads.waterfall.NativeLoadedListener;
import ads.waterfall.WaterfallHelper;

public final class NativeAdLib {
    private static final String TAG = "AdSdk-WaterFall-Native";
    public static final boolean logEnabled = BaseSdk.isNeedShowLog();
    /** Milliseconds before a shown native ad can be closed; remote config native_ad_mask_time. */
    public static int maskTime = 0;
    /** True while the native ad on screen stands in for a rewarded ad. */
    public static boolean isRewarded = false;

    public Activity activity = null;
    public FrameLayout rootLayout;
    public WaterfallHelper waterfall;
    /** The native ad on screen. */
    public NativeAd nativeAd;
    public boolean paused = false;

    public void loadNativeAd(LoadCallback callback, AdEntry entry, int slot) {
        if (activity == null) {
            Log.e(TAG, "loadNativeAd: WaterfallNativeAdLib is not initialized.");
            if (callback != null) {
                callback.onLoadFailed(slot, "Activity null");
            }
            return;
        }
        activity.runOnUiThread(() -> {
            HashMap<String, String> metrics = new HashMap<>();
            metrics.put("adType", "Native");
            metrics.put("index", String.valueOf(entry.index));
            metrics.put("totalMemory", String.valueOf(UtilSdk.getTotalMemory()));
            FirebaseSdk.startTrace("req_waterfall_fullad", metrics);

            NativeLoadedListener loadedListener = new NativeLoadedListener(this);
            loadedListener.round = entry.adIdType;
            loadedListener.index = entry.index;
            loadedListener.adSlot = entry.priority;
            loadedListener.listenerIndex = slot;
            loadedListener.adUnitId = entry.adId;
            loadedListener.listener = callback;
            NativeLoadFailListener failListener = new NativeLoadFailListener(this);
            failListener.round = entry.adIdType;
            failListener.index = entry.index;
            failListener.slot = slot;
            failListener.listener = callback;
            new AdLoader.Builder(activity, entry.adId)
                    .forNativeAd(loadedListener)
                    .withAdListener(new NativeAdClickListener(this, failListener, entry))
                    .build()
                    .loadAd(new AdRequest.Builder().build());
        });
    }

    public void showNativeAd(AdHolder adHolder, boolean rewarded) {
        if (activity == null) {
            Log.e(TAG, "showNativeAd: WaterfallNativeAdLib is not initialized.");
            return;
        }
        activity.runOnUiThread(() -> {
            isRewarded = rewarded;
            nativeAd = adHolder.nativeAd;
            OpenAdLib.showNativeAd(activity, rootLayout, nativeAd, maskTime, () -> {
                nativeAd = null;
                if (isRewarded) {
                    AdSdk.onRewardAdViewed();
                } else {
                    AdSdk.onFullAdClosed(0);
                }
                isRewarded = false;
                waterfall.checkFullAdRound();
            });
        });
    }
}
