/*
 * Holds one AdmobWaterfallAdManager, created when this class is first used and shared as a static
 * field.
 */
package ads.waterfall;

import com.tellerio.gamesdk.admanager.admobwaterfalladapter.AdmobWaterfallAdManager;

public abstract class AdManagerHolder {

    public static final AdmobWaterfallAdManager adManager = new AdmobWaterfallAdManager();
}
