/*
 * Loads and shows interstitial ads for the waterfall on the UI thread of a stored Activity.
 * requestLoad and requestShow check that the activity is set, then post loadAd or showAd to the UI
 * thread. loadAd opens a per-load trace and hands a FullAdLoadCallback to InterstitialAd.load;
 * that callback closes the trace. showAd sets the shared isRewarded flag, which the full-screen
 * and paid listeners read. The full-screen listener clears it on dismiss or show failure.
 */
package ads.waterfall;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.tellerio.gamesdk.core.ad.AdSdk;
import com.tellerio.gamesdk.core.base.BaseSdk;
import com.tellerio.gamesdk.core.firebase.FirebaseManager;
import com.tellerio.gamesdk.core.firebase.FirebaseSdk;
import com.tellerio.gamesdk.core.util.UtilSdk;

import java.util.HashMap;

public final class FullAdManager {
    /**
     * Read once when the class loads; later changes to the log setting are not seen.
     */
    public static final boolean debugLog = BaseSdk.isNeedShowLog();
    /**
     * Computed once and attached to every load trace.
     */
    public static final String totalMemory = String.valueOf(UtilSdk.getTotalMemory());

    /**
     * Must be set before any request; while it is null, loads fail at once and shows are dropped.
     */
    public Activity activity = null;
    public WaterfallHelper roundManager;
    public boolean isRewarded = false;
    /**
     * Read by FullAdLoadCallback; when true, a failed last ad does not trigger round failure.
     */
    public boolean isPaused = false;

    public void requestLoad(final AdEntry adInfo, final int id, LoadCallback callback) {
        // Early failures reach the callback synchronously, with the caller's id.
        if (activity == null) {
            Log.e("AdSdk-WaterFall-Full", "loadFullAd: WaterFallFullAdLib is not initialized.");
            if (callback != null) {
                callback.onLoadFailed(id, "Activity null");
            }
            return;
        }
        if (adInfo == null) {
            if (callback != null) {
                callback.onLoadFailed(id, "AdId null");
            }
            return;
        }
        // Only the load start is posted; the result arrives later through FullAdLoadCallback.
        activity.runOnUiThread(() -> loadAd(adInfo, id, callback));
    }

    public void requestShow(AdHolder loadedAd, boolean isRewarded) {
        if (activity == null) {
            Log.e("AdSdk-WaterFall-Full", "showFullAd: WaterFallFullAdLib is not initialized.");
            return;
        }
        // Without an activity, only the log line marks the dropped show; no close event is sent.
        activity.runOnUiThread(() -> showAd(loadedAd, isRewarded));
    }

    public void loadAd(AdEntry info, int id, LoadCallback callback) {
        if (debugLog) {
            Log.d("AdSdk-WaterFall-Full", "Starting to load Full Ad. Ad index: " + info.index);
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        if (debugLog) {
            Log.d("AdSdk-WaterFall-Full", "Creating Ad Load Listener for Ad index: " + info.index);
        }
        FullAdLoadCallback callbackWrapper = new FullAdLoadCallback(this);
        callbackWrapper.priority = info.priority;
        callbackWrapper.index = info.index;
        callbackWrapper.queueId = info.adIdType;
        callbackWrapper.callback = callback;
        callbackWrapper.slot = id;
        if (debugLog) {
            Log.d("AdSdk-WaterFall-Full", "Starting Ad Load Trace for Ad index: " + info.index);
        }
        HashMap<String, String> metrics = new HashMap<>();
        metrics.put("adType", "Full");
        metrics.put("index", String.valueOf(info.index));
        metrics.put("totalMemory", totalMemory);
        // Stopped by FullAdLoadCallback on either success or failure.
        FirebaseSdk.startTrace("req_waterfall_fullad", metrics);
        InterstitialAd.load(activity, info.adId, adRequest, callbackWrapper);
    }

    public void showAd(AdHolder loadedAd, boolean isReward) {
        FirebaseManager.logAdEvent("ad_show_start", "Full");
        if (debugLog) {
            Log.d("AdSdk-WaterFall-Full", "Attempting to show Full Ad with index: " + loadedAd.index);
        }
        try {
            InterstitialAd interstitialAd = loadedAd.interstitialAd;
            // Set before show so listeners fired during the show see the right mode.
            this.isRewarded = isReward;
            interstitialAd.show(activity);
            // The round check runs right after show is called, not after the ad closes.
            WaterfallHolder.instance.checkFullAdRound();
        } catch (Exception e) {
            Log.e("AdSdk-WaterFall-Full", "Failed to show full ad: " + e.getMessage());
            FirebaseManager.logAdFailEvent("ad_show_fail", "Full", -1, e.getMessage());
            AdSdk.onFullAdClosed(-1);
        }
    }
}
