/*
 * Static facade the SDK's parts use to log analytics events. It forwards to the analytics
 * manager, found once by class name the way AdManagerFactory finds ad managers; without one, the
 * event is dropped with a log line.
 */
package com.tellerio.gamesdk.core.thinkingdata;

import android.os.Bundle;

import com.tellerio.gamesdk.core.base.SdkComponents;

public class ThinkingDataSdk {
    private static final String TAG = "ThinkingDataSdk";
    private static final String MANAGER_CLASS = "com.tellerio.gamesdk.thinkingdata.ThinkingDataManager";

    private static IThinkingDataManager manager;
    private static boolean searched;

    private static synchronized IThinkingDataManager getManager() {
        if (!searched) {
            searched = true;
            manager = (IThinkingDataManager) SdkComponents.find(MANAGER_CLASS, TAG);
        }
        return manager;
    }

    public static void logEvent(String eventName, Bundle parameters) {
        IThinkingDataManager dataManager = getManager();
        if (dataManager != null) dataManager.logEvent(eventName, parameters);
    }
}
