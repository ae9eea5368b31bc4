/*
 * Reports revenue from a paid event on a rewarded ad. The value is converted from micros to
 * currency units and sent to Firebase, the attribution SDK and AdSdk, tagged with the network and
 * unit id that the loader sets. AdmobWaterfallAdManager is then told the event was handled.
 */
package ads.waterfall;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.tellerio.gamesdk.admanager.admobwaterfalladapter.AdmobWaterfallAdManager;
import com.tellerio.gamesdk.core.ad.AdSdk;
import com.tellerio.gamesdk.core.attribution.AttrSdk;
import com.tellerio.gamesdk.core.firebase.FirebaseManager;

import java.util.Locale;

public final class RewardedPaidEventListener implements OnPaidEventListener {
    private static final String TAG = "AdSdk-WaterFall-Reward";

    public String adSource;
    public String adUnitId;

    @Override
    public void onPaidEvent(@NonNull AdValue adValue) {
        // Example: 2,000,000 micros becomes 2.0.
        double value = adValue.getValueMicros() / 1000000.0;
        String currencyCode = adValue.getCurrencyCode();
        
        if (RewardedAdLib.logEnabled) {
            Log.d(TAG, String.format(Locale.getDefault(), "rewarded onPaidEvent: %f %s", value, currencyCode));
            Log.d(TAG, "recordAdRevenueEvents: The adSource is " + adSource);
        }
        
        // A zero or negative value gets its own flag event but is still reported below.
        if (value <= 0) {
            FirebaseManager.logNullParamEvent("adr_paid_0");
        }
        
        // Record revenue to Firebase
        FirebaseManager.logAdRevenue("admob", adSource, "rewarded",
                adUnitId, value, currencyCode, "rewarded");
        
        AttrSdk.trackAdRevenue(adSource, "admob", "rewarded", adUnitId, value, currencyCode);
        
        // "rewarded" is passed as both the ad format and the placement.
        AdSdk.onPaidEvent("admob", adUnitId, "rewarded", "rewarded",
                adSource, value, currencyCode);

        // Notify AdmobWaterfallAdManager
        AdmobWaterfallAdManager.getInstance().onPaidEventHandled();
    }
}
