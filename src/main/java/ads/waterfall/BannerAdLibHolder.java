/*
 * Holds one WaterfallBannerManager, created when this class is first used and shared as a static
 * field.
 */
package ads.waterfall;

import waterfall.banner.WaterfallBannerManager;

public abstract class BannerAdLibHolder {
    public static final WaterfallBannerManager INSTANCE = new WaterfallBannerManager();
}
