/*
 * Revenue adjustments before attribution. The code names no rates, so the rules are the plainest
 * the names imply: an ad revenue is converted to USD with the rate the caller passes as text
 * (unchanged when it is no positive number), and a purchase keeps what remains after the store's
 * 30% share.
 */
package com.tellerio.gamesdk.core.attribution;

public class RevenueRateUtil {
    public static final double IAP_NET_SHARE = 0.7;

    public static double calculateAdjustedRevenue(double revenue, String rateCurrency) {
        try {
            double rate = Double.parseDouble(rateCurrency);
            return rate > 0 ? revenue * rate : revenue;
        } catch (NumberFormatException | NullPointerException e) {
            return revenue;
        }
    }

    public static double calculateAdjustedIAPRevenue(double revenue) {
        return revenue * IAP_NET_SHARE;
    }
}
