/*
 * Reports an event-status request: a transport IOException is logged with its message and
 * reported as RemoteDataSdk.onGetEventStatus(false, -1, empty bytes), while any response that
 * arrives goes to RemoteDataManager.handleEventStatusResponse.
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
 * Callback class for getEventStatus HTTP request.
 */
public final class EventStatusCallback implements Callback {
    @Override
    public final void onFailure(Call call, IOException exception) {
        Log.e("RemoteDataManager", "getEventStatus onFailure: " + exception.getMessage(), exception);
        RemoteDataSdk.onGetEventStatus(false, -1, "".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public final void onResponse(Call call, Response response) {
        RemoteDataManager.handleEventStatusResponse(response);
    }
}
