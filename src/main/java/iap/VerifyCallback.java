/*
 * Receives the game server's verdict on one purchase in REMOTE mode and reports it exactly once.
 * A verified purchase is handled as LOCAL mode handles one (subscription expiry, revenue) and
 * reported as a purchase or, in a restore, added to the accumulator; a refused one is reported
 * with the server's code.
 */
package iap;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.tellerio.gamesdk.billing.BillingManager;
import com.tellerio.gamesdk.core.attribution.AttrSdk;
import com.tellerio.gamesdk.core.billing.BillingSdk;

import java.util.concurrent.atomic.AtomicBoolean;

import app.remotedata.RemoteDataCallback;

public class VerifyCallback implements RemoteDataCallback {
    public final BillingManager manager;
    public final String productId;
    public final boolean isRestore;
    public final Purchase purchase;
    public final ProductDetails productDetails;
    public final String purchaseToken;
    public final RestoreAccumulator accumulator;
    /**
     * compareAndSet lets only the first onResult through, even when two calls arrive on different
     * threads.
     */
    private final AtomicBoolean reported = new AtomicBoolean();

    public VerifyCallback(BillingManager manager, String productId, boolean isRestore, Purchase purchase,
                          ProductDetails productDetails, String purchaseToken, RestoreAccumulator accumulator) {
        this.manager = manager;
        this.productId = productId;
        this.isRestore = isRestore;
        this.purchase = purchase;
        this.productDetails = productDetails;
        this.purchaseToken = purchaseToken;
        this.accumulator = accumulator;
    }

    @Override
    public void onResult(boolean success, int code, byte[] data) {
        if (!reported.compareAndSet(false, true)) {
            return;
        }
        if (!success) {
            LogUtil.logWarn("BillingLib", "verify refused: productId=" + productId + ", code=" + code);
            // A restore with no accumulator only logs the refusal.
            if (!isRestore) {
                BillingSdk.onHandlePurchaseFailed(productId, code);
            } else if (accumulator != null) {
                // The product id and code go in at the same position, so the two failed lists stay
                // paired. onComplete runs after the adds, so it sees this entry.
                accumulator.failedProductIds.add(productId);
                accumulator.failedResponseCodes.add(code);
                accumulator.onComplete.run();
            }
            return;
        }
        // A null order id becomes "", which is what isValidOrderId checks and what is reported.
        String orderId = purchase.getOrderId() == null ? "" : purchase.getOrderId();
        boolean trackRevenue = productDetails != null && BillingManager.isValidOrderId(orderId);
        // The subscription expiry is updated whether or not revenue is tracked.
        if (BillingManager.subscriptionIds.contains(productId)) {
            manager.updateSubscriptionExpiry(purchase);
            if (trackRevenue) {
                // The price is the first offer's first pricing phase, in micros divided by
                // 1,000,000; for example, 4,990,000 micros gives 4.99.
                AttrSdk.trackPurchaseRevenue(productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases()
                        .getPricingPhaseList().get(0).getPriceAmountMicros() / (double) 1000000, BillingManager.currencyCode);
            }
        } else if (trackRevenue) {
            // One-time products also pass the Purchase itself to the revenue call.
            AttrSdk.trackPurchaseRevenue(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / (double) 1000000,
                    BillingManager.currencyCode, purchase);
        }
        // Revenue is tracked before this report, and for a restore too.
        if (!isRestore) {
            BillingSdk.onHandlePurchaseSuccess(productId, orderId, purchaseToken);
        } else if (accumulator != null) {
            // The three success lists grow together, one entry per verified purchase, before
            // onComplete counts it.
            accumulator.successProductIds.add(productId);
            accumulator.successOrderIds.add(orderId);
            accumulator.successPurchaseTokens.add(purchaseToken);
            accumulator.onComplete.run();
        }
    }
}
