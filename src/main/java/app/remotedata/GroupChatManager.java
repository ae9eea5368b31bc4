/*
 * Group chat for one player in one group. connect fetches the chat credentials by a signed request
 * to the group server (kept until clearCredentials, a forced connect or another user or group),
 * then opens an okhttp WebSocket with them. Messages travel as JSON in the shape of ChatMessage:
 * each one that arrives goes to RemoteDataSdk.onGroupChatMessageReceived as Base64, like every
 * other data result, and send reports whether the message was handed to the connection. History
 * by type is a signed GET. The app code, URL, secret and signing are GroupChatSecretStore's.
 * A disconnect or a newer connect ends a connect still waiting for its credentials, and only the
 * current connection reports to the game.
 */
package app.remotedata;

import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.tellerio.gamesdk.core.data.remote.RemoteDataSdk;
import com.tellerio.gamesdk.data.remote.model.ChatMessage;

import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public abstract class GroupChatManager extends GroupChatSecretStore {
    private static final String TAG = "GroupChatManager";

    public static String userId;
    public static String groupId;
    public static JsonObject credentials;
    public static WebSocket socket;
    /** The connect waiting for its credentials; a disconnect or a newer connect replaces it. */
    public static Object connecting;

    public static HttpUrl.Builder chatUrl(String operation) {
        HttpUrl base = HttpUrl.parse(remoteDataUrl);
        if (base == null) {
            Log.e(TAG, operation + ": invalid remoteDataUrl=" + remoteDataUrl);
            return null;
        }
        return base.newBuilder()
            .addPathSegment("api")
            .addPathSegment(appCode)
            .addPathSegment("group")
            .addPathSegment("chat")
            .addPathSegment(operation);
    }

    public static synchronized void connect(String user, String group, boolean force) {
        HttpUrl.Builder url = chatUrl("credentials");
        if (url == null || user == null || user.isEmpty() || group == null || group.isEmpty()) {
            RemoteDataSdk.onGroupChatConnectStatus(false, -1);
            return;
        }
        disconnect();
        if (force || !user.equals(userId) || !group.equals(groupId)) {
            credentials = null;
        }
        userId = user;
        groupId = group;
        if (credentials != null) {
            open();
            return;
        }
        url.addQueryParameter("userId", user).addQueryParameter("groupId", group);
        Object attempt = connecting = new Object();
        get(url.build(), (success, code, data) -> {
            synchronized (GroupChatManager.class) {
                if (connecting != attempt) {
                    return;
                }
                connecting = null;
                if (!success) {
                    RemoteDataSdk.onGroupChatConnectStatus(false, code);
                    return;
                }
                String json = new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8);
                credentials = JsonParser.parseString(json).getAsJsonObject();
                open();
            }
        });
    }

    public static void open() {
        HttpUrl url = chatUrl("connect").addQueryParameter("token", credentials.get("token").getAsString()).build();
        socket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (current(webSocket)) {
                    RemoteDataSdk.onGroupChatConnectStatus(true, response.code());
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if (current(webSocket)) {
                    RemoteDataSdk.onGroupChatMessageReceived(Base64.encode(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Log.e(TAG, "connection failed", t);
                if (closed(webSocket)) {
                    RemoteDataSdk.onGroupChatConnectStatus(false, response != null ? response.code() : -1);
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                if (closed(webSocket)) {
                    RemoteDataSdk.onGroupChatConnectStatus(false, code);
                }
            }
        });
    }

    public static synchronized boolean current(WebSocket webSocket) {
        return socket == webSocket;
    }

    /**
     * Forgets the connection if it is still the current one; false when it was already replaced
     * or disconnected on purpose.
     */
    public static synchronized boolean closed(WebSocket webSocket) {
        if (!current(webSocket)) {
            return false;
        }
        socket = null;
        return true;
    }

    /**
     * Sends text as the content of a text message, or a ChatMessage given as JSON as it is; the
     * sender and group are always this connection's.
     */
    public static synchronized void send(String text) {
        if (socket == null) {
            Log.e(TAG, "send: not connected");
            RemoteDataSdk.onGroupChatMessageSent(false, -1);
            return;
        }
        ChatMessage message = null;
        if (text != null && text.trim().startsWith("{")) {
            try {
                message = gson.fromJson(text, ChatMessage.class);
            } catch (JsonSyntaxException e) {
                Log.w(TAG, "send: not a message object, sent as text");
            }
        }
        if (message == null) {
            message = new ChatMessage();
            message.setContent(text);
        }
        message.setSenderId(userId);
        message.setReceiverId(groupId);
        message.setCreatedAt(System.currentTimeMillis());
        boolean sent = socket.send(gson.toJson(message));
        RemoteDataSdk.onGroupChatMessageSent(sent, sent ? 200 : -1);
    }

    public static void getMessagesByType(int messageType, int limit) {
        HttpUrl.Builder url = chatUrl("messages");
        if (url == null || groupId == null) {
            RemoteDataSdk.onGetGroupChatMessagesByType(false, -1, new byte[0]);
            return;
        }
        url.addPathSegment(groupId)
            .addQueryParameter("messageType", String.valueOf(messageType))
            .addQueryParameter("limit", String.valueOf(limit));
        get(url.build(), RemoteDataSdk::onGetGroupChatMessagesByType);
    }

    public static synchronized void disconnect() {
        connecting = null;
        WebSocket current = socket;
        socket = null;
        if (current != null) {
            current.close(1000, "disconnect");
        }
    }

    public static synchronized void clearCredentials() {
        credentials = null;
    }
}
