/*
 * Covers UGP properties and group chat against the server started by
 * RemoteDataTest.startGameWithServer. setUp clears the stored chat credentials, creates a group
 * owned by u1 and has u2 join it, so each test starts with a two-member group whose id is in
 * groupId. tearDown disconnects the chat before it stops the server. The chat tests check the SDK
 * side through Unity messages and the other member through a raw OkHttp WebSocket opened by
 * otherMember, so messages are checked in both directions.
 */
package com.tellerio.gamesdk.remotedata;

import static com.tellerio.gamesdk.UnityMessages.await;
import static com.tellerio.gamesdk.UnityMessages.awaitData;
import static com.tellerio.gamesdk.UnityMessages.clear;
import static com.tellerio.gamesdk.remotedata.RemoteDataTest.groupCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellerio.gamesdk.UnityMessages;
import com.tellerio.gamesdk.core.data.remote.RemoteDataSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.remotedata.GroupChatManager;
import app.remotedata.GroupChatSecretStore;
import gameserver.GameServerStub;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

@RunWith(RobolectricTestRunner.class)
public class UgpAndChatTest {
    private GameServerStub server;
    private String groupId;

    @Before
    public void setUp() throws Exception {
        server = RemoteDataTest.startGameWithServer();
        // Clearing the credentials first means each test's connect has to fetch its own
        // credentials.
        RemoteDataSdk.clearGroupChatCredentials();
        groupId = groupCall(() -> RemoteDataSdk.createGroup("u1", "logo.png", "Knights", "", 0, "[]"), "OnCreateGroup")
                .get("groupId").getAsString();
        groupCall(() -> RemoteDataSdk.joinGroup("u2", groupId), "OnJoinGroup");
        // The group setup results are cleared so that tests see only their own messages.
        clear();
    }

    @After
    public void tearDown() throws Exception {
        RemoteDataSdk.disconnectFromGroupChat();
        server.stop();
    }

    @Test
    public void propertyIsCreatedListedAndClaimedOncePerUser() {
        String pid = groupCall(() -> RemoteDataSdk.createUGPProperty(groupId), "OnCreateUGPProperty").get("propertyId").getAsString();
        assertEquals(groupId, groupCall(() -> RemoteDataSdk.getUGPPropertyDetailsById(pid), "OnGetUGPPropertyById").get("groupId").getAsString());

        clear();
        RemoteDataSdk.getUGPPropertiesByGroup(groupId, 0, 0, 1);
        assertEquals("true|200", await("OnGetUGPPropertiesByGroup"));
        // The group holds exactly one property, the one just created, and the data comes as a JSON
        // array.
        assertEquals(1, JsonParser.parseString(awaitData("OnGetUGPPropertiesByGroup")).getAsJsonArray().size());

        groupCall(() -> RemoteDataSdk.claimUGPProperty("u2", pid), "OnClaimUGPProperty");
        clear();
        // A second claim of the same property by the same user is refused with 409.
        RemoteDataSdk.claimUGPProperty("u2", pid);
        assertEquals("false|409", await("OnClaimUGPProperty"));

        assertTrue(groupCall(() -> RemoteDataSdk.checkIfUGPPropertyClaimed("u2", pid), "OnCheckIfUGPPropertyClaimed").get("claimed").getAsBoolean());
        clear();
        RemoteDataSdk.getUGPPropertyClaims(pid, 0, 0);
        assertEquals("true|200", await("OnGetUGPPropertyClaims"));
        assertTrue(awaitData("OnGetUGPPropertyClaims").contains("\"userId\":\"u2\""));
    }

    /** Joins the chat as another member, the way a second device would, and collects what it receives. */
    private WebSocket otherMember(String userId, BlockingQueue<String> received) throws Exception {
        // The credentials callback runs asynchronously, so the token is passed through this queue;
        // poll waits up to 10 s for it.
        BlockingQueue<String> token = new LinkedBlockingQueue<>();
        // The credentials request names both the user and the group;
        // nonMemberGetsNoChatCredentials shows that a non-member is refused.
        HttpUrl credentials = GroupChatManager.chatUrl("credentials")
                .addQueryParameter("userId", userId).addQueryParameter("groupId", groupId).build();
        // The callback data is Base64 of a JSON object; it is decoded as UTF-8 and its "token"
        // field is taken.
        GroupChatSecretStore.get(credentials, (success, code, data) ->
                token.add(JsonParser.parseString(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8))
                        .getAsJsonObject().get("token").getAsString()));
        HttpUrl url = GroupChatManager.chatUrl("connect").addQueryParameter("token", token.poll(10, TimeUnit.SECONDS)).build();
        BlockingQueue<String> opened = new LinkedBlockingQueue<>();
        // The socket is opened with GroupChatSecretStore's OkHttp client and the token-bearing
        // connect URL.
        WebSocket socket = GroupChatSecretStore.client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                opened.add("open");
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.add(text);
            }
        });
        // The method waits up to 10 s for onOpen, so messages sent after it returns reach a socket
        // that has opened.
        opened.poll(10, TimeUnit.SECONDS);
        return socket;
    }

    @Test
    public void chatMessagesReachTheOtherMemberBothWays() throws Exception {
        RemoteDataSdk.connectToGroupChat("u1", groupId, false);
        // A completed connect is reported with status 101, the WebSocket upgrade code.
        assertEquals("true|101", await("OnGroupChatConnectStatus"));
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocket u2 = otherMember("u2", received);

        clear();
        RemoteDataSdk.sendGroupChatMessage("hello");
        assertEquals("true|200", await("OnGroupChatMessageSent"));
        // The SDK sent plain text, and the other member receives it as JSON that carries the
        // content and the sender "u1".
        JsonObject got = JsonParser.parseString(received.poll(10, TimeUnit.SECONDS)).getAsJsonObject();
        assertEquals("hello", got.get("content").getAsString());
        assertEquals("u1", got.get("senderId").getAsString());

        clear();
        // u2's JSON names no sender, yet the message the SDK delivers to Unity has "u2" as
        // senderId.
        u2.send("{\"content\":\"hi back\",\"messageType\":0}");
        JsonObject incoming = JsonParser.parseString(awaitData("OnGroupChatMessageReceived")).getAsJsonObject();
        assertEquals("hi back", incoming.get("content").getAsString());
        assertEquals("u2", incoming.get("senderId").getAsString());
        u2.close(1000, null);
    }

    @Test
    public void historyIsFilteredByTypeAndLimited() {
        RemoteDataSdk.connectToGroupChat("u1", groupId, true);
        assertEquals("true|101", await("OnGroupChatConnectStatus"));
        // The middle message is JSON with messageType 2; the other two are plain text. Only those
        // two can match type 0 below.
        for (String message : new String[]{"first", "{\"content\":\"gift\",\"messageType\":2}", "second"}) {
            clear();
            RemoteDataSdk.sendGroupChatMessage(message);
            assertEquals("true|200", await("OnGroupChatMessageSent"));
        }
        // History can lag behind the sends, so it is asked for again until the newest type-0
        // message "second" appears or 10 s pass.
        long deadline = System.currentTimeMillis() + 10_000;
        JsonArray history;
        do {
            clear();
            RemoteDataSdk.getGroupChatMessagesByType(0, 1);
            assertEquals("true|200", await("OnGetGroupChatMessagesByType"));
            history = JsonParser.parseString(awaitData("OnGetGroupChatMessagesByType")).getAsJsonArray();
        } while ((history.size() == 0 || !"second".equals(history.get(0).getAsJsonObject().get("content").getAsString()))
                && System.currentTimeMillis() < deadline);
        // The "gift" of type 2 is filtered out and the limit of 1 keeps only the newest entry, so
        // the one result is "second".
        assertEquals(1, history.size());
        assertEquals("second", history.get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void sendingWhileDisconnectedFails() throws Exception {
        // A disconnect made while connecting ends the connect: nothing connects and no message comes.
        RemoteDataSdk.connectToGroupChat("u1", groupId, false);
        // The disconnect comes straight after connect, before any connect result arrives.
        RemoteDataSdk.disconnectFromGroupChat();
        WebSocket u2 = otherMember("u2", new LinkedBlockingQueue<>());
        // The sleeps give a late connect or relayed message time to surface before the check
        // below.
        Thread.sleep(500);
        u2.send("{\"content\":\"anyone?\"}");
        Thread.sleep(500);
        u2.close(1000, null);
        // The failure text lists every collected Unity message, which helps when the check fails.
        assertTrue(UnityMessages.all().toString(), UnityMessages.all().stream().noneMatch(m -> m.startsWith("OnGroupChat")));

        // This time the connect completes before the disconnect, and a message sent afterwards
        // fails with -1, because there is no HTTP status.
        RemoteDataSdk.connectToGroupChat("u1", groupId, false);
        assertEquals("true|101", await("OnGroupChatConnectStatus"));
        RemoteDataSdk.disconnectFromGroupChat();
        clear();
        RemoteDataSdk.sendGroupChatMessage("anyone?");
        assertEquals("false|-1", await("OnGroupChatMessageSent"));
    }

    @Test
    public void nonMemberGetsNoChatCredentials() {
        RemoteDataSdk.connectToGroupChat("stranger", groupId, false);
        // A user who is not a member of the group is refused chat credentials with 403.
        assertEquals("false|403", await("OnGroupChatConnectStatus"));
    }
}
