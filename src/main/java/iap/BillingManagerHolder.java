/*
 * Holds the one BillingManager, created when this class is first used and shared as a static
 * field.
 */
package iap;

import com.tellerio.gamesdk.billing.BillingManager;

public abstract class BillingManagerHolder {

    public static final BillingManager INSTANCE = new BillingManager();
}
