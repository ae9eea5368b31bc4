/*
 * Stand-in for Google Mobile Ads (not served here; ads are not rebuilt): which ad source served an ad. The stand-in serves every ad itself, as the AdMob network.
 */
package com.google.android.gms.ads;

public class ResponseInfo {
    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return new AdapterResponseInfo();
    }

    public static class AdapterResponseInfo {
        public String getAdSourceName() {
            return "AdMob Network";
        }
    }
}
