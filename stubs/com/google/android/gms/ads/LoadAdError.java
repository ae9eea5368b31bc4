/*
 * Stand-in for Google Mobile Ads (not served here; ads are not rebuilt): a failed load. A request with no ad unit id fails with INVALID_REQUEST (1).
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
