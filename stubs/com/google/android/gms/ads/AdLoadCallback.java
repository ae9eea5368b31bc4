/*
 * Stand-in for Google Mobile Ads (not served here; ads are not rebuilt): the receiver of a load's outcome.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
