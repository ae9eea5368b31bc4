/*
 * Exercises the remote-data facade end to end against a GameServerStub that is started for each
 * test. Each test calls RemoteDataSdk and then blocks on UnityMessages.await for the
 * "success|httpStatus" result the SDK sends to a Unity callback method, and on awaitData for that
 * call's JSON payload. setUp starts the server and initialises BaseSdk and RemoteDataSdk before
 * any call is made, and tearDown stops the server. clear() comes before each call so that await
 * reads that call's result and not an earlier one. The static helpers startGameWithServer and
 * groupCall are also used by UgpAndChatTest.
 */
package com.tellerio.gamesdk.remotedata;

import static com.tellerio.gamesdk.UnityMessages.await;
import static com.tellerio.gamesdk.UnityMessages.awaitData;
import static com.tellerio.gamesdk.UnityMessages.clear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellerio.gamesdk.core.base.BaseSdk;
import com.tellerio.gamesdk.core.data.remote.RemoteDataSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeMap;

import gameserver.GameServerStub;

@RunWith(RobolectricTestRunner.class)
public class RemoteDataTest {
    private GameServerStub server;

    @Before
    public void setUp() throws Exception {
        server = startGameWithServer();
        // Each test starts with no collected Unity messages, so output from startup does not
        // count.
        clear();
    }

    /** Starts the game's server stand-in and points remote data at it, as the game does. */
    static GameServerStub startGameWithServer() throws Exception {
        // The secret given to the server must equal the one passed to setRemoteAppSecret below;
        // wrongSecretIsRefusedWithItsHttpStatus shows that a mismatch is answered with 401.
        GameServerStub server = new GameServerStub("s3cret");
        // start returns the API domain that RemoteDataSdk.init is then pointed at.
        String apiDomain = server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // BaseSdk is initialised on the built Activity before the remote-data part, which is given
        // the same Activity.
        BaseSdk.init(activity, false);
        RemoteDataSdk.init(activity, "game1", apiDomain);
        RemoteDataSdk.setRemoteAppSecret("s3cret");
        return server;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Saves a player with the given score and returns its uid. */
    static String savePlayer(String name, int score) {
        // The first argument is empty, and the uid is read afterwards from getUid, where the SDK
        // keeps the player it just saved.
        clear();
        TreeMap<String, String> metadata = new TreeMap<>();
        metadata.put("lang", "en");
        // The properties JSON is built by concatenation; for example, score 42 gives {"score":42},
        // which getProperty later returns as the string "42".
        RemoteDataSdk.postUserData("", "{\"coins\":5}", "{\"score\":" + score + "}", name, "", metadata);
        assertEquals("true|200", await("OnPostUserData"));
        return RemoteDataSdk.getUid();
    }

    /**
     * Runs one SDK call, asserts that it answered "true|200" on the given callback method and
     * returns its data parsed as a JSON object. Only calls whose data is an object can use it;
     * array data would fail in getAsJsonObject.
     */
    static JsonObject groupCall(Runnable call, String method) {
        clear();
        call.run();
        assertEquals("true|200", await(method));
        return JsonParser.parseString(awaitData(method)).getAsJsonObject();
    }

    @Test
    public void saveLoadAndDeletePlayerKeepsCacheInStep() {
        String uid = savePlayer("Alice", 42);
        assertTrue(uid.startsWith("u"));
        assertEquals("Alice", RemoteDataSdk.getStringValue("displayName"));
        assertEquals("42", RemoteDataSdk.getProperty("score"));
        assertEquals("en", RemoteDataSdk.getMetaData("lang"));
        assertTrue(RemoteDataSdk.getLongValue("createdAt") > 0);

        clear();
        RemoteDataSdk.getUserDataByUid(uid);
        assertEquals("true|200", await("OnGetUserData"));

        clear();
        RemoteDataSdk.deleteUserData(uid);
        // getUid is already empty before the delete result is awaited, so the cached uid is
        // dropped when the call is made and not when the server answers.
        assertEquals("", RemoteDataSdk.getUid());
        assertEquals("true|200", await("OnDeleteUserData"));

        clear();
        RemoteDataSdk.getUserDataByUid(uid);
        // Once the player is deleted, the server answers 404, which arrives as "false|404".
        assertEquals("false|404", await("OnGetUserData"));
    }

    @Test
    public void linkedAccountFindsThePlayerUntilUnlinked() {
        String uid = savePlayer("Bob", 1);
        clear();
        // The player is linked under openId type 0; the same type is used below for the lookup,
        // for getOpenId and for unlinking.
        RemoteDataSdk.linkUserWithOpenId(uid, 0, "apple-7");
        assertEquals("true|200", await("OnLinkUserWithOpenId"));

        clear();
        RemoteDataSdk.getUserDataByOpenId(0, "apple-7");
        assertEquals("true|200", await("OnGetUserData"));
        // A lookup by openId also fills the cached openId for that type.
        assertEquals("apple-7", RemoteDataSdk.getOpenId(0));

        clear();
        RemoteDataSdk.unlinkUserWithOpenId(uid, 0);
        assertEquals("true|200", await("OnUnlinkUserWithOpenId"));
        clear();
        RemoteDataSdk.getUserDataByOpenId(0, "apple-7");
        assertEquals("false|404", await("OnGetUserData"));
    }

    @Test
    public void rankDataListsPlayersByScore() {
        savePlayer("Low", 3);
        savePlayer("High", 9);
        clear();
        RemoteDataSdk.getRankData(1, 10, true);
        assertEquals("true|200", await("OnGetRankData"));
        // Records come highest score first: "High" (9) comes before "Low" (3) even though it was
        // saved later.
        JsonArray records = JsonParser.parseString(awaitData("OnGetRankData")).getAsJsonObject().getAsJsonArray("records");
        assertEquals("High", records.get(0).getAsJsonObject().get("displayName").getAsString());
        assertEquals("Low", records.get(1).getAsJsonObject().get("displayName").getAsString());
    }

    @Test
    public void eventStatusArrivesAsHeaderThenData() {
        RemoteDataSdk.getEventStatus();
        assertEquals("true|200", await("OnGetEventStatus"));
        // The event status comes as two messages: the "true|200" header, then the data, which
        // holds an "events" key.
        assertTrue(JsonParser.parseString(awaitData("OnGetEventStatus")).getAsJsonObject().has("events"));
    }

    @Test
    public void groupLifecycle() {
        JsonObject config = groupCall(RemoteDataSdk::getGroupConfig, "OnGetGroupConfig");
        assertEquals(50, config.get("maxMembers").getAsInt());

        // The groupId returned by createGroup is carried through every later call in the test.
        String gid = groupCall(() -> RemoteDataSdk.createGroup("u1", "logo.png", "Knights", "brave", 0, "[]"), "OnCreateGroup")
                .get("groupId").getAsString();
        groupCall(() -> RemoteDataSdk.joinGroup("u2", gid), "OnJoinGroup");
        assertEquals(gid, groupCall(() -> RemoteDataSdk.getGroupByUserId("u2"), "OnGetGroupByUserId").get("groupId").getAsString());
        groupCall(() -> RemoteDataSdk.editGroup("u1", gid, "logo2.png", "Knights of Ni", "braver", 0, "[]"), "OnEditGroup");

        clear();
        // The search text only matches the edited name "Knights of Ni", so finding the group shows
        // that editGroup took effect.
        RemoteDataSdk.searchGroups("", "of Ni");
        assertEquals("true|200", await("OnSearchGroups"));
        assertTrue(awaitData("OnSearchGroups").contains(gid));

        clear();
        RemoteDataSdk.getGroupMembers(gid);
        assertEquals("true|200", await("OnGetGroupMembers"));
        assertTrue(awaitData("OnGetGroupMembers").contains("\"userId\":\"u2\""));

        // After u1 kicks u2, u2's leaveGroup is answered 404, which shows u2 is no longer a
        // member.
        groupCall(() -> RemoteDataSdk.kickPlayer("u1", "u2", gid), "OnKickPlayer");
        clear();
        RemoteDataSdk.leaveGroup("u2", gid);
        assertEquals("false|404", await("OnLeaveGroup"));
    }

    @Test
    public void applicationsAndRoles() {
        // With 1 in this position, the two joinGroup calls below become applications instead of
        // memberships: getApplyList returns both of them.
        String gid = groupCall(() -> RemoteDataSdk.createGroup("u1", "logo.png", "Closed", null, 1, "[]"), "OnCreateGroup")
                .get("groupId").getAsString();
        groupCall(() -> RemoteDataSdk.joinGroup("u3", gid), "OnJoinGroup");
        groupCall(() -> RemoteDataSdk.joinGroup("u4", gid), "OnJoinGroup");

        clear();
        RemoteDataSdk.getApplyList(gid, "u1", 10, 0);
        assertEquals("true|200", await("OnGetApplyList"));
        // The apply list is a JSON array rather than an object, so it is read directly here and
        // not through groupCall.
        JsonArray applications = JsonParser.parseString(awaitData("OnGetApplyList")).getAsJsonArray();
        assertEquals(2, applications.size());
        // The test relies on the list holding u3's application first and u4's second, the order in
        // which they joined.
        long first = applications.get(0).getAsJsonObject().get("applicationId").getAsLong();
        long second = applications.get(1).getAsJsonObject().get("applicationId").getAsLong();

        groupCall(() -> RemoteDataSdk.approveApplication("u1", gid, "u3", first), "OnApproveApplication");
        groupCall(() -> RemoteDataSdk.rejectApplication("u1", gid, "u4", second), "OnRejectApplication");
        clear();
        RemoteDataSdk.recommendGroups("u4");
        assertEquals("true|200", await("OnRecommendGroups"));
        // The group is still recommended to u4 after u4's application was rejected.
        assertTrue(awaitData("OnRecommendGroups").contains(gid));

        clear();
        RemoteDataSdk.assignRole(gid, "u1", "u3", "elder");
        assertEquals("true|200", await("OnAssignRole"));
        assertTrue(awaitData("OnAssignRole").contains("{\"userId\":\"u3\",\"roleCode\":\"elder\"}"));
        clear();
        RemoteDataSdk.deleteRole(gid, "u1", "u3");
        assertEquals("true|200", await("OnDeleteRole"));
        clear();
        RemoteDataSdk.transferRole(gid, "u1", "u3", "owner");
        assertEquals("true|200", await("OnTransferRole"));
        // Transferring "owner" to u3 turns u1 into "member", as the returned data shows.
        assertTrue(awaitData("OnTransferRole").contains("{\"userId\":\"u1\",\"roleCode\":\"member\"}"));
        clear();
        RemoteDataSdk.assignRole(gid, "u1", "u3", "elder");
        // u1 is now only a member, so assigning a role is refused with 403.
        assertEquals("false|403", await("OnAssignRole"));
    }

    @Test
    public void wrongSecretIsRefusedWithItsHttpStatus() {
        // The secret is changed after init; both a user call and a group call are then refused
        // with 401.
        RemoteDataSdk.setRemoteAppSecret("not-the-secret");
        RemoteDataSdk.getUserDataByUid("u1");
        assertEquals("false|401", await("OnGetUserData"));
        RemoteDataSdk.getGroupConfig();
        assertEquals("false|401", await("OnGetGroupConfig"));
    }

    @Test
    public void emptyUidFailsWithoutARequest() {
        RemoteDataSdk.deleteUserData("");
        // An empty uid fails with -1 in place of an HTTP status, because no request is made.
        assertEquals("false|-1", await("OnDeleteUserData"));
    }
}
