/*
 * Asks the game's server to verify a purchase and to finalize a delivered one, in REMOTE mode.
 * Requests are signed as the remote-data clients sign theirs, keyed with the app key, and posted
 * as JSON to {baseUrl}/api/{appCode}/iap/{verify|finalize}; the reply's envelope is read the same
 * way too. productType: 0 unknown, 1 consumable, 2 non-consumable, 3 subscription.
 */
package iap;

import com.google.gson.JsonObject;

import java.util.HashMap;

import app.remotedata.GroupChatSecretStore;
import app.remotedata.PostResponseCallback;
import app.remotedata.RemoteDataCallback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class IapApiClient {
    public static String baseUrl = "";
    public static String appCode = "";
    public static String appKey = "";

    public static void sendVerify(String purchaseToken, String productId, int productType, VerifyCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("purchaseToken", purchaseToken);
        body.addProperty("productId", productId);
        body.addProperty("productType", productType);
        post("verify", body, callback);
    }

    public static void sendFinalize(String purchaseToken, int productType, ConsumeCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("purchaseToken", purchaseToken);
        body.addProperty("productType", productType);
        post("finalize", body, callback);
    }

    public static void post(String action, JsonObject bodyObj, RemoteDataCallback callback) {
        HttpUrl url = HttpUrl.parse(baseUrl + "/api/" + appCode + "/iap/" + action);
        if (url == null) {
            LogUtil.logWarn("IapApiClient", action + ": invalid baseUrl=" + baseUrl);
            callback.onResult(false, -1, new byte[0]);
            return;
        }
        String body = bodyObj.toString();
        HashMap<String, String> headers = GroupChatSecretStore.signHeaders(appCode, appKey, url.encodedPath(), "", body);
        Request request = new Request.Builder()
            .url(url)
            .post(RequestBody.create(body, GroupChatSecretStore.JSON))
            .addHeader("X-Signature", headers.get("sign"))
            .addHeader("X-Timestamp", headers.get("timestamp"))
            .addHeader("X-Nonce", headers.get("nonce"))
            .build();
        GroupChatSecretStore.client.newCall(request).enqueue(new PostResponseCallback(callback, url.encodedPath()));
    }
}
