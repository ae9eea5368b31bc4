/*
 * Stand-in for Google Play Billing (not served here, and the Play Store is not rebuilt): the receiver of the connection's state.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
