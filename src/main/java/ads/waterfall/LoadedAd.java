/*
 * Wraps one loaded ad of one of three kinds with its waterfall index and priority. The constructor
 * used sets the type and fills only the matching ad field; the other two stay null.
 */
package ads.waterfall;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

public final class LoadedAd implements Comparable<LoadedAd> {
    public final int type; // 1:Full, 2:Native, 3:Reward
    /**
     * Ordering key; a higher value sorts first.
     */
    public final int priority;
    public final int index;
    public NativeAd nativeAd;
    public InterstitialAd interstitialAd;
    public RewardedAd rewardedAd;

    /**
     * 构造函数 - Native广告
     */
    public LoadedAd(NativeAd nativeAd, int index, int priority) {
        this.nativeAd = nativeAd;
        this.index = index;
        this.priority = priority;
        this.type = 2;
    }

    /**
     * 构造函数 - Interstitial广告
     */
    public LoadedAd(InterstitialAd interstitialAd, int index, int priority) {
        this.interstitialAd = interstitialAd;
        this.index = index;
        this.priority = priority;
        this.type = 1;
    }

    /**
     * 构造函数 - Rewarded广告
     */
    public LoadedAd(RewardedAd rewardedAd, int index, int priority) {
        this.rewardedAd = rewardedAd;
        this.index = index;
        this.priority = priority;
        this.type = 3;
    }

    @Override
    public int compareTo(LoadedAd other) {
        // The arguments are swapped so sorting is descending: priorities 5 and 2 put 5 first.
        // Integer.compare avoids subtraction overflow.
        return Integer.compare(other.priority, this.priority);
    }
}
