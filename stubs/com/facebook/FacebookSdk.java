/*
 * Stand-in for the Facebook SDK (served only as AARs that Maven puts on no class path; sign-in is not rebuilt): the SDK's start, which the host app makes.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean initialized;

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
