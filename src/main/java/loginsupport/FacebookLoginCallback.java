/*
 * Reports a Facebook login: success with the Facebook user id and error 0, a cancel as error 1
 * and an error as 2, both with an empty id.
 */
package loginsupport;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.tellerio.gamesdk.core.login.LoginSdk;

public class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    public static final int ERROR_CANCELED = 1;
    public static final int ERROR_FAILED = 2;

    @Override
    public void onSuccess(LoginResult result) {
        LoginSdk.onLogined(result.getAccessToken().getUserId(), 1, 0);
    }

    @Override
    public void onCancel() {
        Log.w("GameSDKLoginFBMgr", "Facebook login canceled");
        LoginSdk.onLogined("", 1, ERROR_CANCELED);
    }

    @Override
    public void onError(FacebookException error) {
        Log.e("GameSDKLoginFBMgr", "Facebook login error", error);
        LoginSdk.onLogined("", 1, ERROR_FAILED);
    }
}
