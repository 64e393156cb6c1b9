/*
 * Singleton holding payment settings; initialize must run first, since reading any lateinit field
 * before then throws UninitializedPropertyAccessException.
 */
package app.pay.webview

import payment.PayApi
import android.annotation.SuppressLint
import android.content.Context
import com.agile.frame.network.NetworkApi

@SuppressLint("StaticFieldLeak")
object PaySdk {

    @JvmStatic
    lateinit var context: Context
    @JvmStatic
    lateinit var PAY_APP_ID: String
    @JvmStatic
    lateinit var payApi: PayApi

    fun initialize(context: Context, pay_app_id: String, httpApi: NetworkApi, host: String) {
        // Stores the application context so the static field never holds an Activity.
        this.context = context.applicationContext
        this.PAY_APP_ID = pay_app_id
        this.payApi = httpApi.createService(PayApi::class.java, host)
    }
}
