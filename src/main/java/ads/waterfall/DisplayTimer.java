/*
 * Repeating timer on the main looper that calls onTick.onTick every intervalMs while running
 * is true. scheduleTick posts one delayed tick, and each tick re-posts itself. Clearing running
 * stops the chain at the next due tick without removing the pending callback.
 */
package ads.waterfall;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tellerio.gamesdk.core.base.BaseSdk;

/**
 * Banner展示计时器
 *
 * 功能：
 * - 在主线程中每{interval}ms触发一次 tick 回调
 * - 首次触发延迟{interval}ms
 * - 间隔限定在 5000ms ~ 120000ms 之间
 */
public final class DisplayTimer {

    // ==================== 常量 ====================
    private static final String TAG = "AdSdk-BannerDispTimer";
    public static final boolean showLog = BaseSdk.isNeedShowLog();

    /** 最小间隔时间（毫秒） */
    private static final int MIN_INTERVAL_MS = 5000;

    /** 最大间隔时间（毫秒） */
    private static final int MAX_INTERVAL_MS = 120000;

    // ==================== 成员变量 ====================
    /** 主线程Handler */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** 定时间隔时间（毫秒） */
    public final int intervalMs;

    /** 当前定时任务 */
    public Runnable tickRunnable;

    /** Tick回调监听器 */
    public TickListener onTick;

    /** 定时器运行状态 */
    public volatile boolean running;

    // ==================== 构造方法 ====================

    /**
     * 构造计时器
     *
     * @param intervalMs 定时间隔时间（毫秒）
     */
    public DisplayTimer(int intervalMs) {
        // 验证并设置间隔时间
        if (intervalMs < MIN_INTERVAL_MS) {
            if (showLog) {
                Log.w(TAG, "validateInterval: Interval " + intervalMs + "ms is below minimum, using 5000ms");
            }
            // Out-of-range values are clamped rather than rejected: 3000 becomes 5000 and 200000
            // becomes 120000, while 5000 and 120000 are kept as given.
            intervalMs = MIN_INTERVAL_MS;
        } else if (intervalMs > MAX_INTERVAL_MS) {
            if (showLog) {
                Log.w(TAG, "validateInterval: Interval " + intervalMs + "ms exceeds maximum, using 120000ms");
            }
            intervalMs = MAX_INTERVAL_MS;
        }
        this.intervalMs = intervalMs;
        // running starts false, so a tick that fires before something sets it true returns without
        // calling the listener or rescheduling.
        this.running = false;

        if (showLog) {
            Log.d(TAG, "DisplayTimer created with interval: " + this.intervalMs + "ms");
        }
    }

    // ==================== 核心方法 ====================

    /**
     * 调度定时任务
     */
    public final void scheduleTick() {
        // 移除上一个任务
        if (tickRunnable != null) {
            // Removing the old runnable first keeps at most one tick pending, so calling
            // scheduleTick twice restarts the countdown instead of doubling the tick rate.
            handler.removeCallbacks(tickRunnable);
            tickRunnable = null;
        }

        // 创建新任务
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                // running is checked when the tick fires, not when it was scheduled, so stopping
                // takes effect only at the next due tick.
                if (!running) {
                    if (showLog) {
                        Log.d(TAG, "scheduleNextTick: Timer stopped, skipping tick");
                    }
                    return;
                }

                if (showLog) {
                    Log.d(TAG, "scheduleNextTick: Timer fired");
                }

                if (onTick != null) {
                    onTick.onTick();
                }

                // 循环调度下一次任务
                if (running) {
                    // Rechecked after onTick so a listener that clears running ends the chain.
                    // Otherwise the next tick is due intervalMs after this one, plus the time
                    // onTick took.
                    scheduleTick();
                }
            }
        };

        // 发送延迟任务
        handler.postDelayed(tickRunnable, intervalMs);
    }
}
