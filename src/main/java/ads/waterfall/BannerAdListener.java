package ads.waterfall;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.tellerio.gamesdk.core.ad.AdSdk;

import app.banner.WaterfallBannerAd;

public final class BannerAdListener extends AdListener {
    public final WaterfallBannerAd banner;

    public BannerAdListener(WaterfallBannerAd banner) {
        this.banner = banner;
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        Log.d("AdSdk-WaterFall-Banner", "Banner Ad Click");
        AdSdk.onBannerAdClicked(banner.bannerView.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName());
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        Log.d("AdSdk-WaterFall-Banner", "Banner Ad load Success");
        // While paused, a loaded banner is dropped without resetting counters or marking it ready.
        if (banner.adsPaused) {
            if (WaterfallBannerAd.showLog) {
                Log.d("AdSdk-WaterFall-Banner", "Ignoring loaded banner ad due to paused state");
            }
            return;
        }
        // Success resets both static retry counters, which are shared by every banner instance,
        // and ends the first-load phase.
        WaterfallBannerAd.bannerRetryCount = 0;
        WaterfallBannerAd.loadAttempts = 0;
        banner.firstLoad = false;
        banner.bannerReady = true;
        if (banner.bannerView != null) {
            BannerPaidEventListener paidEventListener = new BannerPaidEventListener(banner);
            paidEventListener.adFormat = "banner";
            paidEventListener.adSourceName = banner.bannerView.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
            paidEventListener.adUnitName = banner.bannerView.getAdUnitId();
            banner.bannerView.setOnPaidEventListener(paidEventListener);
        }
        // Only displayState 1 shows at once. In other states the banner stays ready for a later
        // show.
        if (banner.displayState == 1) {
            banner.showBannerAd(banner.isVisible);
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        super.onAdFailedToLoad(adError);
        Log.e("AdSdk-WaterFall-Banner", "Banner Ad load listener: Banner Ad load failed: " + adError.getMessage());
        
        if (banner.adsPaused) {
            if (WaterfallBannerAd.showLog) {
                Log.d("AdSdk-WaterFall-Banner", "Ignoring load banner ad failed due to paused state");
            }
            return;
        }
        
        // During first load every failure reloads at once. After that a reload happens only when
        // loadAttempts exceeds 3, which is the fourth and later failures, because only a success
        // resets it.
        if (banner.firstLoad) {
            WaterfallBannerAd.bannerRetryCount++;
            banner.reloadBannerAd();
        } else {
            WaterfallBannerAd.loadAttempts++;
            if (WaterfallBannerAd.loadAttempts > 3) {
                banner.reloadBannerAd();
            }
        }
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        Log.d("AdSdk-WaterFall-Banner", "Banner Ad Impression");
        AdSdk.onBannerAdImpression(banner.bannerView.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName());
    }
}
