/*
 * Finds the remote-data implementation at run time by class name, the way AdManagerFactory finds
 * ad managers. Returns null while no implementation is present; RemoteDataSdk handles that.
 */
package com.tellerio.gamesdk.core.data.remote;

import com.tellerio.gamesdk.core.base.SdkComponents;

public class RemoteDataManagerFactory {
    private static final String TAG = "RemoteDataManagerFactory";
    private static final String MANAGER_CLASS = "app.remotedata.RemoteDataManagerImpl";

    public static IRemoteDataManager getRemoteDataManager() {
        return (IRemoteDataManager) SdkComponents.find(MANAGER_CLASS, TAG);
    }
}
