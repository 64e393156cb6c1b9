/*
 * Base browser fragment that ties payment events to its web page. It exposes a PayJs object to the
 * page's JavaScript, finishes the host activity when an order-ready event arrives, and calls the
 * page's paySuccessUpdate handler each time FloatBus emits, ignoring the emitted value.
 */
package app.pay.webview

import payment.EventBus
import payment.FloatBus
import payment.OrderReadyEvent
import android.app.Activity
import androidx.annotation.CallSuper
import androidx.lifecycle.Observer
import app.browser.BrowserFragment
import selviria.pay.core.extra.PayJs
import wendu.dsbridge.DWebView

abstract class PayWebFragment : BrowserFragment() {

    private val payStateObserver = Observer<OrderReadyEvent>{
        closeActivity()
    }
    private val floatObserver = Observer<Float>{
        notifyPaySuccess()
    }

    override fun initWebView(it: DWebView) {
        super.initWebView(it)
        // observeForever is not tied to a lifecycle, so both observers stay active until onDestroy
        // removes them, and they keep this fragment reachable until then.
        EventBus.orderReady.observeForever(payStateObserver)
        FloatBus.liveData().observeForever(floatObserver)
    }

    override fun initViews() {
        super.initViews()
        getWebView()?.addJavascriptObject(PayJs(this), null)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.orderReady.removeObserver(payStateObserver)
        FloatBus.liveData().removeObserver(floatObserver)
    }

    @CallSuper
    open fun closeActivity() {
        val activity: Activity? = activity
        activity?.finish()
    }

    @CallSuper
    open fun notifyPaySuccess() {
        getWebView()?.callHandler("paySuccessUpdate", null)
    }

}
