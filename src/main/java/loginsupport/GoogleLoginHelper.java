/*
 * Google sign-in through Credential Manager, whose result comes back by callback on the main
 * thread. A signed-in account's id is stored under "google_key_id", which LoginManager's
 * checkLogined and getOpenId read, and reported with error 0; a failed sign-in reports "" with
 * error 2. Sign-out clears the stored id and the credential state.
 */
package loginsupport;

import android.app.Activity;
import android.util.Log;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.tellerio.gamesdk.core.base.BaseSdk;
import com.tellerio.gamesdk.core.login.LoginSdk;

public abstract class GoogleLoginHelper {
    private static final String TAG = "GameSDKLoginGoogleMgr";

    /**
     * activity and clientId must be set before signIn. signOut needs activity too, since both
     * methods build a CredentialManager and take its main executor.
     */
    public static Activity activity;
    public static String clientId;

    public static void signIn() {
        GetGoogleIdOption option = new GetGoogleIdOption.Builder()
                .setServerClientId(clientId)
                .setFilterByAuthorizedAccounts(false)
                .build();
        GetCredentialRequest request = new GetCredentialRequest.Builder().addCredentialOption(option).build();
        // No cancellation signal is passed, so the request cannot be cancelled from here.
        CredentialManager.create(activity).getCredentialAsync(activity, request, null, activity.getMainExecutor(),
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse response) {
                        String uid = GoogleIdTokenCredential.createFrom(response.getCredential().getData()).getId();
                        // The id is stored before onLogined, so a checkLogined or getOpenId made
                        // from the game's callback already sees it.
                        BaseSdk.setStringForKey("google_key_id", uid);
                        LoginSdk.onLogined(uid, 2, 0);
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        Log.e(TAG, "signIn failed: " + e.getMessage());
                        // Every GetCredentialException lands here, a user cancel included, so
                        // Google reports a cancel as failure code 2, where Facebook reports it as
                        // 1.
                        LoginSdk.onLogined("", 2, FacebookLoginCallback.ERROR_FAILED);
                    }
                });
    }

    public static void signOut() {
        // The stored id is deleted at once, before the async clear, so the account counts as
        // signed out even if clearing the credential state fails.
        BaseSdk.deleteValueForKey("google_key_id");
        CredentialManager.create(activity).clearCredentialStateAsync(new ClearCredentialStateRequest(), null,
                activity.getMainExecutor(), new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void result) {
                        Log.i(TAG, "signOut: done");
                    }

                    @Override
                    public void onError(ClearCredentialException e) {
                        // A failed clear is only logged; sign-out sends no login callback either
                        // way.
                        Log.e(TAG, "signOut failed: " + e.getMessage());
                    }
                });
    }
}
