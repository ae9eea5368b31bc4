/*
 * Routes the rank-data request: an IOException is logged and reported to
 * RemoteDataSdk.onGetRankData as a failure with code -1 and a zero-length payload, unlike the
 * user-data callbacks, which pass no payload; every response goes to
 * RemoteDataManager.handleRankDataResponse.
 */
package app.remotedata;

import android.util.Log;

import com.tellerio.gamesdk.core.data.remote.RemoteDataSdk;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback class for getRankData HTTP request.
 */
public final class RankDataCallback implements Callback {
    @Override
    public final void onFailure(Call call, IOException exception) {
        Log.e("RemoteDataManager", "getRankData onFailure: " + exception.getMessage(), exception);
        RemoteDataSdk.onGetRankData(false, -1, "".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public final void onResponse(Call call, Response response) {
        RemoteDataManager.handleRankDataResponse(response);
    }
}
