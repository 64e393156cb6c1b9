// Stand-in for the pay SDK wrapper's launcher (billing service: WeChat Pay / Alipay, not served).
// Every payment answers unpaid (onFail) unless a test calls succeedNextPayment() first.
package paylaunch

import alipayreq.AliPayRequest
import android.app.Activity
import paycallback.PayCallback
import wxpayreq.WeChatPayRequest

object PayManager {
    private var succeedNext = false

    /** Test hook: the next payment reports success once. */
    fun succeedNextPayment() {
        succeedNext = true
    }

    fun pay(request: AliPayRequest, activity: Activity?, cb: PayCallback) = answer(cb)

    fun pay(request: WeChatPayRequest, activity: Activity?, cb: PayCallback) = answer(cb)

    private fun answer(cb: PayCallback) {
        if (succeedNext) {
            succeedNext = false
            cb.onSuccess("paid")
        } else {
            cb.onFail(-1, "未支付")
        }
    }
}
