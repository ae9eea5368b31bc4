/*
 * Stand-in for Google Mobile Ads (not served here; ads are not rebuilt): what the stand-in interstitial and rewarded ads share. A shown one reports shown,
 * impression, its paid value, what the format adds, and dismissal; a second show fails to show.
 */
package com.google.android.gms.ads;

public abstract class StandInFullScreenAd {
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected StandInFullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    protected void showFullScreen(Runnable beforeDismiss) {
        StandInAds.showFullScreen(fullScreenContentCallback, onPaidEventListener, shown, beforeDismiss);
        shown = true;
    }
}
