/*
 * Stand-in for the AppsFlyer SDK (the served 6.13.0 lacks the ad-revenue API the SDK calls): one ad revenue.
 */
package com.appsflyer;

public class AFAdRevenueData {
    private final String monetizationNetwork;
    private final MediationNetwork mediationNetwork;
    private final String currencyIso4217Code;
    private final double revenue;

    public AFAdRevenueData(String monetizationNetwork, MediationNetwork mediationNetwork, String currencyIso4217Code, double revenue) {
        this.monetizationNetwork = monetizationNetwork;
        this.mediationNetwork = mediationNetwork;
        this.currencyIso4217Code = currencyIso4217Code;
        this.revenue = revenue;
    }

    @Override
    public String toString() {
        return monetizationNetwork + "|" + mediationNetwork + "|" + currencyIso4217Code + "|" + revenue;
    }
}
