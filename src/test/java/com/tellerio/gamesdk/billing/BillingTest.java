/*
 * Robolectric tests for BillingManager that install a PaidTestStore as StandInStore.current to
 * stand for the store and read results with await on UnityMessages. setUp resets BillingManager's
 * static config and caches and registers four products, but a test sees them only if it installs
 * the store; otherwise the default StandInStore is used. tearDown restores that default for the
 * next test. Payloads are '|'-separated, starting with the product id; several ids in one payload
 * are joined with '&'. The remote-mode tests run a GameServerStub and point the billing config at
 * the address its start() returns.
 */
package com.tellerio.gamesdk.billing;

import static com.tellerio.gamesdk.UnityMessages.await;
import static com.tellerio.gamesdk.UnityMessages.clear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.StandInStore;
import com.tellerio.gamesdk.core.base.BaseSdk;
import com.tellerio.gamesdk.core.billing.BillingMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashSet;

import gameserver.GameServerStub;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * BillingManager is a singleton whose config and caches are static, so they carry over between
     * tests unless setUp clears them.
     */
    private final BillingManager billing = BillingManager.getInstance();
    private final PaidTestStore store = new PaidTestStore();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseSdk.init(activity, false);
        // A new app run: nothing configured or loaded yet.
        BillingManager.billingConfigSet = false;
        BillingManager.billingConfig = null;
        BillingManager.inAppProductDetails.clear();
        BillingManager.subsProductDetails.clear();
        BillingManager.purchaseMap.clear();
        BillingManager.currencyCode = "";
        billing.setProductIds(new HashSet<>(), new HashSet<>(), new HashSet<>());
        // Prices are in micros: 990000 micros is 0.99.
        store.addInapp("gems", 990000, "$0.99");
        store.addInapp("noads", 2990000, "$2.99");
        store.addInapp("coins", 490000, "$0.49");
        store.addSubscription("vip", "P1M");
        // Clears setup messages so each await sees only the test's own results.
        clear();
    }

    @After
    public void tearDown() {
        // StandInStore.current is global, so it is reset after each test.
        StandInStore.current = new StandInStore();
    }

    private void loadInapp() {
        // Three '|'-separated groups; in these tests gems and coins are consumed, noads is
        // acknowledged and kept, and vip is queried as a subscription.
        billing.initBilling(activity, "gems&coins|noads|vip");
        billing.queryInappProductDetails();
        assertEquals("", await("OnQueryProductDetailsSuccess"));
        clear();
    }

    @Test
    public void unpaidStoreSellsNothing() {
        loadInapp();
        // Without the paid store there is no price, the purchase fails with code 2, and the mode
        // stays LOCAL.
        assertEquals("", billing.getLocalPrice("gems", true));
        billing.startBilling("gems");
        assertEquals("gems|2", await("OnHandlePurchaseFailed"));
        assertEquals(BillingMode.LOCAL.getValue(), billing.getBillingMode());
    }

    @Test
    public void purchaseThenConsumeAConsumable() {
        StandInStore.current = store;
        loadInapp();
        assertTrue(billing.isBillingClientReady());
        // true returns the store's formatted price; false returns the plain amount, 990000 micros
        // divided by 1,000,000, giving 0.99.
        assertEquals("$0.99", billing.getLocalPrice("gems", true));
        assertEquals("0.99", billing.getLocalPrice("gems", false));
        assertEquals("USD", billing.getCurrencyCode());
        assertEquals("A pack of gems", billing.getDescription("gems"));
        assertEquals("", billing.getDescription("unknown"));

        billing.startBilling("gems");
        // The payload is product id, order id and token; the order id ends in 0 because the store
        // held no purchases before this one.
        assertEquals("gems|GPA.1111-2222-3333-44440|tok-gems", await("OnHandlePurchaseSuccess"));
        billing.handleConsumePurchase("gems");
        assertEquals("gems", await("OnHandleConsumePurchaseSuccess"));
        // Consuming removes the purchase from the store.
        assertTrue(store.owned.isEmpty());
    }

    @Test
    public void nonConsumableIsAcknowledgedAndKept() {
        StandInStore.current = store;
        loadInapp();
        billing.startBilling("noads");
        await("OnHandlePurchaseSuccess");
        billing.handleConsumePurchase("noads");
        assertEquals("noads", await("OnHandleConsumePurchaseSuccess"));
        // Unlike gems, noads stays owned and is acknowledged instead of consumed.
        assertEquals(1, store.owned.size());
        assertTrue(store.owned.get(0).isAcknowledged());
    }

    @Test
    public void canceledPurchaseAndUnknownConsumeFail() {
        StandInStore.current = store;
        store.buyerCancels = true;
        loadInapp();
        billing.startBilling("gems");
        // A canceled checkout reports an empty product id with code 1; consuming a product that
        // was never bought reports -1.
        assertEquals("|1", await("OnHandlePurchaseFailed"));
        billing.handleConsumePurchase("gems");
        assertEquals("gems|-1", await("OnHandleConsumePurchaseFailed"));
    }

    @Test
    public void restoreReportsOwnedAndPendingTogether() throws Exception {
        StandInStore.current = store;
        // One purchased and two pending purchases; gems is added first, so its order id ends in 0.
        store.own("gems", PurchaseState.PURCHASED);
        store.own("noads", PurchaseState.PENDING);
        store.own("coins", PurchaseState.PENDING);
        loadInapp();
        billing.queryInappStates();
        assertEquals("gems|GPA.1111-2222-3333-44440|tok-gems", await("OnHandleRestoreSuccess"));
        // Both pending products are reported together in one failure, with code -4.
        assertEquals("noads&coins|-4", await("OnHandleRestoreFailed"));
    }

    @Test
    public void subscriptionExpiryIsOnePeriodAfterPurchase() {
        StandInStore.current = store;
        // A fixed purchase time makes the expected expiry computable below.
        store.purchaseTime = 1_767_225_600_000L;
        billing.initBilling(activity, "gems||vip");
        billing.querySubsProductDetails();
        assertEquals("", await("OnQueryProductDetailsSuccess"));
        billing.startBilling("vip");
        await("OnHandlePurchaseSuccess");
        Calendar expected = Calendar.getInstance();
        expected.setTimeInMillis(store.purchaseTime);
        // A P1M billing period adds one calendar month to the purchase time.
        expected.add(Calendar.MONTH, 1);
        assertEquals(expected.getTimeInMillis(), billing.getSubscribeExpiresTimeInMillis("vip"));
    }

    @Test
    public void remoteModeVerifiesAndFinalizesOnTheServer() throws Exception {
        GameServerStub server = new GameServerStub("app-key");
        try {
            billing.setBillingConfig(BillingMode.REMOTE.getValue(), server.start(), "game1", "app-key");
            assertEquals(BillingMode.REMOTE.getValue(), billing.getBillingMode());
            StandInStore.current = store;
            loadInapp();
            billing.startBilling("gems");
            assertEquals("gems|GPA.1111-2222-3333-44440|tok-gems", await("OnHandlePurchaseSuccess"));
            billing.handleConsumePurchase("gems");
            assertEquals("gems", await("OnHandleConsumePurchaseSuccess"));

            clear();
            billing.queryInappStates();
            // After the purchase is finalized, the restore query reports gems with the server's
            // code 409.
            assertEquals("gems|409", await("OnHandleRestoreFailed"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void remoteModeWithNoAppKeySendsTheVerifyUnsignedAndFails() throws Exception {
        GameServerStub server = new GameServerStub("app-key");
        try {
            // The empty app key leads the server, which was created with "app-key", to reject the
            // verify with 401.
            billing.setBillingConfig(BillingMode.REMOTE.getValue(), server.start(), "game1", "");
            StandInStore.current = store;
            loadInapp();
            billing.startBilling("gems");
            assertEquals("gems|401", await("OnHandlePurchaseFailed"));
        } finally {
            server.stop();
        }
    }
}
