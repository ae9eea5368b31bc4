/*
 * Stand-in for the AppsFlyer SDK (the served 6.13.0 lacks the ad-revenue API the SDK calls): in-app event names.
 */
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
}
