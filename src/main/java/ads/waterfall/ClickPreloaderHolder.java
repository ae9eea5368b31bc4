/*
 * Holds one ClickPreloader, created when this class is first used and shared as a static field.
 */
package ads.waterfall;

public abstract class ClickPreloaderHolder {

    public static final ClickPreloader instance = new ClickPreloader();
}
