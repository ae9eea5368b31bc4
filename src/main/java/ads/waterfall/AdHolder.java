/*
 * Wraps one loaded AdMob ad of one kind with its waterfall index, priority and type. Only the
 * field for that kind is set, and the other ad fields stay null. Sorting uses priority, highest
 * first, so equal priorities compare as 0.
 */
package ads.waterfall;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * 广告持有者（支持比较）
 *
 * 功能：
 * - 存储不同类型广告的实例（原生/插页/激励/Banner）
 * - 支持按优先级排序
 */
public final class AdHolder implements Comparable<AdHolder> {

    // ==================== 字段 ====================
    public final int priority;      // 优先级
    public final int index;         // 广告索引（用于日志追踪）
    public final int adType;        // 广告类型
    /**
     * The ad fields stay mutable, unlike index, priority and type, so a holder's ad can be
     * replaced or cleared after construction.
     */
    public NativeAd nativeAd;      // 原生广告实例
    public InterstitialAd interstitialAd; // 插页广告实例
    public AdView adView;          // Banner实例
    public RewardedAd rewardedAd;  // 奖励广告实例


    /**
     * adType comes from the caller here, as in the banner constructor. The interstitial and
     * rewarded constructors instead fix it at 1 and 3.
     */
    public AdHolder(NativeAd nativeAd, int adIndex, int priority, int adType) {
        this.nativeAd = nativeAd;
        this.index = adIndex;
        this.priority = priority;
        this.adType = adType;
    }

    public AdHolder(InterstitialAd interstitialAd, int adIndex, int priority) {
        this.interstitialAd = interstitialAd;
        this.index = adIndex;
        this.priority = priority;
        this.adType = 1; // 插页广告
    }

    public AdHolder(RewardedAd rewardedAd, int adIndex, int priority) {
        this.rewardedAd = rewardedAd;
        this.index = adIndex;
        this.priority = priority;
        this.adType = 3; // 激励广告
    }

    public AdHolder(AdView adView, int adIndex, int priority, int adType) {
        this.adView = adView;
        this.index = adIndex;
        this.priority = priority;
        this.adType = adType;
    }


    /**
     * 比较广告持有者优先级（降序）
     * 用于广告队列排序
     */
    @Override
    public final int compareTo(AdHolder o) {
        //降序
        return Integer.compare(o.priority, this.priority);
    }
}
