/*
 * Maps a fallback preload failure reason onto a Firebase fallback_ad_preload event. The
 * invalid-config and cache-full reasons become SKIPPED events, and anything else becomes FAILED
 * with the reason passed through.
 */
package ads.waterfall;

import android.util.Log;

import java.util.Locale;

/**
 * 回退广告预加载失败时的处理器
 *
 * 根据失败原因记录跳过或失败事件，并上报至 Firebase。
 */
public final class FallbackFailureHandler {

    public final FallbackPreloader fallbackPreloader;

    public FallbackFailureHandler(FallbackPreloader fallbackPreloader) {
        this.fallbackPreloader = fallbackPreloader;
    }

    public final void onFallbackFailed(int fallbackPosition, String failureReason) {
        if (FallbackPreloader.REASON_INVALID_CONFIG.equals(failureReason)) {
            FallbackPreloader.skipFallback(fallbackPosition, FallbackPreloader.REASON_INVALID_CONFIG);// 配置无效时跳过
        } else if (FallbackPreloader.REASON_CACHE_FULL.equals(failureReason)) {
            // The cache-full reason is reported under a different string, cache_not_empty, so
            // event data shows that value rather than cache_full.
            FallbackPreloader.skipFallback(fallbackPosition, "cache_not_empty");// 缓存池未空时跳过
        } else {
            if (FallbackPreloader.debugEnabled) {
                Log.d(FallbackPreloader.TAG, String.format(Locale.US, "tryPreloadIfNeeded: FAILED, reason=%s, fallbackPosition=%d", failureReason, fallbackPosition));// 其他原因记录为失败
            }
            // A null or empty reason also lands here and is logged without a reason key.
            FallbackPreloader.logFallbackEvent("FAILED", failureReason, fallbackPosition);// 其他原因时记录失败事件
        }
    }
}
