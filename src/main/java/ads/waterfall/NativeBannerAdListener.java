/*
 * Forwards a native banner's click, impression and load-failure events to the ad SDK and the
 * banner manager. Clicks and impressions pass an empty source name.
 */
package ads.waterfall;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.tellerio.gamesdk.core.ad.AdSdk;

import waterfall.banner.WaterfallBannerManager;

public final class NativeBannerAdListener extends AdListener {
    public final WaterfallBannerManager owner;
    /**
     * The entry being loaded; handed back to the manager on failure.
     */
    public AdEntry entry;

    public NativeBannerAdListener(WaterfallBannerManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClicked() {
        if (WaterfallBannerManager.showLog) {
            Log.d("AdSdk-WaterFall-Banner", "onAdClicked: Native banner ad clicked.");
        }
        AdSdk.onBannerAdClicked("");
    }

    @Override
    public void onAdImpression() {
        AdSdk.onBannerAdImpression("");
        WaterfallBannerManager.onBannerImpression(owner, "");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        Log.e("AdSdk-WaterFall-Banner", "Native Banner Ad load listener: Native Banner Ad load failed: " + adError.getMessage());
        // When paused, only the in-progress flag is cleared, and the failure is not passed to
        // onAdLoadFailure.
        if (owner.paused) {
            owner.loadingInProgress = false;
            if (WaterfallBannerManager.showLog) {
                Log.d("AdSdk-WaterFall-Banner", "Ignoring load native banner failed ad due to paused state");
            }
            return;
        }
        owner.onAdLoadFailure(entry, adError.getMessage());
    }
}
