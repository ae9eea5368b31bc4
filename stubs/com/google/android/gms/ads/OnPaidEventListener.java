/*
 * Stand-in for Google Mobile Ads (not served here; ads are not rebuilt): the receiver of an impression's value.
 */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
