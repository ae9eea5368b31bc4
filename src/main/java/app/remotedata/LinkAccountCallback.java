/*
 * Handles the link-with-open-id call: an IOException is logged with its stack trace and reported
 * as onLinkUserWithOpenId(false, -1), while a received response of any status is passed to
 * RemoteDataManager.handleLinkAccountResponse.
 */
package app.remotedata;

import android.util.Log;

import com.tellerio.gamesdk.core.data.remote.RemoteDataSdk;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback class for linkUserWithOpenId HTTP request.
 */
public final class LinkAccountCallback implements Callback {
    @Override
    public final void onFailure(Call call, IOException exception) {
        Log.e("RemoteDataManager", "linkUserWithOpenId onFailure", exception);
        RemoteDataSdk.onLinkUserWithOpenId(false, -1);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        RemoteDataManager.handleLinkAccountResponse(response);
    }
}
