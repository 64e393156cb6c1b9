package com.agile.frame.network

import android.os.Handler
import android.os.Looper
import app.http.HeaderInterceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type

/** Makes Retrofit services for a base address; every request goes through HeaderInterceptor. */
class NetworkApi private constructor() {

    private val client = OkHttpClient.Builder().addInterceptor(HeaderInterceptor()).build()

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

    /** org.json JSONObject as request body and as response type; other types go to Gson. */
    private object JsonObjectConverterFactory : Converter.Factory() {
        private val JSON = MediaType.get("application/json; charset=utf-8")

        override fun requestBodyConverter(
            type: Type, parameterAnnotations: Array<out Annotation>,
            methodAnnotations: Array<out Annotation>, retrofit: Retrofit
        ): Converter<*, RequestBody>? =
            if (type == JSONObject::class.java) Converter<JSONObject, RequestBody> { RequestBody.create(JSON, it.toString()) } else null

        override fun responseBodyConverter(
            type: Type, annotations: Array<out Annotation>, retrofit: Retrofit
        ): Converter<ResponseBody, *>? =
            if (type == JSONObject::class.java) Converter<ResponseBody, JSONObject> { body -> body.use { JSONObject(it.string()) } } else null
    }

    companion object {
        val instance: NetworkApi by lazy { NetworkApi() }
    }
}
