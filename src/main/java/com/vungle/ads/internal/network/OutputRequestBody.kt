package com.vungle.ads.internal.network

import okhttp3.MediaType
import okhttp3.RequestBody
import r6.e_2
import r6.f_2

/**
 * Request body that sends the bytes already buffered in [output],
 * keeping the content type of the original [requestBody].
 */
class OutputRequestBody internal constructor(
    private val requestBody: RequestBody,
    private val output: e_2,
) : RequestBody() {
    /**
     * The media type comes from the wrapped body, so only the payload bytes are swapped, not its
     * declared type.
     */
    override fun contentType(): MediaType? = requestBody.contentType()

    override fun contentLength(): Long = output.W0()

    override fun writeTo(sink: f_2) {
        sink.t0(output.X0())
    }
}
