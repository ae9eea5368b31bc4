/*
 * Stand-in for Google Mobile Ads (not served here; ads are not rebuilt): a standard banner. It loads like the other formats; once loaded and on screen it reports
 * one impression and its paid value per load.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Load, visibility changes and window attachment each check for a loaded, visible, attached
 * banner, and the flag cleared on every load keeps it to one impression per load.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private boolean loaded;
    private boolean impressionRecorded;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Each call replaces the id, unlike Google Mobile Ads, which throws when it is set a second
     * time.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return loaded ? new ResponseInfo() : null;
    }

    public void loadAd(AdRequest request) {
        StandInAds.load(adUnitId, () -> {
            loaded = true;
            impressionRecorded = false;
            if (adListener != null) adListener.onAdLoaded();
            recordImpressionIfShown();
        }, error -> {
            if (adListener != null) adListener.onAdFailedToLoad(error);
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        recordImpressionIfShown();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recordImpressionIfShown();
    }

    private void recordImpressionIfShown() {
        if (loaded && !impressionRecorded && getVisibility() == View.VISIBLE && isAttachedToWindow()) {
            impressionRecorded = true;
            StandInAds.post(() -> {
                if (adListener != null) adListener.onAdImpression();
                StandInAds.paid(onPaidEventListener);
            });
        }
    }

    public void destroy() {
        loaded = false;
        adListener = null;
        onPaidEventListener = null;
    }
}
