/*
 * Robolectric tests for LoginManager with provider 1 (Facebook) and provider 2 (Google). Results
 * come back as OnLogined messages of the form "openId|provider|code". setUp clears the Facebook
 * access token and resets the Facebook SDK's initialized flag, so each test decides for itself
 * whether that SDK has started.
 */
package com.tellerio.gamesdk.login;

import static com.tellerio.gamesdk.UnityMessages.await;
import static com.tellerio.gamesdk.UnityMessages.clear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.tellerio.gamesdk.core.base.BaseSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final int FACEBOOK = 1;
    private static final int GOOGLE = 2;
    private final LoginManager login = LoginManager.getInstance();

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseSdk.init(activity, false);
        AccessToken.setCurrentAccessToken(null);
        // The flag is a private static field, so it can only be reset through reflection.
        java.lang.reflect.Field initialized = FacebookSdk.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false); // a new app run: the host has not started Facebook's SDK yet
        login.init(activity, "client-id.apps.googleusercontent.com");
        clear();
    }

    @Test
    public void facebookBeforeItsSdkStartsAnswersErrorThree() throws Exception {
        login.login(FACEBOOK);
        // With the Facebook SDK not started, login fails at once with no user and code 3.
        assertEquals("|1|3", await("OnLogined"));
    }

    @Test
    public void facebookLoginCompletesThroughTheForwardedResult() throws Exception {
        FacebookSdk.sdkInitialize(BaseSdk.getContext());
        login.login(FACEBOOK);
        // The activity result is forwarded with Facebook's login request code and no intent data,
        // which completes the pending login.
        login.handleFacebookLoginResult(com.facebook.login.LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, null);
        // Code 0 marks success, and the login state and open id are kept for later queries.
        assertEquals("facebook-standin-user|1|0", await("OnLogined"));
        assertTrue(login.checkLogined(FACEBOOK));
        assertEquals("facebook-standin-user", login.getOpenId(FACEBOOK));

        login.logout(FACEBOOK);
        assertFalse(login.checkLogined(FACEBOOK));
    }

    @Test
    public void canceledFacebookLoginReportsNoUser() throws Exception {
        FacebookSdk.sdkInitialize(BaseSdk.getContext());
        login.login(FACEBOOK);
        login.handleFacebookLoginResult(com.facebook.login.LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        // A canceled result reports no user and code 1, and leaves the provider logged out.
        assertEquals("|1|1", await("OnLogined"));
        assertFalse(login.checkLogined(FACEBOOK));
    }

    @Test
    public void googleSignInThenSignOut() throws Exception {
        login.login(GOOGLE);
        // The Google sign-in result is delivered on the main looper, so it appears only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("google-standin-user@example.com|2|0", await("OnLogined"));
        assertTrue(login.checkLogined(GOOGLE));
        assertEquals("google-standin-user@example.com", login.getOpenId(GOOGLE));

        login.logout(GOOGLE);
        assertFalse(login.checkLogined(GOOGLE));
        // After logout the open id reads as an empty string.
        assertEquals("", login.getOpenId(GOOGLE));
    }

    @Test
    public void appleIsNotOfferedOnAndroid() throws Exception {
        // Provider 0 sends no message and does not count as logged in.
        login.login(0);
        assertFalse(login.checkLogined(0));
        assertEquals(0, com.tellerio.gamesdk.UnityMessages.all().size());
    }
}
