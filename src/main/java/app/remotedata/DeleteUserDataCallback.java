/*
 * Reports a user-data deletion: a transport IOException is logged with its message and reported as
 * RemoteDataSdk.onDeleteUserData(false, -1), while any response that arrives, whatever its status,
 * goes to RemoteDataManager.handleDeleteUserDataResponse.
 */
package app.remotedata;

import android.util.Log;

import com.tellerio.gamesdk.core.data.remote.RemoteDataSdk;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback class for deleteUserData HTTP request.
 */
public final class DeleteUserDataCallback implements Callback {
    @Override
    public final void onFailure(Call call, IOException exception) {
        Log.e("RemoteDataManager", "deleteUserData onFailure: " + exception.getMessage(), exception);
        RemoteDataSdk.onDeleteUserData(false, -1);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        RemoteDataManager.handleDeleteUserDataResponse(response);
    }
}
