/*
 * Holds the single shared WaterfallHelper, created eagerly on class load; showAd calls its round
 * check through it.
 */
package ads.waterfall;

public abstract class WaterfallHolder {

    public static final WaterfallHelper instance = new WaterfallHelper();
}
