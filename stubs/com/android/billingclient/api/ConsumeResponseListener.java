/*
 * Stand-in for Google Play Billing (not served here, and the Play Store is not rebuilt): the receiver of a consumption.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
