/*
 * Contract of a billing manager; results are reported through the BillingSdk.on* methods.
 */
package com.tellerio.gamesdk.core.billing;

import android.app.Activity;

import java.util.HashSet;

/**
 * The request methods return void, so callers learn outcomes only from the BillingSdk callbacks,
 * while the getters answer directly.
 */
public interface IBillingManager {
    int getBillingMode();
    String getCurrencyCode();
    String getDescription(String productId);
    String getLocalPrice(String productId, boolean showLabel);
    long getSubscribeExpiresTimeInMillis(String productId);
    void handleConsumePurchase(String productId);
    void initBilling(Activity activity, String productIds);
    boolean isBillingClientReady();
    void queryInappProductDetails();
    void queryInappStates();
    void querySubsProductDetails();
    void querySubsStates();
    /**
     * billingMode is an int; BillingMode.getValue gives 0 for LOCAL and 1 for REMOTE.
     */
    void setBillingConfig(int billingMode, String baseUrl, String appCode, String appKey);
    /**
     * Products are given as three separate sets, for consumable, non-consumable and subscription
     * ids.
     */
    void setProductIds(HashSet<String> consumable, HashSet<String> nonConsumable, HashSet<String> subscription);
    void startBilling(String productToPurchase);
}
