/*
 * A PaidTestStore extends StandInStore with product details and purchases built from JSON strings
 * that the tests add. The SDK reads them back through products() and purchases(). checkout appends
 * a purchased entry unless buyerCancels is set, and consume removes owned entries by purchase
 * token.
 */
package com.tellerio.gamesdk.billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** A paid Play Store for tests only: the products and purchases the tests add. */
public class PaidTestStore extends StandInStore {
    final List<ProductDetails> products = new ArrayList<>();
    final List<Purchase> owned = new ArrayList<>();
    /**
     * Read when each purchase is built, so a test that sets it before buying fixes the purchase
     * time.
     */
    long purchaseTime = System.currentTimeMillis();
    boolean buyerCancels;

    /**
     * Builds a one-time product priced in USD, with both the micros amount and the formatted
     * price; the description is "A pack of " plus the id.
     */
    void addInapp(String id, long micros, String formatted) throws JSONException {
        products.add(new ProductDetails("{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"description\":\"A pack of " + id + "\",\"oneTimePurchaseOfferDetails\":"
                + "{\"priceAmountMicros\":" + micros + ",\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"" + formatted + "\"}}"));
    }

    /**
     * Builds a subscription with a single offer and a single $4.99 pricing phase whose billing
     * period is the given ISO 8601 duration, such as P1M.
     */
    void addSubscription(String id, String period) throws JSONException {
        products.add(new ProductDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"subscriptionOfferDetails\":[{\"offerIdToken\":\"offer-"
                + id + "\",\"pricingPhases\":[{\"priceAmountMicros\":4990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$4.99\","
                + "\"billingPeriod\":\"" + period + "\"}]}]}"));
    }

    Purchase own(String id, int state) throws JSONException {
        // The order id ends in the count of purchases owned before this one, and the token is
        // "tok-" plus the product id, so repeated purchases of one product share a token.
        Purchase purchase = new Purchase("{\"productId\":\"" + id + "\",\"orderId\":\"GPA.1111-2222-3333-4444" + owned.size()
                + "\",\"purchaseToken\":\"tok-" + id + "\",\"purchaseState\":" + state + ",\"purchaseTime\":" + purchaseTime + "}", "sig");
        owned.add(purchase);
        return purchase;
    }

    @Override
    public List<ProductDetails> products() {
        return products;
    }

    @Override
    public List<Purchase> purchases() {
        return owned;
    }

    @Override
    public Purchase checkout(ProductDetails product) {
        try {
            // Returning null is how a canceled checkout is signalled.
            return buyerCancels ? null : own(product.getProductId(), Purchase.PurchaseState.PURCHASED);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean consume(String purchaseToken) {
        // Removes every purchase with this token and returns whether any was found.
        return owned.removeIf(p -> p.getPurchaseToken().equals(purchaseToken));
    }
}
