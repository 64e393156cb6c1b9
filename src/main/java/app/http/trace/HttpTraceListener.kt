/*
 * Declares callbacks that receive traced OkHttp traffic: the outgoing Request with its body text,
 * and response details such as status, headers, URL and timing.
 */
package app.http.trace

import okhttp3.MediaType
import okhttp3.Request

interface HttpTraceListener {

    fun reportResponse(
        chainMs: Long,
        isSuccessful: Boolean,
        code: Int,
        headers: String,
        segments: MutableList<String>,
        message: String,
        responseUrl: String
    )

    fun reportRequest(request: Request)

    fun reportRequestBody(
        request: Request,
        bodyString: String
    )

    /**
     * Unlike reportResponse, this also carries the content type and body text, and either may be
     * null.
     */
    fun reportResponseBody(
        chainMs: Long,
        isSuccessful: Boolean,
        code: Int,
        headers: String,
        contentType: MediaType?,
        bodyString: String?,
        segments: MutableList<String>,
        message: String,
        responseUrl: String
    )
}
