/*
 * Finds one of the SDK's pluggable parts by class name through its static getInstance, the way
 * AdManagerFactory finds ad managers, so the core depends only on the parts that are present.
 */
package com.tellerio.gamesdk.core.base;

import android.util.Log;

public final class SdkComponents {

    /** The part's shared instance, or null (with a log line) when it is absent or cannot load. */
    public static Object find(String className, String tag) {
        try {
            return Class.forName(className).getDeclaredMethod("getInstance").invoke(null);
        } catch (ClassNotFoundException e) {
            Log.d(tag, "Class not found: " + className);
        } catch (ReflectiveOperationException e) {
            Log.e(tag, "Failed to load " + className, e);
        }
        return null;
    }
}
