/*
 * Preloads full ads one at a time on a single background thread, walking up to 11 indices just
 * before a clicked position. triggerPreload claims isPreloading, resets the shared state and
 * submits runSequentialPreload. Each step asks adRepository to load one index, then blocks on a
 * one-count latch released by a PreloadCallback, by cancel, or by a 15 s timeout. The loop stops
 * on the first success, a failure at the last index, a timeout, an interrupt or a cancel. It
 * always clears isPreloading at the end so a new trigger can start.
 */
package ads.waterfall;

import android.util.Log;

import com.tellerio.gamesdk.core.base.BaseSdk;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 点击广告预加载器
 *
 * 功能：
 * 1. 管理广告的顺序预加载
 * 2. 点击广告时，在后台线程中按顺序预加载点击位置之前最多 11 条广告
 * 3. 任一条加载成功、加载超时、线程被中断或被取消时停止预加载流程
 * 4. 如果最后一条加载失败，则停止预加载流程
 * 5. 已在预加载中时忽略新的触发
 */
public final class ClickPreloader {

    // ==================== 常量定义 ====================
    private static final String TAG = "AdSdk-ClickPreloader";
    /**
     * Read once at class initialisation; PreloadCallback also reads this flag.
     */
    public static final boolean debugEnabled = BaseSdk.isNeedShowLog();
    /** 单条广告加载的等待超时（毫秒） */
    private static final long PRELOAD_LOAD_TIMEOUT_MS = 15000L;

    // ==================== 预加载状态 ====================
    /** 是否正在预加载（防止重复触发） */
    public final AtomicBoolean isPreloading = new AtomicBoolean(false);
    /** 当前预加载成功标记 */
    public final AtomicBoolean loadSucceeded = new AtomicBoolean(false);
    /** 当前等待中的闭锁，用于取消 */
    public final AtomicReference<CountDownLatch> currentLatch = new AtomicReference<>(null);
    /** 预加载循环的结束/取消原因 */
    public volatile int cancelReason = 1;
    /** 当前正在加载的广告索引（-1 表示没有） */
    public volatile int currentLoadingIndex = -1;

    // ==================== 预加载线程池 ====================
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    // ==================== 关联对象 ====================
    /** 广告仓库 */
    public final WaterfallHelper adRepository;

    /**
     * 构造预加载器
     *
     */
    public ClickPreloader() {
        // Whatever WaterfallHolder.instance holds at construction is kept for the life of this
        // object.
        this.adRepository = WaterfallHolder.instance;
    }

    /**
     * 取消当前预加载过程
     *
     * @param reason 取消原因（0 和 1 不覆盖已记录的原因；4=线程被中断；5=加载超时）
     */
    public final void cancel(int reason) {
        // Reasons 0 and 1 leave any recorded reason untouched, so a plain cancel after a success
        // still reports reason 2.
        if (reason != 0 && reason != 1) {
            this.cancelReason = reason;
        }
        if (debugEnabled) {
            Log.d(TAG, "cancel: called with reason=" + CancelReason.describe(reason) + ", setting isPreloading=false");
        }
        // 标记停止预加载
        isPreloading.set(false);
        // 唤醒等待中的 await
        CountDownLatch latch = currentLatch.getAndSet(null);
        // getAndSet(null) ensures cancel counts a given latch down at most once. Between steps
        // there is no latch, and the cleared flag alone stops the loop before the next load.
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * 执行顺序预加载流程（在单独线程中执行）
     *
     * @param startIndex 起始索引（若<0则从0开始）
     * @param endIndexExclusive 结束索引（不含）
     */
    public final void runSequentialPreload(int startIndex, int endIndexExclusive) {
        // Clamping the start into the range 0 to end means a negative start begins at 0 and a
        // start past the end runs no iterations. The finally block resets the latch, index and
        // flag even if a load call throws.
        try {
            // 防止数组越界，若传入startIndex小于索引最小值0，则从0开始
            int safeStartIndex = Math.max(0, Math.min(startIndex, endIndexExclusive));
            // 最后一条广告的索引
            int finalIndex = endIndexExclusive - 1;
            if (debugEnabled) {
                Log.d(TAG, String.format("runSequentialPreload: starting. startIndex=%d, endIndexExclusive=%d, lastIndex=%d", safeStartIndex, endIndexExclusive, finalIndex));
            }
            // 遍历目标区域加载广告
            for (int i = safeStartIndex; i < endIndexExclusive; i++) {

                // 检查是否被取消预加载流程
                if (!isPreloading.get()) {
                    if (debugEnabled) {
                        Log.d(TAG, String.format("runSequentialPreload: isPreloading=false, breaking at index=%d", i));
                    }
                    break;
                }

                // 记录当前加载到的索引
                currentLoadingIndex = i;

                // 创建闭锁，等待加载完成
                CountDownLatch latch = new CountDownLatch(1);
                // The latch is published before the load request, so a cancel arriving while the
                // load is in flight can still release it.
                currentLatch.set(latch);
                // Each index gets its own completed flag and latch, so a callback for an earlier
                // index can only release that earlier latch.
                AtomicBoolean completed = new AtomicBoolean(false);

                if (debugEnabled) {
                    Log.d(TAG, String.format("runSequentialPreload: attempting to load ad at index=%d", i));
                }
                PreloadCallback callback = new PreloadCallback(this, completed, latch, finalIndex);
                // 加载请求被拒绝时按失败处理
                if (!adRepository.loadFullAdByIndex(i, callback)) {
                    if (debugEnabled) {
                        Log.d(TAG, String.format("runSequentialPreload: loadFullAdByIndex rejected for index=%d", i));
                    }
                    callback.onLoadFailed(i, "Rejected");
                }

                // 等待加载完成
                try {
                    if (debugEnabled) {
                        Log.d(TAG, String.format("runSequentialPreload: waiting for load completion at index=%d, timeout=%dms", i, PRELOAD_LOAD_TIMEOUT_MS));
                    }
                    // Returns false only when 15000 ms pass without a countDown from the callback
                    // or from cancel.
                    boolean success = latch.await(PRELOAD_LOAD_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                    // Clears the shared reference only if it still points at this latch, so a
                    // cancel that already took it is not disturbed.
                    currentLatch.compareAndSet(latch, null);
                    if (!success) { // 加载超时
                        if (debugEnabled) {
                            Log.d(TAG, String.format("runSequentialPreload: timeout at index=%d, canceling preload", i));
                        }
                        // Timeout is recorded as reason 5 and ends the run without trying the
                        // remaining indices.
                        cancel(5);
                        break;
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that await cleared, so the executor thread still
                    // sees it, then ends the run with reason 4.
                    Thread.currentThread().interrupt();
                    if (debugEnabled) {
                        Log.d(TAG, String.format("runSequentialPreload: interrupted at index=%d, canceling preload", i));
                    }
                    cancel(4);
                    break;
                }

                // 如果加载成功，预加载流程完成，跳出循环
                if (loadSucceeded.get()) {
                    if (debugEnabled) {
                        Log.d(TAG, String.format("runSequentialPreload: preload succeeded at index=%d, breaking", i));
                    }
                    break;
                }
            }
        } finally {
            if (debugEnabled) {
                Log.d(TAG, "runSequentialPreload: finished. isPreloading=false, currentLoadingIndex=-1, cancelReason=" + CancelReason.describe(cancelReason));
            }
            // Runs on every exit path; clearing isPreloading last is what lets the next
            // triggerPreload claim the flag.
            currentLatch.set(null);
            currentLoadingIndex = -1;
            isPreloading.set(false);
        }
    }

    /**
     * 触发点击位置之前最多 11 条广告的预加载
     *
     * @param clickedIndex 点击的广告索引（作为预加载区域的结束索引，不含）
     * @param adList 广告列表快照，若为null则从 adRepository 获取
     */
    public final void triggerPreload(int clickedIndex, List<?> adList) {
        // 获取广告列表快照，若null则从 adRepository 拿
        if (adList == null) {
            // A null list falls back to the repository's snapshot. Only the list's size is used
            // here, because the ads themselves are loaded by index.
            adList = adRepository.getFullAdSnapshot();
        }
        if (adList == null || adList.isEmpty()) {
            if (debugEnabled) {
                Log.d(TAG, "triggerPreload: ad list is empty, skip.");
            }
            return;
        }

        // 计算预加载区域边界值（结束索引，不含）
        int cappedIndexExclusive = Math.max(0, Math.min(clickedIndex, adList.size()));
        // clickedIndex is clamped to the list size and treated as exclusive, so a click at index 0
        // or a negative index leaves nothing before it and is skipped.
        if (cappedIndexExclusive <= 0) {
            if (debugEnabled) {
                Log.d(TAG, String.format("triggerPreload: cappedIndexExclusive=%d <= 0, skip", cappedIndexExclusive));
            }
            return;
        }

        // 尝试标记预加载中
        if (!isPreloading.compareAndSet(false, true)) {
            // Losing the compare-and-set means a run is already active or queued; the new click is
            // dropped, not queued behind it.
            if (debugEnabled) {
                Log.d(TAG, String.format("triggerPreload: already preloading (isPreloading=%s), skip. clickedIndex=%d, currentLoadingIndex=%d", isPreloading.get(), clickedIndex, currentLoadingIndex));
            }
            return;
        } else {
            if (debugEnabled) {
                Log.d(TAG, String.format("triggerPreload: starting preload. clickedIndex=%d, cappedIndexExclusive=%d, targetList.size=%d", clickedIndex, cappedIndexExclusive, adList.size()));
            }
        }

        // 计算预加载区域开始值
        int startIndex = Math.max(0, cappedIndexExclusive - 11);
        // 初始化状态
        loadSucceeded.set(false);
        // State is reset only after winning the flag, so an active run's state is never
        // overwritten. Example: clickedIndex 20 with 30 ads gives end 20 and start 9, loading
        // indices 9 to 19, while clickedIndex 5 gives indices 0 to 4.
        cancelReason = 1;
        currentLoadingIndex = -1;
        // 在后台线程中顺序预加载
        // The single-thread executor runs one preload at a time, and this call returns
        // immediately.
        executor.execute(() -> runSequentialPreload(startIndex, cappedIndexExclusive));
    }
}
