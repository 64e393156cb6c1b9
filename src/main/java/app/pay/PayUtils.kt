/*
 * Lazily creates the WeChat client on the first install check, registers it with the pay app id
 * and keeps it in api; a value already in api is used as it is.
 */
package app.pay

import app.pay.webview.PaySdk
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** The WeChat OpenSDK client for the pay app id. */
object PayUtils {
    var api: IWXAPI? = null

    @JvmStatic
    fun isWeChatInstalled(): Boolean {
        val wx = api ?: WXAPIFactory.createWXAPI(PaySdk.context, PaySdk.PAY_APP_ID, true).also {
            it.registerApp(PaySdk.PAY_APP_ID)
            api = it
        }
        return wx.isWXAppInstalled
    }
}
