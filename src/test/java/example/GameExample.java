/*
 * Runs each SDK part in the order a game would: consent, attribution and analytics, login,
 * billing, then remote data against a GameServerStub, with a player, a group, chat and a UGP
 * property, and finally ads whose ids come from remote-config defaults. Every asynchronous step is
 * followed by waitFor, which advances the paused main looper one frame at a time and scans
 * Robolectric's "UnitySendMessage" log for the callback's prefix. A call that needs an earlier
 * result is therefore made only after that result is logged. field reads an id out of a result's
 * Base64 chunk, and printUnityMessages dumps the whole log at the end.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonParser;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import gameserver.GameServerStub;

/**
 * Plays the game's part: builds an Activity, starts the SDK and calls the facades of the parts in
 * the build, then prints what Unity receives. Run by the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        // The ad views animate: frames come as the clock moves, as on a device.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseSdk.init(activity, true);

        AdmobCmpManager.getInstance().init(activity, false);
        AdmobCmpManager.getInstance().startGDPR();
        AppsFlyerAttrManager.getInstance().initialize(activity.getApplication(), "dev-key", "", false);
        ThinkingDataManager.getInstance().init(activity, "td-app", "https://td.example.com", false);
        ThinkingDataManager.getInstance().logEvent("game_start");

        LoginManager.getInstance().init(activity, "example-client-id.apps.googleusercontent.com");
        LoginManager.getInstance().login(2);
        waitFor("OnLogined");
        System.out.println("Google openId: " + LoginManager.getInstance().getOpenId(2));

        BillingManager billing = BillingManager.getInstance();
        billing.initBilling(activity, "gem_pack|remove_ads|vip_monthly");
        billing.queryInappProductDetails();
        billing.startBilling("gem_pack");
        // The purchase is expected to end in OnHandlePurchaseFailed here, so that is the message
        // awaited.
        waitFor("OnHandlePurchaseFailed");

        GameServerStub server = new GameServerStub("example-secret");
        RemoteDataSdk.init(activity, "example-game", server.start());
        RemoteDataSdk.setRemoteAppSecret("example-secret");
        RemoteDataSdk.postUserData("", "{\"coins\":10}", "{\"score\":120}", "Player One", "", new TreeMap<>());
        // If the save never reports success, uid stays empty and the later calls are made with an
        // empty uid.
        String uid = waitFor("OnPostUserData") ? RemoteDataSdk.getUid() : "";
        RemoteDataSdk.getUserDataByUid(uid);
        waitFor("OnGetUserData");
        System.out.println("cached displayName: " + RemoteDataSdk.getStringValue("displayName"));
        RemoteDataSdk.createGroup(uid, "logo.png", "Example Guild", "", 0, "[]");
        // field waits for createGroup's chunk message before reading groupId, so the group exists
        // before it is looked up and joined in chat.
        String groupId = field("OnCreateGroupChunk", "groupId");
        RemoteDataSdk.getGroupByUserId(uid);
        waitFor("OnGetGroupByUserIdChunk");
        RemoteDataSdk.connectToGroupChat(uid, groupId, false);
        waitFor("OnGroupChatConnectStatus");
        RemoteDataSdk.sendGroupChatMessage("hello guild");
        waitFor("OnGroupChatMessageSent");
        RemoteDataSdk.createUGPProperty(groupId);
        // The property id is read from createUGPProperty's chunk before the claim is made, which
        // orders the two calls.
        RemoteDataSdk.claimUGPProperty(uid, field("OnCreateUGPPropertyChunk", "propertyId"));
        waitFor("OnClaimUGPPropertyChunk");
        RemoteDataSdk.disconnectFromGroupChat();
        server.stop();

        // Ads: the waterfall's ad ids come from remote config, as a game sets them.
        Map<String, Object> remoteConfig = new HashMap<>();
        // Each value is a comma-separated list of entries, and each entry has three bar-separated
        // fields that end in an ad unit id.
        remoteConfig.put("WaterFallAdIdsInterstitial4", "1|10|example-interstitial,2|20|example-native");
        remoteConfig.put("WaterFallAdIdsRewarded4", "3|10|example-rewarded");
        remoteConfig.put("WaterFallAdIdsBannerNew4", "5|10|example-banner");
        // The defaults are set before AdSdk.init so the waterfall can read them.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(remoteConfig);
        AdSdk.init(activity, "Example Games", "dev@example.com", "https://example.com/privacy",
                "https://example.com/terms", false, new String[0]);
        AdSdk.initAds();
        waitFor("OnAdInitialized");
        AdSdk.loadFullAd();
        AdSdk.loadRewardAd();
        AdSdk.loadOpenAd();
        AdSdk.loadBannerAd();
        waitFor("OnOpenAdLoaded");
        // The open ad has its own callback; the other three formats are polled through their
        // isLoaded checks instead.
        waitUntil(() -> AdSdk.isFullAdLoaded() && AdSdk.isRewardAdLoaded() && AdSdk.isBannerLoaded());
        AdSdk.showFullAd();
        waitFor("OnFullAdClosed");
        AdSdk.showRewardAd();
        waitFor("OnRewardAdViewed");
        AdSdk.showOpenAd();
        // This argument contains a colon, so waitFor matches the whole message, ad unit included,
        // rather than only the method name.
        waitFor("OnAdPaid: admob|ca-app-pub-3940256099942544/2247696110");
        AdSdk.showBannerAd(true);
        waitFor("OnBannerAdShown");
        System.out.println("banner height: " + AdSdk.getBannerAdHeight() + " px");

        System.out.println("== What Unity receives ==");
        printUnityMessages();
    }

    /** Waits up to 10 s for Unity to receive a message to the method; false if none came. */
    private static boolean waitFor(String method) throws InterruptedException {
        // For example, "OnPostUserData" gives the prefix "UnityCallbackDelegate.OnPostUserData: ",
        // while an argument with a colon is used unchanged.
        String prefix = "UnityCallbackDelegate." + method + (method.contains(":") ? "" : ": ");
        return waitUntil(() -> ShadowLog.getLogsForTag("UnitySendMessage").stream().anyMatch(item -> item.msg.startsWith(prefix)));
    }

    /** Runs the game's main looper, a frame at a time, until the condition holds or 10 s pass. */
    private static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds: each advances the main looper by one 16 ms frame and sleeps 20 ms,
        // so the wait lasts about 10 s of real time. The condition is checked once more for the
        // result.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Reads one field of the JSON data a result carried (its chunks are Base64 of the JSON). */
    private static String field(String chunkMethod, String name) throws InterruptedException {
        waitFor(chunkMethod);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            String prefix = "UnityCallbackDelegate." + chunkMethod + ": ";
            // Messages ending in "_SEND_END_" close a chunked result, so they are skipped; only
            // the first data chunk is decoded and parsed.
            if (item.msg.startsWith(prefix) && !item.msg.endsWith("_SEND_END_")) {
                String json = new String(Base64.getDecoder().decode(item.msg.substring(prefix.length())));
                return JsonParser.parseString(json).getAsJsonObject().get(name).getAsString();
            }
        }
        // If no data chunk was logged, the method returns an empty string.
        return "";
    }

    private static void printUnityMessages() {
        // Messages print in the order they were logged, which is the order Unity would receive
        // them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            System.out.println(item.msg);
        }
    }
}
