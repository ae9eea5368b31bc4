/*
 * Where purchases are checked: LOCAL on the device alone (the default), REMOTE by the game's
 * server.
 */
package com.tellerio.gamesdk.core.billing;

public enum BillingMode {
    LOCAL(0),
    REMOTE(1);

    private final int value;

    BillingMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The mode with this value; any unknown value is LOCAL. */
    public static BillingMode fromValue(int value) {
        return value == REMOTE.value ? REMOTE : LOCAL;
    }
}
