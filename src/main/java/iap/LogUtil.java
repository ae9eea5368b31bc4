/*
 * Billing's log lines: debug and info only when the SDK's log flag is on, warnings always.
 */
package iap;

import android.util.Log;

import com.tellerio.gamesdk.core.base.BaseSdk;

public abstract class LogUtil {

    public static void logDebug(String tag, String msg) {
        if (BaseSdk.isNeedShowLog()) Log.d(tag, msg);
    }

    public static void logInfo(String msg) {
        if (BaseSdk.isNeedShowLog()) Log.i("BillingLib", msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
