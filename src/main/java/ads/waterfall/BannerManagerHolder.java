package ads.waterfall;

import app.banner.WaterfallBannerAd;

public abstract class BannerManagerHolder {
    /**
     * Shared banner instance, created when this holder class is first initialized.
     */
    public static final WaterfallBannerAd instance = new WaterfallBannerAd();
}
