/*
 * Routes the outcome of a user-data lookup by open id: a transport-level IOException is logged and
 * reported to RemoteDataSdk.onGetUserData as a failure with code -1, while every received
 * response, whatever its status, goes to RemoteDataManager.handleGetUserDataResponse.
 */
package app.remotedata;

import android.util.Log;

import com.tellerio.gamesdk.core.data.remote.RemoteDataSdk;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback class for getUserDataByOpenId HTTP request.
 */
public final class OpenIdUserDataCallback implements Callback {
    @Override
    public final void onFailure(Call call, IOException exception) {
        Log.e("RemoteDataManager", "getUserDataByOpenId onFailure: " + exception.getMessage(), exception);
        RemoteDataSdk.onGetUserData(false, -1);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        RemoteDataManager.handleGetUserDataResponse(response);
    }
}
