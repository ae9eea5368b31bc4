/*
 * Finds the remote-data implementation at run time by class name, the way AdManagerFactory finds
 * ad managers. Returns null while no implementation is present; RemoteDataSdk handles that.
 */
package com.tellerio.gamesdk.core.data.remote;

import android.util.Log;

public class RemoteDataManagerFactory {
    private static final String TAG = "RemoteDataManagerFactory";
    private static final String MANAGER_CLASS = "app.remotedata.RemoteDataManagerImpl";

    public static IRemoteDataManager getRemoteDataManager() {
        try {
            return (IRemoteDataManager) Class.forName(MANAGER_CLASS).getDeclaredMethod("getInstance").invoke(null);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "Class not found: " + MANAGER_CLASS);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Failed to load RemoteDataManager from class: " + MANAGER_CLASS, e);
        }
        return null;
    }
}
