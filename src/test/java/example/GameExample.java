package example;

import android.app.Activity;

import com.tellerio.gamesdk.attribution.appsflyeradapter.AppsFlyerAttrManager;
import com.tellerio.gamesdk.cmp.admobadapter.AdmobCmpManager;
import com.tellerio.gamesdk.core.ad.AdSdk;
import com.tellerio.gamesdk.core.base.BaseSdk;
import com.tellerio.gamesdk.core.data.remote.RemoteDataSdk;
import com.tellerio.gamesdk.thinkingdata.ThinkingDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's part: builds an Activity, starts the SDK and calls the facades of the parts in
 * the build, then prints what Unity receives. Run by the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseSdk.init(activity, true);

        AdmobCmpManager.getInstance().init(activity, false);
        AdmobCmpManager.getInstance().startGDPR();
        AppsFlyerAttrManager.getInstance().initialize(activity.getApplication(), "dev-key", "", false);
        ThinkingDataManager.getInstance().init(activity, "td-app", "https://td.example.com", false);
        ThinkingDataManager.getInstance().logEvent("game_start");

        AdSdk.init(activity, "Example Games", "dev@example.com", "https://example.com/privacy",
                "https://example.com/terms", false, new String[0]);
        AdSdk.loadFullAd();
        System.out.println("isFullAdLoaded: " + AdSdk.isFullAdLoaded());

        RemoteDataSdk.getUserDataByUid("player-1");

        System.out.println("== What Unity receives ==");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            System.out.println(item.msg);
        }
    }
}
