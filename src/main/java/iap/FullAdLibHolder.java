/*
 * Listens to the billing client's connection. A query that found the client not ready only
 * started the connection and set BillingManager.queryState; once connected, that query runs
 * again, and a failed setup is reported as that query's failure.
 */
package iap;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.tellerio.gamesdk.billing.BillingManager;
import com.tellerio.gamesdk.core.billing.BillingSdk;

public class FullAdLibHolder implements BillingClientStateListener {
    public final BillingManager manager;

    public FullAdLibHolder(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int code = billingResult.getResponseCode();
        LogUtil.logDebug("BillingLib", "onBillingSetupFinished: " + code + ", queryState=" + BillingManager.queryState);
        boolean ok = code == BillingResponseCode.OK;
        switch (BillingManager.queryState) {
            case 3:
                if (ok) manager.queryInappDetails(); else BillingSdk.onQueryProductDetailsFailed(code);
                break;
            case 4:
                if (ok) manager.querySubsDetails(); else BillingSdk.onQueryProductDetailsFailed(code);
                break;
            case 6:
                if (ok) manager.queryInappStates(); else BillingSdk.onHandleRestoreFailed("", code);
                break;
            case 7:
                if (ok) manager.querySubsStates(); else BillingSdk.onHandleRestoreFailed("", code);
                break;
            default:
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        LogUtil.logWarn("BillingLib", "onBillingServiceDisconnected: the next call reconnects");
    }
}
