/*
 * Pairs a native ad with its unit name; the ad reference can be replaced, but the name cannot.
 */
package ads.waterfall;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Native广告数据持有类
 */
public final class NativeAdWrapper {
    public NativeAd nativeAd;
    public final String adUnitName;

    public NativeAdWrapper(NativeAd nativeAd, String adUnitName) {
        this.nativeAd = nativeAd;
        this.adUnitName = adUnitName;
    }
}
