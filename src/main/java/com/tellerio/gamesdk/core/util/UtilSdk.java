/*
 * Device facts the SDK records with its ad traces.
 */
package com.tellerio.gamesdk.core.util;

import android.app.ActivityManager;
import android.content.Context;

import com.tellerio.gamesdk.core.base.BaseSdk;

public class UtilSdk {

    /**
     * The device's total memory in MB, or 0 before BaseSdk.init has given a context.
     */
    public static int getTotalMemory() {
        Context context = BaseSdk.getContext();
        if (context == null) {
            return 0;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return (int) (memoryInfo.totalMem / (1024 * 1024));
    }
}
