/*
 * Turns the full-screen events of one interstitial into SDK callbacks and analytics. Each instance
 * carries the ad's source, unit id, format and index, set when the ad loads. Close and
 * show-failure both branch on the manager's shared isRewarded flag and then reset it to false. So
 * the next show starts as non-rewarded unless showAd sets the flag again.
 */
package ads.waterfall;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.tellerio.gamesdk.core.ad.AdSdk;
import com.tellerio.gamesdk.core.firebase.FirebaseManager;
import com.tellerio.gamesdk.core.firebase.FirebaseSdk;

/** 全屏内容回调 - 处理广告显示、点击、关闭事件 */
public final class FullScreenListener extends FullScreenContentCallback {
    public String adSourceName;
    public String adUnitId;
    public String adFormat;
    public int index;
    public final FullAdManager manager;

    public FullScreenListener(FullAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdClicked() {
        if (FullAdManager.debugLog) {
            Log.d("AdSdk-WaterFall-Full", "onAdClicked: Full ad clicked.");
        }
        Bundle params = new Bundle();
        params.putString("ad_unit_id", adUnitId);
        params.putString("ad_type", adFormat);
        params.putString("ad_source", adSourceName);
        params.putInt("ad_index", index);
        FirebaseSdk.logEvent("ad_click", params);
        ClickPreloader preloader = ClickPreloaderHolder.instance;
        int clickedIndex = index;
        // Logs the clicked index and whether a preload is already running.
        if (ClickPreloader.debugEnabled) {
            Log.d("AdSdk-ClickPreloader", String.format("triggerPreload: called with clickedIndex=%d, current isPreloading=%s", clickedIndex, preloader.isPreloading.get()));
        }
        // The clicked waterfall index goes to the preloader, which preloads from the full-ad list.
        preloader.triggerPreload(clickedIndex, null);
        AdSdk.onFullAdClicked(adSourceName);
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // A dismissed rewarded show counts as viewed; a plain one closes with code 0.
        if (manager.isRewarded) {
            AdSdk.onRewardAdViewed();
        } else {
            AdSdk.onFullAdClosed(0);
        }
        // Cleared so a later plain interstitial is not reported as rewarded.
        manager.isRewarded = false;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.e("AdSdk-WaterFall-Full", "Full Ad failed to show: " + adError.getMessage());
        FirebaseManager.logAdFailEvent("ad_show_fail", "Full", adError.getCode(), adError.getMessage());
        // A failed rewarded show is canceled; a plain one closes with -1, the same code showAd
        // sends when show throws.
        if (manager.isRewarded) {
            AdSdk.onRewardAdCanceled();
        } else {
            AdSdk.onFullAdClosed(-1);
        }
        manager.isRewarded = false;
    }

    @Override
    public void onAdImpression() {
        AdSdk.onFullAdImpression(adSourceName);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        FirebaseManager.logAdEvent("ad_show_success", "Full");
    }
}
