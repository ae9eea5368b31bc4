package ads.waterfall;

/**
 * Holder for RewardedAdLib singleton.
 */
public abstract class RewardedWaterfallHolder {
    /**
     * One shared RewardedAdLib, created when this holder class is first loaded.
     */
    public static final RewardedAdLib manager = new RewardedAdLib();
}
