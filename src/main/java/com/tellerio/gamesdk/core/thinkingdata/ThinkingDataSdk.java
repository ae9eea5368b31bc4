/*
 * Static facade the SDK's parts use to log analytics events. It forwards to the analytics
 * manager, found once by class name the way AdManagerFactory finds ad managers; without one, the
 * event is dropped with a log line.
 */
package com.tellerio.gamesdk.core.thinkingdata;

import android.os.Bundle;
import android.util.Log;

public class ThinkingDataSdk {
    private static final String TAG = "ThinkingDataSdk";
    private static final String MANAGER_CLASS = "com.tellerio.gamesdk.thinkingdata.ThinkingDataManager";

    private static IThinkingDataManager manager;
    private static boolean searched;

    private static synchronized IThinkingDataManager getManager() {
        if (!searched) {
            searched = true;
            try {
                manager = (IThinkingDataManager) Class.forName(MANAGER_CLASS).getDeclaredMethod("getInstance").invoke(null);
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "ThinkingDataManager not found: " + MANAGER_CLASS, e);
            }
        }
        return manager;
    }

    public static void logEvent(String eventName, Bundle parameters) {
        IThinkingDataManager dataManager = getManager();
        if (dataManager != null) dataManager.logEvent(eventName, parameters);
    }
}
