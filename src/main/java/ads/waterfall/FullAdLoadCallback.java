/*
 * Receives the result of one interstitial load in the waterfall and decides what the round does
 * next. The manager fills priority, index, queue id, slot and callback before the load starts. On
 * failure the load trace is closed. Then either the round is failed (last index, not paused) or
 * another load is scheduled while fewer than two ads are cached. On success the ad gets show and
 * paid listeners and is cached with its priority. The round trace is then closed once two are
 * cached; otherwise the next load is scheduled.
 */
package ads.waterfall;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.tellerio.gamesdk.core.firebase.FirebaseSdk;

import java.util.HashMap;

/** 广告加载完成回调处理 */
public final class FullAdLoadCallback extends InterstitialAdLoadCallback {
    /**
     * Shared manager whose roundManager holds the cache and round state, and whose isPaused flag
     * gates round-failure handling.
     */
    public final FullAdManager manager;
    /**
     * Copied from the AdEntry by loadAd and passed into the cached holder.
     */
    public int priority;
    /**
     * Position of this load within its queue; compared with the queue's max index to spot the
     * round's last ad.
     */
    public int index;
    /**
     * The entry's adIdType; used as the key for every roundManager call.
     */
    public int queueId;
    /**
     * Optional; when null, the success or failure notice is skipped.
     */
    public LoadCallback callback;
    /**
     * Caller's id, handed back unchanged to the callback.
     */
    public int slot;

    public FullAdLoadCallback(FullAdManager manager) {
        this.manager = manager;
    }

    /**
     * 判断是否为当前轮次的最后一个广告
     *
     * @param adType Queue ID
     * @return true 如果当前索引等于该轮次的最大索引，否则 false
     */
    public boolean isLastAdInRound(int adType) {
        if (FullAdManager.debugLog) {
            Log.d("AdSdk-WaterFall-Full", "isLastAdInRound: The index is " + index + " The Ad Max Index of Ad Queue " + adType + " is " + manager.roundManager.getMaxIndex(adType));
        }
        // Equality only, so an index above the max never counts as last. Example: max index 3,
        // index 3 gives true; index 2 gives false.
        return index == manager.roundManager.getMaxIndex(adType);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.e("AdSdk-WaterFall-Full", "Full Ad load failed: " + loadAdError.getMessage() + " Index: " + index + " The errorCode is: " + loadAdError.getCode());
        // The caller is told first, before trace and round handling.
        if (callback != null) callback.onLoadFailed(slot, loadAdError.getMessage());
        HashMap<String, String> props = new HashMap<>();
        props.put("loadStatus", "Fail");
        // Closes the per-load trace opened in loadAd, marking it Fail.
        FirebaseSdk.stopTrace("req_waterfall_fullad", props);
        if (FullAdManager.debugLog) {
            Log.d("AdSdk-WaterFall-Full", "Stopped Ad Load Trace with status: " + "Fail");
        }
        if (isLastAdInRound(queueId)) {
            if (FullAdManager.debugLog) {
                Log.d("AdSdk-WaterFall-Full", "Handling failure for last Ad in round, Error: " + loadAdError.getMessage());
            }
            // While paused, the round failure is dropped and nothing else is scheduled.
            if (!manager.isPaused) {
                manager.roundManager.handleRoundFailure(queueId);
            } else if (FullAdManager.debugLog) {
                Log.d("AdSdk-WaterFall-Full", "Ignoring full ad load failure due to paused state.");
            }
        } else if (manager.roundManager.getCachedCount(queueId) < 2) {
            manager.roundManager.scheduleLoad(queueId);
        }
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        if (FullAdManager.debugLog) {
            Log.d("AdSdk-WaterFall-Full", "Full Ad load Success. The Ad Index is " + index);
        }
        if (callback != null) callback.onLoadSuccess(slot);
        HashMap<String, String> props = new HashMap<>();
        props.put("loadStatus", "Success");
        FirebaseSdk.stopTrace("req_waterfall_fullad", props);
        if (FullAdManager.debugLog) {
            Log.d("AdSdk-WaterFall-Full", "Stopped Ad Load Trace with status: " + "Success");
        }
        if (FullAdManager.debugLog) {
            Log.d("AdSdk-WaterFall-Full", "Setting listeners for Interstitial Ad, Index: " + index);
        }
        String adSourceName = "";
        // Response info may be missing; any exception leaves the source name empty so both
        // listeners still get a string.
        try {
            adSourceName = interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
        } catch (Exception e) {
        }
        // A new listener per ad carries its source, unit id and index, so click and close events
        // are tied to this ad.
        FullScreenListener listener = new FullScreenListener(manager);
        listener.adSourceName = adSourceName;
        listener.adUnitId = interstitialAd.getAdUnitId();
        listener.index = index;
        listener.adFormat = "interstitial";
        interstitialAd.setFullScreenContentCallback(listener);
        // The paid listener reads the manager's isRewarded flag at event time, so one listener
        // serves both show modes.
        FullPaidEventListener paidListener = new FullPaidEventListener(manager);
        paidListener.adSourceName = adSourceName;
        paidListener.adUnitId = interstitialAd.getAdUnitId();
        interstitialAd.setOnPaidEventListener(paidListener);
        if (FullAdManager.debugLog) {
            Log.d("AdSdk-WaterFall-Full", "Adding loaded Ad to queue. Index: " + index);
        }
        // The wrapper's priority sets its place in the cache, highest first by AdHolder.compareTo.
        AdHolder wrapper = new AdHolder(interstitialAd, index, priority);
        // Added to the shared cache before the count below, so this ad is included in it.
        manager.roundManager.addFullAdWrapper(wrapper);
        isLastAdInRound(queueId);
        // Two cached ads end the round. The round trace is stopped if running and
        // roundTimerStarted is set; below two, the next load is scheduled at once. Example: first
        // success gives count 1 and scheduleLoad; second success gives 2 and stops the trace.
        if (manager.roundManager.getCachedCount(queueId) >= 2) {
            if (FirebaseSdk.isTraceRunning("req_round_waterfall_fullad")) {
                HashMap<String, String> metrics = new HashMap<>();
                metrics.put("index", String.valueOf(index));
                metrics.put("adType", "Full");
                metrics.put("loadStatus", "Success");
                FirebaseSdk.stopTrace("req_round_waterfall_fullad", metrics);
                manager.roundManager.roundTimerStarted.set(true);
                if (FullAdManager.debugLog) {
                    Log.d("AdSdk-WaterFall-Full", "Stopped Round Ad Load Trace with status: " + "Success");
                }
            } else if (FullAdManager.debugLog) {
                Log.d("AdSdk-WaterFall-Full", "Round Ad Load Trace is not running.");
            }
        } else {
            manager.roundManager.scheduleLoad(queueId);
        }
    }
}
