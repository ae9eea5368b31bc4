/*
 * Carries a consent manager's outcome to the game through CallbackManager.
 */
package com.tellerio.gamesdk.core.cmp;

import com.tellerio.gamesdk.core.base.CallbackManager;

public class CMPSdk {

    public static void onGDPRShowed(boolean canRequestAds, int errorCode) {
        CallbackManager.onGDPRShowed(canRequestAds, errorCode);
    }
}
