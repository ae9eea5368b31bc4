/*
 * Turns a banner's paid event into revenue reports. The micro-unit value is converted to currency
 * units, and a value of zero or below is flagged with its own event. The amount then goes to
 * revenue logging, attribution tracking and the ad SDK. The public fields are read on every event,
 * so they must be filled before the ad pays out.
 */
package ads.waterfall;

import android.util.Log;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.tellerio.gamesdk.core.ad.AdSdk;
import com.tellerio.gamesdk.core.attribution.AttrSdk;
import com.tellerio.gamesdk.core.firebase.FirebaseManager;

import waterfall.banner.WaterfallBannerManager;

import java.util.Locale;

public final class BannerPaidEventListener implements OnPaidEventListener {
    public final WaterfallBannerManager owner;
    public String adFormat;
    public String adSourceName;
    public String adUnitName;

    public BannerPaidEventListener(WaterfallBannerManager owner) {
        this.owner = owner;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        // AdValue reports micros, so 1,500,000 becomes 1.5.
        double adValueNum = adValue.getValueMicros() / 1000000.0d;
        String currencyCode = adValue.getCurrencyCode();
        if (WaterfallBannerManager.showLog) {
            Log.d("AdSdk-WaterFall-Banner", String.format(Locale.getDefault(), "banner onPaidEvent: %f %s. The adformat is %s. The adUnitName is %s", adValueNum, currencyCode, adFormat, adUnitName));
        }
        // A value of zero or below is only flagged; all the revenue calls below still run with it.
        if (adValueNum <= 0.0d) {
            FirebaseManager.logNullParamEvent("adb_paid_0");
        }
        // This check ignores case, so "Banner" is logged as banner revenue too.
        if (adFormat.equalsIgnoreCase("banner")) {
            FirebaseManager.logAdRevenue("admob", adSourceName, "banner", adUnitName, adValueNum, currencyCode, "banner");
        } else {
            // Any format other than banner is logged as native, with "banner" passed as an extra
            // argument before the unit name.
            FirebaseManager.logAdRevenue("admob", adSourceName, "native", "banner", adUnitName, adValueNum, currencyCode, "native");
        }
        AttrSdk.trackAdRevenue(adSourceName, "admob", "banner", adUnitName, adValueNum, currencyCode);
        AdSdk.onPaidEvent("admob", adUnitName, adFormat, "banner", adSourceName, adValueNum, currencyCode);
    }
}
