/*
 * Routes login, logout, login-state and user-id queries for Apple, Facebook and Google sign-in
 * behind one interface. Each provider-specific method first turns the caller's index into a
 * provider ordinal through LoginTypeResolver and switches on it. init must run first: it stores
 * the Activity in FacebookLoginContext and the Activity and client id in GoogleLoginHelper, which
 * later login and logout calls read. Facebook state comes from the SDK's current access token,
 * while Google state is the stored "google_key_id" string; the Apple branches only log a warning.
 */
package com.tellerio.gamesdk.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.tellerio.gamesdk.core.base.BaseSdk;
import com.tellerio.gamesdk.core.login.ILoginManager;
import com.tellerio.gamesdk.core.login.LoginSdk;

import java.util.Arrays;

import loginsupport.FacebookLoginCallback;
import loginsupport.FacebookLoginContext;
import loginsupport.GoogleLoginHelper;
import loginsupport.LoginManagerHolder;
import loginsupport.LoginTypeResolver;

public class LoginManager implements ILoginManager {

    /**
     * Returns the shared object held by LoginManagerHolder rather than building a new one, so all
     * callers see the same manager.
     */
    public static LoginManager getInstance() {
        return LoginManagerHolder.instance;
    }


    @Override
    public boolean checkLogined(int index) {
        // The index is used directly as an array position, so a value outside that array throws
        // ArrayIndexOutOfBoundsException before any branch runs; the same lookup opens login,
        // logout and getOpenId.
        int loginType = LoginTypeResolver.ordinal(LoginTypeResolver.values(4)[index]);
        switch (loginType) {
            case 0: // Apple
                Log.w("GameSDKLoginMgr", "login: Apple Login is not supported in Android for now.");
                return false;

            case 1: // Facebook
                // The initialization check keeps the token lookup from running before the Facebook
                // SDK is set up; a present but expired token still counts as logged out.
                if(FacebookSdk.isInitialized()) {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    return accessToken != null && !accessToken.isExpired();
                }
                return false;

            case 2: // Google
                // Google login state lives only in this stored uid, and the empty default means a
                // missing key reads as logged out.
                String uid = BaseSdk.getStringForKey("google_key_id", "");
                Log.i("GameSDKLoginGoogleMgr", "getUid: Uid is " + uid);
                boolean isLogined = !uid.equals("");
                Log.i("GameSDKLoginGoogleMgr", "checkLogined: into checkLogined, isLogined: " + isLogined);
                // The uid is read and logged a second time for the returned result
                String currentUid = BaseSdk.getStringForKey("google_key_id", "");
                Log.i("GameSDKLoginGoogleMgr", "getUid: Uid is " + currentUid);
                return !currentUid.equals("");

            default:
                return false;
        }
    }

    @Override
    public String getOpenId(int index) {
        int loginType = LoginTypeResolver.ordinal(LoginTypeResolver.values(4)[index]);
        switch (loginType) {
            case 0: // Apple
                Log.w("GameSDKLoginMgr", "login: Apple Login is not supported in Android for now.");
                return "";

            case 1: // Facebook
                // The user id is returned only for a present, unexpired token; otherwise the empty
                // string, the same value the Apple and default branches give.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                return (accessToken != null && !accessToken.isExpired())
                        ? accessToken.getUserId() : "";

            case 2: // Google
                // The stored value is returned as is, so callers get an empty string when no
                // Google user has been saved.
                String uid = BaseSdk.getStringForKey("google_key_id", "");
                Log.i("GameSDKLoginGoogleMgr", "getUid: Uid is " + uid);
                return uid;

            default:
                return "";
        }
    }

    @Override
    public void handleFacebookLoginResult(int requestCode, int resultCode, Intent data) {
        // Hands the activity result to the shared callback manager, which delivers it to callbacks
        // registered with it, such as the FacebookLoginCallback registered in login.
        FacebookLoginContext.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void init(Activity activity, String clientId) {
        // These static fields are the only link between init and later calls; login and logout
        // read whatever they hold at that time.
        GoogleLoginHelper.activity = activity;
        GoogleLoginHelper.clientId = clientId;

        FacebookLoginContext.activity = activity;
    }

    @Override
    public void login(int index) throws PackageManager.NameNotFoundException {
        int loginType = LoginTypeResolver.ordinal(LoginTypeResolver.values(4)[index]);
        switch (loginType) {
            case 0: // Apple
                Log.w("GameSDKLoginMgr", "login: Apple Login is not supported in Android for now.");
                break;

            case 1: // Facebook
                if (!FacebookSdk.isInitialized()) {
                    Log.e("GameSDKLoginFBMgr", "login: Facebook SDK is not initialized!");
                    // Reports back through LoginSdk.onLogined with an empty id, so the caller
                    // still gets an answer although no login flow starts.
                    LoginSdk.onLogined("", 1, 3);
                    break;
                }

                Log.i("GameSDKLoginFBMgr", "Facebook Login!");
                com.facebook.login.LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK); // Native app login, falling back to web
                com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(FacebookLoginContext.activity, Arrays.asList("public_profile", "email")); // Log in reading public profile and email
                // The result of the flow started above reaches this callback only once
                // handleFacebookLoginResult forwards the activity result to the same callback
                // manager.
                com.facebook.login.LoginManager.getInstance().registerCallback(FacebookLoginContext.callbackManager, new FacebookLoginCallback());
                break;

            case 2: // Google
                // Sign-in is handed entirely to GoogleLoginHelper, which works from the activity
                // and client id stored by init.
                GoogleLoginHelper.signIn();
                break;

            default: break;
        }
    }

    @Override
    public void logout(int index) throws PackageManager.NameNotFoundException {
        int loginType = LoginTypeResolver.ordinal(LoginTypeResolver.values(4)[index]);
        switch (loginType) {
            case 0: // Apple
                Log.w("GameSDKLoginMgr", "login: Apple Login is not supported in Android for now.");
                break;

            case 1: // Facebook
                // Logout is sent only when the SDK is initialized and holds a valid token;
                // otherwise the call does nothing.
                if(FacebookSdk.isInitialized()) {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    if(accessToken != null && !accessToken.isExpired()) {
                        com.facebook.login.LoginManager.getInstance().logOut();
                    }
                }
                break;

            case 2: // Google
                GoogleLoginHelper.signOut();
                break;

            default: break;
        }
    }
}
