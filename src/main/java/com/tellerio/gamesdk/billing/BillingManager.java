/*
 * Wraps the Google Play Billing client for the game SDK: it registers product ids, queries product
 * details and owned purchases, launches purchase flows and reports every outcome through static
 * BillingSdk callbacks. All working state lives in static fields shared by every instance: the
 * three id sets, the two detail maps, purchaseMap, the currency code, the client and the activity.
 * initBilling must run first, because it stores the activity and builds the client that the query,
 * start and readiness methods use. Details must be fetched before purchase flows, prices or
 * revenue tracking can find them. Purchases pass through handlePurchase, which hands REMOTE mode
 * to the backend via IapApiClient and reports LOCAL mode directly. A later handleConsumePurchase
 * finalizes each purchase.
 */
package com.tellerio.gamesdk.billing;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.tellerio.gamesdk.core.attribution.AttrSdk;
import com.tellerio.gamesdk.core.base.BaseSdk;
import com.tellerio.gamesdk.core.billing.BillingConfig;
import com.tellerio.gamesdk.core.billing.BillingMode;
import com.tellerio.gamesdk.core.billing.BillingSdk;
import com.tellerio.gamesdk.core.billing.IBillingManager;
import com.tellerio.gamesdk.core.thinkingdata.ThinkingDataSdk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import iap.LogUtil;
import iap.FullAdLibHolder;
import iap.BillingManagerHolder;
import iap.RestoreAccumulator;
import iap.VerifyCallback;
import iap.ConsumeCallback;
import iap.IapApiClient;

/**
 * Every instance method reads and writes the static fields, so all instances share one billing
 * state. The listeners built from this instance route results back into its handlePurchase.
 */
public class BillingManager implements IBillingManager {


    /**
     * Maps product id to ProductDetails for both consumable and non-consumable products, filled
     * only by productDetailsListener; lookups pick this map when the id is in consumableIds or
     * nonConsumableIds.
     */
    public static final HashMap inAppProductDetails = new HashMap<>();
    /**
     * Maps product id to subscription ProductDetails; every lookup falls back to this map for any
     * id not in the two in-app sets, including ids registered nowhere, which then find nothing.
     */
    public static final HashMap subsProductDetails = new HashMap<>();
    /**
     * Holds the most recent Purchase for each first product id, overwritten on each handlePurchase
     * call; handleConsumePurchase can only finalize a product that has passed through
     * handlePurchase in this process.
     */
    public static final HashMap purchaseMap = new HashMap<>();
    /**
     * Set membership decides which detail map is read and which type code (1 consumable, 2
     * non-consumable, 3 subscription) is sent to the backend; initBilling adds to these sets and
     * setProductIds replaces them outright.
     */
    public static HashSet consumableIds = new HashSet();
    public static HashSet nonConsumableIds = new HashSet();
    public static HashSet subscriptionIds = new HashSet();
    /**
     * Created by initBilling; isBillingClientReady and the query methods dereference it without a
     * null check, so initBilling is a precondition for them.
     */
    public static BillingClient billingClient;
    /**
     * Used both to post work with runOnUiThread and as the host for launchBillingFlow; set by
     * initBilling.
     */
    public static Activity activity;
    // query state 1: initial. 2: product details received. 3: querying in-app details. 4: querying subs details.
    // 6: querying in-app states. 7: querying subs states.
    public static int queryState = 1;
    /**
     * Stays empty until the first successful detail response, after which it is never overwritten;
     * revenue tracking sends whatever value it holds at that moment.
     */
    public static String currencyCode = "";
    /**
     * Incremented once per onPurchasesUpdated callback and decremented once per PURCHASED item in
     * handlePurchase, restores included; the decremented value is persisted under
     * "In_Purchase_count".
     */
    public static int pendingPurchaseCount = 0;
    
    /**
     * Accepts "GPA." followed by digit groups of 4, 4, 4 and 5, for example
     * "GPA.1234-5678-9012-34567". Because of the $ anchor, the same id with any suffix such as
     * "..0" fails, and revenue is then not tracked.
     */
    public static final Pattern orderIdPattern = Pattern.compile("^GPA\\.\\d{4}-\\d{4}-\\d{4}-\\d{5}$");

    /**
     * Stays null until setBillingConfig runs, in which case getBillingMode reports LOCAL and
     * isRemoteMode is false.
     */
    public static BillingConfig billingConfig = null;
    /**
     * Makes setBillingConfig a one-time call; there is no path that resets it to false.
     */
    public static boolean billingConfigSet = false;

    /**
     * Shared by both the in-app and the subscription detail queries. On OK, each result is filed
     * into the map that matches its product type, the currency is filled if still empty,
     * queryState becomes 2 and success is signalled. On any other code only the failure callback
     * runs, and maps and state are untouched.
     */
    public static final ProductDetailsResponseListener productDetailsListener = (billingResult, productDetailsList) -> {
        int responseCode = billingResult.getResponseCode();
        LogUtil.logDebug("BillingLib", "onProductDetailsResponse: " + responseCode + " " + billingResult.getDebugMessage());
        if (responseCode == BillingResponseCode.OK) {
            for (ProductDetails productDetails : productDetailsList) {
                String productId = productDetails.getProductId();
                LogUtil.logInfo("ProductRequestListener Product Id: " + productId);
                // The strings "subs" and "inapp" are the values of BillingClient.ProductType.SUBS
                // and INAPP, so a type other than these is skipped and stored nowhere.
                if (productDetails.getProductType().equals("subs")) {
                    // The currency comes from the first entry of the response list, not the entry
                    // in hand, and only while currencyCode is still empty.
                    if (currencyCode.isEmpty())
                        currencyCode = productDetailsList.get(0).getSubscriptionOfferDetails().get(0)
                                .getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();

                    subsProductDetails.put(productId, productDetails);
                } else if (productDetails.getProductType().equals("inapp")) {
                    if (currencyCode.isEmpty())
                        currencyCode = productDetailsList.get(0).getOneTimePurchaseOfferDetails()
                                .getPriceCurrencyCode();
                    LogUtil.logDebug("BillingLib", "Put" + productId + "In to List!");
                    inAppProductDetails.put(productId, productDetails);
                }
            }

            // Set after any OK response, so an in-app response alone also moves the state to 2.
            queryState = 2;
            
            BillingSdk.onQueryProductDetailsSuccess();
            
        } else {
            
            BillingSdk.onQueryProductDetailsFailed(responseCode);
            
        }
    };

    /**
     * Bound to this instance and passed to both queryPurchasesAsync calls, so every owned-purchase
     * result is handled as a restore.
     */
    public final PurchasesResponseListener purchasesResponseListener = this::onPurchasesQueried;

    /**
     * Registered on the client in initBilling, so new purchase results reach the instance that
     * called initBilling.
     */
    public final PurchasesUpdatedListener purchasesUpdatedListener = this::onPurchasesUpdated;

    public static BillingManager getInstance() {
        return BillingManagerHolder.INSTANCE;
    }

    /**
     * Restore entry point for both in-app and subscription queries. A non-OK result reports
     * failure with an empty product id. An empty OK list reports success with three empty strings.
     * Otherwise, each purchase is fed to handlePurchase with a shared accumulator that yields one
     * aggregated report.
     */
    public final void onPurchasesQueried(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            if (purchases.isEmpty()) {
                if (BaseSdk.isNeedShowLog())
                    Log.w("BillingLib", "onPurchasesUpdated: purchases list is empty");
                BillingSdk.onHandleRestoreSuccess("", "", "");
                return;
            }

            // Use thread-safe lists to accumulate restore results
            List<String> successProductIds = new CopyOnWriteArrayList<>();
            List<String> successOrderIds = new CopyOnWriteArrayList<>();
            List<String> successPurchaseTokens = new CopyOnWriteArrayList<>();
            List<String> failedProductIds = new CopyOnWriteArrayList<>();
            List<Integer> failedResponseCodes = new CopyOnWriteArrayList<>();

            // Counter to track completion of all async restore operations
            AtomicInteger pendingCount = new AtomicInteger(purchases.size());

            // onComplete callback - run once per processed purchase, reports when all purchases are processed
            Runnable onComplete = () -> {
                // Only the last completing purchase passes this check. Example: with 3 purchases,
                // the third decrementAndGet returns 0 and triggers reporting.
                if (pendingCount.decrementAndGet() == 0) {
                    // All restore operations completed, report aggregated results

                    // Report successes (if any)
                    if (!successProductIds.isEmpty()) {
                        // The three lists stay aligned by index because each success appends to
                        // all three in a row. Example: successes for "a" and "b" produce "a&b"
                        // plus matching joined order ids and tokens.
                        String joinedProductIds = TextUtils.join("&", successProductIds);
                        String joinedOrderIds = TextUtils.join("&", successOrderIds);
                        String joinedPurchaseTokens = TextUtils.join("&", successPurchaseTokens);
                        LogUtil.logInfo("Restore purchase success for following products. productIds=" + joinedProductIds);
                        BillingSdk.onHandleRestoreSuccess(joinedProductIds, joinedOrderIds, joinedPurchaseTokens);
                    }

                    // Report failures (if any)
                    if (!failedProductIds.isEmpty()) {
                        // Success and failure can both be reported for one batch. A single failure
                        // passes its own purchase-state code, while two or more failures pass the
                        // joined ids with code -4.
                        if (failedProductIds.size() == 1) {
                            BillingSdk.onHandleRestoreFailed(failedProductIds.get(0), failedResponseCodes.get(0));
                        } else {
                            // Multiple failures - join the product ids and report code -4
                            String joinedProductIds = TextUtils.join("&", failedProductIds);
                            LogUtil.logWarn("BillingLib", "Restore purchase failed for multiple products: " + joinedProductIds + ", responseCode=" + -4);
                            BillingSdk.onHandleRestoreFailed(joinedProductIds, -4);
                        }
                    }
                }
            };

            // Create the shared RestoreAccumulator for this batch of purchases
            RestoreAccumulator accumulator = new RestoreAccumulator(
                    successProductIds,
                    successOrderIds,
                    successPurchaseTokens,
                    onComplete,
                    failedProductIds,
                    failedResponseCodes
            );

            // isRestore=true suppresses the payment_success event and the per-purchase success
            // callback, so results reach BillingSdk only through the accumulator.
            for (Purchase purchase : purchases) {
                handlePurchase(purchase, true, accumulator);
            }
        } else
            BillingSdk.onHandleRestoreFailed("", billingResult.getResponseCode());
    }

    /**
     * Skips the query when no subscription ids are registered or details are already cached, so a
     * successful fetch is not repeated. When the client is not ready, this call only starts the
     * connection and issues no query.
     */
    public final void querySubsDetails() {
        if (subscriptionIds.isEmpty() || !subsProductDetails.isEmpty()) return;
        queryState = 4;
        if (isBillingClientReady()) {
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (Object subId : subscriptionIds) {
                LogUtil.logDebug("BillingLib", "Subscribe Id is " + subId.toString());
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId((String) subId)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());
            }
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList).build();

            // Results arrive in productDetailsListener, which fills subsProductDetails and sets
            // queryState to 2.
            billingClient.queryProductDetailsAsync(params, productDetailsListener);
        } else {
            ensureConnection();
        }

    }

    /**
     * Starts a connection only when the client reports not ready; the FullAdLibHolder built from
     * this instance is what startConnection receives for connection results.
     */
    public final void ensureConnection() {
        if (!isBillingClientReady()) {
            LogUtil.logDebug("BillingLib", "BillingClient: Start connection...");
            billingClient.startConnection(new FullAdLibHolder(this));
        } else {
            LogUtil.logWarn("BillingLib", "BillingClient is already set up.");
        }
    }

    public BillingConfig getBillingConfig() {
        return billingConfig;
    }

    @Override
    public int getBillingMode() {
        if (billingConfig == null){
            return BillingMode.LOCAL.getValue();
        } else {
            return billingConfig.getMode().getValue();
        }
    }

    @Override
    public String getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public String getDescription(String productId) {
        if (!isBillingClientReady()) {
            return "";
        }
        ProductDetails productDetails;
        if (consumableIds.contains(productId)
                || nonConsumableIds.contains(productId))
            productDetails = (ProductDetails) inAppProductDetails.get(productId);
        else
            productDetails = (ProductDetails) subsProductDetails.get(productId);

        if (productDetails == null) {
            LogUtil.logWarn("BillingLib", "Get product details fails. ProductId is " + productId);
            return "";
        }
        return productDetails.getDescription();
    }

    @Override
    public String getLocalPrice(String productId, boolean showLabel) {
        ProductDetails productDetails;
        if (consumableIds.contains(productId)
                || nonConsumableIds.contains(productId))
            productDetails = (ProductDetails) inAppProductDetails.get(productId);
        else
            productDetails = (ProductDetails) subsProductDetails.get(productId);

        if (productDetails == null) {
            LogUtil.logWarn("BillingLib", "Get product details fails. ProductId is " + productId);
            return "";
        }
        if (productDetails.getProductType().equals("subs")) {
            // Subscription
            List<ProductDetails.SubscriptionOfferDetails> list = productDetails.getSubscriptionOfferDetails();
            // Any missing offer, phase or type gives an empty string instead of a price.
            if (list == null || list.isEmpty()) {
                return "";
            }
            List<ProductDetails.PricingPhase> pricingPhases = list.get(0).getPricingPhases().getPricingPhaseList();
            if (pricingPhases.isEmpty()) {
                return "";
            } else if (showLabel) {
                return pricingPhases.get(0).getFormattedPrice();
            } else {
                return String.valueOf(pricingPhases.get(0).getPriceAmountMicros() / (double) 1000000);
            }
        } else if (productDetails.getProductType().equals("inapp")) {
            // in-app product
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
            if (null == oneTimePurchaseOfferDetails) {
                return "";
            } else if (showLabel) {
                return oneTimePurchaseOfferDetails.getFormattedPrice();
            } else {
                return String.valueOf(oneTimePurchaseOfferDetails.getPriceAmountMicros() / (double) 1000000);
            }
        }
        return "";
    }

    @Override
    public long getSubscribeExpiresTimeInMillis(String productId) {
        String prefix = "_expire_time";
        return BaseSdk.getLongForKey(productId + prefix, 0L);
    }

    @Override
    public void handleConsumePurchase(String productId) {
        Purchase purchase = (Purchase) purchaseMap.get(productId);
        LogUtil.logDebug("BillingLib", "handleConsumePurchase: productId=" + productId + ", purchasesList=" + purchaseMap);

        if (purchase == null) {
            LogUtil.logWarn("BillingLib", "handleConsumePurchase: Purchase is Empty for productId=" + productId);
            BillingSdk.onHandleConsumePurchaseFailed(productId, -1);
            return;
        }

        if (isRemoteMode()) {
            LogUtil.logDebug("BillingLib", "handleFinalizeRemoteMode: Calling backend finalize API for productId=" + productId);

            // Same type codes as handlePurchase; an id in none of the three sets is sent as 0.
            int filterType = 0;
            if (consumableIds.contains(productId)) {
                filterType = 1;
            } else if (nonConsumableIds.contains(productId)) {
                filterType = 2;
            } else if (subscriptionIds.contains(productId)) {
                filterType = 3;
            }

            IapApiClient.sendFinalize(
                    purchase.getPurchaseToken(),
                    filterType,
                    new ConsumeCallback(productId)
            );
        } else {
            handleLocalFinalize(purchase, productId);
        }
    }

    @Override
    public void initBilling(Activity activity, String productIds) {
        BillingManager.activity = activity;

        String[] subIds = productIds.split("\\|");
        int type = 0;

        for (String ids : subIds) {
            for (String id : ids.split("&")) {
                LogUtil.logInfo("In class " + type + ", The product id is: " + id);
                // Empty ids are skipped, so "|n1" registers no consumables but still advances to
                // the next group.
                if (!id.isEmpty()) {
                    switch (type) {
                        case 0:
                            consumableIds.add(id);
                            break;
                        case 1:
                            nonConsumableIds.add(id);
                            break;
                        case 2:
                            subscriptionIds.add(id);
                            break;
                        // Groups past the third increase type beyond 2 and are ignored.
                        default:
                    }
                }
            }
            ++type;
        }

        // Builds the client with pending purchases enabled but does not connect; the first query
        // finds it not ready and calls ensureConnection.
        billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }

    @Override
    public boolean isBillingClientReady() {
        LogUtil.logWarn("BillingLib", "BillingClient isReady: " + billingClient.isReady());
        return billingClient.isReady();
    }


    @Override
    public void queryInappProductDetails() {

        // Detail queries run on the UI thread of the stored activity, so initBilling must have
        // stored one.
        activity.runOnUiThread(this::queryInappDetails);
    }

    @Override
    public void queryInappStates() {
        // Sets queryState to 6. Results go to onPurchasesQueried as a restore, so in-app and
        // subscription restores are reported as separate batches.
        activity.runOnUiThread(() -> {
            queryState = 6;
            if (isBillingClientReady()) {
                billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        purchasesResponseListener
                );
            } else {
                ensureConnection();
            }
        });
    }

    @Override
    public void querySubsProductDetails() {
        activity.runOnUiThread(this::querySubsDetails);
    }

    @Override
    public void querySubsStates() {
        // Same as queryInappStates with the subscription product type and state 7.
        activity.runOnUiThread(() -> {
            queryState = 7;
            if (isBillingClientReady()) {
                billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                        purchasesResponseListener
                );
            } else {
                ensureConnection();
            }
        });
    }

    @Override
    public void setBillingConfig(int billingMode, String baseUrl, String appCode, String appKey) {
        if (billingConfigSet) {
            throw new IllegalStateException("BillingConfig has already been set. Mode cannot be changed at runtime.");
        }
        // The int is mapped by BillingMode.fromValue, so the accepted values are whatever that
        // method maps.
        BillingMode mode = BillingMode.fromValue(billingMode);
        BillingConfig.Builder builder = new BillingConfig.Builder()
                .setMode(mode);
        // Only include cloud config for REMOTE mode
        if (mode == BillingMode.REMOTE) {
            builder.setRemoteConfig(baseUrl, appCode, appKey);
        }
        billingConfig = builder.build();
        billingConfigSet = true;
        
        // Only initialize IapApiClient for REMOTE mode
        if (mode == BillingMode.REMOTE) {
            IapApiClient.baseUrl = baseUrl;
            IapApiClient.appCode = appCode;
            IapApiClient.appKey = appKey;
            LogUtil.logDebug("IapApiClient", "IapApiClient initialized with baseUrl: " + baseUrl + ", appCode: " + appCode);
            LogUtil.logDebug("BillingLib", "BillingManager configured in REMOTE mode with baseUrl: " + baseUrl);
        } else {
            LogUtil.logDebug("BillingLib", "BillingManager configured in LOCAL mode");
        }
    }

    @Override
    public void setProductIds(HashSet<String> consumable, HashSet<String> nonConsumable, HashSet<String> subscription) {
        consumableIds = consumable;
        nonConsumableIds = nonConsumable;
        subscriptionIds = subscription;
    }

    @Override
    public void startBilling(String productToPurchase) {
        activity.runOnUiThread(() -> launchPurchaseFlow(productToPurchase));
    }

    /**
     * Every early exit (client not ready, no cached details, no subscription offers) reports
     * failure with code 2. A launch result other than OK reports its own code. An OK launch
     * reports nothing here, and the outcome arrives later through onPurchasesUpdated.
     */
    public final void launchPurchaseFlow(String productToPurchase) {
        if (!isBillingClientReady()) {
            BillingSdk.onHandlePurchaseFailed(productToPurchase, 2);
            return;
        }

        // Fetch ProductDetails from the appropriate map
        ProductDetails productDetails;
        if (consumableIds.contains(productToPurchase) || nonConsumableIds.contains(productToPurchase)) {
            productDetails = (ProductDetails) inAppProductDetails.get(productToPurchase);
        } else {
            productDetails = (ProductDetails) subsProductDetails.get(productToPurchase);
        }

        if (productDetails == null) {
            LogUtil.logWarn("BillingLib", "Get product details fails. ProductId is " + productToPurchase);
            BillingSdk.onHandlePurchaseFailed(productToPurchase, 2);
            return;
        }

        // Build ProductDetailsParams
        ProductDetailsParams productDetailsParams;
        if (subscriptionIds.contains(productToPurchase)) {
            // For subscriptions, we need an offer token
            if (productDetails.getSubscriptionOfferDetails() == null) {
                LogUtil.logWarn("BillingLib", "Get Subscription Offer Details fails. ProductId is " + productToPurchase);
                BillingSdk.onHandlePurchaseFailed(productToPurchase, 2);
                return;
            }
            // Subscriptions are always bought with the first offer's token.
            String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
            productDetailsParams = ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerToken)
                    .build();
        } else {
            // For in-app products, no offer token is needed
            productDetailsParams = ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build();
        }

        // Launch the billing flow
        List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(productDetailsParams);

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);

        if (result.getResponseCode() != BillingResponseCode.OK) {
            LogUtil.logWarn("BillingLib", "launchBillingFlow fails.");
            BillingSdk.onHandlePurchaseFailed(productToPurchase, result.getResponseCode());
        }
    }

    /**
     * Skips when in-app details are already cached. Consumable and non-consumable ids go into a
     * single INAPP query, so one response fills both kinds into inAppProductDetails.
     */
    public final void queryInappDetails() {
        if (!inAppProductDetails.isEmpty()) return;
        queryState = 3;
        if (isBillingClientReady()) {
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (Object consumeId : consumableIds) {
                LogUtil.logDebug("BillingLib", "Consume Id is " + consumeId.toString());
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId((String) consumeId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

            }
            for (Object nonConsumeId : nonConsumableIds) {
                LogUtil.logDebug("BillingLib", "NonConsume Id is " + nonConsumeId.toString());
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId((String) nonConsumeId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
            }
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList).build();

            queryState = 3;
            billingClient.queryProductDetailsAsync(params, productDetailsListener);
        } else {
            ensureConnection();
        }
    }

    public boolean isRemoteMode() {
        // False while no config is set, so purchases are handled in LOCAL mode until
        // setBillingConfig chooses REMOTE.
        return billingConfig != null && billingConfig.getMode() == BillingMode.REMOTE;
    }

    /**
     * Handles new purchase results from the client. A null list or non-OK code (a user cancel
     * included) reports failure with an empty product id and that code. An empty OK list also
     * reports failure, and its loop then runs zero times.
     */
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        pendingPurchaseCount++;
        int responseCode = billingResult.getResponseCode();
        LogUtil.logDebug("BillingLib", "onPurchasesUpdated: $responseCode $debugMessage" + responseCode + " " + billingResult.getDebugMessage());
        if (responseCode == BillingResponseCode.OK && purchases != null) {

            if (purchases.isEmpty()) {
                if (BaseSdk.isNeedShowLog())
                    Log.w("BillingLib", "onPurchasesUpdated: purchases list is empty");
                BillingSdk.onHandlePurchaseFailed("", responseCode);
            }
            for (Purchase purchase : purchases) {
                // isRestore=false and no accumulator, so each purchase reports its own success or
                // failure.
                handlePurchase(purchase, false, null);
            }
        } else {
            BillingSdk.onHandlePurchaseFailed("", responseCode);
        }
    }

    /**
     * LOCAL mode finalize: acknowledges the purchase if needed, consumes consumables
     * and reports the result to BillingSdk.
     */
    public final void handleLocalFinalize(Purchase purchase, String productId) {
        // Both branches end in exactly one BillingSdk consume callback, either here, in
        // OnAcknowledgeResult or in consumePurchase.
        LogUtil.logDebug("BillingLib", "handleFinalizeLocalMode: Processing finalize for productId=" + productId);

        // Check if already acknowledged
        if (purchase.isAcknowledged()) {
            // An already acknowledged purchase skips acknowledgement; a consumable is still
            // consumed, and any other type succeeds at once.
            LogUtil.logDebug("BillingLib", "handleFinalizeLocalMode: Purchase already acknowledged for productId=" + productId);
            // Still consume if consumable
            if (consumableIds.contains(productId)) {
                consumePurchase(purchase, productId);
            } else {
                BillingSdk.onHandleConsumePurchaseSuccess(productId);
            }
            return;
        }

        // Build AcknowledgePurchaseParams
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // Call acknowledgePurchase
        billingClient.acknowledgePurchase(params, billingResult -> {
            // The result arrives asynchronously; OnAcknowledgeResult decides whether a consume
            // step follows.
            OnAcknowledgeResult(productId, purchase, billingResult);
        });
    }

    /**
     * Handles a purchased or restored purchase: verifies it through the backend in REMOTE mode,
     * or tracks it locally and reports the result in LOCAL mode.
     */
    public final void handlePurchase(Purchase purchase, boolean isRestore, RestoreAccumulator accumulator) {
        // Only the first product id of the purchase is used for storage, lookup and reporting.
        purchaseMap.put(purchase.getProducts().get(0), purchase);
        String productId = purchase.getProducts().get(0);

        // Check purchase state
        if (purchase.getPurchaseState() == PurchaseState.PURCHASED) {
            // Purchase is valid, get order ID

            if (!isRestore) {
                String orderID = purchase.getOrderId();
                // The payment_success event is only sent for new purchases whose order id starts
                // with "GPA", so restores and purchases without an order id send no event.
                if (!TextUtils.isEmpty(orderID) && orderID.startsWith("GPA")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("order_id", orderID);
                    ThinkingDataSdk.logEvent("payment_success", bundle);
                }
            }

            String orderId = "";
            // Decremented for every PURCHASED item, restores included, and the new value is
            // persisted each time.
            pendingPurchaseCount--;
            BaseSdk.setIntegerForKey("In_Purchase_count", pendingPurchaseCount);

            // Get product details for price info
            ProductDetails productDetails;
            // Details may be null when no detail query has succeeded. LOCAL mode then skips
            // revenue tracking, and REMOTE mode passes null to VerifyCallback.
            if (consumableIds.contains(productId) || nonConsumableIds.contains(productId)) {
                productDetails = (ProductDetails) inAppProductDetails.get(productId);
            } else {
                productDetails = (ProductDetails) subsProductDetails.get(productId);
            }

            // Processing in REMOTE mode
            if (isRemoteMode()) {
                LogUtil.logDebug("BillingLib", "handlePurchaseRemoteMode: Calling backend verify API for productId=" + productId + ", isRestore=" + isRestore);

                // Determine product type for backend
                int productType = 0; // UNKNOWN
                // Type code sent to the backend; an id in none of the sets stays 0.
                if (consumableIds.contains(productId)) {
                    productType = 1; // CONSUMABLE
                } else if (nonConsumableIds.contains(productId)) {
                    productType = 2; // NON_CONSUMABLE
                } else if (subscriptionIds.contains(productId)) {
                    productType = 3; // SUBSCRIPTION
                }

                // Call backend verify API
                IapApiClient.sendVerify(
                        purchase.getPurchaseToken(),
                        productId,
                        productType,
                        new VerifyCallback(this, productId, isRestore, purchase, productDetails, purchase.getPurchaseToken(), accumulator)
                );

            } else {
                // Processing in LOCAL mode
                LogUtil.logDebug("BillingLib", "handlePurchaseLocalMode: Verify success (LOCAL mode), productId=" + productId);
                // Null order ids become empty strings, so success callbacks never receive null
                // here.
                orderId = purchase.getOrderId() == null ? "" : purchase.getOrderId();
                //For Subscription
                if (subscriptionIds.contains(productId)) {
                    // Updates the stored expiry before revenue tracking and success reporting.
                    updateSubscriptionExpiry(purchase);
                    // Track subscription revenue for attribution
                    if (productDetails != null && isValidOrderId(purchase.getOrderId())) {
                        // Revenue uses the first pricing phase of the first offer, in major units.
                        // Example: 9990000 micros gives 9.99.
                        ProductDetails.PricingPhase pricingPhase = productDetails.getSubscriptionOfferDetails()
                                .get(0).getPricingPhases().getPricingPhaseList().get(0);
                        double priceAmount = pricingPhase.getPriceAmountMicros() / (double) 1000000;
                        AttrSdk.trackPurchaseRevenue(priceAmount, currencyCode);
                    }
                } else { //For inapp
                    if (productDetails != null && isValidOrderId(purchase.getOrderId())) {
                        // In-app revenue passes the Purchase as well as the price and currency.
                        double priceAmount = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / (double) 1000000;
                        AttrSdk.trackPurchaseRevenue(priceAmount, currencyCode, purchase);
                    }
                }

                // Call appropriate callback for LOCAL mode
                if (!isRestore) {
                    LogUtil.logInfo("handlePurchaseLocalMode: Purchase Success, productId=" + productId);
                    BillingSdk.onHandlePurchaseSuccess(productId, orderId, purchase.getPurchaseToken());
                } else {
                    // Restore mode - use accumulator for aggregated callback
                    if (accumulator != null) {
                        LogUtil.logInfo("Restore purchase success. productId=" + productId);
                        accumulator.successProductIds.add(productId);
                        // Add empty or actual values to keep lists aligned with productIds
                        accumulator.successOrderIds.add(orderId == null ? "" : orderId);
                        accumulator.successPurchaseTokens.add(purchase.getPurchaseToken());
                        // Counts this purchase as done for the batch; the last one triggers the
                        // aggregated report.
                        accumulator.onComplete.run();
                    }
                }

            }


        } else {
            // Purchase is not valid (pending, canceled, or failed)
            if (!isRestore) {
                // Purchase Flow - call immediately for each failed purchase
                int purchaseState = purchase.getPurchaseState();
                // Non-purchased items, such as pending ones, report their purchase-state value as
                // the failure code, not a billing response code.
                BillingSdk.onHandlePurchaseFailed(productId, purchaseState);
            } else {
                // Restore mode - use accumulator for aggregated callback
                if (accumulator != null) {
                    int responseCode = purchase.getPurchaseState();
                    LogUtil.logWarn("BillingLib", "Restore purchase failed. productId=" + productId + ", responseCode=" + responseCode);
                    // The purchase state is stored as the failure code; if this is the batch's
                    // only failure, that code reaches onHandleRestoreFailed.
                    accumulator.failedProductIds.add(productId);
                    accumulator.failedResponseCodes.add(responseCode);
                    accumulator.onComplete.run();
                }
            }
        }
    }

    public static boolean isValidOrderId(String orderId) {
        // Null or empty ids are rejected before the pattern is applied.
        if (orderId == null || orderId.isEmpty())
            return false;
        return orderIdPattern.matcher(orderId).matches();
    }

    /**
     * Completes LOCAL finalize after acknowledgement. On OK, a consumable is consumed next, and a
     * non-consumable or subscription reports success. Any other code reports failure with that
     * code.
     */
    public final void OnAcknowledgeResult(String productId, Purchase purchase, BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            // Acknowledge success
            LogUtil.logDebug("BillingLib", "handleFinalizeLocalMode: Acknowledge success for productId=" + productId);

            // Consume consumable products if needed
            if (consumableIds.contains(productId)) {
                // Consumable product - consume it as well
                consumePurchase(purchase, productId);
            } else {
                // Non-consumable or subscription - done
                LogUtil.logDebug("BillingLib", "handleFinalizeLocalMode: Non-consumable/Subscription finalize success for productId=" + productId);
                BillingSdk.onHandleConsumePurchaseSuccess(productId);
            }
        } else {
            // Acknowledge failed
            LogUtil.logWarn("BillingLib", "handleFinalizeLocalMode: Acknowledge failed for productId=" + productId + ", responseCode=" + billingResult.getResponseCode());
            BillingSdk.onHandleConsumePurchaseFailed(productId, billingResult.getResponseCode());
        }
    }

    /**
     * Shared helper for consuming a purchase in LOCAL mode.
     */
    public static void consumePurchase(Purchase purchase, String productId) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener consumeResponseListener = (consumeResult, s) -> {
            if (consumeResult.getResponseCode() == BillingResponseCode.OK) {
                // Consume success
                LogUtil.logDebug("BillingLib", "consumePurchaseLocal: Consume success for productId=" + productId);
                BillingSdk.onHandleConsumePurchaseSuccess(productId);
            } else {
                // Consume failed
                LogUtil.logWarn("BillingLib", "consumePurchaseLocal: Consume failed for productId=" + productId + ", responseCode=" + consumeResult.getResponseCode());
                BillingSdk.onHandleConsumePurchaseFailed(productId, consumeResult.getResponseCode());
            }
        };

        // Perform consume
        if (billingClient != null) {
            billingClient.consumeAsync(consumeParams, consumeResponseListener);
        } else {
            LogUtil.logWarn("BillingLib", "consumePurchaseLocal: BillingClient is null");
            BillingSdk.onHandleConsumePurchaseFailed(productId, -1);
        }
    }

    /**
     * Stores a new expiry for each subscription product on the purchase that has cached details,
     * adding one billing period. The start is the later of the purchase time and the stored
     * expiry. With no stored expiry (0), it starts from the purchase time. When the stored expiry
     * is later, the period is added to that expiry, so repeated calls keep extending.
     */
    public final void updateSubscriptionExpiry(Purchase purchase) {
        List<String> productIds = purchase.getProducts();
        for (String productId : productIds) {
            ProductDetails productDetails = (ProductDetails) subsProductDetails.get(productId);
            if (productDetails == null)
                continue;

            if (productDetails.getProductType().equals("subs")) {
                ProductDetails.PricingPhase pricingPhase = productDetails.getSubscriptionOfferDetails()
                        .get(0).getPricingPhases().getPricingPhaseList().get(0);

                // Taking the maximum keeps an earlier purchase time from moving a stored expiry
                // backwards.
                long nowTime = Math.max(purchase.getPurchaseTime(), getSubscribeExpiresTimeInMillis(productId));

                String subscriptionPeriod = pricingPhase.getBillingPeriod();

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getDefault());
                calendar.setTimeInMillis(nowTime);
                // Only these six period strings add time. Any other value leaves the calendar at
                // the start time, so the stored expiry then equals the start.
                switch (subscriptionPeriod) {
                    case "P1W":
                        // Adding to WEEK_OF_MONTH moves the time forward by whole weeks. Example:
                        // 1 adds 7 days and 4 adds 28 days.
                        calendar.add(Calendar.WEEK_OF_MONTH, 1);
                        break;
                    case "P4W":
                        calendar.add(Calendar.WEEK_OF_MONTH, 4);
                        break;
                    case "P1M":
                        calendar.add(Calendar.MONTH, 1);
                        break;
                    case "P3M":
                        calendar.add(Calendar.MONTH, 3);
                        break;
                    case "P6M":
                        calendar.add(Calendar.MONTH, 6);
                        break;
                    case "P1Y":
                        calendar.add(Calendar.YEAR, 1);
                        break;
                }
                long expiredTimeMillis = calendar.getTimeInMillis();
                String suffix = "_expire_time";
                // This key is the same one getSubscribeExpiresTimeInMillis reads.
                BaseSdk.setLongForKey(productId + suffix, expiredTimeMillis);
            }
        }
    }

}
