/*
 * Sends signed HTTP requests for UGP properties (claimable rewards that belong to a group) to the
 * same server as the group client, under /api/{appCode}/ugp/property, and reports each outcome to
 * the matching RemoteDataSdk callback. It reuses GroupChatSecretStore's URL, app code, secret,
 * signing and reply handling; a local check failure reports (false, -1, empty bytes) and sends
 * nothing.
 */
package app.remotedata;

import android.util.Log;

import com.google.gson.JsonObject;
import com.tellerio.gamesdk.core.data.remote.RemoteDataSdk;

import okhttp3.HttpUrl;

public abstract class UGPPropertyManager extends GroupChatSecretStore {

    /**
     * The property endpoint base with one more path segment, or null when the base URL is invalid
     * or the segment is empty.
     */
    public static HttpUrl.Builder propertyUrl(String operation, String id) {
        HttpUrl base = HttpUrl.parse(remoteDataUrl);
        if (base == null || id == null || id.isEmpty()) {
            Log.e("UGPPropertyManager", operation + ": invalid remoteDataUrl or empty id");
            return null;
        }
        return base.newBuilder()
            .addPathSegment("api")
            .addPathSegment(appCode)
            .addPathSegment("ugp")
            .addPathSegment("property")
            .addPathSegment(operation)
            .addPathSegment(id);
    }

    public static void createUGPProperty(String groupId) {
        HttpUrl.Builder url = propertyUrl("create", groupId);
        if (url == null) {
            RemoteDataSdk.onCreateUGPProperty(false, -1, new byte[0]);
            return;
        }
        post(url.build(), new JsonObject(), RemoteDataSdk::onCreateUGPProperty);
    }

    public static void getUGPPropertyDetailsById(String propertyId) {
        HttpUrl.Builder url = propertyUrl("get", propertyId);
        if (url == null) {
            RemoteDataSdk.onGetUGPPropertyById(false, -1, new byte[0]);
            return;
        }
        get(url.build(), RemoteDataSdk::onGetUGPPropertyById);
    }

    public static void getUGPPropertiesByGroup(String groupId, int startDate, int endDate, int isPublished) {
        HttpUrl.Builder url = propertyUrl("listByGroup", groupId);
        if (url == null) {
            RemoteDataSdk.onGetUGPPropertiesByGroup(false, -1, new byte[0]);
            return;
        }
        url.addQueryParameter("startDate", String.valueOf(startDate))
            .addQueryParameter("endDate", String.valueOf(endDate))
            .addQueryParameter("isPublished", String.valueOf(isPublished));
        get(url.build(), RemoteDataSdk::onGetUGPPropertiesByGroup);
    }

    public static void getUGPPropertyClaims(String propertyId, int startDate, int endDate) {
        HttpUrl.Builder url = propertyUrl("claims", propertyId);
        if (url == null) {
            RemoteDataSdk.onGetUGPPropertyClaims(false, -1, new byte[0]);
            return;
        }
        url.addQueryParameter("startDate", String.valueOf(startDate))
            .addQueryParameter("endDate", String.valueOf(endDate));
        get(url.build(), RemoteDataSdk::onGetUGPPropertyClaims);
    }

    public static void checkIfUGPPropertyClaimed(String userId, String propertyId) {
        HttpUrl.Builder url = propertyUrl("isClaimed", propertyId);
        if (url == null || userId == null || userId.isEmpty()) {
            RemoteDataSdk.onCheckIfUGPPropertyClaimed(false, -1, new byte[0]);
            return;
        }
        get(url.addQueryParameter("userId", userId).build(), RemoteDataSdk::onCheckIfUGPPropertyClaimed);
    }

    public static void claimUGPProperty(String userId, String propertyId) {
        HttpUrl.Builder url = propertyUrl("claim", propertyId);
        if (url == null || userId == null || userId.isEmpty()) {
            RemoteDataSdk.onClaimUGPProperty(false, -1, new byte[0]);
            return;
        }
        JsonObject bodyObj = new JsonObject();
        bodyObj.addProperty("userId", userId);
        post(url.build(), bodyObj, RemoteDataSdk::onClaimUGPProperty);
    }
}
