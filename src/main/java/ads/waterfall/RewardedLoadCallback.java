package ads.waterfall;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Load callback for one rewarded waterfall position. roundIndex, index and slot must be set before
 * the load starts.
 */
public final class RewardedLoadCallback extends RewardedAdLoadCallback {
    private static final String TAG = "AdSdk-WaterFall-Reward";

    public final RewardedAdLib manager;
    public int roundIndex, index, slot;

    public RewardedLoadCallback(RewardedAdLib manager) {
        this.manager = manager;
    }

    @Override
    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
        if (RewardedAdLib.logEnabled) {
            LogHelper.appendAndLog(new StringBuilder("Rewarded Ad load Success. The Ad Index is "), index, TAG);
        }

        // Set full screen content and paid event listeners
        if (RewardedAdLib.logEnabled) {
            LogHelper.appendAndLog(new StringBuilder("Setting listeners for Rewarded Ad, Index: "), index, TAG);
        }
        RewardedFullScreenCallback fullScreenCallback = new RewardedFullScreenCallback(manager);
        // Each listener gets its own copy of the source name, so clicks, impressions and revenue
        // all name the network that served the ad.
        // An absent response info leaves the source empty.
        try {
            fullScreenCallback.adSource = rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
        } catch (Exception e) {
            fullScreenCallback.adSource = "";
        }
        rewardedAd.setFullScreenContentCallback(fullScreenCallback);
        RewardedPaidEventListener paidEventListener = new RewardedPaidEventListener();
        paidEventListener.adSource = fullScreenCallback.adSource;
        paidEventListener.adUnitId = rewardedAd.getAdUnitId();
        Log.d(TAG, "setAdListeners: The adSource is  " + paidEventListener.adSource);
        rewardedAd.setOnPaidEventListener(paidEventListener);

        // Add the ad to the queue
        if (RewardedAdLib.logEnabled) {
            LogHelper.appendAndLog(new StringBuilder("Adding loaded Ad to queue. Index: "), index, TAG);
        }
        AdHolder adQueueItem = new AdHolder(rewardedAd, index, slot);
        WaterfallHelper waterfall = manager.waterfall;
        waterfall.rewardedAdQueue.add(adQueueItem);
        waterfall.setCurrentIndex(0, 3);
        // Restart the waterfall from the first index
        waterfall.memoryRewardedIndex.set(0);
        if (WaterfallHelper.debugLog) {
            Log.d("AdSdk-WaterFall-Helper", "addRewardedAdWrapper: Ad loaded successfully. Reset to index 0.");
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
        Log.e(TAG, "Rewarded Ad load failed: " + adError.getMessage() + " Index: " + index + "The errorCode is: " + adError.getCode());

        // Only a failure at the round's last index ends the round. While paused, that round
        // failure is skipped.
        if (index == manager.waterfall.getMaxIndex(roundIndex)) {
            // Last Ad in the round failed
            if (RewardedAdLib.logEnabled) {
                Log.d(TAG, "Handling failure for last Ad in round, Error: " + adError.getMessage());
            }
            // Handle the round failure only if not paused
            if (!manager.paused) {
                manager.waterfall.handleRoundFailure(roundIndex);
            } else {
                if (RewardedAdLib.logEnabled) {
                    Log.d(TAG, "Ignoring rewarded ad load failure due to paused state");
                }
            }
        } else {
            // Schedule load of next Ad in the round
            manager.waterfall.scheduleLoad(roundIndex);
        }
    }
}
