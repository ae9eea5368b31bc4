/*
 * Stand-in for Google Mobile Ads (not served here; ads are not rebuilt): native ad options, which the stand-in does not vary on.
 */
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
