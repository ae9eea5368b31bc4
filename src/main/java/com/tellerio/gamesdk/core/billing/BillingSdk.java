/*
 * Carries billing outcomes to the game through CallbackManager.
 */
package com.tellerio.gamesdk.core.billing;

import com.tellerio.gamesdk.core.base.CallbackManager;

/**
 * Forwards each billing result, with its arguments unchanged and in order, to the CallbackManager
 * method of the same name, so billing managers have one entry point in the billing package.
 * Delivery is synchronous, and a result is dropped with a log line when no engine adapter was
 * found.
 */
public class BillingSdk {

    public static void onQueryProductDetailsSuccess() {
        CallbackManager.onQueryProductDetailsSuccess();
    }

    public static void onQueryProductDetailsFailed(int responseCode) {
        CallbackManager.onQueryProductDetailsFailed(responseCode);
    }

    /**
     * orderId and token reach the engine as given; nothing here checks or stores them.
     */
    public static void onHandlePurchaseSuccess(String productId, String orderId, String token) {
        CallbackManager.onHandlePurchaseSuccess(productId, orderId, token);
    }

    public static void onHandlePurchaseFailed(String productId, int responseCode) {
        CallbackManager.onHandlePurchaseFailed(productId, responseCode);
    }

    public static void onHandleConsumePurchaseSuccess(String productId) {
        CallbackManager.onHandleConsumePurchaseSuccess(productId);
    }

    public static void onHandleConsumePurchaseFailed(String productId, int responseCode) {
        CallbackManager.onHandleConsumePurchaseFailed(productId, responseCode);
    }

    /**
     * Restore reports use the same three strings as a purchase; only the callback name tells the
     * engine which one happened.
     */
    public static void onHandleRestoreSuccess(String productId, String orderId, String token) {
        CallbackManager.onHandleRestoreSuccess(productId, orderId, token);
    }

    public static void onHandleRestoreFailed(String productId, int responseCode) {
        CallbackManager.onHandleRestoreFailed(productId, responseCode);
    }
}
