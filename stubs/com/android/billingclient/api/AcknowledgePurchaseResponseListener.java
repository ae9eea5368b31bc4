/*
 * Stand-in for Google Play Billing (not served here, and the Play Store is not rebuilt): the receiver of an acknowledgement.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
