/*
 * Contract of a consent (CMP) manager; outcomes are reported through CMPSdk.onGDPRShowed.
 */
package com.tellerio.gamesdk.core.cmp;

import android.app.Activity;

public interface ICMPManager {
    void init(Activity activity, boolean isDebug);
    boolean isGDPRCountry();
    @Deprecated
    int getAdLevels();
    void setURL(String privacyUrl, String termsUrl);
    void startGDPR();
    boolean getHasInitAd();
    void updateGDPR();
}
