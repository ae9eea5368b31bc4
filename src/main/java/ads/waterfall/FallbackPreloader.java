/*
 * Shared constants and static reporting for fallback preloading, plus per-instance started and
 * done flags. skipFallback and logFallbackEvent build one fallback_ad_preload Firebase event. It
 * carries the event type, the fallback position and, when present, the reason.
 * FallbackFailureHandler is the caller of these methods.
 */
package ads.waterfall;

import android.os.Bundle;
import android.util.Log;

import com.tellerio.gamesdk.core.base.BaseSdk;
import com.tellerio.gamesdk.core.firebase.FirebaseSdk;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 回退广告预加载管理器
 *
 * 保存预加载状态，并将预加载的跳过/失败事件上报至 Firebase。
 */
public final class FallbackPreloader {

    static final String TAG = "AdSdk-FallbackPreload";
    public static final boolean debugEnabled = BaseSdk.isNeedShowLog();

    /**
     * FallbackFailureHandler compares reasons to these strings with equals, so a failure must
     * carry exactly one of these values to produce a SKIPPED event.
     */
    static final String REASON_INVALID_CONFIG = "invalid_config";
    static final String REASON_CACHE_FULL = "cache_full";

    public final WaterfallHelper adRepository;

    /** 预加载是否已开始 */
    public final AtomicBoolean preloadStarted = new AtomicBoolean(false);
    /** 预加载是否已完成 */
    public final AtomicBoolean preloadDone = new AtomicBoolean(false);


    /**
     * 构造预加载器
     *
     * @param adRepository 广告仓库
     */
    public FallbackPreloader(WaterfallHelper adRepository) {
        this.adRepository = adRepository;
    }

    /**
     * 跳过预加载（不发起 AdMob 请求）
     * 并在跳过时记录事件
     */
    public static void skipFallback(int fallbackPosition, String reason) {
        // Always logs as SKIPPED, whatever reason is passed.
        if (debugEnabled) {
            Log.d(TAG, String.format(Locale.US, "tryPreloadIfNeeded: SKIPPED, reason=%s, fallbackPosition=%d", reason, fallbackPosition));
        }
        FallbackPreloader.logFallbackEvent("SKIPPED", reason, fallbackPosition);
    }

    /**
     * 记录预加载失败/跳过事件到 Firebase
     *
     * @param eventType      事件类型（SKIPPED 或 FAILED）
     * @param reason         原因（跳过原因或失败原因）
     * @param fallbackPosition 回退位置（用于定位）
     */
    public static void logFallbackEvent(String eventType, String reason, int fallbackPosition) {
        Bundle bundle = new Bundle();
        bundle.putString("event_type", eventType);
        bundle.putInt("fallback_position", fallbackPosition);
        // The reason key is left out entirely for null or empty input, so such events carry only
        // event_type and fallback_position.
        if (reason != null && !reason.isEmpty()) {
            bundle.putString("reason", reason);
        }
        FirebaseSdk.logEvent("fallback_ad_preload", bundle);
    }

}
