/*
 * Holds the one AdmobCmpManager, created when this class is first used and shared as a static
 * field.
 */
package holder;

import com.tellerio.gamesdk.cmp.admobadapter.AdmobCmpManager;

public abstract class BannerAdLibHolder {

    public static final AdmobCmpManager instance = new AdmobCmpManager();
}
