/*
 * Attaches to one AdView. The entry and view fields are set after construction, and every callback
 * reads them. The view supplies both the ad unit ID and the source name for the paid listener, and
 * a failed view is removed and destroyed here before the manager hears of the failure.
 */
package ads.waterfall;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.tellerio.gamesdk.core.ad.AdSdk;

import waterfall.banner.WaterfallBannerManager;

/**
 * Listens to one standard banner (type 5) of the waterfall: its load ends in the manager's
 * onAdLoadSuccess or onAdLoadFailure, and its clicks and impressions reach the game.
 */
public final class StandardBannerAdListener extends AdListener {
    public final WaterfallBannerManager banner;
    public AdEntry entry;
    public AdView view;

    public StandardBannerAdListener(WaterfallBannerManager banner) {
        this.banner = banner;
    }

    /**
     * Any exception in the chain, including one from an unset view, yields an empty name instead
     * of propagating into a callback.
     */
    public String adSourceName() {
        try {
            return view.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        Log.d("AdSdk-WaterFall-Banner", "Banner Ad Click");
        AdSdk.onBannerAdClicked(adSourceName());
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        Log.d("AdSdk-WaterFall-Banner", "Banner Ad load Success");
        BannerPaidEventListener paidEventListener = new BannerPaidEventListener(banner);
        paidEventListener.adFormat = "banner";
        paidEventListener.adSourceName = adSourceName();
        // The unit name comes from the view's own ad unit ID, not from entry.adId.
        paidEventListener.adUnitName = view.getAdUnitId();
        view.setOnPaidEventListener(paidEventListener);
        banner.onAdLoadSuccess(entry, view, 5);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        super.onAdFailedToLoad(adError);
        Log.e("AdSdk-WaterFall-Banner", "Banner Ad load listener: Banner Ad load failed: " + adError.getMessage());
        // The view is removed and destroyed before onAdLoadFailure, which receives only the entry
        // and the message.
        banner.removeAndDestroyAdView(view);
        banner.onAdLoadFailure(entry, adError.getMessage());
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        Log.d("AdSdk-WaterFall-Banner", "Banner Ad Impression");
        // The name is looked up once, and the same value goes to both the game and the manager.
        String adSource = adSourceName();
        AdSdk.onBannerAdImpression(adSource);
        WaterfallBannerManager.onBannerImpression(banner, adSource);
    }
}
