/*
 * Does the same for the lookup by uid: an IOException is logged and reported through onGetUserData
 * as a failure with code -1, and any response goes to the same handleGetUserDataResponse that the
 * open-id lookup uses.
 */
package app.remotedata;

import android.util.Log;

import com.tellerio.gamesdk.core.data.remote.RemoteDataSdk;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback class for getUserDataByUid HTTP request.
 */
public final class UidUserDataCallback implements Callback {
    @Override
    public final void onFailure(Call call, IOException exception) {
        Log.e("RemoteDataManager", "getUserDataByUid onFailure: " + exception.getMessage(), exception);
        RemoteDataSdk.onGetUserData(false, -1);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        RemoteDataManager.handleGetUserDataResponse(response);
    }
}
