package ads.waterfall;

import android.util.Log;

import com.google.android.gms.ads.nativead.NativeAd;

import app.banner.WaterfallBannerAd;

public final class NativeBannerLoadedListener implements NativeAd.OnNativeAdLoadedListener {
    public final WaterfallBannerAd owner;
    /**
     * Must be set before the load completes, because it is copied into the holder and the paid
     * listener.
     */
    public String adUnitName;

    public NativeBannerLoadedListener(WaterfallBannerAd owner) {
        this.owner = owner;
    }

    @Override
    public void onNativeAdLoaded(NativeAd loadedAd) {
        if (WaterfallBannerAd.showLog) {
            Log.d("AdSdk-WaterFall-Banner", "Native Banner Ad load success. The adUnitName is " + adUnitName);
        } else {
            Log.d("AdSdk-WaterFall-Banner", "Native Banner Ad load success.");
        }
        
        if (owner.adsPaused) {
            if (WaterfallBannerAd.showLog) {
                Log.d("AdSdk-WaterFall-Banner", "Ignoring loaded native banner ad due to paused state");
            }
            // When paused, the ad is destroyed and no owner state changes.
            loadedAd.destroy();
            return;
        }
        
        owner.nativeLoadedWrapper = new NativeAdHolder(loadedAd, adUnitName);
        WaterfallBannerAd.nativeRetryCount = 0;
        owner.isNativeLoading = false;
        
        BannerPaidEventListener paidEventListener = new BannerPaidEventListener(owner);
        paidEventListener.adFormat = "native";
        paidEventListener.adSourceName = loadedAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
        paidEventListener.adUnitName = adUnitName;
        loadedAd.setOnPaidEventListener(paidEventListener);
        
        // The index is advanced as a success before the show decision below.
        WaterfallBannerAd.updateIndex(owner, true);
        // In displayState 3 a native banner is shown only after a banner paid event set
        // bannerShown. State 1 always shows.
        if ((owner.displayState == 3 && owner.bannerShown) || owner.displayState == 1) {
            owner.showBannerAd(owner.isVisible);
        }
    }
}
