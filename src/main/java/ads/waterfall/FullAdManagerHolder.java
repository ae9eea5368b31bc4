/*
 * Holds the single shared FullAdManager, created eagerly when the class loads.
 */
package ads.waterfall;

public abstract class FullAdManagerHolder {

    public static final FullAdManager instance = new FullAdManager();

}
