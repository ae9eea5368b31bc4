/*
 * Stand-in for Google Play Billing (not served here, and the Play Store is not rebuilt): the receiver of the owned purchases.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
