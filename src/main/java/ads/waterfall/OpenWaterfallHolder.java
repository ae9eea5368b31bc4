package ads.waterfall;

import app.banner.OpenAdLib;

/**
 * Holder for OpenAdLib singleton.
 */
public abstract class OpenWaterfallHolder {
    /**
     * One shared OpenAdLib, created when this holder class is first loaded.
     */
    public static final OpenAdLib manager = new OpenAdLib();
}
