/*
 * Handles a successful native ad load inside a waterfall round. It tells the optional callback,
 * closes the "req_waterfall_fullad" trace as Success, attaches a revenue listener carrying the
 * ad's network and unit id, and adds the ad to the waterfall cache. It then tops up the round's
 * cache: once two ads are cached the chain of loads stops, and otherwise the next load is
 * scheduled unless the manager is paused. The caller must set round, index, adSlot, listenerIndex
 * and adUnitId before the load completes.
 */
package ads.waterfall;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.nativead.NativeAd;
import com.tellerio.gamesdk.core.firebase.FirebaseSdk;

import java.util.HashMap;

import app.banner.NativeAdLib;

public final class NativeLoadedListener implements NativeAd.OnNativeAdLoadedListener {
    private static final String TAG = "AdSdk-WaterFall-Native";

    public final NativeAdLib manager;
    public int round, index, adSlot, listenerIndex;
    public String adUnitId;
    public LoadCallback listener;

    public NativeLoadedListener(NativeAdLib manager) {
        this.manager = manager;
    }

    @Override
    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
        if (NativeAdLib.logEnabled) {
            LogHelper.appendAndLog(new StringBuilder("Native Ad load Success. The Ad Index is "), index, TAG);
        }

        // Notify
        if (listener != null) {
            // The callback receives listenerIndex rather than adSlot or index.
            listener.onLoadSuccess(listenerIndex);
        }

        // Stop Firebase Trace with status Success
        HashMap<String, String> stopMetrics = new HashMap<>();
        stopMetrics.put("loadStatus", "Success");
        FirebaseSdk.stopTrace("req_waterfall_fullad", stopMetrics);
        if (NativeAdLib.logEnabled) {
            Log.d(TAG, "Stopped Ad Load Trace with status: Success");
        }

        // Set paid event listener
        NativePaidEventListener paidEventListener = new NativePaidEventListener();
        String adSource = "";
        if (nativeAd != null) {
            try {
                // Any missing link in the response-info chain throws here and leaves the source
                // empty, so revenue is still recorded with a blank network.
                adSource = nativeAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
            } catch (Exception e) {
                // Ignore
            }
        }
        paidEventListener.adSource = adSource;
        paidEventListener.adUnitId = adUnitId;
        nativeAd.setOnPaidEventListener(paidEventListener);

        // Add the Ad to the cache
        if (NativeAdLib.logEnabled) {
            LogHelper.appendAndLog(new StringBuilder("Adding loaded Ad to queue. Index: "), index, TAG);
        }
        // The ad is wrapped with its waterfall index and slot before it is cached.
        AdHolder adQueueItem = new AdHolder(nativeAd, index, adSlot, 2);
        manager.waterfall.addFullAdWrapper(adQueueItem);

        // Check if we need to load more Ads
        int currentSize = manager.waterfall.getCachedCount(round);

        // Example: if this ad brings the round's cache to 2, the round trace is closed with this
        // index; at 1, another load is scheduled.
        if (currentSize >= 2) {
            // Stop the Firebase Trace
            if (FirebaseSdk.isTraceRunning("req_round_waterfall_fullad")) {
                HashMap<String, String> stopMetricsRound = new HashMap<>();
                stopMetricsRound.put("index", String.valueOf(index));
                stopMetricsRound.put("adType", "Native");
                stopMetricsRound.put("loadStatus", "Success");
                FirebaseSdk.stopTrace("req_round_waterfall_fullad", stopMetricsRound);
                if (NativeAdLib.logEnabled) {
                    Log.d(TAG, "Stopped Round Ad Load Trace with status: Success");
                }
            } else if (NativeAdLib.logEnabled) {
                Log.d(TAG, "Round Ad Load Trace is not running.");
            }
        } else {
            // Continue loading next Ad if not paused
            if (!manager.paused) {
                manager.waterfall.scheduleLoad(round);
            } else if (NativeAdLib.logEnabled) {
                Log.d(TAG, "Stop Loading the next ad due to pause state.");
            }
        }
    }
}
