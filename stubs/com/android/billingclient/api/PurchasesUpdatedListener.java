/*
 * Stand-in for Google Play Billing (not served here, and the Play Store is not rebuilt): the receiver of a billing flow's outcome.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
