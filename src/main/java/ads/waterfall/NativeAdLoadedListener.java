/*
 * Builds one listener per native request. adId and entry are plain fields read only when the ad
 * arrives, so whoever creates the listener fills them in first. The owner's paused and
 * loadingInProgress flags are shared with the manager.
 */
package ads.waterfall;

import android.util.Log;

import com.google.android.gms.ads.nativead.NativeAd;

import waterfall.banner.WaterfallBannerManager;

/**
 * Receives one native banner (type 4) of the waterfall. While the manager is paused the ad is
 * dropped; otherwise it gets its paid listener and goes to the manager's onAdLoadSuccess.
 */
public final class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {
    public final WaterfallBannerManager owner;
    public String adId;
    public AdEntry entry;

    public NativeAdLoadedListener(WaterfallBannerManager owner) {
        this.owner = owner;
    }

    @Override
    public void onNativeAdLoaded(NativeAd loadedAd) {
        if (WaterfallBannerManager.showLog) {
            Log.d("AdSdk-WaterFall-Banner", "Native Banner Ad load success. The adUnitName is " + adId);
        }
        // On this path onAdLoadSuccess is never reached, so the listener itself clears
        // loadingInProgress and destroys the ad it was handed.
        if (owner.paused) {
            owner.loadingInProgress = false;
            if (WaterfallBannerManager.showLog) {
                Log.d("AdSdk-WaterFall-Banner", "Ignoring loaded native banner ad due to paused state");
            }
            loadedAd.destroy();
            return;
        }
        BannerPaidEventListener paidEventListener = new BannerPaidEventListener(owner);
        paidEventListener.adFormat = "native";
        // Any exception in this getter chain leaves the source name empty instead of dropping the
        // loaded ad.
        try {
            paidEventListener.adSourceName = loadedAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
        } catch (Exception e) {
            paidEventListener.adSourceName = "";
        }
        paidEventListener.adUnitName = adId;
        loadedAd.setOnPaidEventListener(paidEventListener);
        // The 4 tags the ad as native, beside the 5 that StandardBannerAdListener passes for
        // standard banners.
        owner.onAdLoadSuccess(entry, loadedAd, 4);
    }
}
