/*
 * Stand-in for the Facebook SDK (served only as AARs that Maven puts on no class path; sign-in is not rebuilt). A login started with logInWithReadPermissions opens the login screen for result under
 * request code 64206; when the host forwards that result, RESULT_OK signs in the one stand-in
 * account, RESULT_CANCELED is a cancel and any other code an error. The account stays signed in
 * until logOut.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String STANDIN_USER_ID = "facebook-standin-user";
    public static final String LOGIN_ACTION = "com.facebook.standin.LOGIN";
    private static final LoginManager instance = new LoginManager();

    private boolean loginPending;

    public static LoginManager getInstance() {
        return instance;
    }

    /** The stand-in has one way to log in, whatever the behaviour asked for. */
    public LoginManager setLoginBehavior(LoginBehavior behavior) {
        return this;
    }

    public synchronized void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        loginPending = true;
        activity.startActivityForResult(new Intent(LOGIN_ACTION), LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            synchronized (this) {
                if (!loginPending) {
                    return false;
                }
                loginPending = false;
            }
            if (resultCode == Activity.RESULT_OK) {
                AccessToken token = new AccessToken(STANDIN_USER_ID);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("login failed with result " + resultCode));
            }
            return true;
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
