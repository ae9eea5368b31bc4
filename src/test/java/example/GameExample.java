package example;

import android.app.Activity;

import com.tellerio.gamesdk.core.ad.AdSdk;
import com.tellerio.gamesdk.core.base.BaseSdk;
import com.tellerio.gamesdk.core.data.remote.RemoteDataSdk;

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
