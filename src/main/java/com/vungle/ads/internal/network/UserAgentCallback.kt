/*
 * Handles a user-agent lookup result: a null logs an error and changes nothing, while a string
 * ends and logs the timing metric, then is stored on the client.
 */
package com.vungle.ads.internal.network

import F.b_2
import com.vungle.ads.ErrorLogger
import com.vungle.ads.MetricsLogger
import com.vungle.ads.UaMetric
import com.vungle.ads.internal.util.Logger

/**
 * Receives the resolved user agent, records the timing metric and stores it on the client.
 */
class UserAgentCallback internal constructor(
    private val uaMetric: UaMetric,
    private val vungleApiClient: VungleApiClient,
) : b_2<String?> {
    override fun accept(result: String?) {
        if (result == null) {
            Logger.e(
                "VungleApiClient",
                "Cannot Get UserAgent. Setting Default Device UserAgent",
            )
            ErrorLogger().logErrorNoReturnValue()
            return
        }

        // Marked before logging so the logged metric holds the end time.
        uaMetric.markEnd()
        MetricsLogger.logMetric(uaMetric)
        vungleApiClient.uaString = result
    }
}
