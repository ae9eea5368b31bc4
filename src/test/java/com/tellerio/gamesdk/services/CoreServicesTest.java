/*
 * Checks the consent, attribution, analytics, remote-config, trace and memory helpers under
 * Robolectric, mostly by reading what the code reported. Unity messages are read through
 * UnityMessages.all, and log lines by tag through UnityMessages.logs. setUp builds an Activity,
 * initialises BaseSdk, turns AdmobCmpManager.debugMode off and clears the collected messages, so
 * each test begins without earlier output. The managers are reached through getInstance, and the
 * attribution tests set the locale with @Config qualifiers.
 */
package com.tellerio.gamesdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.google.android.ump.FormError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.metrics.Trace;
import com.tellerio.gamesdk.UnityMessages;
import com.tellerio.gamesdk.attribution.appsflyeradapter.AppsFlyerAttrManager;
import com.tellerio.gamesdk.cmp.admobadapter.AdmobCmpManager;
import com.tellerio.gamesdk.core.base.BaseSdk;
import com.tellerio.gamesdk.core.firebase.FirebaseManager;
import com.tellerio.gamesdk.core.firebase.FirebaseSdk;
import com.tellerio.gamesdk.core.util.UtilSdk;
import com.tellerio.gamesdk.thinkingdata.ThinkingDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseSdk.init(activity, true);
        // debugMode is a static field, so it is set before every test rather than left at whatever
        // value it last held.
        AdmobCmpManager.debugMode = false;
        UnityMessages.clear();
    }

    @Test
    public void consentFormOutcomeReachesUnity() {
        AdmobCmpManager cmp = AdmobCmpManager.getInstance();
        cmp.init(activity, false);
        cmp.startGDPR();
        // A finished consent form is reported to Unity once as "true|0" on OnCMPFinished.
        assertEquals(Arrays.asList("OnCMPFinished: true|0"), UnityMessages.all());
        assertEquals(2, cmp.getAdLevels());
        assertFalse(cmp.getHasInitAd());
    }

    @Test
    public void consentFailureReachesUnityWithItsCode() {
        AdmobCmpManager.getInstance().init(activity, false);
        // A form load error with code 2 is still reported with "true", followed by the error code,
        // and is also logged to Firebase Analytics as gdpr_start_form_exception.
        AdmobCmpManager.onStartFormLoadError(new FormError(2, "network"));
        assertEquals(Arrays.asList("OnCMPFinished: true|2"), UnityMessages.all());
        assertTrue(UnityMessages.logs(FirebaseAnalytics.TAG).contains("gdpr_start_form_exception"));
    }

    @Test
    public void privacyFormOnlyInGdprCountry() {
        AdmobCmpManager cmp = AdmobCmpManager.getInstance();
        cmp.init(activity, false);
        assertFalse(cmp.isGDPRCountry());
        cmp.updateGDPR();
        assertEquals(0, UnityMessages.all().size());

        // With an Android id set and init's second argument true, the manager reports a GDPR
        // country and updateGDPR sends OnCMPFinished; before that, updateGDPR sent nothing.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        cmp.init(activity, true);
        assertTrue(cmp.isGDPRCountry());
        cmp.updateGDPR();
        assertEquals(Arrays.asList("OnCMPFinished: true|0"), UnityMessages.all());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void dmaCountryEnablesTcfAndInstallIsAttributed() {
        AppsFlyerAttrManager.getInstance().initialize((Application) RuntimeEnvironment.getApplication(), "dev", "base", false);
        List<String> logs = UnityMessages.logs(AppsFlyerLib.TAG);
        assertTrue(logs.contains("enableTCFDataCollection true"));
        // Conversion data in this environment is organic, so both the network and the campaign are
        // "organic".
        assertTrue(UnityMessages.logs("AttrSDK-AppsFlyer").contains("onConversionDataSuccess: network=organic, campaign=organic"));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void nonDmaCountryKeepsTcfOff() {
        AppsFlyerAttrManager.getInstance().initialize((Application) RuntimeEnvironment.getApplication(), "dev", "base", false);
        assertFalse(UnityMessages.logs(AppsFlyerLib.TAG).contains("enableTCFDataCollection true"));
    }

    @Test
    public void nonOrganicAttributionUsesMediaSourceAndCampaign() {
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Non-organic");
        data.put("media_source", "googleadwords_int");
        data.put("campaign", "");
        // For a non-organic install, the network is media_source and the empty campaign is
        // replaced by the fallback; here that gives googleadwords_int and "unknown".
        String[] result = AppsFlyerAttrManager.extractAttribution(data, "unknown");
        assertEquals(Arrays.asList("googleadwords_int", "unknown"), Arrays.asList(result));
    }

    @Test
    public void revenueAndEventsReachAppsFlyerAndFirebase() {
        AppsFlyerAttrManager manager = AppsFlyerAttrManager.getInstance();
        manager.initialize((Application) RuntimeEnvironment.getApplication(), "dev", "base", false);
        UnityMessages.clear();
        manager.trackAdRevenue("", "AdMob", "interstitial", "unit-1", 0.5, "USD");
        manager.trackPurchaseRevenue(10.0, "USD");
        HashMap<String, Object> values = new HashMap<>();
        values.put("level", 3);
        manager.trackEvent("level_up", values);

        List<String> logs = UnityMessages.logs(AppsFlyerLib.TAG);
        // The empty first argument is logged as "unknown" and "AdMob" as GOOGLE_ADMOB; a 10.0 USD
        // purchase is logged with af_revenue=7.0, and trackEvent is also forwarded to Firebase.
        assertTrue(logs.get(0), logs.get(0).startsWith("logAdRevenue unknown|GOOGLE_ADMOB|USD|0.5 "));
        assertTrue(logs.get(1), logs.get(1).startsWith("logEvent af_purchase ") && logs.get(1).contains("af_revenue=7.0"));
        assertEquals(Arrays.asList("level_up Bundle[{level=3}]"), UnityMessages.logs(FirebaseAnalytics.TAG));
    }

    @Test
    public void analyticsEventsCarrySuperPropertiesAndAccount() {
        ThinkingDataManager td = ThinkingDataManager.getInstance();
        td.init(activity, "app", "https://td.example.com", false);
        td.setPublicProperty("channel", "store");
        td.boundAccountId("acc-1");
        Bundle params = new Bundle();
        params.putString("item", "sword");
        td.logEvent("buy", params);

        assertEquals("acc-1", td.getDistinctId());
        // The super property "channel" is merged into the event's properties under the bound
        // account id, while Firebase receives only the event's own parameters.
        assertTrue(UnityMessages.logs("TDAnalytics").contains("track buy acc-1 {\"channel\":\"store\",\"item\":\"sword\"}"));
        assertEquals(Arrays.asList("buy Bundle[{item=sword}]"), UnityMessages.logs(FirebaseAnalytics.TAG));
        td.unboundAccountId();
        // After unbinding, the distinct id is no longer the account id.
        assertFalse("acc-1".equals(td.getDistinctId()));
    }

    @Test
    public void remoteConfigDefaultsAndTraces() {
        // Keys without a remote-config value read as the empty string and 0.
        assertEquals("", FirebaseManager.getStringRemoteConfig("unset_key"));
        assertEquals(0, FirebaseManager.getIntRemoteConfig("unset_key"));

        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("totalMemory", "2048");
        FirebaseSdk.startTrace("req", attributes);
        assertTrue(FirebaseSdk.isTraceRunning("req"));
        FirebaseSdk.stopTrace("req", null);
        FirebaseSdk.stopTrace("req", null);
        assertFalse(FirebaseSdk.isTraceRunning("req"));
        // A second stop of an already stopped trace logs nothing, so only one trace log appears.
        assertEquals(1, UnityMessages.logs(Trace.TAG).size());
    }

    @Test
    public void totalMemoryInMegabytes() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 3L * 1024 * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // 3 GiB is 3 × 1024³ bytes, which getTotalMemory reports as 3072 megabytes.
        assertEquals(3072, UtilSdk.getTotalMemory());
    }
}
