/*
 * Reacts to a failed native ad load inside a waterfall round, reading the round, index, slot and
 * callback that the caller sets beforehand. It tells the callback which slot failed and closes the
 * "req_waterfall_fullad" trace as Fail. It then decides how the waterfall goes on: round failure
 * handling for the round's last ad, or another load while fewer than two ads are cached.
 */
package ads.waterfall;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.tellerio.gamesdk.core.firebase.FirebaseSdk;

import java.util.HashMap;

import app.banner.NativeAdLib;

public final class NativeLoadFailListener extends AdListener {
    private static final String TAG = "AdSdk-WaterFall-Native";

    public final NativeAdLib manager;
    public LoadCallback listener;
    public int round, index, slot;

    public NativeLoadFailListener(NativeAdLib manager) {
        this.manager = manager;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
        Log.e(TAG, "Native Ad load failed: " + adError.getMessage() + " Index: " + index + " The errorCode is: " + adError.getCode());
        
        // Notify listener
        if (listener != null) {
            listener.onLoadFailed(slot, adError.getMessage());
        }

        // Stop Firebase Trace with status Fail
        HashMap<String, String> stopMetrics = new HashMap<>();
        stopMetrics.put("loadStatus", "Fail");
        FirebaseSdk.stopTrace("req_waterfall_fullad", stopMetrics);
        if (NativeAdLib.logEnabled) {
            Log.d(TAG, "Stopped Ad Load Trace with status: Fail");
        }

        // Check if this is the last Ad in the round
        if (NativeAdLib.logEnabled) {
            Log.d(TAG, "isLastAdInRound: The index is " + index + " The Ad Max Index of Ad Queue " + round + " is " + manager.waterfall.getMaxIndex(round));
        }

        // Only the round's highest index triggers round failure; when paused, that failure is
        // dropped and nothing else is scheduled.
        if (index == manager.waterfall.getMaxIndex(round)) {
            if (NativeAdLib.logEnabled) {
                Log.d(TAG, "Handling failure for last Ad in round, Error: " + adError.getMessage());
            }
            // Handle the round failure only if not paused
            if (!manager.paused) {
                manager.waterfall.handleRoundFailure(round);
            } else {
                if (NativeAdLib.logEnabled) {
                    Log.d(TAG, "Ignoring native ad load failure due to paused state");
                }
            }
        } else {
            // If cache has less than 2 Ads, schedule a load.
            int cachedAds = manager.waterfall.getCachedCount(round);
            // Example: at index 2 of a round whose max index is 4, one cached ad schedules another
            // load, while two cached ads end the chain here; unlike the last-index branch, this
            // one does not check the paused flag.
            if (cachedAds < 2) {
                manager.waterfall.scheduleLoad(round);
            }
        }
    }
}
