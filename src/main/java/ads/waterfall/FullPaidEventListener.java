/*
 * Reports revenue for one loaded interstitial each time it pays. The micros value is converted,
 * zero or below is flagged, and the amount goes to revenue logging, attribution and the ad SDK.
 * Whether the event counts as rewarded comes from the manager's isRewarded flag when the event
 * fires, not when the listener is built.
 */
package ads.waterfall;

import android.util.Log;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.tellerio.gamesdk.admanager.admobwaterfalladapter.AdmobWaterfallAdManager;
import com.tellerio.gamesdk.core.ad.AdSdk;
import com.tellerio.gamesdk.core.attribution.AttrSdk;
import com.tellerio.gamesdk.core.firebase.FirebaseManager;

import java.util.Locale;

/** 广告收益事件监听 - 处理Paid事件 */
public final class FullPaidEventListener implements OnPaidEventListener {
    public String adSourceName;
    public String adUnitId;
    public final FullAdManager manager;

    public FullPaidEventListener(FullAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        // Example: 2,340 micros becomes 0.00234.
        double adValueNum = adValue.getValueMicros() / 1000000.0d;
        String currencyCode = adValue.getCurrencyCode();
        if (FullAdManager.debugLog) {
            Log.d("AdSdk-WaterFall-Full", String.format(Locale.getDefault(), "full onPaidEvent: %f %s", adValueNum, currencyCode));
        }
        if (adValueNum <= 0.0d) {
            FirebaseManager.logNullParamEvent("adf_paid_0");
        }
        // Rewarded shows add a "rewarded" argument; the attribution call below always reports
        // interstitial.
        if (manager.isRewarded) {
            FirebaseManager.logAdRevenue("admob", adSourceName, "interstitial", "rewarded", adUnitId, adValueNum, currencyCode, "interstitial");
        } else {
            FirebaseManager.logAdRevenue("admob", adSourceName, "interstitial", adUnitId, adValueNum, currencyCode, "interstitial");
        }
        AttrSdk.trackAdRevenue(adSourceName, "admob", "interstitial", adUnitId, adValueNum, currencyCode);
        AdSdk.onPaidEvent("admob", adUnitId, "interstitial", manager.isRewarded ? "rewarded" : "interstitial", adSourceName, adValueNum, currencyCode);
        // Runs after every paid event, rewarded or not.
        AdmobWaterfallAdManager.getInstance().onFullAdPaid();
    }
}
