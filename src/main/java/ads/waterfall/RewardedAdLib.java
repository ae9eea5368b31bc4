/*
 * Loads and shows AdMob rewarded ads for the waterfall, always moving onto the UI thread of the
 * stored activity first. Callers set activity, then use the OnUiThread methods. loadRewardedAd
 * copies the entry's priority, index and ID type into a RewardedLoadCallback before requesting the
 * ad. showRewardedAd shows a loaded holder, sets rewardEarned when the user earns the reward, and
 * reports failures upward.
 */
package ads.waterfall;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.tellerio.gamesdk.core.ad.AdSdk;
import com.tellerio.gamesdk.core.base.BaseSdk;
import com.tellerio.gamesdk.core.firebase.FirebaseManager;

/**
 * 瀑布流激励广告管理器
 *
 * 功能：
 * - 在 UI 线程中加载和展示激励广告
 * - 记录用户是否获得奖励
 */
public final class RewardedAdLib {

    // ==================== 常量 ====================
    private static final String TAG = "AdSdk-WaterFall-Reward";
    /**
     * Read once when the class is initialised, so later changes to the log setting do not affect
     * this class.
     */
    public static final boolean logEnabled = BaseSdk.isNeedShowLog();

    // ==================== 状态变量 ====================
    public WaterfallHelper waterfall;
    public Activity activity = null;
    public boolean loaded = false;

    public RewardedAdLib() {
    }


    public final void loadRewardedAd(AdEntry adEntry) {
        if (logEnabled) {
            Log.d(TAG, "Starting to load Rewarded Ad. Ad index: " + adEntry.index);
        }

        // 1. 创建广告请求
        AdRequest request = new AdRequest.Builder().build();

        // 2. 创建加载监听器
        if (logEnabled) {
            Log.d(TAG, "Creating Ad Load Listener for Ad index: " + adEntry.index);
        }
        // The callback gets this manager plus the entry's priority, index and ID type, copied here
        // before the asynchronous load is started.
        RewardedLoadCallback loadCallback = new RewardedLoadCallback(this);
        loadCallback.slot = adEntry.priority;
        loadCallback.index = adEntry.index;
        loadCallback.roundIndex = adEntry.adIdType;

        // 3. 加载广告
        RewardedAd.load(activity, adEntry.adId, request, loadCallback);
    }

    /**
     * 展示广告
     *
     * @param adHolder 广告实体类
     */
    public final void showRewardedAd(AdHolder adHolder) {
        // The start event is logged before the attempt, so a failed show still produces a start
        // event followed by ad_show_fail.
        FirebaseManager.logAdEvent("ad_show_start", "Rewarded");
        if (logEnabled) {
            Log.d(TAG, "Attempting to show Rewarded Ad with index: " + adHolder.index);
        }

        // Any exception while showing, including one from a null rewardedAd in the holder, is
        // logged to Firebase with code -1 and reported as a cancellation instead of propagating. A
        // successful show is followed by checkNeedLoadNextRound on the shared helper.
        try {
            // 展示广告并监听奖励完成事件
            adHolder.rewardedAd.show(activity, item -> rewardEarned = true);

            // 展示后检查是否需要加载下一轮
            WaterfallHolder.instance.checkNeedLoadNextRound();
        } catch (Exception e) {
            // 展示过程中发生异常时记录失败
            Log.e(TAG, "Failed to show rewarded ad: " + e.getMessage());
            FirebaseManager.logAdFailEvent("ad_show_fail", "Rewarded", -1, e.getMessage());
            // 通知上层广告展示已取消
            AdSdk.onRewardAdCanceled();
        }
    }

    // ==================== 基础方法 ====================

    /**
     * 在UI线程中加载激励广告
     *
     * @param adEntry 广告ID对象
     */
    public final void loadRewardedAdOnUiThread(final AdEntry adEntry) {
        // Without an activity there is nothing to load against or post to, so the request is
        // dropped with only an error log and no callback.
        if (activity == null) {
            Log.e(TAG, "loadRewardedAd: WaterfallRewardedAdLib is not initialized.");
            return;
        }
        // runOnUiThread runs the load immediately when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(() -> loadRewardedAd(adEntry));
    }

    /**
     * 在UI线程中显示激励广告
     *
     * @param adHolder 广告持有者
     */
    public final void showRewardedAdOnUiThread(final AdHolder adHolder) {
        // Same guard as for loading: a null activity drops the show with an error log, and
        // AdSdk.onRewardAdCanceled is not called on this path.
        if (activity == null) {
            Log.e(TAG, "showRewardedAd: WaterfallRewardedAdLib is not initialized.");
            return;
        }
        activity.runOnUiThread(() -> showRewardedAd(adHolder));
    }

    // ==================== 奖励状态管理 ====================

    public boolean rewardEarned = false; // 标记是否获得奖励

    /** Set while the app is paused: a failed round is then not retried. */
    public boolean paused = false;
}
