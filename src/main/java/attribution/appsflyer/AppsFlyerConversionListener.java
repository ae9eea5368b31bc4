/*
 * Receives AppsFlyer's conversion data for AppsFlyerAttrManager and reads the install's network
 * and campaign from it with extractAttribution.
 */
package attribution.appsflyer;

import android.util.Log;

import com.tellerio.gamesdk.attribution.appsflyeradapter.AppsFlyerAttrManager;

import java.util.Map;

/**
 * Implements the AppsFlyer SDK's listener interface. Each of the four callbacks only writes a log
 * line, and none of them passes data back to the manager.
 */
public class AppsFlyerConversionListener implements com.appsflyer.AppsFlyerConversionListener {
    private static final String TAG = "AttrSDK-AppsFlyer";

    public final AppsFlyerAttrManager manager;

    public AppsFlyerConversionListener(AppsFlyerAttrManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> conversionData) {
        // The returned array is read by position, network at index 0 and campaign at index 1, so
        // it must hold at least two entries. "unknown" is the second argument to
        // extractAttribution.
        String[] attribution = AppsFlyerAttrManager.extractAttribution(conversionData, "unknown");
        Log.d(TAG, "onConversionDataSuccess: network=" + attribution[0] + ", campaign=" + attribution[1]);
    }

    @Override
    public void onConversionDataFail(String error) {
        Log.e(TAG, "onConversionDataFail: " + error);
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {
        // The whole attribution map is logged as its toString, with no field picked out.
        Log.d(TAG, "onAppOpenAttribution: " + attributionData);
    }

    @Override
    public void onAttributionFailure(String error) {
        Log.e(TAG, "onAttributionFailure: " + error);
    }
}
