/*
 * Reports a user-data upload: when the call fails with an IOException, it logs the message and
 * calls RemoteDataSdk.onPostUserData(false, -1); any response that arrives, whatever its status,
 * is left to RemoteDataManager.handlePostUserDataResponse.
 */
package app.remotedata;

import android.util.Log;

import com.tellerio.gamesdk.core.data.remote.RemoteDataSdk;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback class for postUserData HTTP request
 */
public final class PostUserDataCallback implements Callback {
    @Override
    public final void onFailure(Call call, IOException exception) {
        Log.e("RemoteDataManager", "postUserData onFailure: " + exception.getMessage(), exception);
        RemoteDataSdk.onPostUserData(false, -1);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        RemoteDataManager.handlePostUserDataResponse(response);
    }
}
