package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tellerio.gamesdk.attribution.appsflyeradapter.AppsFlyerAttrManager;
import com.tellerio.gamesdk.billing.BillingManager;
import com.tellerio.gamesdk.cmp.admobadapter.AdmobCmpManager;
import com.tellerio.gamesdk.core.ad.AdSdk;
import com.tellerio.gamesdk.core.base.BaseSdk;
import com.tellerio.gamesdk.core.data.remote.RemoteDataSdk;
import com.tellerio.gamesdk.login.LoginManager;
import com.tellerio.gamesdk.thinkingdata.ThinkingDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.google.gson.JsonParser;

import java.util.Base64;
import java.util.TreeMap;

import gameserver.GameServerStub;

/**
 * Plays the game's part: builds an Activity, starts the SDK and calls the facades of the parts in
 * the build, then prints what Unity receives. Run by the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseSdk.init(activity, true);

        AdmobCmpManager.getInstance().init(activity, false);
        AdmobCmpManager.getInstance().startGDPR();
        AppsFlyerAttrManager.getInstance().initialize(activity.getApplication(), "dev-key", "", false);
        ThinkingDataManager.getInstance().init(activity, "td-app", "https://td.example.com", false);
        ThinkingDataManager.getInstance().logEvent("game_start");

        LoginManager.getInstance().init(activity, "example-client-id.apps.googleusercontent.com");
        LoginManager.getInstance().login(2);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Google openId: " + LoginManager.getInstance().getOpenId(2));

        BillingManager billing = BillingManager.getInstance();
        billing.initBilling(activity, "gem_pack|remove_ads|vip_monthly");
        billing.queryInappProductDetails();
        billing.startBilling("gem_pack");

        AdSdk.init(activity, "Example Games", "dev@example.com", "https://example.com/privacy",
                "https://example.com/terms", false, new String[0]);
        AdSdk.loadFullAd();
        System.out.println("isFullAdLoaded: " + AdSdk.isFullAdLoaded());

        GameServerStub server = new GameServerStub("example-secret");
        RemoteDataSdk.init(activity, "example-game", server.start());
        RemoteDataSdk.setRemoteAppSecret("example-secret");
        RemoteDataSdk.postUserData("", "{\"coins\":10}", "{\"score\":120}", "Player One", "", new TreeMap<>());
        String uid = waitFor("OnPostUserData") ? RemoteDataSdk.getUid() : "";
        RemoteDataSdk.getUserDataByUid(uid);
        waitFor("OnGetUserData");
        System.out.println("cached displayName: " + RemoteDataSdk.getStringValue("displayName"));
        RemoteDataSdk.createGroup(uid, "logo.png", "Example Guild", "", 0, "[]");
        String groupId = field("OnCreateGroupChunk", "groupId");
        RemoteDataSdk.getGroupByUserId(uid);
        waitFor("OnGetGroupByUserIdChunk");
        RemoteDataSdk.connectToGroupChat(uid, groupId, false);
        waitFor("OnGroupChatConnectStatus");
        RemoteDataSdk.sendGroupChatMessage("hello guild");
        waitFor("OnGroupChatMessageSent");
        RemoteDataSdk.createUGPProperty(groupId);
        RemoteDataSdk.claimUGPProperty(uid, field("OnCreateUGPPropertyChunk", "propertyId"));
        waitFor("OnClaimUGPPropertyChunk");
        RemoteDataSdk.disconnectFromGroupChat();
        server.stop();

        System.out.println("== What Unity receives ==");
        printUnityMessages();
    }

    /** Waits up to 10 s for Unity to receive a message to the method; false if none came. */
    private static boolean waitFor(String method) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
                if (item.msg.startsWith("UnityCallbackDelegate." + method + ": ")) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Reads one field of the JSON data a result carried (its chunks are Base64 of the JSON). */
    private static String field(String chunkMethod, String name) throws InterruptedException {
        waitFor(chunkMethod);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            String prefix = "UnityCallbackDelegate." + chunkMethod + ": ";
            if (item.msg.startsWith(prefix) && !item.msg.endsWith("_SEND_END_")) {
                String json = new String(Base64.getDecoder().decode(item.msg.substring(prefix.length())));
                return JsonParser.parseString(json).getAsJsonObject().get(name).getAsString();
            }
        }
        return "";
    }

    private static void printUnityMessages() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            System.out.println(item.msg);
        }
    }
}
