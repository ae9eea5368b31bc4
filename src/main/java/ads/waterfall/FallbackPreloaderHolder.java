/*
 * Holds one shared PreloadListManager, created when this class is first used.
 */
package ads.waterfall;

import preload.PreloadListManager;

public abstract class FallbackPreloaderHolder {
    public static final PreloadListManager fallbackPreloader = new PreloadListManager();
}
