/*
 * Builds Retrofit services over one shared OkHttp client, which is created once with the lazily
 * made singleton. Each createService call builds a fresh Retrofit around that client for the given
 * base address. A request passes HeaderInterceptor first and then GzipBodyInterceptor. Converters
 * try JSONObject first and fall back to Gson for every other type.
 */
package com.agile.frame.network

import android.os.Handler
import android.os.Looper
import app.http.HeaderInterceptor
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.BufferedSink
import okio.GzipSink
import okio.Okio
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type

/** Makes Retrofit services for a base address; every request goes through HeaderInterceptor, and its body is gzipped. */
class NetworkApi private constructor() {

    /**
     * Application interceptors run in the order they are added, so the headers are set before the
     * body is replaced with its gzipped form.
     */
    private val client = OkHttpClient.Builder().addInterceptor(HeaderInterceptor()).addInterceptor(GzipBodyInterceptor).build()

    fun <T> createService(service: Class<T>, baseUrl: String): T =
        Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client)
            // Answers reach the main thread, as Retrofit does by itself on Android.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(JsonObjectConverterFactory)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)

    /** Compresses a request's body with gzip, as HeaderInterceptor's Content-Encoding header says. */
    private object GzipBodyInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // Requests without a body, such as the GET for the tab list, pass through unchanged.
            val body = request.body() ?: return chain.proceed(request)
            // contentLength is not overridden, so OkHttp's default of -1 applies and the
            // compressed body is sent with an unknown length.
            val gzipped = object : RequestBody() {
                override fun contentType() = body.contentType()

                override fun writeTo(sink: BufferedSink) {
                    // Closing the buffered gzip sink when the block ends writes the gzip trailer,
                    // so the stream is complete.
                    Okio.buffer(GzipSink(sink)).use { body.writeTo(it) }
                }
            }
            // Keeps the method, URL and headers, and swaps in only the compressed body.
            return chain.proceed(request.newBuilder().method(request.method(), gzipped).build())
        }
    }

    /** org.json JSONObject as request body and as response type; other types go to Gson. */
    private object JsonObjectConverterFactory : Converter.Factory() {
        private val JSON = MediaType.get("application/json; charset=utf-8")

        /**
         * Retrofit asks factories in the order they were added, and null hands the type on to the
         * next one. This factory must come before Gson, which accepts any type.
         */
        override fun requestBodyConverter(
            type: Type, parameterAnnotations: Array<out Annotation>,
            methodAnnotations: Array<out Annotation>, retrofit: Retrofit
        ): Converter<*, RequestBody>? =
            if (type == JSONObject::class.java) Converter<JSONObject, RequestBody> { RequestBody.create(JSON, it.toString()) } else null

        /**
         * use closes the response body once its text has been read.
         */
        override fun responseBodyConverter(
            type: Type, annotations: Array<out Annotation>, retrofit: Retrofit
        ): Converter<ResponseBody, *>? =
            if (type == JSONObject::class.java) Converter<ResponseBody, JSONObject> { body -> body.use { JSONObject(it.string()) } } else null
    }

    companion object {
        val instance: NetworkApi by lazy { NetworkApi() }
    }
}
