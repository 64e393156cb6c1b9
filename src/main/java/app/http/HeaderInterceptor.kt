/*
 * Adds a fixed set of headers to each request this OkHttp interceptor sees: the stored token as
 * Authorization, the platform, the version, the device identifiers, and the brand and model. It
 * then passes the rebuilt request down the chain.
 */
package app.http

import java.net.URLEncoder

import okhttp3.Interceptor
import okhttp3.Response

import device.DeviceInfo
import token.TokenStore

class HeaderInterceptor(
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain?): Response {
        val request = chain?.request()?.newBuilder()?.apply {
            val authstr = TokenStore.getToken()
            // When the stored token is empty, the Authorization header is left out entirely rather
            // than sent blank.
            if (authstr.isNotEmpty()) header("Authorization", authstr)
            header("Content-Encoding", "gzip")
            header("platform", "android")
            header("ver", DeviceInfo.getVersion()) //版本号
            header("udi", DeviceInfo.getUdi()) //设备id
            header("udiNew", DeviceInfo.getUdiNew()) //设备唯一标示
            // Brand and model are URL-encoded as UTF-8, so non-ASCII names become percent escapes
            // that a header value can carry.
            header("device_brand", URLEncoder.encode(DeviceInfo.getBrand(), "UTF-8"))
            header("device_model", URLEncoder.encode(DeviceInfo.getModel(), "UTF-8"))
            header("qid", DeviceInfo.getQid())
            header("extInfo", "")
        }?.build()
        if (chain != null && request != null) {
            chain.proceed(request.newBuilder().build())?.let { return it }
        }
        return Response.Builder().build()
    }
}
