/*
 * Stand-in for Google Mobile Ads (not served here; ads are not rebuilt): the view a native ad is shown in. Clicks on the registered asset views are the ad's clicks;
 * once it shows its ad on screen, the ad records its impression.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.StandInAds;

public class NativeAdView extends FrameLayout {
    private NativeAd nativeAd;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void register(View view) {
        if (view != null) {
            view.setOnClickListener(v -> {
                if (nativeAd != null) nativeAd.recordClick();
            });
        }
    }

    public void setCallToActionView(View view) {
        register(view);
    }

    public void setHeadlineView(View view) {
        register(view);
    }

    public void setBodyView(View view) {
        register(view);
    }

    public void setIconView(View view) {
        register(view);
    }

    public void setStoreView(View view) {
        register(view);
    }

    public void setAdvertiserView(View view) {
        register(view);
    }

    public void setStarRatingView(View view) {
        register(view);
    }

    public void setMediaView(MediaView view) {
        register(view);
    }

    public void setNativeAd(NativeAd ad) {
        this.nativeAd = ad;
        StandInAds.post(this::recordImpressionIfShown);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recordImpressionIfShown();
    }

    private void recordImpressionIfShown() {
        if (nativeAd != null && isAttachedToWindow() && isShown()) {
            nativeAd.recordImpression();
        }
    }
}
