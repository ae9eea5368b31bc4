/*
 * Contract of an analytics manager.
 */
package com.tellerio.gamesdk.core.thinkingdata;

import android.app.Activity;
import android.os.Bundle;

public interface IThinkingDataManager {
    /**
     * debugMode is passed only at init; no other method here takes it.
     */
    void init(Activity activity, String appId, String serverUrl, boolean debugMode);
    void boundAccountId(String accountId);
    void unboundAccountId();
    String getDistinctId();
    void logEvent(String eventName);
    void logEvent(String eventName, Bundle parameters);
    /**
     * Takes the event's properties as JSON text, where the overload above takes a Bundle and the
     * one-argument form takes none.
     */
    void logEvent(String eventName, String propertiesJson);
    void setPublicProperty(String propertyName, String propertyValue);
    void setUserProperty(String propertyName, String propertyValue);
}
