/*
 * Reports revenue from a paid event on an app-open ad. It converts the value from micros to
 * currency units and sends it to Firebase, the attribution SDK and AdSdk with the fixed placement
 * "open" and format "native". Unlike the native and rewarded listeners, it does not notify
 * AdmobWaterfallAdManager.
 */
package ads.waterfall;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.tellerio.gamesdk.core.ad.AdSdk;
import com.tellerio.gamesdk.core.attribution.AttrSdk;
import com.tellerio.gamesdk.core.firebase.FirebaseManager;

import java.util.Locale;

import app.banner.OpenAdLib;

public final class OpenPaidEventListener implements OnPaidEventListener {
    private static final String TAG = "AdSdk-WaterFall-Open";

    public String adSource;
    public String adUnitId;

    @Override
    public void onPaidEvent(@NonNull AdValue adValue) {
        // Example: 500,000 micros becomes 0.5.
        double value = adValue.getValueMicros() / 1000000.0;
        String currencyCode = adValue.getCurrencyCode();
        
        if (OpenAdLib.logEnabled) {
            Log.d(TAG, String.format(Locale.getDefault(), "open onPaidEvent: %f %s", value, currencyCode));
        }
        
        // A value of zero or less is flagged here and is still reported afterwards.
        if (value <= 0) {
            FirebaseManager.logNullParamEvent("ado_paid_0");
        }
        
        // Record revenue to Firebase
        FirebaseManager.logAdRevenue("admob", adSource, "native", "open",
                adUnitId, value, currencyCode, "native");
        
        AttrSdk.trackAdRevenue(adSource, "admob", "native", adUnitId, value, currencyCode);
        
        AdSdk.onPaidEvent("admob", adUnitId, "native", "open",
                adSource, value, currencyCode);
    }
}
