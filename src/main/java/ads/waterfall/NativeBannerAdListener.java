package ads.waterfall;

import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.tellerio.gamesdk.core.ad.AdSdk;

import app.banner.WaterfallBannerAd;

public final class NativeBannerAdListener extends AdListener {
    public final WaterfallBannerAd owner;

    public NativeBannerAdListener(WaterfallBannerAd owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClicked() {
        if (WaterfallBannerAd.showLog) {
            Log.d("AdSdk-WaterFall-Banner", "onAdClicked: Native banner ad clicked.");
        }
        // An empty source name is passed because no response info is read for native clicks.
        AdSdk.onBannerAdClicked("");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        Log.e("AdSdk-WaterFall-Banner", "Native Banner Ad load listener: Native Banner Ad load failed: " + adError.getMessage());
        
        // While paused, a failure neither moves the index nor schedules another load, so this
        // waterfall stops here.
        if (owner.adsPaused) {
            if (WaterfallBannerAd.showLog) {
                Log.d("AdSdk-WaterFall-Banner", "Ignoring load native banner failed ad due to paused state");
            }
            return;
        }
        
        int currentIndex = owner.waterfall.bannerAdIndex;
        int nativeMaxIndex = owner.waterfall.maxBannerIndex;

        // Last ad of the round failed: retry the round after a delay
        if (currentIndex == nativeMaxIndex) {
            WaterfallBannerAd.updateIndex(owner, false);
            WaterfallBannerAd.nativeRetryCount++;
            
            // nativeRetryCount is raised before the delay is read.
            long delayMillis = WaterfallBannerAd.getRetryDelay(4);
            final WaterfallBannerAd outerBanner = owner;
            // The retry runs on the main looper of owner.activity after the delay.
            new Handler(owner.activity.getMainLooper()).postDelayed(() -> outerBanner.waterfall.scheduleLoad(4), delayMillis);
            return;
        }

        // A mid-round failure moves to the next index and loads again with no delay.
        WaterfallBannerAd.updateIndex(owner, false);
        owner.waterfall.scheduleLoad(4);
    }
}
