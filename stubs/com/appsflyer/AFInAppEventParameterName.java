/*
 * Stand-in for the AppsFlyer SDK (the served 6.13.0 lacks the ad-revenue API the SDK calls): in-app event parameter names.
 */
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String CURRENCY = "af_currency";
    public static final String REVENUE = "af_revenue";
}
