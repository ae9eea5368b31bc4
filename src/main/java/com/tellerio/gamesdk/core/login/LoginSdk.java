/*
 * Carries a login outcome to the game through CallbackManager.
 */
package com.tellerio.gamesdk.core.login;

import com.tellerio.gamesdk.core.base.CallbackManager;

public class LoginSdk {

    public static void onLogined(String userId, int loginType, int errorCode) {
        CallbackManager.onLogined(userId, loginType, errorCode);
    }
}
