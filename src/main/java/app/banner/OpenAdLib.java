/*
 * App-open ads, shown full-screen over the game in one of the two open views. A load keeps one
 * native ad and reports OnOpenAdLoaded or OnOpenAdLoadFailed; a show takes it, reports its paid
 * value through OpenPaidEventListener, and reports OnOpenAdClosed when its close control is used.
 * showNativeAd is shared with NativeAdLib: the views take turns, so both styles are shown.
 */
package app.banner;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.tellerio.gamesdk.R;
import com.tellerio.gamesdk.admanager.admobwaterfalladapter.NativeOpenNewStyleView;
import com.tellerio.gamesdk.admanager.admobwaterfalladapter.NativeOpenView;
import com.tellerio.gamesdk.core.ad.AdSdk;
import com.tellerio.gamesdk.core.base.BaseSdk;

import ads.waterfall.OpenPaidEventListener;
import ads.waterfall.WaterfallHelper;

public final class OpenAdLib {
    private static final String TAG = "AdSdk-WaterFall-Open";
    public static final boolean logEnabled = BaseSdk.isNeedShowLog();
    private static int shows = 0;

    public Activity activity = null;
    public FrameLayout rootLayout;
    public WaterfallHelper waterfall;
    public NativeAd openAd;

    public void loadOpenAd(String adUnitId) {
        if (activity == null) {
            Log.e(TAG, "loadOpenAd: WaterfallOpenLib is not initialized.");
            AdSdk.onOpenAdLoadFailed(-1);
            return;
        }
        activity.runOnUiThread(() -> new AdLoader.Builder(activity, adUnitId)
                .forNativeAd(nativeAd -> {
                    OpenPaidEventListener paidEventListener = new OpenPaidEventListener();
                    try {
                        paidEventListener.adSource = nativeAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
                    } catch (Exception e) {
                        paidEventListener.adSource = "";
                    }
                    paidEventListener.adUnitId = adUnitId;
                    nativeAd.setOnPaidEventListener(paidEventListener);
                    openAd = nativeAd;
                    AdSdk.onOpenAdLoaded();
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.e(TAG, "Open Ad load failed: " + adError.getMessage());
                        AdSdk.onOpenAdLoadFailed(adError.getCode());
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build()));
    }

    public boolean isOpenAdLoaded() {
        return openAd != null;
    }

    public void showOpenAd() {
        if (activity == null || openAd == null) {
            Log.e(TAG, "showOpenAd: no open ad loaded.");
            return;
        }
        NativeAd nativeAd = openAd;
        openAd = null;
        activity.runOnUiThread(() -> showNativeAd(activity, rootLayout, nativeAd, 0, () -> AdSdk.onOpenAdClosed()));
    }

    /**
     * Shows a native ad over the content, in the open view and the new-style open view by turns;
     * the close control is enabled after maskTime ms and removes the view, destroys the ad and runs
     * onClosed.
     */
    public static View showNativeAd(Activity activity, FrameLayout root, NativeAd nativeAd, int maskTime, Runnable onClosed) {
        boolean newStyle = (shows++ % 2) == 1;
        View view = activity.getLayoutInflater().inflate(newStyle ? R.layout.native_open_new_style_view : R.layout.native_open_view, root, false);
        if (newStyle) {
            ((NativeOpenNewStyleView) view).setNativeAd(nativeAd);
        } else {
            ((NativeOpenView) view).setNativeAd(nativeAd);
        }
        View close = view.findViewById(R.id.close_button);
        close.setEnabled(false);
        close.postDelayed(() -> close.setEnabled(true), Math.max(0, maskTime));
        close.setOnClickListener(v -> {
            root.removeView(view);
            nativeAd.destroy();
            onClosed.run();
        });
        root.addView(view);
        return view;
    }
}
