/*
 * Reports revenue from a paid event on a native ad. The value arrives in micros and is converted
 * to whole currency units. The same figure then goes to Firebase, the attribution SDK and AdSdk,
 * each tagged with the ad's network and unit id, before AdmobWaterfallAdManager is told the event
 * was handled.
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

import app.banner.NativeAdLib;

public final class NativePaidEventListener implements OnPaidEventListener {
    private static final String TAG = "AdSdk-WaterFall-Native";

    public String adSource;
    public String adUnitId;

    @Override
    public void onPaidEvent(@NonNull AdValue adValue) {
        // Example: 1,250,000 micros becomes 1.25.
        double value = adValue.getValueMicros() / 1000000.0;
        String currencyCode = adValue.getCurrencyCode();
        
        if (NativeAdLib.logEnabled) {
            Log.d(TAG, String.format(Locale.getDefault(), "native onPaidEvent: %f %s", value, currencyCode));
        }
        
        // A zero or negative value is flagged with its own event but is still reported below.
        if (value <= 0) {
            FirebaseManager.logNullParamEvent("adn_paid_0");
        }
        
        // Record revenue to Firebase
        String sourceName = NativeAdLib.isRewarded ? "rewarded" : "interstitial";
        FirebaseManager.logAdRevenue("admob", adSource, "native", sourceName,
                adUnitId, value, currencyCode, "native");
        
        AttrSdk.trackAdRevenue(adSource, "admob", "native", adUnitId, value, currencyCode);
        
        sourceName = NativeAdLib.isRewarded ? "rewarded" : "interstitial";
        AdSdk.onPaidEvent("admob", adUnitId, "native",
                sourceName,
                adSource, value, currencyCode);

        // Notify AdmobWaterfallAdManager
        AdmobWaterfallAdManager.getInstance().onPaidEventHandled();
    }
}
