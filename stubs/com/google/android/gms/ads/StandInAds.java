/*
 * Stand-in for Google Mobile Ads (not served here; ads are not rebuilt): the rules every stand-in format shares. A load answers on the main thread: a non-empty
 * unit id loads, an empty one fails with ERROR_CODE_INVALID_REQUEST. Each impression is worth
 * VALUE_MICROS in USD.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class StandInAds {
    public static final long VALUE_MICROS = 1000;
    private static final Handler main = new Handler(Looper.getMainLooper());

    /** Runs onLoaded, or onFailed with the load error, on the main thread. */
    public static void load(String adUnitId, Runnable onLoaded, java.util.function.Consumer<LoadAdError> onFailed) {
        main.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                onFailed.accept(new LoadAdError(LoadAdError.ERROR_CODE_INVALID_REQUEST, "Missing ad unit id", "com.google.android.gms.ads"));
            } else {
                onLoaded.run();
            }
        });
    }

    public static void post(Runnable task) {
        main.post(task);
    }

    public static void paid(OnPaidEventListener listener) {
        if (listener != null) {
            listener.onPaidEvent(new AdValue(VALUE_MICROS, "USD"));
        }
    }

    /** A full-screen ad shown once: shown, impression, paid, then whatever happens before dismissal. */
    public static void showFullScreen(FullScreenContentCallback callback, OnPaidEventListener paid, boolean alreadyShown, Runnable beforeDismiss) {
        post(() -> {
            if (callback == null) {
                return;
            }
            if (alreadyShown) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
                return;
            }
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            paid(paid);
            beforeDismiss.run();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
