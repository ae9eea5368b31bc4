/*
 * Stand-in for Google Play Billing (not served here, and the Play Store is not rebuilt): the receiver of a product lookup.
 */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
