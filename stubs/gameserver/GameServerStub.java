/*
 * Stand-in for the game's server (the real one is not part of this SDK and is not rebuilt). Tests
 * and the example start it in-process on a free loopback port and pass its address to
 * RemoteDataSdk.init as the API domain. It answers every endpoint the SDK's clients call with the
 * {code, message, data} envelope, rejects with HTTP 401 a request whose X-Signature does not match
 * the app secret, and keeps what is posted in memory so later reads return it: players by id and
 * linked account, leaderboards made from them, groups with members, applications and roles, UGP
 * properties and their claims, chat credentials, live chat connections and chat history, and the
 * purchase tokens it has verified and finalized.
 * okhttp's MockWebServer does the HTTP and WebSocket work.
 */
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class GameServerStub extends Dispatcher {
    private final String appSecret;
    private final MockWebServer server = new MockWebServer();
    private final Map<String, JsonObject> players = new LinkedHashMap<>();
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final Map<String, JsonObject> properties = new LinkedHashMap<>();
    private final Map<String, String[]> chatTokens = new HashMap<>();
    private final Map<String, List<WebSocket>> chatSockets = new HashMap<>();
    private final Map<String, JsonArray> chatHistory = new HashMap<>();
    private final Map<String, Boolean> verifiedTokens = new HashMap<>();
    private long nextId = 1;

    public GameServerStub(String appSecret) {
        this.appSecret = appSecret;
    }

    /** Starts on a free loopback port and returns the base URL to use as the API domain. */
    public String start() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return "http://127.0.0.1:" + server.getPort();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String target = request.getPath();
        String path = url.encodedPath();
        String query = target.contains("?") ? target.substring(target.indexOf('?')) : "";
        String body = request.getBody().readUtf8();
        List<String> seg = url.pathSegments();
        if (seg.size() < 3 || !"api".equals(seg.get(0))) {
            return error(404, 404, "not found");
        }
        String route = request.getMethod() + " " + String.join("/", seg.subList(2, seg.size()));
        if (route.startsWith("GET group/chat/connect")) {
            return chatConnect(url.queryParameter("token"));
        }
        if (!signature(seg.get(1), request, path, query, body).equals(request.getHeader("X-Signature"))) {
            return error(401, 401, "invalid signature");
        }
        JsonObject in = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String last = seg.get(seg.size() - 1);
        try {
            return route(route, last, url, in);
        } catch (RuntimeException e) {
            return error(200, 400, "bad request: " + e);
        }
    }

    private MockResponse route(String route, String id, HttpUrl url, JsonObject in) {
        if (route.equals("POST iap/verify")) return verify(str(in, "purchaseToken"));
        if (route.equals("POST iap/finalize")) return finalizePurchase(str(in, "purchaseToken"));
        if (route.equals("POST player/save")) return savePlayer(in);
        if (route.startsWith("GET player/getById/")) return found(players.get(id));
        if (route.equals("GET player/getByOpenId")) return found(playerByAccount(url.queryParameter("provider"), url.queryParameter("openId")));
        if (route.equals("POST player/linkAccount") || route.equals("POST player/unlinkAccount")) return linkAccount(in, route.endsWith("/linkAccount"));
        if (route.startsWith("POST player/deleteById/")) return players.remove(id) == null ? error(200, 404, "player not found") : ok(new JsonObject());
        if (route.endsWith("eaderboard/getRecords")) return leaderboard(url, route.contains("group"));
        if (route.equals("GET event/getStatus")) return eventStatus();
        if (route.equals("GET group/config")) return groupConfig();
        if (route.equals("POST group/create")) return createGroup(in);
        if (route.equals("GET group/recommend")) return recommendGroups(url.queryParameter("userId"));
        if (route.equals("GET group/search")) return searchGroups(url.queryParameter("groupName"), url.queryParameter("groupId"));
        if (route.startsWith("GET group/getByUserId/")) return found(groupOf(id));
        if (route.equals("GET group/chat/credentials")) return chatCredentials(url.queryParameter("userId"), url.queryParameter("groupId"));
        if (route.startsWith("GET group/chat/messages/")) return chatMessages(id, url);
        if (route.startsWith("POST ugp/property/create/")) return createProperty(id);
        if (route.startsWith("GET ugp/property/get/")) return found(properties.get(id));
        if (route.startsWith("GET ugp/property/listByGroup/")) return listProperties(id, url);
        if (route.startsWith("GET ugp/property/claims/")) return properties.containsKey(id) ? ok(properties.get(id).get("claims")) : error(200, 404, "property not found");
        if (route.startsWith("GET ugp/property/isClaimed/")) return isClaimed(id, url.queryParameter("userId"));
        if (route.startsWith("POST ugp/property/claim/")) return claimProperty(id, in.get("userId").getAsString());
        JsonObject group = groups.get(id);
        if (group == null) return error(200, 404, "group not found");
        if (route.startsWith("POST group/edit/")) return editGroup(group, in);
        if (route.startsWith("GET group/member/list/")) return ok(group.get("members"));
        if (route.startsWith("POST group/member/join/")) return join(group, in.get("userId").getAsString());
        if (route.startsWith("POST group/member/leave/")) return removeMember(group, in.get("userId").getAsString());
        if (route.startsWith("POST group/member/kickOut/")) return kick(group, in);
        if (route.startsWith("GET group/member/applications/")) return applications(group, url);
        if (route.startsWith("POST group/member/approve/")) return decide(group, in, "approvedUserId", 1);
        if (route.startsWith("POST group/member/reject/")) return decide(group, in, "rejectedUserId", 2);
        if (route.startsWith("POST group/member/assignRole/")) return setRole(group, in, in.get("roleCode").getAsString(), false);
        if (route.startsWith("POST group/member/transferRole/")) return setRole(group, in, in.get("roleCode").getAsString(), true);
        if (route.startsWith("POST group/member/deleteRole/")) return setRole(group, in, "member", false);
        return error(404, 404, "no such endpoint");
    }

    // ---- signing, as the SDK's clients sign ----

    private String signature(String appId, RecordedRequest request, String path, String query, String body) {
        String canonical = appId + request.getHeader("X-Timestamp") + request.getHeader("X-Nonce") + path + query + body + appSecret;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] canonicalB64 = Base64.getEncoder().encode(canonical.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(mac.doFinal(canonicalB64));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static MockResponse ok(JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", 0);
        envelope.addProperty("message", "ok");
        envelope.add("data", data);
        return new MockResponse().setBody(envelope.toString());
    }

    private static MockResponse error(int status, int code, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        return new MockResponse().setResponseCode(status).setBody(envelope.toString());
    }

    private static MockResponse found(JsonElement data) {
        return data == null ? error(200, 404, "not found") : ok(data);
    }

    private String newId(String prefix) {
        return prefix + (nextId++);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    // ---- players and leaderboards ----

    private MockResponse savePlayer(JsonObject in) {
        String uid = str(in, "userId");
        if (uid == null) uid = newId("u");
        JsonObject player = players.computeIfAbsent(uid, k -> new JsonObject());
        for (Map.Entry<String, JsonElement> entry : in.entrySet()) {
            if (!entry.getKey().equals("requestId")) player.add(entry.getKey(), entry.getValue());
        }
        player.addProperty("userId", uid);
        if (!player.has("accounts")) player.add("accounts", new JsonArray());
        if (!player.has("createdAt")) player.addProperty("createdAt", System.currentTimeMillis());
        return ok(player);
    }

    private JsonObject playerByAccount(String provider, String openId) {
        for (JsonObject player : players.values()) {
            for (JsonElement account : player.getAsJsonArray("accounts")) {
                JsonObject a = account.getAsJsonObject();
                if (str(a, "provider").equals(provider) && str(a, "providerUserId").equals(openId)) return player;
            }
        }
        return null;
    }

    private MockResponse linkAccount(JsonObject in, boolean link) {
        JsonObject player = players.get(str(in, "userId"));
        if (player == null) return error(200, 404, "player not found");
        JsonArray accounts = player.getAsJsonArray("accounts");
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (str(accounts.get(i).getAsJsonObject(), "provider").equals(str(in, "provider"))) accounts.remove(i);
        }
        if (link) {
            JsonObject account = new JsonObject();
            account.addProperty("provider", str(in, "provider"));
            account.addProperty("providerUserId", str(in, "providerUserId"));
            accounts.add(account);
        }
        return ok(player);
    }

    /** Players ranked by their "score" property, or groups by member count. */
    private MockResponse leaderboard(HttpUrl url, boolean byGroup) {
        int page = Integer.parseInt(url.queryParameter("page"));
        int pageSize = Integer.parseInt(url.queryParameter("pageSize"));
        String location = url.queryParameter("location");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : byGroup ? groups.values() : players.values()) {
            if (!byGroup && location != null && !location.equals(str(o, "location"))) continue;
            JsonObject row = new JsonObject();
            if (byGroup) {
                row.addProperty("groupId", str(o, "groupId"));
                row.addProperty("name", str(o, "name"));
                row.addProperty("score", o.getAsJsonArray("members").size());
            } else {
                row.addProperty("userId", str(o, "userId"));
                row.addProperty("displayName", str(o, "displayName"));
                JsonObject props = o.has("properties") ? o.getAsJsonObject("properties") : new JsonObject();
                row.addProperty("score", props.has("score") ? props.get("score").getAsLong() : 0);
            }
            rows.add(row);
        }
        rows.sort((a, b) -> Long.compare(b.get("score").getAsLong(), a.get("score").getAsLong()));
        JsonArray records = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(rows.size(), page * pageSize); i++) {
            rows.get(i).addProperty("rank", i + 1);
            records.add(rows.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("leaderboardCode", url.queryParameter("leaderboardCode"));
        data.addProperty("page", page);
        data.addProperty("total", rows.size());
        data.add("records", records);
        return ok(data);
    }

    /** No events are scheduled on this stand-in; it reports its clock and an empty list. */
    private MockResponse eventStatus() {
        JsonObject data = new JsonObject();
        data.addProperty("serverTime", System.currentTimeMillis());
        data.add("events", new JsonArray());
        return ok(data);
    }

    // ---- groups ----

    private MockResponse groupConfig() {
        JsonObject data = new JsonObject();
        data.addProperty("maxMembers", 50);
        JsonArray roles = new JsonArray();
        roles.add("owner");
        roles.add("member");
        data.add("roles", roles);
        return ok(data);
    }

    private static JsonObject member(JsonObject group, String userId) {
        for (JsonElement m : group.getAsJsonArray("members")) {
            if (userId != null && userId.equals(str(m.getAsJsonObject(), "userId"))) return m.getAsJsonObject();
        }
        return null;
    }

    private static void addMember(JsonObject group, String userId, String role) {
        JsonObject m = new JsonObject();
        m.addProperty("userId", userId);
        m.addProperty("roleCode", role);
        group.getAsJsonArray("members").add(m);
    }

    private JsonObject groupOf(String userId) {
        for (JsonObject group : groups.values()) {
            if (member(group, userId) != null) return group;
        }
        return null;
    }

    private MockResponse createGroup(JsonObject in) {
        String creator = str(in, "creatorUserId");
        if (creator == null || creator.isEmpty() || groupOf(creator) != null) return error(200, 409, "user already in a group");
        JsonObject group = in.deepCopy();
        String groupId = newId("g");
        group.addProperty("groupId", groupId);
        group.add("members", new JsonArray());
        group.add("applications", new JsonArray());
        addMember(group, creator, "owner");
        groups.put(groupId, group);
        return ok(group);
    }

    private MockResponse editGroup(JsonObject group, JsonObject in) {
        if (member(group, str(in, "editorUserId")) == null) return error(200, 403, "not a member");
        for (String key : new String[]{"logo", "name", "description", "groupStatus", "requiredConditions"}) {
            if (in.has(key)) group.add(key, in.get(key));
        }
        return ok(group);
    }

    /** The groups the player is not in. */
    private MockResponse recommendGroups(String userId) {
        JsonArray out = new JsonArray();
        for (JsonObject group : groups.values()) {
            if (member(group, userId) == null) out.add(group);
        }
        return ok(out);
    }

    /** Groups whose name contains the text, or with the id. */
    private MockResponse searchGroups(String name, String groupId) {
        JsonArray out = new JsonArray();
        for (JsonObject group : groups.values()) {
            if ((name != null && str(group, "name").contains(name)) || str(group, "groupId").equals(groupId)) out.add(group);
        }
        return ok(out);
    }

    /** An open group (groupStatus 0) takes the player at once; any other takes an application. */
    private MockResponse join(JsonObject group, String userId) {
        if (member(group, userId) != null) return error(200, 409, "already a member");
        if (group.get("groupStatus").getAsInt() == 0) {
            addMember(group, userId, "member");
        } else {
            JsonObject application = new JsonObject();
            application.addProperty("applicationId", nextId++);
            application.addProperty("userId", userId);
            application.addProperty("status", 0);
            group.getAsJsonArray("applications").add(application);
        }
        return ok(group);
    }

    private MockResponse removeMember(JsonObject group, String userId) {
        JsonObject m = member(group, userId);
        if (m == null) return error(200, 404, "not a member");
        group.getAsJsonArray("members").remove(m);
        return ok(group);
    }

    private MockResponse kick(JsonObject group, JsonObject in) {
        JsonObject handler = member(group, str(in, "handlerUserId"));
        if (handler == null || !"owner".equals(str(handler, "roleCode"))) return error(200, 403, "not allowed");
        return removeMember(group, str(in, "kickedOutUserId"));
    }

    private MockResponse applications(JsonObject group, HttpUrl url) {
        String status = url.queryParameter("status");
        String limit = url.queryParameter("limit");
        JsonArray out = new JsonArray();
        for (JsonElement a : group.getAsJsonArray("applications")) {
            if (limit != null && out.size() >= Integer.parseInt(limit)) break;
            if (status == null || a.getAsJsonObject().get("status").getAsString().equals(status)) out.add(a);
        }
        return ok(out);
    }

    private MockResponse decide(JsonObject group, JsonObject in, String userKey, int status) {
        JsonObject handler = member(group, str(in, "handlerUserId"));
        if (handler == null || !"owner".equals(str(handler, "roleCode"))) return error(200, 403, "not allowed");
        for (JsonElement a : group.getAsJsonArray("applications")) {
            JsonObject application = a.getAsJsonObject();
            if (application.get("applicationId").getAsLong() == in.get("applicationId").getAsLong()
                    && str(application, "userId").equals(str(in, userKey)) && application.get("status").getAsInt() == 0) {
                application.addProperty("status", status);
                if (status == 1) addMember(group, str(application, "userId"), "member");
                return ok(application);
            }
        }
        return error(200, 404, "application not found");
    }

    /** Sets the target's role; a transfer also hands the handler's own role back to "member". */
    private MockResponse setRole(JsonObject group, JsonObject in, String role, boolean transfer) {
        JsonObject handler = member(group, str(in, "handlerUserId"));
        JsonObject target = member(group, str(in, "targetUserId"));
        if (handler == null || target == null || !"owner".equals(str(handler, "roleCode"))) return error(200, 403, "not allowed");
        target.addProperty("roleCode", role);
        if (transfer) handler.addProperty("roleCode", "member");
        return ok(group.get("members"));
    }

    // ---- UGP properties ----

    private MockResponse createProperty(String groupId) {
        if (!groups.containsKey(groupId)) return error(200, 404, "group not found");
        JsonObject property = new JsonObject();
        String propertyId = newId("p");
        property.addProperty("propertyId", propertyId);
        property.addProperty("groupId", groupId);
        property.addProperty("isPublished", 1);
        property.addProperty("createdAt", System.currentTimeMillis() / 1000);
        property.add("claims", new JsonArray());
        properties.put(propertyId, property);
        return ok(property);
    }

    /** A property's creation time in seconds must lie in [startDate, endDate] when endDate > 0. */
    private MockResponse listProperties(String groupId, HttpUrl url) {
        long start = Long.parseLong(url.queryParameter("startDate"));
        long end = Long.parseLong(url.queryParameter("endDate"));
        int published = Integer.parseInt(url.queryParameter("isPublished"));
        JsonArray out = new JsonArray();
        for (JsonObject p : properties.values()) {
            long created = p.get("createdAt").getAsLong();
            if (groupId.equals(str(p, "groupId")) && (published < 0 || p.get("isPublished").getAsInt() == published)
                    && (end <= 0 || (created >= start && created <= end))) out.add(p);
        }
        return ok(out);
    }

    private JsonObject claimOf(String propertyId, String userId) {
        for (JsonElement c : properties.get(propertyId).getAsJsonArray("claims")) {
            if (userId.equals(str(c.getAsJsonObject(), "userId"))) return c.getAsJsonObject();
        }
        return null;
    }

    private MockResponse isClaimed(String propertyId, String userId) {
        if (!properties.containsKey(propertyId)) return error(200, 404, "property not found");
        JsonObject data = new JsonObject();
        data.addProperty("claimed", claimOf(propertyId, userId) != null);
        return ok(data);
    }

    private MockResponse claimProperty(String propertyId, String userId) {
        if (!properties.containsKey(propertyId)) return error(200, 404, "property not found");
        if (claimOf(propertyId, userId) != null) return error(200, 409, "already claimed");
        JsonObject claim = new JsonObject();
        claim.addProperty("userId", userId);
        claim.addProperty("claimedAt", System.currentTimeMillis() / 1000);
        properties.get(propertyId).getAsJsonArray("claims").add(claim);
        return ok(claim);
    }

    // ---- purchases ----

    /** A purchase token verifies once; a token seen before is refused. */
    private MockResponse verify(String token) {
        if (token == null || verifiedTokens.containsKey(token)) return error(200, 409, "purchase token already verified");
        verifiedTokens.put(token, false);
        JsonObject data = new JsonObject();
        data.addProperty("purchaseToken", token);
        return ok(data);
    }

    /** Finalizes a verified purchase, once. */
    private MockResponse finalizePurchase(String token) {
        if (!Boolean.FALSE.equals(verifiedTokens.get(token))) return error(200, 404, "no verified purchase to finalize");
        verifiedTokens.put(token, true);
        return ok(new JsonObject());
    }

    // ---- group chat ----

    private MockResponse chatCredentials(String userId, String groupId) {
        JsonObject group = groups.get(groupId);
        if (group == null || member(group, userId) == null) return error(200, 403, "not a member");
        String token = UUID.randomUUID().toString();
        chatTokens.put(token, new String[]{userId, groupId});
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return ok(data);
    }

    private MockResponse chatConnect(String token) {
        String[] owner = chatTokens.get(token);
        if (owner == null) return error(401, 401, "invalid token");
        String groupId = owner[1];
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (GameServerStub.this) {
                    chatSockets.computeIfAbsent(groupId, k -> new ArrayList<>()).add(webSocket);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                synchronized (GameServerStub.this) {
                    JsonObject message = JsonParser.parseString(text).getAsJsonObject();
                    message.addProperty("id", newId("m"));
                    message.addProperty("senderId", owner[0]);
                    chatHistory.computeIfAbsent(groupId, k -> new JsonArray()).add(message);
                    for (WebSocket other : chatSockets.get(groupId)) {
                        if (other != webSocket) other.send(message.toString());
                    }
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                synchronized (GameServerStub.this) {
                    chatSockets.get(groupId).remove(webSocket);
                }
                webSocket.close(code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                synchronized (GameServerStub.this) {
                    chatSockets.getOrDefault(groupId, new ArrayList<>()).remove(webSocket);
                }
            }
        });
    }

    /** The newest `limit` messages of one type, oldest first. */
    private MockResponse chatMessages(String groupId, HttpUrl url) {
        int type = Integer.parseInt(url.queryParameter("messageType"));
        int limit = Integer.parseInt(url.queryParameter("limit"));
        List<JsonElement> matching = new ArrayList<>();
        for (JsonElement m : chatHistory.getOrDefault(groupId, new JsonArray())) {
            if (m.getAsJsonObject().get("messageType").getAsInt() == type) matching.add(m);
        }
        JsonArray out = new JsonArray();
        for (JsonElement m : matching.subList(Math.max(0, matching.size() - limit), matching.size())) out.add(m);
        return ok(out);
    }
}
