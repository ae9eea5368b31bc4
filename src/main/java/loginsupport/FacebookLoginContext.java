/*
 * The Activity and the Facebook CallbackManager that the Facebook login uses; the game forwards
 * its activity results to the CallbackManager through LoginManager.handleFacebookLoginResult.
 */
package loginsupport;

import android.app.Activity;

import com.facebook.CallbackManager;

public abstract class FacebookLoginContext {

    public static Activity activity;
    public static final CallbackManager callbackManager = CallbackManager.Factory.create();
}
