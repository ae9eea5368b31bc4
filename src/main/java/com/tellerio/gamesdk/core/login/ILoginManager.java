/*
 * Contract of a login manager; results are reported through LoginSdk.onLogined.
 */
package com.tellerio.gamesdk.core.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Every method except init and handleFacebookLoginResult takes an int index choosing the login
 * type; handleFacebookLoginResult takes the activity-result triple unchanged.
 */
public interface ILoginManager {
    boolean checkLogined(int index);
    String getOpenId(int index);
    void handleFacebookLoginResult(int requestCode, int resultCode, Intent data);
    void init(Activity activity, String clientId);
    /**
     * login and logout declare NameNotFoundException, which callers must catch or pass on.
     */
    void login(int index) throws PackageManager.NameNotFoundException;
    void logout(int index) throws PackageManager.NameNotFoundException;
}
