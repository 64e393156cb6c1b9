/*
 * Bridges a JavaScript call to the payment dialog: doPay parses the message text as JSON into a
 * PayModel and shows a PayDialogFragment in the held fragment's child fragment manager.
 */
package selviria.pay.core.extra

import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import app.pay.webview.PayDialogFragment
import selviria.web.ui.CommonJs

class PayJs(
        // 当 支付 订单的时候 需要
        private val fragment: Fragment) {

    // 支付 订单数据
    @JavascriptInterface
    fun doPay(msg: Any) {
        val model: PayModel = CommonJs.jsonParser().fromJson(msg.toString(), PayModel::class.java)
        val dialog: PayDialogFragment = PayDialogFragment.Factory.newInstance(model)
        dialog.show(fragment.childFragmentManager, "pay")
    }
}
