/*
 * Handles clicks and load failures of a native ad in the waterfall. A click records the ad unit,
 * serving network and queue index as a Firebase "ad_click" event. It then asks the shared click
 * preloader to start preloading from that index, and reports the click to AdSdk with the network
 * name. Load failures are passed unchanged to the paired NativeLoadFailListener, so they follow
 * the same waterfall failure path.
 */
package ads.waterfall;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.tellerio.gamesdk.core.ad.AdSdk;
import com.tellerio.gamesdk.core.firebase.FirebaseSdk;

import app.banner.NativeAdLib;

public final class NativeAdClickListener extends AdListener {
    private static final String TAG = "AdSdk-WaterFall-Native";

    public final NativeAdLib nativeAdLib;
    public final NativeLoadFailListener loadFailListener;
    public final AdEntry adInfo;

    public NativeAdClickListener(NativeAdLib nativeAdLib, 
                        NativeLoadFailListener loadFailListener, 
                        AdEntry adInfo) {
        this.nativeAdLib = nativeAdLib;
        this.loadFailListener = loadFailListener;
        this.adInfo = adInfo;
    }

    @Override
    public void onAdClicked() {
        if (NativeAdLib.logEnabled) {
            Log.d(TAG, "onAdClicked: Native ad clicked.");
        }
        
        int index = adInfo.index;
        String adUnitId = adInfo.adId;
        
        // Get native ad source
        String nativeAdSource = "";
        // The source name stays empty while no native ad is held; any missing link in the
        // response-info chain throws inside the try and also leaves it empty.
        if (nativeAdLib.nativeAd != null) {
            try {
                nativeAdSource = nativeAdLib.nativeAd.getResponseInfo()
                    .getLoadedAdapterResponseInfo()
                    .getAdSourceName();
            } catch (Exception e) {
                // Ignore
            }
        }
        
        // Log click event
        Bundle bundle = new Bundle();
        bundle.putString("ad_unit_id", adUnitId);
        bundle.putString("ad_type", "native");
        bundle.putString("ad_source", nativeAdSource);
        bundle.putInt("ad_index", index);
        FirebaseSdk.logEvent("ad_click", bundle);
        
        // Trigger preloading from clicked index
        ClickPreloader preloader = ClickPreloaderHolder.instance;
        // The isPreloading flag is read here only for logging.
        if (ClickPreloader.debugEnabled) {
            Log.d("AdSdk-ClickPreloader",
                    String.format("triggerPreload: called with clickedIndex=%d, current isPreloading=%s",
                            index, preloader.isPreloading.get()));
        }
        preloader.triggerPreload(index, null);
        
        // Notify AdSdk
        AdSdk.onFullAdClicked(nativeAdSource);
    }

    /**
     * Forwarding keeps one failure handler, so round and index bookkeeping lives only in
     * NativeLoadFailListener.
     */
    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
        // Delegate to the load failure listener
        loadFailListener.onAdFailedToLoad(adError);
    }
}
