package ads.waterfall;

import app.banner.NativeAdLib;

/**
 * Holder for NativeAdLib singleton.
 */
public abstract class NativeWaterfallHolder {
    /**
     * One shared NativeAdLib, created when this holder class is first loaded.
     */
    public static final NativeAdLib manager = new NativeAdLib();
}
