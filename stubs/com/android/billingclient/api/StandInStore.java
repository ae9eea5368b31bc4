/*
 * Stand-in for Google Play Billing (not served here, and the Play Store is not rebuilt): the Play Store behind the stand-in BillingClient. This store is unpaid: it knows no product
 * and no purchase, and every billing flow ends with the buyer canceling. Nothing in the SDK, its
 * start or its example replaces it; only tests do, with products and purchases of their own.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class StandInStore {
    public static StandInStore current = new StandInStore();

    public List<ProductDetails> products() {
        return new ArrayList<>();
    }

    /** The purchases the player owns. */
    public List<Purchase> purchases() {
        return new ArrayList<>();
    }

    /** The purchase a billing flow for the product completes, or null when the buyer cancels. */
    public Purchase checkout(ProductDetails product) {
        return null;
    }

    /** Removes a consumed purchase; false when the player does not own it. */
    public boolean consume(String purchaseToken) {
        return false;
    }
}
