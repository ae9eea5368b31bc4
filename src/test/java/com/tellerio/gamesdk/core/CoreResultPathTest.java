/*
 * Robolectric tests for how core SDK calls turn results into UnityMessages: a byte-array result
 * split into chunks, AdSdk's defaults when no ad manager is set, and the field order of the paid
 * event. setUp clears the collected messages so each test sees only its own.
 */
package com.tellerio.gamesdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tellerio.gamesdk.UnityMessages;
import com.tellerio.gamesdk.core.ad.AdSdk;
import com.tellerio.gamesdk.core.data.remote.RemoteDataSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreResultPathTest {

    @Before
    public void setUp() {
        UnityMessages.clear();
    }

    @Test
    public void byteArrayResultIsSentAsHeaderThenChunks() {
        StringBuilder text = new StringBuilder();
        // Builds 2,500 characters cycling a to z.
        for (int i = 0; i < 2500; i++) text.append((char) ('a' + i % 26));
        RemoteDataSdk.onGetRankData(true, 200, text.toString().getBytes());

        // A header with success and status comes first, then chunks of 1,024 characters: 2,500
        // splits into 1,024, 1,024 and 452, and an end marker follows.
        List<String> expected = new ArrayList<>();
        expected.add("OnGetRankData: true|200");
        expected.add("OnGetRankDataChunk: " + text.substring(0, 1024));
        expected.add("OnGetRankDataChunk: " + text.substring(1024, 2048));
        expected.add("OnGetRankDataChunk: " + text.substring(2048));
        expected.add("OnGetRankDataChunk: _SEND_END_");
        assertEquals(expected, UnityMessages.all());
    }

    @Test
    public void adSdkWithoutAdManagerAnswersDefaults() {
        // With no ad manager, the queries return false, empty or zero, and showing sends no
        // message.
        AdSdk.adManager = null;
        assertFalse(AdSdk.isFullAdLoaded());
        assertFalse(AdSdk.hasInitedAds());
        assertEquals("", AdSdk.getSignatureSHA1());
        assertEquals(0f, AdSdk.getBannerAdHeight(), 0f);
        AdSdk.showRewardAd();
        assertEquals(0, UnityMessages.all().size());
    }

    @Test
    public void paidEventKeepsArgumentOrder() {
        // Fields are joined with '|' in argument order, and 0.25 is printed with six decimals as
        // 0.250000.
        AdSdk.onPaidEvent("admob", "unit-1", "interstitial", "interstitial", "AdMob Network", 0.25, "USD");
        assertEquals(Arrays.asList("OnAdPaid: admob|unit-1|interstitial|interstitial|AdMob Network|0.250000|USD"),
                UnityMessages.all());
    }
}
