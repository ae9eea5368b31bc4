/*
 * Stand-in for the AppsFlyer SDK (the served 6.13.0 lacks the ad-revenue API the SDK calls): the mediation platforms the SDK reports.
 */
package com.appsflyer;

public enum MediationNetwork {
    GOOGLE_ADMOB, APPLOVIN_MAX
}
