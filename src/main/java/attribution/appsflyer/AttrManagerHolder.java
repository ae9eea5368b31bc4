/*
 * Holds the one AppsFlyerAttrManager, created when this class is first used and shared as a static
 * field.
 */
package attribution.appsflyer;

import com.tellerio.gamesdk.attribution.appsflyeradapter.AppsFlyerAttrManager;

public abstract class AttrManagerHolder {

    public static final AppsFlyerAttrManager INSTANCE = new AppsFlyerAttrManager();
}
