/*
 * Collects the outcome of each purchase of one restore; onComplete runs once per purchase and
 * reports when the last one is in.
 */
package iap;

import java.util.List;

public class RestoreAccumulator {
    public final List<String> successProductIds;
    public final List<String> successOrderIds;
    public final List<String> successPurchaseTokens;
    public final Runnable onComplete;
    public final List<String> failedProductIds;
    public final List<Integer> failedResponseCodes;

    public RestoreAccumulator(List<String> successProductIds, List<String> successOrderIds, List<String> successPurchaseTokens,
                              Runnable onComplete, List<String> failedProductIds, List<Integer> failedResponseCodes) {
        this.successProductIds = successProductIds;
        this.successOrderIds = successOrderIds;
        this.successPurchaseTokens = successPurchaseTokens;
        this.onComplete = onComplete;
        this.failedProductIds = failedProductIds;
        this.failedResponseCodes = failedResponseCodes;
    }
}
