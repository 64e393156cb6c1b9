/*
 * Declares the login and logout calls as Retrofit POSTs. The token, device and WeChat logins post
 * a JSON body, while quick login and both logouts post none. Answers parse into LoginResp or
 * LogoutResp.
 */
package api

import com.mx.user.quick.LoginResp
import com.mx.user.quick.LogoutResp
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginApi {
    @POST("api/user/login_token")
    fun loginWithToken(@Body body: JSONObject): Call<LoginResp>

    @POST("api/user/login_device")
    fun loginWithDeviceId(@Body body: JSONObject): Call<LoginResp>

    @POST("api/user/quick_login")
    fun quickLogin(): Call<LoginResp>

    @POST("api/user/login_wechat")
    fun loginWithWeChat(@Body body: JSONObject): Call<LoginResp>

    @POST("api/user/logout")
    fun logout(): Call<LogoutResp>

    @POST("api/user/logout_quick")
    fun logoutQuick(): Call<LogoutResp>
}
