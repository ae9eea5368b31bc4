/*
 * Static client for a remote player-data service. It keeps configuration and a cached copy of the
 * player's JSON record in shared static fields, so every method sees the same state. init must run
 * first: it fills the app id, secret, country, cached record and app version from BaseSdk storage
 * and the activity. Each request method builds an endpoint under /api/<appId>/, signs the exact
 * path, query and body text it sends, and enqueues the call on one shared OkHttp client. The
 * handle methods parse the JSON envelope, where code 0 means success, refresh the cache after a
 * get or save, and report to RemoteDataSdk with a success flag plus the HTTP status, the API code
 * or -1.
 */
package app.remotedata;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellerio.gamesdk.core.base.BaseSdk;
import com.tellerio.gamesdk.core.data.remote.RemoteDataSdk;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Declared abstract and holding only static members, so it is used through its static methods
 * rather than through an instance of this class.
 */
public abstract class RemoteDataManager {
    /**
     * Content type for every POST body built here, including the empty body sent by
     * deleteUserData.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    /**
     * Every request goes through this one client, so the 4-second connect and read limits apply to
     * all calls alike.
     */
    public static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(4, TimeUnit.SECONDS)
            .readTimeout(4, TimeUnit.SECONDS)
            .build();
    private static final Gson gson = new Gson();
    /**
     * Guards the read-then-write of the stored requestId in postUserData, so two saves running at
     * once cannot both decide to issue a new id.
     */
    public static final Object requestIdLock = new Object();

    /**
     * Weak, so holding it does not keep a finished activity alive; it starts empty until init
     * runs.
     */
    public static WeakReference<Activity> activityRef = new WeakReference<>(null);
    /**
     * Application context used only for the package version lookup in init.
     */
    public static Context appContext = null;
    public static String baseUrl = "http://example.com";
    public static String appId = "your_app_id";
    public static String appSecret = "your_app_secret";
    /**
     * JSON text of the player record's data object, persisted under "userRemoteData"; an empty
     * string means no record is cached, and the typed getters then return their defaults.
     */
    public static String cachedUserData = "";
    /**
     * Country code sent with saves and with location-filtered rank queries; an empty value makes
     * getRankData leave out the location filter.
     */
    public static String countryCode = "";
    /**
     * Stays "1.0" when the package version cannot be read.
     */
    public static String appVersion = "1.0";
    /**
     * userId of the cached record, compared with the uid passed to postUserData to decide whether
     * a new requestId is needed.
     */
    public static String lastUserId = "";

    /**
     * Must be called before any request so that baseUrl, appId and the secret are set. A null
     * activity returns at once and keeps the earlier state.
     */
    public static void init(Activity activity, String url, String id) {
        if (activity == null) {
            Log.e("RemoteDataManager", "init: activity is null");
            return;
        }

        activityRef = new WeakReference<>(activity);
        appContext = activity.getApplicationContext();
        // The stored country is preferred, so the value stays the same across later locale
        // changes; only an empty stored value falls back to the device locale and is then saved.
        countryCode = BaseSdk.getStringForKey("userCountryCode", "");
        if (countryCode.isEmpty()) {
            countryCode = activity.getResources().getConfiguration().locale.getCountry();
            BaseSdk.setStringForKey("userCountryCode", countryCode);
        }
        baseUrl = url;
        appId = id;
        // A secret saved earlier by setRemoteAppSecret wins over the current value; with nothing
        // stored, the current value is kept.
        appSecret = BaseSdk.getStringForKey("appSecret", appSecret);
        cachedUserData = BaseSdk.getStringForKey("userRemoteData", "");

        // If the application context came back null, this tries again through the activity
        // reference set just above.
        if (appContext == null) {
            Activity currentActivity = activityRef.get();
            if (currentActivity != null) {
                appContext = currentActivity.getApplicationContext();
            }
        }

        // The default stays in place when there is no context or the package lookup fails.
        String version = "1.0";
        if (appContext != null) {
            try {
                PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("RemoteDataManager", "getPackageVersion: NameNotFound", e);
            }
        }
        appVersion = version;

        // Reads the record loaded a few lines above, so it has to follow the cachedUserData
        // assignment.
        lastUserId = getStringValue("userId");

        Log.i("RemoteDataManager", "init: version=" + appVersion + ", country=" + countryCode);
    }

    /**
     * A null or empty secret is ignored and the previous one is kept. A valid secret is persisted,
     * so the next init picks it up, and it is copied into the appSecret fields of the other
     * managers.
     */
    public static void setRemoteAppSecret(String secret) {
        if (secret == null || secret.isEmpty()) {
            Log.w("RemoteDataManager", "setRemoteAppSecret: empty secret provided");
            return;
        }
        appSecret = secret;
        BaseSdk.setStringForKey("appSecret", secret);
        UGPPropertyManager.appSecret = secret;
        GroupChatManager.appSecret = secret;
        Log.i("GroupChatManager", "GroupChatManager setRemoteAppSecret");
        GroupChatSecretStore.appSecret = secret;
    }

    // Signature: HMAC-SHA256 (keyed with the app secret) over the Base64 of
    // appId + timestamp + nonce + path + query + body + secret.
    public static HashMap<String, String> createSignHeaders(String path, String queryString, String bodyMinified) {

        // Callers must pass the path and query exactly as they appear in the URL, with the leading
        // "?", and the exact body text sent. For example, path "/api/A/leaderboard/getRecords",
        // query "?page=1&pageSize=10&leaderboardCode=default" and body "" give appId + seconds +
        // nonce + path + query + secret as the canonical text.
        HashMap<String, String> headers = new HashMap<>();
        String appIdValue = appId != null ? appId : "";
        String secret = appSecret != null ? appSecret : "";
        // Whole seconds since the epoch, not milliseconds.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        // A fresh random UUID for each call, so two requests signed in the same second still
        // differ.
        String nonce = UUID.randomUUID().toString();

        String canonical = appIdValue + timestamp + nonce + path + queryString + bodyMinified + secret;
        Charset utf8 = StandardCharsets.UTF_8;
        String canonicalB64 = Base64.encodeToString(canonical.getBytes(utf8), Base64.NO_WRAP);
        String signature = "";
        // With no secret the sign header is an empty string, but the headers are still returned
        // and the request still goes out; an HMAC error also leaves the signature empty.
        if (secret.isEmpty()) {
            Log.w("RemoteDataManager", "hmacSha256: key is empty");
        } else {
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(secret.getBytes(utf8), "HmacSHA256"));
                signature = Base64.encodeToString(mac.doFinal(canonicalB64.getBytes(utf8)), Base64.NO_WRAP);
            } catch (Exception e) {
                Log.e("RemoteDataManager", "hmacSha256 error", e);
            }
        }
        // Callers read only "sign", "timestamp" and "nonce" from this map.
        headers.put("app_code", appIdValue);
        headers.put("timestamp", timestamp);
        headers.put("nonce", nonce);
        headers.put("sign", signature);
        return headers;
    }

    /**
     * Sends an asynchronous leaderboard query and returns at once; the result is handled by
     * RankDataCallback.
     */
    public static void getRankData(int page, int pageSize, String rankCode, boolean byLocation, int boardType, boolean includeGroupInfo) {
        // Pages start at 1, so 0 or a negative page becomes 1.
        int safePage = Math.max(page, 1);
        // Page size is clamped to 1..1000: 0 becomes 1, 5000 becomes 1000 and 50 stays 50.
        int safePageSize = Math.max(1, Math.min(pageSize, 1000));
        if (rankCode == null || rankCode.isEmpty()) {
            rankCode = "default";
        }

        String path = "leaderboard";
        // Only boardType 1 selects the group board; any other value uses the plain leaderboard
        // path.
        if (boardType == 1) {
            path = "groupLeaderboard";
        }
        String endpoint = "/api/" + appId + "/" + path + "/getRecords";

        StringBuilder queryBuilder = new StringBuilder(
                "?page=" + safePage + "&pageSize=" + safePageSize + "&leaderboardCode=" + rankCode);
        // The location filter is added only when it is requested and a country code is known.
        if (byLocation && !countryCode.isEmpty()) {
            queryBuilder.append("&location=" + countryCode);
        }
        // The group-info flag is sent only for boardType 0, so a type such as 2 gets neither the
        // group path nor the flag.
        if (boardType == 0) {
            queryBuilder.append("&IncludeGroupInfo=" + includeGroupInfo);
        }
        String query = queryBuilder.toString();
        String url = baseUrl + endpoint + query;
        Log.i("RemoteDataManager", "getRankData url=" + url);
        // The signature covers the endpoint and query but not baseUrl, so the server checks the
        // same text that follows the host.
        HashMap<String, String> headers = createSignHeaders(endpoint, query, "");
        Request request = new Request.Builder().url(url).get().addHeader("X-Signature", headers.get("sign"))
                .addHeader("X-Timestamp", headers.get("timestamp"))
                .addHeader("X-Nonce", headers.get("nonce"))
                .build();
        httpClient.newCall(request).enqueue(new RankDataCallback());
    }

    /**
     * Every call re-parses the cached JSON through getCachedUserData. A missing key, a null key,
     * an empty key, or a value that is an object, array or JSON null gives "". A number comes back
     * as its text.
     */
    public static String getStringValue(String key) {
        JsonObject data = getCachedUserData();
        if (data == null || key == null || key.isEmpty()) {
            return "";
        }
        JsonElement element = data.get(key);
        if (element == null || !element.isJsonPrimitive()) {
            return "";
        }
        try {
            return element.getAsString();
        } catch (Exception e) {
            Log.e("RemoteDataManager", "getStringValue parse error", e);
            return "";
        }
    }

    /**
     * Same lookup rules as getStringValue. A string that is not an integer, such as "abc", makes
     * Gson throw, and the catch turns that into 0.
     */
    public static int getIntValue(String key) {
        JsonObject data = getCachedUserData();
        if (data == null || key == null || key.isEmpty()) {
            return 0;
        }
        JsonElement element = data.get(key);
        if (element == null || !element.isJsonPrimitive()) {
            return 0;
        }
        try {
            return element.getAsInt();
        } catch (Exception e) {
            Log.e("RemoteDataManager", "getIntValue parse error", e);
            return 0;
        }
    }

    /**
     * Same lookup rules as getIntValue, read as a 64-bit value; anything that cannot be parsed
     * gives 0.
     */
    public static long getLongValue(String key) {
        JsonObject data = getCachedUserData();
        if (data == null || key == null || key.isEmpty()) {
            return 0L;
        }
        JsonElement element = data.get(key);
        if (element == null || !element.isJsonPrimitive()) {
            return 0L;
        }
        try {
            return element.getAsLong();
        } catch (Exception e) {
            Log.e("RemoteDataManager", "getLongValue parse error", e);
            return 0L;
        }
    }

    /**
     * Same lookup rules as the other getters. Gson reads a string primitive by parsing its text,
     * so "true" in any letter case gives true and other text gives false.
     */
    public static boolean getBooleanValue(String key) {
        JsonObject data = getCachedUserData();
        if (data == null || key == null || key.isEmpty()) {
            return false;
        }
        JsonElement element = data.get(key);
        if (element == null || !element.isJsonPrimitive()) {
            return false;
        }
        try {
            return element.getAsBoolean();
        } catch (Exception e) {
            Log.e("RemoteDataManager", "getBooleanValue parse error", e);
            return false;
        }
    }

    /**
     * Same lookup rules as the other getters; text that is not a number falls to 0.0 through the
     * catch.
     */
    public static double getDoubleValue(String key) {
        JsonObject data = getCachedUserData();
        if (data == null || key == null || key.isEmpty()) {
            return 0.0;
        }
        JsonElement element = data.get(key);
        if (element == null || !element.isJsonPrimitive()) {
            return 0.0;
        }
        try {
            return element.getAsDouble();
        } catch (Exception e) {
            Log.e("RemoteDataManager", "getDoubleValue parse error", e);
            return 0.0;
        }
    }

    /**
     * Returns a newly parsed object on each call, so changes made to it are never written back to
     * the cache. Text that parses to something other than an object, such as an array, throws
     * inside the try and gives null.
     */
    public static JsonObject getCachedUserData() {
        if (cachedUserData == null || cachedUserData.isEmpty()) {
            return null;
        }
        try {
            JsonElement parsed = JsonParser.parseString(cachedUserData);
            return parsed.getAsJsonObject();
        } catch (Exception e) {
            Log.e("RemoteDataManager", "parseCachedUserData error", e);
            return null;
        }
    }

    /**
     * Only type 0 maps to a non-empty provider name. Every caller treats the empty result for any
     * other type as an unsupported login type.
     */
    public static String providerForLoginType(int loginType) {
        switch (loginType) {
            case 0:
                return "Apple";
            case 1:
                return "";
            case 2:
                return "";
            default:
                return "";
        }
    }

    /**
     * An empty uid reports failure with -1 right away, without a network call. Otherwise the uid
     * is part of the signed path, and the result arrives through UidUserDataCallback.
     */
    public static void getUserDataByUid(String uid) {
        if (uid == null || uid.isEmpty()) {
            Log.e("RemoteDataManager", "getUserDataByUid: uid is empty");
            RemoteDataSdk.onGetUserData(false, -1);
            return;
        }

        String endpoint = "/api/" + appId + "/player/getById/" + uid;
        String url = baseUrl + endpoint;
        Log.i("RemoteDataManager", "getUserDataByUid url=" + url);
        HashMap<String, String> headers = createSignHeaders(endpoint, "", "");
        Request request = new Request.Builder().url(url).get().addHeader("X-Signature", headers.get("sign"))
                .addHeader("X-Timestamp", headers.get("timestamp"))
                .addHeader("X-Nonce", headers.get("nonce")).build();
        httpClient.newCall(request).enqueue(new UidUserDataCallback());
    }

    public static void getUserDataByOpenId(int loginType, String openId) {
        // The login type is checked before the openId; either failure reports -1 without sending
        // anything.
        String provider = providerForLoginType(loginType);
        if (provider.isEmpty()) {
            Log.e("RemoteDataManager", "getUserDataByOpenId: invalid loginType " + loginType);
            RemoteDataSdk.onGetUserData(false, -1);
            return;
        }
        if (openId == null || openId.isEmpty()) {
            Log.e("RemoteDataManager", "getUserDataByOpenId: openId is empty");
            RemoteDataSdk.onGetUserData(false, -1);
            return;
        }

        String endpoint = "/api/" + appId + "/player/getByOpenId";
        // The query, with its leading "?", is signed exactly as it is appended to the URL.
        String query = "?provider=" + provider + "&openId=" + openId;
        String url = baseUrl + endpoint + query;
        Log.i("RemoteDataManager", "getUserDataByOpenId url=" + url);
        HashMap<String, String> headers = createSignHeaders(endpoint, query, "");
        Request request = new Request.Builder().url(url).get().addHeader("X-Signature", headers.get("sign"))
                .addHeader("X-Timestamp", headers.get("timestamp"))
                .addHeader("X-Nonce", headers.get("nonce"))
                .build();
        httpClient.newCall(request).enqueue(new OpenIdUserDataCallback());
    }

    /**
     * Builds and sends the save request. On success the response handler replaces the cached
     * record with the server's copy.
     */
    public static void postUserData(String uid, String data, String properties, String displayName,
            String avatarUrl, TreeMap<String, String> metadata) {
        String endpoint = "/api/" + appId + "/player/save";
        String url = baseUrl + endpoint;
        Log.i("RemoteDataManager", "postUserData url=" + url + ", uid=" + uid);

        JsonObject body = new JsonObject();

        // userId is left out of the body when no uid is given, rather than sent empty.
        if (uid != null && !uid.isEmpty()) {
            body.addProperty("userId", uid);
        }

        // The same resolved name fills both username and displayName, and is "unknown" when none
        // is given.
        String resolvedDisplayName = displayName;
        if (resolvedDisplayName == null || resolvedDisplayName.isEmpty()) {
            resolvedDisplayName = "unknown";
        }

        body.addProperty("username", resolvedDisplayName);
        body.addProperty("displayName", resolvedDisplayName);

        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            body.addProperty("avatarData", avatarUrl);
        }

        // Sent as an empty string when no country is known, so the field is always present.
        String locationValue = countryCode != null ? countryCode : "";
        body.addProperty("location", locationValue);

        String language = Locale.getDefault().getLanguage();
        body.addProperty("language", language);

        String timeZone = TimeZone.getDefault().getID();
        body.addProperty("timezone", timeZone);

        String deviceModel = Build.MODEL;
        body.addProperty("devices", deviceModel);
        body.addProperty("version", appVersion);

        // A new requestId is issued when the user changed, or when both the uid and the stored id are missing.
        String requestId;
        // Examples: with lastUserId "u1" and uid "u2" a new id is stored. With uid "u1" the stored
        // id is reused. With uid "" and lastUserId "" but no stored id, a new one is created. A
        // null uid never equals the initial "" of lastUserId, so it also gets a new id.
        synchronized (requestIdLock) {
            requestId = BaseSdk.getStringForKey("requestId", "");
            boolean sameUser = Objects.equals(lastUserId, uid);
            if (sameUser) {
                boolean uidMissing = (uid == null || uid.isEmpty());
                boolean requestIdMissing = (requestId == null || requestId.isEmpty());
                if (uidMissing && requestIdMissing) {
                    requestId = UUID.randomUUID().toString();
                    BaseSdk.setStringForKey("requestId", requestId);
                }
            } else {
                requestId = UUID.randomUUID().toString();
                BaseSdk.setStringForKey("requestId", requestId);
            }
        }
        body.addProperty("requestId", requestId);

        // data is sent as a JSON string value, not as a nested object, and defaults to the text
        // "{}".
        if (data != null && !data.isEmpty()) {
            body.addProperty("data", data);
        } else {
            body.addProperty("data", "{}");
        }

        // properties that are invalid JSON or not an object are logged and left out, and the save
        // still goes ahead.
        JsonObject propertiesObject = null;
        if (properties != null && !properties.isEmpty()) {
            try {
                JsonElement element = JsonParser.parseString(properties);
                if (element.isJsonObject()) {
                    propertiesObject = element.getAsJsonObject();
                }
            } catch (Exception e) {
                Log.e("RemoteDataManager", "parseOptionalObject error", e);
            }
        }

        // The properties object is placed under both "properties" and "metadata".
        if (propertiesObject != null) {
            body.add("properties", propertiesObject);
            body.add("metadata", propertiesObject);
        }

        // A non-empty metadata map replaces the "metadata" entry set above, because adding a key
        // that already exists to a JsonObject overwrites it. The TreeMap keeps the keys sorted, so
        // the body text comes out in a fixed order.
        if (metadata != null && !metadata.isEmpty()) {
            JsonObject metadataObject = new JsonObject();
            for (Map.Entry<String, String> entry : metadata.entrySet()) {
                metadataObject.addProperty(entry.getKey(), entry.getValue());
            }
            body.add("metadata", metadataObject);
        }

        // Serialized once, so the signed text and the text sent are the same string.
        String bodyString = body.toString();
        HashMap<String, String> headers = createSignHeaders(endpoint, "", bodyString);
        RequestBody requestBody = RequestBody.create(bodyString, JSON_MEDIA_TYPE);
        Request request = new Request.Builder().url(url).post(requestBody)
                .addHeader("X-Signature", headers.get("sign"))
                .addHeader("X-Timestamp", headers.get("timestamp"))
                .addHeader("X-Nonce", headers.get("nonce"))
                .build();
        httpClient.newCall(request).enqueue(new PostUserDataCallback());
    }

    /**
     * Checks the uid, then the openId, then the login type; each failure reports -1 through
     * onLinkUserWithOpenId without a request.
     */
    public static void linkUserWithOpenId(String uid, int loginType, String openId) {
        if (uid == null || uid.isEmpty()) {
            Log.e("RemoteDataManager", "linkUserWithOpenId: uid is empty");
            RemoteDataSdk.onLinkUserWithOpenId(false, -1);
            return;
        }
        if (openId == null || openId.isEmpty()) {
            Log.e("RemoteDataManager", "linkUserWithOpenId: openId is empty");
            RemoteDataSdk.onLinkUserWithOpenId(false, -1);
            return;
        }

        String provider = providerForLoginType(loginType);
        if (provider.isEmpty()) {
            Log.e("RemoteDataManager", "linkUserWithOpenId: invalid loginType " + loginType);
            RemoteDataSdk.onLinkUserWithOpenId(false, -1);
            return;
        }

        String endpoint = "/api/" + appId + "/player/linkAccount";
        String url = baseUrl + endpoint;

        JsonObject body = new JsonObject();
        body.addProperty("userId", uid);
        body.addProperty("provider", provider);
        body.addProperty("providerUserId", openId);

        String bodyString = body.toString();
        HashMap<String, String> headers = createSignHeaders(endpoint, "", bodyString);
        RequestBody requestBody = RequestBody.create(bodyString, JSON_MEDIA_TYPE);
        Request request = new Request.Builder().url(url).post(requestBody)
                .addHeader("X-Signature", headers.get("sign"))
                .addHeader("X-Timestamp", headers.get("timestamp"))
                .addHeader("X-Nonce", headers.get("nonce"))
                .build();
        httpClient.newCall(request).enqueue(new LinkAccountCallback());
    }

    /**
     * Unlinking needs only the uid and login type; the body carries no provider user id.
     */
    public static void unlinkUserWithOpenId(String uid, int loginType) {
        if (uid == null || uid.isEmpty()) {
            Log.e("RemoteDataManager", "unlinkUserWithOpenId: uid is empty");
            RemoteDataSdk.onUnlinkUserWithOpenId(false, -1);
            return;
        }
        String provider = providerForLoginType(loginType);
        if (provider.isEmpty()) {
            Log.e("RemoteDataManager", "unlinkUserWithOpenId: invalid loginType " + loginType);
            RemoteDataSdk.onUnlinkUserWithOpenId(false, -1);
            return;
        }

        String endpoint = "/api/" + appId + "/player/unlinkAccount";
        String url = baseUrl + endpoint;

        JsonObject body = new JsonObject();
        body.addProperty("userId", uid);
        body.addProperty("provider", provider);

        String bodyString = body.toString();
        HashMap<String, String> headers = createSignHeaders(endpoint, "", bodyString);
        RequestBody requestBody = RequestBody.create(bodyString, JSON_MEDIA_TYPE);
        Request request = new Request.Builder().url(url).post(requestBody)
                .addHeader("X-Signature", headers.get("sign"))
                .addHeader("X-Timestamp", headers.get("timestamp"))
                .addHeader("X-Nonce", headers.get("nonce"))
                .build();
        httpClient.newCall(request).enqueue(new UnlinkAccountCallback());
    }

    /**
     * The uid is checked first; an empty one reports -1 and leaves the cache alone.
     */
    public static void deleteUserData(String uid) {

        if (uid == null || uid.isEmpty()) {
            Log.e("RemoteDataManager", "deleteUserData: uid is empty");
            RemoteDataSdk.onDeleteUserData(false, -1);
            return;
        }

        String endpoint = "/api/" + appId + "/player/deleteById/" + uid;
        String url = baseUrl + endpoint;
        Log.i("RemoteDataManager", "deleteUserData url=" + url);
        // Signed with an empty body, matching the empty JSON body posted below.
        HashMap<String, String> headers = createSignHeaders(endpoint, "", "");
        RequestBody body = RequestBody.create("", JSON_MEDIA_TYPE);

        // The local record is cleared before the request is sent, so it is gone on the device even
        // if the server later reports failure.
        BaseSdk.deleteValueForKey("userRemoteData");
        cachedUserData = "";
        Request request = new Request.Builder().url(url).post(body)
                .addHeader("X-Signature", headers.get("sign"))
                .addHeader("X-Timestamp", headers.get("timestamp"))
                .addHeader("X-Nonce", headers.get("nonce"))
                .build();
        httpClient.newCall(request).enqueue(new DeleteUserDataCallback());
    }

    /**
     * Reports the HTTP status when it is not 200 or there is no body, the API code when the
     * envelope code is not 0, and -1 for any parse failure. A missing "code" or "data" member
     * throws and also ends up as -1.
     */
    public static void handleRankDataResponse(Response response) {
        try (ResponseBody responseBody = response.body()) {
            int httpCode = response.code();
            if (httpCode != 200 || responseBody == null) {
                Log.e("RemoteDataManager", "handleRankDataResponse: http error=" + httpCode);
                RemoteDataSdk.onGetRankData(false, httpCode, "".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject root = JsonParser.parseString(responseBody.string()).getAsJsonObject();
            int code = root.get("code").getAsInt();
            if (code == 0) {
                // The data object is re-serialized and passed on as the bytes of its Base64 text,
                // not as raw JSON bytes.
                byte[] base64 = Base64.encode(root.getAsJsonObject("data").toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                RemoteDataSdk.onGetRankData(true, httpCode, base64);
                return;
            }
            String message = root.has("message") ? root.get("message").getAsString() : "Unknown error";
            Log.e("RemoteDataManager", "handleRankDataResponse: api error code=" + code + ", message=" + message);
            RemoteDataSdk.onGetRankData(false, code, "".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e("RemoteDataManager", "handleRankDataResponse exception", e);
            RemoteDataSdk.onGetRankData(false, -1, "".getBytes(StandardCharsets.UTF_8));
        } finally {
            response.close();
        }
    }

    /**
     * Same status, API code and -1 rules as handleRankDataResponse, with no payload.
     */
    public static void handleGetUserDataResponse(Response response) {
        try (ResponseBody responseBody = response.body()) {
            int httpCode = response.code();
            if (httpCode != 200 || responseBody == null) {
                Log.e("RemoteDataManager", "handleGetUserDataResponse: http error=" + httpCode);
                RemoteDataSdk.onGetUserData(false, httpCode);
                return;
            }
            JsonObject root = JsonParser.parseString(responseBody.string()).getAsJsonObject();
            int code = root.get("code").getAsInt();
            if (code == 0) {
                // The cache, its stored copy and lastUserId are updated in this order, because
                // getStringValue reads the cachedUserData that was just set.
                String data = root.getAsJsonObject("data").toString();
                cachedUserData = data;
                BaseSdk.setStringForKey("userRemoteData", data);
                lastUserId = getStringValue("userId");
                RemoteDataSdk.onGetUserData(true, httpCode);
                return;
            }
            String message = root.has("message") ? root.get("message").getAsString() : "Unknown error";
            Log.e("RemoteDataManager", "handleGetUserDataResponse: api error code=" + code + ", message=" + message);
            RemoteDataSdk.onGetUserData(false, code);
        } catch (Exception e) {
            Log.e("RemoteDataManager", "handleGetUserDataResponse exception", e);
            RemoteDataSdk.onGetUserData(false, -1);
        } finally {
            response.close();
        }
    }

    /**
     * Uses the same envelope rules as a get. A successful save replaces the cached record with the
     * data object the server returns.
     */
    public static void handlePostUserDataResponse(Response response) {
        try (ResponseBody responseBody = response.body()) {
            int httpCode = response.code();
            if (httpCode != 200 || responseBody == null) {
                Log.e("RemoteDataManager", "handlePostUserDataResponse: http error=" + httpCode);
                RemoteDataSdk.onPostUserData(false, httpCode);
                return;
            }
            JsonObject root = JsonParser.parseString(responseBody.string()).getAsJsonObject();
            int code = root.get("code").getAsInt();
            if (code == 0) {
                String data = root.getAsJsonObject("data").toString();
                cachedUserData = data;
                BaseSdk.setStringForKey("userRemoteData", data);
                lastUserId = getStringValue("userId");
                RemoteDataSdk.onPostUserData(true, httpCode);
                return;
            }
            String message = root.has("message") ? root.get("message").getAsString() : "Unknown error";
            Log.e("RemoteDataManager", "handlePostUserDataResponse: api error code=" + code + ", message=" + message);
            RemoteDataSdk.onPostUserData(false, code);
        } catch (Exception e) {
            Log.e("RemoteDataManager", "handlePostUserDataResponse exception", e);
            RemoteDataSdk.onPostUserData(false, -1);
        } finally {
            response.close();
        }
    }

    /**
     * Success here changes no local state, since deleteUserData already cleared the cache before
     * sending.
     */
    public static void handleDeleteUserDataResponse(Response response) {
        try (ResponseBody responseBody = response.body()) {
            int httpCode = response.code();
            if (httpCode != 200 || responseBody == null) {
                Log.e("RemoteDataManager", "handleDeleteUserDataResponse: http error=" + httpCode);
                RemoteDataSdk.onDeleteUserData(false, httpCode);
                return;
            }
            JsonObject root = JsonParser.parseString(responseBody.string()).getAsJsonObject();
            int code = root.get("code").getAsInt();
            if (code == 0) {
                RemoteDataSdk.onDeleteUserData(true, httpCode);
                return;
            }
            String message = root.has("message") ? root.get("message").getAsString() : "Unknown error";
            Log.e("RemoteDataManager", "handleDeleteUserDataResponse: api error code=" + code + ", message=" + message);
            RemoteDataSdk.onDeleteUserData(false, code);
        } catch (Exception e) {
            Log.e("RemoteDataManager", "handleDeleteUserDataResponse exception", e);
            RemoteDataSdk.onDeleteUserData(false, -1);
        } finally {
            response.close();
        }
    }

    /**
     * Unlike the other handlers, the envelope message is not read; only the API code is logged and
     * reported.
     */
    public static void handleLinkAccountResponse(Response response) {
        try (ResponseBody responseBody = response.body()) {
            int httpCode = response.code();
            if (httpCode != 200 || responseBody == null) {
                Log.e("RemoteDataManager", "handleLinkAccountResponse: http error=" + httpCode);
                RemoteDataSdk.onLinkUserWithOpenId(false, httpCode);
                return;
            }

            JsonObject root = JsonParser.parseString(responseBody.string()).getAsJsonObject();
            int code = root.get("code").getAsInt();
            if (code == 0) {
                RemoteDataSdk.onLinkUserWithOpenId(true, httpCode);
                return;
            }

            Log.e("RemoteDataManager", "onLinkUserResponse: API Error (code " + code + ") ");
            RemoteDataSdk.onLinkUserWithOpenId(false, code);
        } catch (Exception e) {
            Log.e("RemoteDataManager", "handleLinkAccountResponse exception", e);
            RemoteDataSdk.onLinkUserWithOpenId(false, -1);
        } finally {
            response.close();
        }
    }

    /**
     * Uses the same rules as handleLinkAccountResponse, reporting through the unlink callback.
     */
    public static void handleUnlinkAccountResponse(Response response) {
        try (ResponseBody responseBody = response.body()) {
            int httpCode = response.code();
            if (httpCode != 200 || responseBody == null) {
                Log.e("RemoteDataManager", "handleUnlinkAccountResponse: http error=" + httpCode);
                RemoteDataSdk.onUnlinkUserWithOpenId(false, httpCode);
                return;
            }
            JsonObject root = JsonParser.parseString(responseBody.string()).getAsJsonObject();
            int code = root.get("code").getAsInt();
            if (code == 0) {
                RemoteDataSdk.onUnlinkUserWithOpenId(true, httpCode);
                return;
            }

            Log.e("RemoteDataManager", "handleUnlinkAccountResponse: API Error (code " + code + ")");
            RemoteDataSdk.onUnlinkUserWithOpenId(false, code);
        } catch (Exception e) {
            Log.e("RemoteDataManager", "handleUnlinkAccountResponse exception", e);
            RemoteDataSdk.onUnlinkUserWithOpenId(false, -1);
        } finally {
            response.close();
        }
    }

    /**
     * Scans the cached "accounts" array and returns the providerUserId of the first entry whose
     * provider matches, ignoring case. Entries that are not objects are skipped, and a value that
     * cannot be read is logged while the scan moves on. The result is "" when there is no cache,
     * no such provider or no match.
     */
    public static String getOpenIdFromCache(int loginType) {
        JsonObject data = getCachedUserData();
        if (data == null) {
            return "";
        }
        String provider = providerForLoginType(loginType);
        if (provider.isEmpty()) {
            return "";
        }
        if (data.has("accounts") && data.get("accounts").isJsonArray()) {
            for (JsonElement item : data.getAsJsonArray("accounts")) {
                if (!item.isJsonObject()) {
                    continue;
                }
                JsonObject account = item.getAsJsonObject();
                String accountProvider = "";
                if (account.has("provider") && account.get("provider").isJsonPrimitive()) {
                    accountProvider = account.get("provider").getAsString();
                }
                if (provider.equalsIgnoreCase(accountProvider) && account.has("providerUserId")
                        && account.get("providerUserId").isJsonPrimitive()) {
                    try {
                        return account.get("providerUserId").getAsString();
                    } catch (Exception e) {
                        Log.e("RemoteDataManager", "getOpenIdFromCache parse error", e);
                    }
                }
            }
        }
        return "";
    }

    /**
     * Reads a string from a named object section of the cached record. For example, with section
     * "properties", key "level" and fallback on, a record whose properties lack "level" but whose
     * metadata has "level":"5" gives "5".
     */
    public static String extractStringFromSection(String key, String section, boolean fallbackToMetadata) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        JsonObject data = getCachedUserData();
        if (data == null) {
            return "";
        }
        String value = "";
        if (data.has(section) && data.get(section).isJsonObject()) {
            JsonElement element = data.getAsJsonObject(section).get(key);
            if (element != null && element.isJsonPrimitive()) {
                try {
                    value = element.getAsString();
                } catch (Exception e) {
                    Log.e("RemoteDataManager", "extractStringFromSection parse error", e);
                }
            }
        }
        // An empty string found in the section counts as missing, so it can still be replaced by
        // the metadata value.
        if (!value.isEmpty()) {
            return value;
        }
        // Falls back to the "metadata" section when requested.
        if (fallbackToMetadata && !"metadata".equals(section) && data.has("metadata") && data.get("metadata").isJsonObject()) {
            JsonObject metadata = data.getAsJsonObject("metadata");
            JsonElement element = metadata.get(key);
            if (element != null && element.isJsonPrimitive()) {
                try {
                    return element.getAsString();
                } catch (Exception e) {
                    Log.e("RemoteDataManager", "extractStringFromSection parse error", e);
                }
            }
        }
        return "";
    }

    /**
     * Takes no parameters and is signed with an empty query and body; the result is handled by
     * EventStatusCallback.
     */
    public static void getEventStatus() {
        String endpoint = "/api/" + appId + "/event/getStatus";
        String url = baseUrl + endpoint;
        Log.i("RemoteDataManager", "getEventStatus url=" + url);
        HashMap<String, String> headers = createSignHeaders(endpoint, "", "");
        Request request = new Request.Builder().url(url).get().addHeader("X-Signature", headers.get("sign"))
                .addHeader("X-Timestamp", headers.get("timestamp"))
                .addHeader("X-Nonce", headers.get("nonce")).build();
        httpClient.newCall(request).enqueue(new EventStatusCallback());
    }

    public static void handleEventStatusResponse(Response response) {
        try (ResponseBody responseBody = response.body()) {
            int httpCode = response.code();
            if (httpCode != 200 || responseBody == null) {
                Log.e("RemoteDataManager", "handleEventStatusResponse: http error=" + httpCode);
                RemoteDataSdk.onGetEventStatus(false, httpCode, "".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject root = JsonParser.parseString(responseBody.string()).getAsJsonObject();
            int code = root.get("code").getAsInt();
            if (code == 0) {
                // Unlike the rank handler, a missing data member is not an error: it becomes an
                // empty string, so success is reported with an empty byte array.
                JsonElement dataElem = root.get("data");
                String jsonStr = (dataElem != null) ? dataElem.toString() : "";
                byte[] dataBytes = Base64.encode(jsonStr.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

                RemoteDataSdk.onGetEventStatus(true, httpCode, dataBytes);
                return;
            }
            String message = root.has("message") ? root.get("message").getAsString() : "Unknown error";
            Log.e("RemoteDataManager", "handleEventStatusResponse: api error code=" + code + ", message=" + message);
            RemoteDataSdk.onGetEventStatus(false, code, "".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e("RemoteDataManager", "handleEventStatusResponse exception", e);
            RemoteDataSdk.onGetEventStatus(false, -1, "".getBytes(StandardCharsets.UTF_8));
        } finally {
            response.close();
        }
    }
}
