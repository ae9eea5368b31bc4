/*
 * Receives the game server's answer to a finalize in REMOTE mode and reports it exactly once.
 */
package iap;

import com.tellerio.gamesdk.core.billing.BillingSdk;

import java.util.concurrent.atomic.AtomicBoolean;

import app.remotedata.RemoteDataCallback;

public class ConsumeCallback implements RemoteDataCallback {
    public final String productId;
    private final AtomicBoolean reported = new AtomicBoolean();

    public ConsumeCallback(String productId) {
        this.productId = productId;
    }

    @Override
    public void onResult(boolean success, int code, byte[] data) {
        if (!reported.compareAndSet(false, true)) {
            return;
        }
        if (success) {
            BillingSdk.onHandleConsumePurchaseSuccess(productId);
        } else {
            BillingSdk.onHandleConsumePurchaseFailed(productId, code);
        }
    }
}
