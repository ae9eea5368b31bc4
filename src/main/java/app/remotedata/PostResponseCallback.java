/*
 * Hands the reply to a signed request to GroupChatSecretStore.handleResponse; a transport
 * failure is logged and reported to the callback as (false, -1, empty bytes).
 */
package app.remotedata;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PostResponseCallback implements Callback {
    public final RemoteDataCallback callback;
    public final String path;

    public PostResponseCallback(RemoteDataCallback callback, String path) {
        this.callback = callback;
        this.path = path;
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        Log.e("GroupManager", "request onFailure: path=" + path + ", " + exception.getMessage(), exception);
        callback.onResult(false, -1, new byte[0]);
    }

    @Override
    public void onResponse(Call call, Response response) {
        GroupChatSecretStore.handleResponse(response, callback, path);
    }
}
