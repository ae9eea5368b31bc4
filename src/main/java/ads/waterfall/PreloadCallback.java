/*
 * Single-use completion handler for one preload attempt in ClickPreloader's sequential loop. The
 * first of success or failure wins through the shared completed flag, updates the owner's state
 * and counts down the latch the loop is waiting on. Any later call only logs.
 */
package ads.waterfall;

import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 预加载回调
 *
 * 功能：
 * 1. 处理预加载成功和失败的情况
 * 2. 确保每个广告只处理一次回调（防止重复）
 * 3. 最后一条广告加载失败时停止整个预加载流程
 */
public final class PreloadCallback implements LoadCallback {

    private static final String TAG = "AdSdk-ClickPreloader";

    // ==================== 字段 ====================

    /** 所属的广告预加载器（用于更新状态） */
    public final ClickPreloader owner;

    /** 回调完成标志（防止重复处理） */
    public final AtomicBoolean completed;

    /** 闭锁（用于同步等待加载完成） */
    public final CountDownLatch latch;

    /** 最后一条广告索引 */
    public final int lastIndex;

    /**
     * 构造预加载回调
     *
     * @param owner 所属的广告预加载器
     * @param completed 回调完成标志
     * @param latch 闭锁
     * @param lastIndex 最后一条广告索引
     */
    public PreloadCallback(ClickPreloader owner, AtomicBoolean completed,
                    CountDownLatch latch, int lastIndex) {
        this.owner = owner;
        this.completed = completed;
        this.latch = latch;
        this.lastIndex = lastIndex;
    }

    // ==================== 回调方法 ====================

    /**
     * 加载成功回调
     *
     * @param index 成功加载的广告索引
     */
    @Override
    public final void onLoadSuccess(int index) {
        // Only the first result for this attempt counts; a duplicate or late callback finds
        // completed already true and changes nothing.
        if (completed.compareAndSet(false, true)) {  // 原子操作：只处理第一次回调
            if (ClickPreloader.debugEnabled) {
                Log.d(TAG, String.format("Preload success at index %d. Setting isPreloading=false", index));
            }
            // loadSucceeded and cancelReason are written before countDown, so the loop thread sees
            // them once its await returns and can break on success.
            owner.loadSucceeded.set(true);            // 标记加载成功
            owner.cancelReason = 2;                   // 记录结束原因：加载成功
            latch.countDown();                     // 通知等待线程加载完成
            owner.isPreloading.set(false);          // 停止预加载流程
        } else {
            if (ClickPreloader.debugEnabled) {
                Log.d(TAG, String.format("Preload success callback already handled for index %d", index));
            }
        }
    }

    /**
     * 加载失败回调
     *
     * @param index 失败的广告索引
     * @param err 错误信息
     */
    @Override
    public final void onLoadFailed(int index, String err) {
        if (completed.compareAndSet(false, true)) {  // 原子操作：只处理第一次回调
            if (ClickPreloader.debugEnabled) {
                Log.d(TAG, String.format("Preload failed at index %d, err=%s, isLastIndex=%b",
                        index, err, index >= lastIndex));
            }
            // lastIndex is the final index of the range, so a failure there stops the whole run
            // with reason 3, while an earlier failure leaves isPreloading set and the loop moves
            // on. Example: range 9 to 19 gives lastIndex 19, so failing at 12 continues and
            // failing at 19 ends the run.
            if (index >= lastIndex) {                 // 最后一条加载失败
                owner.cancelReason = 3;
                owner.isPreloading.set(false);    // 停止预加载流程
                if (ClickPreloader.debugEnabled) {
                    Log.d(TAG, "runSequentialPreload: last index failed, setting isPreloading=false");
                }
            }
            // The latch is released on every first failure, last or not, so the loop never waits
            // out the timeout after a reported failure.
            latch.countDown();                         // 通知等待线程加载完成
        } else {
            if (ClickPreloader.debugEnabled) {
                Log.d(TAG, String.format("Preload failure callback already handled for index %d", index));
            }
        }
    }
}
