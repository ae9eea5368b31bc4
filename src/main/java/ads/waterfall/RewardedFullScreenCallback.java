/*
 * Turns the full-screen events of a rewarded ad into AdSdk and Firebase reports. On dismissal it
 * reads the manager's rewardEarned flag to report either a completed view or a cancel, and a
 * failed show also reports a cancel. Clicks and impressions pass on adSource, which the loader
 * fills in before attaching this callback.
 */
package ads.waterfall;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.tellerio.gamesdk.core.ad.AdSdk;
import com.tellerio.gamesdk.core.firebase.FirebaseManager;

public final class RewardedFullScreenCallback extends FullScreenContentCallback {
    private static final String TAG = "AdSdk-WaterFall-Reward";

    public final RewardedAdLib manager;
    public String adSource;

    public RewardedFullScreenCallback(RewardedAdLib manager) {
        this.manager = manager;
    }

    /**
     * The flag is reset after every dismissal so the next shown ad starts as not rewarded; without
     * the reset, one earned reward would mark later closes as viewed.
     */
    @Override
    public void onAdDismissedFullScreenContent() {
        // Track if user watched to completion
        if (manager.rewardEarned) {
            // User earned reward
            AdSdk.onRewardAdViewed();
        } else {
            // Closed before earning the reward
            AdSdk.onRewardAdCanceled();
        }
        
        // Reset flag
        manager.rewardEarned = false;
    }

    /**
     * A failed show leaves rewardEarned untouched and only logs and reports a cancel.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        Log.e(TAG, "Reward Ad failed to show: " + adError.getMessage());
        
        // Log Firebase event
        FirebaseManager.logAdFailEvent("ad_show_fail", "Rewarded", adError.getCode(), adError.getMessage());
        
        // Notify AdSdk (reward ad cannot be shown)
        AdSdk.onRewardAdCanceled();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        FirebaseManager.logAdEvent("ad_show_success", "Rewarded");
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        
        AdSdk.onRewardAdClicked(adSource);
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        
        AdSdk.onRewardAdImpression(adSource);
    }
}
