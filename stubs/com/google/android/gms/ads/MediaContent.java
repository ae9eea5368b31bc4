/*
 * Stand-in for Google Mobile Ads (not served here; ads are not rebuilt): a native ad's media. The stand-in's ads carry no video.
 */
package com.google.android.gms.ads;

public class MediaContent {
    public boolean hasVideoContent() {
        return false;
    }
}
