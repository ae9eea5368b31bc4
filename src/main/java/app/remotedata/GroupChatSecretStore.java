/*
 * Sends signed HTTP requests for group management (reading config, creating and editing groups,
 * searching, membership, roles and join applications) to the server at remoteDataUrl, and reports
 * each outcome to a matching RemoteDataSdk callback. Each public operation checks its arguments
 * and the base URL, builds the endpoint URL from remoteDataUrl, appCode and fixed operation names,
 * then hands it to get or post. Any local check failure reports (false, -1, empty bytes)
 * synchronously, and nothing is sent. post and get sign the exact path, query and body with
 * signHeaders and enqueue the call on the shared client, so they return before any reply.
 * handleResponse turns a reply into the (success, code, bytes) triple that the callbacks receive.
 */
package app.remotedata;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellerio.gamesdk.core.data.remote.RemoteDataSdk;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Holds only static state and static methods; the class itself is not instantiated.
 */
public abstract class GroupChatSecretStore {
    /**
     * Base URL that every endpoint is built on; it is read on every call, so it must be assigned
     * before the first request, and whenever HttpUrl.parse returns null for it each operation fails at
     * once with code -1.
     */
    public static String remoteDataUrl = "";
    /**
     * Used both in every endpoint URL and as the first part of the signed string; signHeaders
     * treats null as empty, but the URL builders use the field as it is.
     */
    public static String appCode = "";
    /**
     * Keys the HMAC in signHeaders and is also appended as the last part of the signed string;
     * null is signed as empty.
     */
    public static String appSecret = "";

    /**
     * Content type for every POST body; post always sends UTF-8 JSON.
     */
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client shared by all requests, so they share its connection pool and dispatcher.
     */
    public static final OkHttpClient client = new OkHttpClient();
    public static final Gson gson = new Gson();

    /**
     * Takes no arguments; only the base URL is checked before the signed GET, and the result goes
     * to RemoteDataSdk.onGetGroupConfig.
     */
    public static void getGroupConfig() {
        // A rejected base URL is reported through the same callback with code -1 and an empty
        // payload, so callers see it like any other failure.
        if (HttpUrl.parse(remoteDataUrl) == null) {
            Log.e("GroupManager", "getGroupConfig: invalid remoteDataUrl=" + remoteDataUrl);
            RemoteDataSdk.onGetGroupConfig(false, -1, new byte[0]);
            return;
        }

        HttpUrl url = HttpUrl.parse(remoteDataUrl).newBuilder()
            .addPathSegment("api")
            .addPathSegment(appCode)
            .addPathSegment("group")
            .addPathSegment("config")
            .build();

        get(url, RemoteDataSdk::onGetGroupConfig);
    }

    /**
     * The creator's userId, logo and name are sent without checks; only the base URL and
     * requiredConditionsJson can stop the request before it is sent.
     */
    public static void createGroup(String userId, String groupLogo, String groupName, String desc, int groupStatus, String requiredConditionsJson) {
        if (HttpUrl.parse(remoteDataUrl) == null) {
            Log.e("GroupManager", "createGroup: invalid remoteDataUrl=" + remoteDataUrl);
            RemoteDataSdk.onCreateGroup(false, -1, new byte[0]);
            return;
        }

        HttpUrl url = HttpUrl.parse(remoteDataUrl).newBuilder()
            .addPathSegment("api")
            .addPathSegment(appCode)
            .addPathSegment("group")
            .addPathSegment("create")
            .build();

        JsonObject bodyObj = new JsonObject();
        bodyObj.addProperty("creatorUserId", userId);
        bodyObj.addProperty("logo", groupLogo);
        bodyObj.addProperty("name", groupName);
        // A null description leaves the key out of the body instead of sending it.
        if (desc != null) {
            bodyObj.addProperty("description", desc);
        }
        bodyObj.addProperty("groupStatus", groupStatus);
        // requiredConditionsJson has three cases: null omits the field, an empty string sends [],
        // and anything else must parse as a JSON array, e.g. [{"level":5}] is sent as that array.
        if (requiredConditionsJson != null) {
            if (requiredConditionsJson.isEmpty()) {
                bodyObj.add("requiredConditions", new JsonArray());
            } else {
                // Malformed JSON and valid JSON that is not an array (such as {}) both throw here,
                // and either one is reported as a failed create with code -1 before anything is
                // sent.
                try {
                    bodyObj.add("requiredConditions", JsonParser.parseString(requiredConditionsJson).getAsJsonArray());
                } catch (Exception e) {
                    Log.e("GroupManager", "createGroup: invalid requiredConditionsJson", e);
                    RemoteDataSdk.onCreateGroup(false, -1, new byte[0]);
                    return;
                }
            }
        }

        post(url, bodyObj, RemoteDataSdk::onCreateGroup);
    }

    /**
     * Same body rules as createGroup, but groupId must be non-empty and is sent twice: once in the
     * URL and once in the body under groupId.
     */
    public static void editGroup(String userId, String groupId, String groupLogo, String groupName, String desc, int groupStatus, String requiredConditionsJson) {
        if (groupId == null || groupId.isEmpty()) {
            Log.e("GroupManager", "editGroup: groupId is empty");
            RemoteDataSdk.onEditGroup(false, -1, new byte[0]);
            return;
        }

        if (HttpUrl.parse(remoteDataUrl) == null) {
            Log.e("GroupManager", "editGroup: invalid remoteDataUrl=" + remoteDataUrl);
            RemoteDataSdk.onEditGroup(false, -1, new byte[0]);
            return;
        }

        HttpUrl url = HttpUrl.parse(remoteDataUrl).newBuilder()
            .addPathSegment("api")
            .addPathSegment(appCode)
            .addPathSegment("group")
            .addPathSegment("edit")
            .addPathSegment(groupId)
            .build();

        JsonObject bodyObj = new JsonObject();
        bodyObj.addProperty("editorUserId", userId);
        bodyObj.addProperty("groupId", groupId);
        bodyObj.addProperty("logo", groupLogo);
        bodyObj.addProperty("name", groupName);
        if (desc != null) {
            bodyObj.addProperty("description", desc);
        }
        bodyObj.addProperty("groupStatus", groupStatus);
        // Same three-way handling of requiredConditionsJson as createGroup; a bad value fails the
        // edit with code -1.
        if (requiredConditionsJson != null) {
            if (requiredConditionsJson.isEmpty()) {
                bodyObj.add("requiredConditions", new JsonArray());
            } else {
                try {
                    bodyObj.add("requiredConditions", JsonParser.parseString(requiredConditionsJson).getAsJsonArray());
                } catch (Exception e) {
                    Log.e("GroupManager", "editGroup: invalid requiredConditionsJson", e);
                    RemoteDataSdk.onEditGroup(false, -1, new byte[0]);
                    return;
                }
            }
        }

        post(url, bodyObj, RemoteDataSdk::onEditGroup);
    }

    /**
     * Rejects a null or empty userId before checking the URL, then puts the id in the request URL;
     * the reply goes to onGetGroupByUserId.
     */
    public static void getGroupByUserId(String userId) {
        if (userId == null || userId.isEmpty()) {
            Log.e("GroupManager", "getGroupByUserId: userId is empty");
            RemoteDataSdk.onGetGroupByUserId(false, -1, new byte[0]);
            return;
        }

        if (HttpUrl.parse(remoteDataUrl) == null) {
            Log.e("GroupManager", "getGroupByUserId: invalid remoteDataUrl=" + remoteDataUrl);
            RemoteDataSdk.onGetGroupByUserId(false, -1, new byte[0]);
            return;
        }

        HttpUrl url = HttpUrl.parse(remoteDataUrl).newBuilder()
            .addPathSegment("api")
            .addPathSegment(appCode)
            .addPathSegment("group")
            .addPathSegment("getByUserId")
            .addPathSegment(userId)
            .build();

        get(url, RemoteDataSdk::onGetGroupByUserId);
    }

    /**
     * Unlike getGroupByUserId, userId is not checked here; it is added as the userId query
     * parameter, so a null or empty id is not rejected locally.
     */
    public static void recommendGroups(String userId) {
        if (HttpUrl.parse(remoteDataUrl) == null) {
            Log.e("GroupManager", "recommendGroups: invalid remoteDataUrl=" + remoteDataUrl);
            RemoteDataSdk.onRecommendGroups(false, -1, new byte[0]);
            return;
        }

        HttpUrl url = HttpUrl.parse(remoteDataUrl).newBuilder()
            .addPathSegment("api")
            .addPathSegment(appCode)
            .addPathSegment("group")
            .addPathSegment("recommend")
            .addQueryParameter("userId", userId)
            .build();

        get(url, RemoteDataSdk::onRecommendGroups);
    }

    /**
     * Both filters are optional and independent of each other.
     */
    public static void searchGroups(String groupId, String groupName) {
        if (HttpUrl.parse(remoteDataUrl) == null) {
            Log.e("GroupManager", "searchGroups: invalid remoteDataUrl=" + remoteDataUrl);
            RemoteDataSdk.onSearchGroups(false, -1, new byte[0]);
            return;
        }

        HttpUrl.Builder urlBuilder = HttpUrl.parse(remoteDataUrl).newBuilder()
            .addPathSegment("api")
            .addPathSegment(appCode)
            .addPathSegment("group")
            .addPathSegment("search");
        // Each filter is added only when non-empty, so searchGroups(null, "") sends a search with
        // neither groupId nor groupName.
        if (groupId != null && !groupId.isEmpty()) {
            urlBuilder.addQueryParameter("groupId", groupId);
        }
        if (groupName != null && !groupName.isEmpty()) {
            urlBuilder.addQueryParameter("groupName", groupName);
        }

        get(urlBuilder.build(), RemoteDataSdk::onSearchGroups);
    }

    /**
     * Checks run in a fixed order (groupId, then userId, then the base URL), and the first failure
     * decides the log message; every failure reports the same (false, -1) result.
     */
    public static void joinGroup(String userId, String groupId) {
        if (groupId == null || groupId.isEmpty()) {
            Log.e("GroupManager", "joinGroup: groupId is empty");
            RemoteDataSdk.onJoinGroup(false, -1, new byte[0]);
            return;
        }

        if (userId == null || userId.isEmpty()) {
            Log.e("GroupManager", "joinGroup: userId is empty");
            RemoteDataSdk.onJoinGroup(false, -1, new byte[0]);
            return;
        }

        if (HttpUrl.parse(remoteDataUrl) == null) {
            Log.e("GroupManager", "joinGroup: invalid remoteDataUrl=" + remoteDataUrl);
            RemoteDataSdk.onJoinGroup(false, -1, new byte[0]);
            return;
        }

        HttpUrl url = HttpUrl.parse(remoteDataUrl).newBuilder()
            .addPathSegment("api")
            .addPathSegment(appCode)
            .addPathSegment("group")
            .addPathSegment("member")
            .addPathSegment("join")
            .addPathSegment(groupId)
            .build();

        // groupId travels in the URL, so the body carries only the joining user.
        JsonObject bodyObj = new JsonObject();
        bodyObj.addProperty("userId", userId);

        post(url, bodyObj, RemoteDataSdk::onJoinGroup);
    }

    /**
     * Mirrors joinGroup with the same check order and body shape, on a different endpoint and
     * callback.
     */
    public static void leaveGroup(String userId, String groupId) {
        if (groupId == null || groupId.isEmpty()) {
            Log.e("GroupManager", "leaveGroup: groupId is empty");
            RemoteDataSdk.onLeaveGroup(false, -1, new byte[0]);
            return;
        }

        if (userId == null || userId.isEmpty()) {
            Log.e("GroupManager", "leaveGroup: userId is empty");
            RemoteDataSdk.onLeaveGroup(false, -1, new byte[0]);
            return;
        }

        if (HttpUrl.parse(remoteDataUrl) == null) {
            Log.e("GroupManager", "leaveGroup: invalid remoteDataUrl=" + remoteDataUrl);
            RemoteDataSdk.onLeaveGroup(false, -1, new byte[0]);
            return;
        }

        HttpUrl url = HttpUrl.parse(remoteDataUrl).newBuilder()
            .addPathSegment("api")
            .addPathSegment(appCode)
            .addPathSegment("group")
            .addPathSegment("member")
            .addPathSegment("leave")
            .addPathSegment(groupId)
            .build();

        JsonObject bodyObj = new JsonObject();
        bodyObj.addProperty("userId", userId);

        post(url, bodyObj, RemoteDataSdk::onLeaveGroup);
    }

    /**
     * All three ids must be non-empty before the URL is checked; the operator is sent as
     * handlerUserId and the removed player as kickedOutUserId.
     */
    public static void kickPlayer(String operatorId, String playerId, String groupId) {
        if (groupId == null || groupId.isEmpty()) {
            Log.e("GroupManager", "kickPlayer: groupId is empty");
            RemoteDataSdk.onKickPlayer(false, -1, new byte[0]);
            return;
        }

        if (operatorId == null || operatorId.isEmpty()) {
            Log.e("GroupManager", "kickPlayer: operatorId is empty");
            RemoteDataSdk.onKickPlayer(false, -1, new byte[0]);
            return;
        }

        if (playerId == null || playerId.isEmpty()) {
            Log.e("GroupManager", "kickPlayer: playerId is empty");
            RemoteDataSdk.onKickPlayer(false, -1, new byte[0]);
            return;
        }

        if (HttpUrl.parse(remoteDataUrl) == null) {
            Log.e("GroupManager", "kickPlayer: invalid remoteDataUrl=" + remoteDataUrl);
            RemoteDataSdk.onKickPlayer(false, -1, new byte[0]);
            return;
        }

        HttpUrl url = HttpUrl.parse(remoteDataUrl).newBuilder()
            .addPathSegment("api")
            .addPathSegment(appCode)
            .addPathSegment("group")
            .addPathSegment("member")
            .addPathSegment("kickOut")
            .addPathSegment(groupId)
            .build();

        JsonObject bodyObj = new JsonObject();
        bodyObj.addProperty("handlerUserId", operatorId);
        bodyObj.addProperty("kickedOutUserId", playerId);

        post(url, bodyObj, RemoteDataSdk::onKickPlayer);
    }

    /**
     * Only groupId and the base URL are checked; the other three values are sent as given, even
     * when null or empty.
     */
    public static void assignRole(String groupId, String userId, String operatorId, String playerId) {
        if (groupId == null || groupId.isEmpty()) {
            Log.e("GroupManager", "assignRole: groupId is empty");
            RemoteDataSdk.onAssignRole(false, -1, new byte[0]);
            return;
        }

        if (HttpUrl.parse(remoteDataUrl) == null) {
            Log.e("GroupManager", "assignRole: invalid remoteDataUrl=" + remoteDataUrl);
            RemoteDataSdk.onAssignRole(false, -1, new byte[0]);
            return;
        }

        HttpUrl url = HttpUrl.parse(remoteDataUrl).newBuilder()
            .addPathSegment("api")
            .addPathSegment(appCode)
            .addPathSegment("group")
            .addPathSegment("member")
            .addPathSegment("assignRole")
            .addPathSegment(groupId)
            .build();

        // Arguments map to body keys by position: userId becomes handlerUserId, operatorId becomes
        // targetUserId and playerId becomes roleCode.
        JsonObject bodyObj = new JsonObject();
        bodyObj.addProperty("handlerUserId", userId);
        bodyObj.addProperty("targetUserId", operatorId);
        bodyObj.addProperty("roleCode", playerId);

        post(url, bodyObj, RemoteDataSdk::onAssignRole);
    }

    /**
     * Same checks as assignRole, but the body has no role code: userId becomes handlerUserId and
     * operatorId becomes targetUserId.
     */
    public static void deleteRole(String groupId, String userId, String operatorId) {
        if (groupId == null || groupId.isEmpty()) {
            Log.e("GroupManager", "deleteRole: groupId is empty");
            RemoteDataSdk.onDeleteRole(false, -1, new byte[0]);
            return;
        }

        if (HttpUrl.parse(remoteDataUrl) == null) {
            Log.e("GroupManager", "deleteRole: invalid remoteDataUrl=" + remoteDataUrl);
            RemoteDataSdk.onDeleteRole(false, -1, new byte[0]);
            return;
        }

        HttpUrl url = HttpUrl.parse(remoteDataUrl).newBuilder()
            .addPathSegment("api")
            .addPathSegment(appCode)
            .addPathSegment("group")
            .addPathSegment("member")
            .addPathSegment("deleteRole")
            .addPathSegment(groupId)
            .build();

        JsonObject bodyObj = new JsonObject();
        bodyObj.addProperty("handlerUserId", userId);
        bodyObj.addProperty("targetUserId", operatorId);

        post(url, bodyObj, RemoteDataSdk::onDeleteRole);
    }

    /**
     * Sends the same three-key body as assignRole (handlerUserId, targetUserId and roleCode, taken
     * from userId, operatorId and playerId), but to the transferRole endpoint.
     */
    public static void transferRole(String groupId, String userId, String operatorId, String playerId) {
        if (groupId == null || groupId.isEmpty()) {
            Log.e("GroupManager", "transferRole: groupId is empty");
            RemoteDataSdk.onTransferRole(false, -1, new byte[0]);
            return;
        }

        if (HttpUrl.parse(remoteDataUrl) == null) {
            Log.e("GroupManager", "transferRole: invalid remoteDataUrl=" + remoteDataUrl);
            RemoteDataSdk.onTransferRole(false, -1, new byte[0]);
            return;
        }

        HttpUrl url = HttpUrl.parse(remoteDataUrl).newBuilder()
            .addPathSegment("api")
            .addPathSegment(appCode)
            .addPathSegment("group")
            .addPathSegment("member")
            .addPathSegment("transferRole")
            .addPathSegment(groupId)
            .build();

        JsonObject bodyObj = new JsonObject();
        bodyObj.addProperty("handlerUserId", userId);
        bodyObj.addProperty("targetUserId", operatorId);
        bodyObj.addProperty("roleCode", playerId);

        post(url, bodyObj, RemoteDataSdk::onTransferRole);
    }

    /**
     * groupId and userId are required; the two ints become optional query parameters.
     */
    public static void getApplyList(String groupId, String userId, int applyId, int operatorId) {
        if (groupId == null || groupId.isEmpty()) {
            Log.e("GroupManager", "getApplyList: groupId is empty");
            RemoteDataSdk.onGetApplyList(false, -1, new byte[0]);
            return;
        }

        if (userId == null || userId.isEmpty()) {
            Log.e("GroupManager", "getApplyList: userId is empty");
            RemoteDataSdk.onGetApplyList(false, -1, new byte[0]);
            return;
        }

        if (HttpUrl.parse(remoteDataUrl) == null) {
            Log.e("GroupManager", "getApplyList: invalid remoteDataUrl=" + remoteDataUrl);
            RemoteDataSdk.onGetApplyList(false, -1, new byte[0]);
            return;
        }

        HttpUrl.Builder urlBuilder = HttpUrl.parse(remoteDataUrl).newBuilder()
            .addPathSegment("api")
            .addPathSegment(appCode)
            .addPathSegment("group")
            .addPathSegment("member")
            .addPathSegment("applications")
            .addPathSegment(groupId)
            .addQueryParameter("userId", userId);

        // applyId is sent as limit only when positive, and operatorId as status only when zero or
        // more; for example (20, 0) adds limit=20 and status=0, while (0, -1) adds neither, so a
        // negative operatorId means no status filter.
        if (applyId > 0) {
            urlBuilder.addQueryParameter("limit", String.valueOf(applyId));
        }
        if (operatorId >= 0) {
            urlBuilder.addQueryParameter("status", String.valueOf(operatorId));
        }

        get(urlBuilder.build(), RemoteDataSdk::onGetApplyList);
    }

    /**
     * playerId is the numeric application id; userId is sent as handlerUserId and operatorId as
     * approvedUserId, and only groupId and the base URL are checked.
     */
    public static void approveApplication(String userId, String groupId, String operatorId, long playerId) {
        if (groupId == null || groupId.isEmpty()) {
            Log.e("GroupManager", "approveApplication: groupId is empty");
            RemoteDataSdk.onApproveApplication(false, -1, new byte[0]);
            return;
        }

        if (HttpUrl.parse(remoteDataUrl) == null) {
            Log.e("GroupManager", "approveApplication: invalid remoteDataUrl=" + remoteDataUrl);
            RemoteDataSdk.onApproveApplication(false, -1, new byte[0]);
            return;
        }

        HttpUrl url = HttpUrl.parse(remoteDataUrl).newBuilder()
            .addPathSegment("api")
            .addPathSegment(appCode)
            .addPathSegment("group")
            .addPathSegment("member")
            .addPathSegment("approve")
            .addPathSegment(groupId)
            .build();

        JsonObject bodyObj = new JsonObject();
        bodyObj.addProperty("handlerUserId", userId);
        bodyObj.addProperty("approvedUserId", operatorId);
        bodyObj.addProperty("applicationId", playerId);

        post(url, bodyObj, RemoteDataSdk::onApproveApplication);
    }

    /**
     * Same shape as approveApplication, with operatorId sent as rejectedUserId and the reply going
     * to onRejectApplication.
     */
    public static void rejectApplication(String userId, String groupId, String operatorId, long playerId) {
        if (groupId == null || groupId.isEmpty()) {
            Log.e("GroupManager", "rejectApplication: groupId is empty");
            RemoteDataSdk.onRejectApplication(false, -1, new byte[0]);
            return;
        }

        if (HttpUrl.parse(remoteDataUrl) == null) {
            Log.e("GroupManager", "rejectApplication: invalid remoteDataUrl=" + remoteDataUrl);
            RemoteDataSdk.onRejectApplication(false, -1, new byte[0]);
            return;
        }

        HttpUrl url = HttpUrl.parse(remoteDataUrl).newBuilder()
            .addPathSegment("api")
            .addPathSegment(appCode)
            .addPathSegment("group")
            .addPathSegment("member")
            .addPathSegment("reject")
            .addPathSegment(groupId)
            .build();

        JsonObject bodyObj = new JsonObject();
        bodyObj.addProperty("handlerUserId", userId);
        bodyObj.addProperty("rejectedUserId", operatorId);
        bodyObj.addProperty("applicationId", playerId);

        post(url, bodyObj, RemoteDataSdk::onRejectApplication);
    }

    public static void getGroupMembers(String groupId) {
        // An empty groupId fails with code -1 as in the other operations, but this check writes no
        // log line.
        if (groupId == null || groupId.isEmpty()) {
            RemoteDataSdk.onGetGroupMembers(false, -1, new byte[0]);
            return;
        }

        if (HttpUrl.parse(remoteDataUrl) == null) {
            Log.e("GroupManager", "getGroupMembers: invalid remoteDataUrl=" + remoteDataUrl);
            RemoteDataSdk.onGetGroupMembers(false, -1, new byte[0]);
            return;
        }

        HttpUrl url = HttpUrl.parse(remoteDataUrl).newBuilder()
            .addPathSegment("api")
            .addPathSegment(appCode)
            .addPathSegment("group")
            .addPathSegment("member")
            .addPathSegment("list")
            .addPathSegment(groupId)
            .build();

        get(url, RemoteDataSdk::onGetGroupMembers);
    }

    /**
     * Serializes the body once, signs that text together with the URL's path and query, and
     * enqueues the POST; a null url reports failure at once and sends no request.
     */
    public static void post(HttpUrl url, JsonObject bodyObj, RemoteDataCallback callback) {
        if (url == null) {
            callback.onResult(false, -1, new byte[0]);
            return;
        }

        String path = url.encodedPath();
        String query = url.encodedQuery();
        String queryStr = query == null ? "" : "?" + query;
        // The signed text and the sent body must be the same characters, so the JSON is produced
        // once here and reused for both.
        String bodyJson = gson.toJson(bodyObj);

        // Header values come from the map that signHeaders fills, and every call gets a fresh
        // timestamp and nonce.
        HashMap<String, String> headers = signHeaders(path, queryStr, bodyJson);
        Request request = new Request.Builder()
            .url(url)
            .post(RequestBody.create(bodyJson, JSON))
            .addHeader("X-Signature", headers.get("sign"))
            .addHeader("X-Timestamp", headers.get("timestamp"))
            .addHeader("X-Nonce", headers.get("nonce"))
            .build();

        // enqueue returns at once; the outcome goes to a PostResponseCallback built with the
        // caller's callback and the path.
        client.newCall(request).enqueue(new PostResponseCallback(callback, path));
    }

    /**
     * Works like post but has no body: the signed body part is empty, so the signature covers only
     * the app code, timestamp, nonce, path, query and secret.
     */
    public static void get(HttpUrl url, RemoteDataCallback callback) {
        if (url == null) {
            callback.onResult(false, -1, new byte[0]);
            return;
        }
        String path = url.encodedPath();
        String query = url.encodedQuery();
        String queryStr = query == null ? "" : "?" + query;

        HashMap<String, String> headers = signHeaders(path, queryStr, "");
        Request request = new Request.Builder()
            .url(url)
            .get()
            .addHeader("X-Signature", headers.get("sign"))
            .addHeader("X-Timestamp", headers.get("timestamp"))
            .addHeader("X-Nonce", headers.get("nonce"))
            .build();

        // enqueue returns at once; the outcome goes to a GetResponseCallback built with the
        // caller's callback and the path.
        client.newCall(request).enqueue(new GetResponseCallback(callback, path));
    }

    /**
     * Converts one HTTP reply into exactly one result; try-with-resources closes both the response
     * and its body on every path.
     */
    public static void handleResponse(Response response, RemoteDataCallback callback, String path) {
        try (Response resp = response) {
            int code = resp.code();
            try (ResponseBody body = resp.body()) {
                // A non-200 status or a missing body reports failure with the HTTP status as the
                // code, e.g. 404, so callers can receive -1, an HTTP status or an API error code
                // in the same int.
                if (code != 200 || body == null) {
                    Log.e("GroupManager", "handleResponse: http error=" + code + ", path=" + path);
                    callback.onResult(false, code, new byte[0]);
                    return;
                }
                JsonObject json = JsonParser.parseString(body.string()).getAsJsonObject();
                // The reply must be a JSON object with an integer code field; a missing field, a
                // non-object reply or unparsable text throws and ends in the catch below with code
                // -1.
                int errorCode = json.get("code").getAsInt();
                // API code 0 means success, and the callback then receives the HTTP status (200)
                // rather than the API code.
                if (errorCode == 0) {
                    // data is re-serialized to JSON text and Base64-encoded without line breaks;
                    // for example data {"id":5} yields the bytes of eyJpZCI6NX0=, and a reply
                    // without data yields an empty payload.
                    byte[] data = json.has("data") ? json.get("data").toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
                    byte[] encodeValue = Base64.encode(data, Base64.NO_WRAP);
                    callback.onResult(true, code, encodeValue);
                } else {
                    // A non-zero API code is passed to the callback as it is; message is only
                    // logged, and Unknown error is logged when it is absent.
                    String message = json.has("message") ? json.get("message").getAsString() : "Unknown error";
                    Log.e("GroupManager", "handleResponse: api error code=" + errorCode + ", message=" + message + ", path=" + path);
                    callback.onResult(false, errorCode, new byte[0]);
                }
            }
        } catch (Exception e) {
            // Any exception from reading or parsing the body is logged and reported as a failure
            // with code -1.
            Log.e("GroupManager", "handleResponse exception", e);
            callback.onResult(false, -1, new byte[0]);
        }
    }

    /**
     * Builds the signing values for one request: a timestamp in whole seconds, a random UUID nonce
     * and the HMAC signature; a null appCode or appSecret is treated as empty.
     */
    public static HashMap<String, String> signHeaders(String path, String queryStr, String body) {
        return signHeaders(appCode, appSecret, path, queryStr, body);
    }

    /**
     * The same signing for another client's app code and secret (billing signs with its app key).
     */
    public static HashMap<String, String> signHeaders(String appKey, String secretKey, String path, String queryStr, String body) {
        HashMap<String, String> headers = new HashMap<>();
        String key = appKey == null ? "" : appKey;
        String secret = secretKey == null ? "" : secretKey;
        // Integer division drops the milliseconds, e.g. 12345 ms becomes 12.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // A new random nonce on every call makes two requests in the same second sign differently.
        String nonce = UUID.randomUUID().toString();
        String sign = "";

        // HMAC-SHA256, keyed with the secret, over the Base64 of all request parts
        String signData = key + timestamp + nonce + path + queryStr + body + secret;
        // The parts are joined with no separators in a fixed order: app code, timestamp, nonce,
        // path, query string (with its leading ? when present), body, and finally the secret;
        // changing the order or any part changes the signature.
        String signBase64 = Base64.encodeToString(signData.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // If HMAC-SHA256 is unavailable or the key is rejected, the error is only logged and sign
        // stays empty, and the request is still sent with that value.
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] raw = mac.doFinal(signBase64.getBytes(StandardCharsets.UTF_8));
            sign = Base64.encodeToString(raw, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | InvalidKeyException | IllegalArgumentException e) {
            Log.e("GroupManager", "hmacSha256 error", e);
        }

        headers.put("app_code", key);
        headers.put("timestamp", timestamp);
        headers.put("nonce", nonce);
        headers.put("sign", sign);
        return headers;
    }
}
