/*
 * Runs a one-shot payment dialog: it reads a PayModel from its arguments, creates an order on the
 * server, hands the signed order to the WeChat or Alipay SDK and then queries the order once to
 * decide between the success and failure screens. The view holds four layout groups (pay, in
 * progress, success, fail), and showGroup switches between them as each network or SDK callback
 * arrives. The in-flight order-creation call and the created order are kept in fields, so an SDK
 * success can start the status query and a key press can cancel the pending request. Each step
 * also reports a tracking event whose list holds the model's from value, a code, a message and the
 * channel.
 */
package app.pay.webview

import payment.EventBus
import tracking.EventTracker
import payment.OrderReadyEvent
import app.pay.PayUtils
import payment.FloatBus
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.mx.common.utils.ScreenUtils
import paylaunch.PayManager
import alipayreq.AliPayRequest
import paycallback.PayCallback
import selviria.pay.core.R
import selviria.pay.core.extra.BaseModel
import selviria.pay.core.extra.ChrysanthemumView
import selviria.pay.core.extra.Order
import selviria.pay.core.extra.PayModel
import wxpayreq.WeChatPayRequest
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

class PayDialogFragment : DialogFragment() {

    /**
     * Built once in onCreateView and reused, so a re-created view returns the same layout instead
     * of starting a second payment.
     */
    lateinit var contentView: View
    private lateinit var payGroup: Group
    private lateinit var ingGroup: Group
    private lateinit var successGroup: Group
    private lateinit var failGroup: Group
    lateinit var chrysanthemumView: ChrysanthemumView
    /**
     * Filled in onCreateView with exactly the four state groups; showGroup shows one of these and
     * hides the rest, so a group left out of this list would never be hidden.
     */
    private val groups = mutableListOf<Group>()
    private var model: PayModel? = null

    @SuppressLint("HandlerLeak")
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The single pending createOrder request; each pay path cancels it before replacing it, and a
     * key press on the dialog can cancel it too.
     */
    private var call: Call<BaseModel<Order>>? = null


    private fun init() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.custom_dialog_style)
        // A missing argument leaves model null, which onCreateView turns into a toast and an
        // immediate dismiss.
        model = arguments?.getParcelable<PayModel>("model")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Used only as the channel entry of tracking events: pay_way 3 gives "ali", and every
        // other value, including a null model, keeps "wx".
        var channel: String = "wx"
        // A local copy lets the null check in model?.let smart-cast, so model.pay_way can be read
        // below without safe calls.
        val model = model
        if (model?.pay_way == 3) {
            channel = "ali"
        }
        // The whole setup, tracking included, runs only on the first view creation, so the order
        // is created at most once per fragment instance.
        if (!this::contentView.isInitialized) {
            EventTracker.track("pt_s", listOf(this.model?.from, "", "", channel))
            contentView = inflater.inflate(R.layout.pay_dialog, container, false)
            payGroup = contentView.findViewById(R.id.pay_do_group)
            groups.add(payGroup)

            chrysanthemumView = contentView.findViewById(R.id.pay_ing_progress)
            chrysanthemumView.startSpinning(1000)
            ingGroup = contentView.findViewById(R.id.pay_ing_group)
            groups.add(ingGroup)
            successGroup = contentView.findViewById(R.id.pay_success_group)
            groups.add(successGroup)
            failGroup = contentView.findViewById(R.id.pay_fail_group)
            groups.add(failGroup)
            contentView.findViewById<View>(R.id.connect_dialog_close).setOnClickListener { dismissAllowingStateLoss() }
            contentView.findViewById<View>(R.id.pay_dialog_fail_close).setOnClickListener { dismissAllowingStateLoss() }
            // Both success controls post OrderReadyEvent after dismissing, while the fail controls
            // only dismiss.
            contentView.findViewById<View>(R.id.pay_dialog_success_close).setOnClickListener {
                dismissAllowingStateLoss()
                EventBus.post(OrderReadyEvent())
            }
            contentView.findViewById<View>(R.id.pay_fail_tips).setOnClickListener {
                EventTracker.track("pp_c", listOf(this.model?.from, "", "", channel))
                dismissAllowingStateLoss()
            }
            contentView.findViewById<View>(R.id.pay_success_tips).setOnClickListener {
                dismissAllowingStateLoss()
                EventBus.post(OrderReadyEvent())
            }

            EventTracker.track("pc_c", listOf(this.model?.from, "", "", channel))
            // The in-progress group is shown before the request starts; pay_way 1 goes to WeChat
            // and 3 to Alipay, and any other value leaves the spinner showing with no request
            // made.
            model?.let {
                showGroup(ingGroup)
                if (model.pay_way == 1) {
                    payWithWeChat(model)
                } else if (model.pay_way == 3) {
                    payWithAli(model)
                }
            } ?: run {
                Toast.makeText(activity, "非法参数", Toast.LENGTH_LONG).show()
                dismissAllowingStateLoss()
            }
        }
        return contentView
    }

    override fun onDestroy() {
        super.onDestroy()
        // A query still waiting to be sent is dropped with the dialog.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view may never have been inflated, for example when the dialog was dismissed early,
        // so the lateinit field is checked before use.
        if (this::chrysanthemumView.isInitialized) {
            chrysanthemumView.stopSpinning()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.attributes = it.attributes.apply {
                // The dialog spans the screen width minus 50dp, centred; a tap outside it does not
                // close it.
                width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(50f)
                gravity = Gravity.CENTER
            }
        }
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun payWithWeChat(model: PayModel) {
        // pay_way is written back into the model before it is sent, so createOrder receives the
        // channel that was chosen.
        model.pay_way = 1
        // If the client is missing, the fail state is shown and no order is created.
        if (!PayUtils.isWeChatInstalled()) {
            showGroup(failGroup)
            Toast.makeText(activity, "您还未安装微信客户端", Toast.LENGTH_LONG).show()
            EventTracker.track("p_rw_f", listOf(model.from, "client -200", "微信未安装", "wx"))
            return
        } else {
            EventTracker.track("os_r", listOf(model.from, "", "", "wx"))
            call?.cancel()
            call = PaySdk.payApi.createOrder(model)
            call?.enqueue(object : Callback<BaseModel<Order>> {
                override fun onFailure(call: Call<BaseModel<Order>>, t: Throwable) {
                    // A cancelled call also reaches onFailure; returning here keeps a deliberate
                    // cancel from showing the fail screen.
                    if (call.isCanceled) return
                    showGroup(failGroup)
                    Toast.makeText(activity, "网络错误", Toast.LENGTH_LONG).show()
                    EventTracker.track("p_rw_f", listOf(model.from, "-1", t.message, "wx"))
                }

                override fun onResponse(call: Call<BaseModel<Order>>, response: retrofit2.Response<BaseModel<Order>>) {
                    val code = response.body()?.code
                    val msg = response.body()?.msg
                    val result = response.body()?.data
                    // A null body also lands here, because a null code is not equal to 0; the
                    // tracked code is then the string "null".
                    if (code != 0) {
                        showGroup(failGroup)
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                        EventTracker.track("p_rw_f", listOf(model.from, code.toString(), msg, "wx"))
                        return
                    }
                    // Only an order whose own status is 0 is stored and sent to the SDK; a null
                    // data object falls through to the fail branch with the fallback message.
                    if (result?.status == 0) {
                        this@PayDialogFragment.order = result
                        EventTracker.track("os_ss", listOf(model.from, "", "", "wx"))
                        invokeWeChatSdk(result)
                    } else {
                        showGroup(failGroup)
                        Toast.makeText(activity, result?.msg ?: "未知错误", Toast.LENGTH_LONG).show()
                        EventTracker.track("p_rw_f", listOf(model.from, code.toString(), result?.msg ?: "未知错误", "wx"))
                    }
                }
            })
        }
    }


    private fun payWithAli(model: PayModel) {
        model.pay_way = 3
        call?.cancel()
        EventTracker.track("os_r", listOf(model.from, "", "", "ali"))
        call = PaySdk.payApi.createOrder(model)
        call?.enqueue(object : Callback<BaseModel<Order>> {
            override fun onFailure(call: Call<BaseModel<Order>>, t: Throwable) {
                if (call.isCanceled) return
                showGroup(failGroup)
                Toast.makeText(activity, "网络错误", Toast.LENGTH_LONG).show()
                EventTracker.track("p_rw_f", listOf(model.from, "-1", t.message, "ali"))
            }

            override fun onResponse(call: Call<BaseModel<Order>>, response: retrofit2.Response<BaseModel<Order>>) {
                val code = response.body()?.code
                val msg = response.body()?.msg
                val result = response.body()?.data
                // Mirrors the WeChat path, except that the install check is skipped and only the
                // sign field of the order is passed to the SDK.
                if (code != 0) {
                    showGroup(failGroup)
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                    return
                }

                if (result?.status == 0) {
                    this@PayDialogFragment.order = result
                    EventTracker.track("os_ss", listOf(model.from, "", "", "ali"))
                    EventTracker.track("p_r", listOf(this@PayDialogFragment.model?.from, "", "", "ali"))
                    AliPayRequest().run {
                        this.setSign(result.sign)
                        PayManager.pay(
                            this, activity, object : PayCallback {
                                override fun onSuccess(result: String?) {
                                    EventTracker.track("p_rw_ss", listOf(this@PayDialogFragment.model?.from, "", "", "ali"))
                                    // The status query is started from the stored order, which is
                                    // set just before the SDK is invoked, so it is present by the
                                    // time the SDK reports success.
                                    this@PayDialogFragment.order?.let { queryOrderStatus(it) }
                                }

                                override fun onFail(errno: Int, error: String?) {
                                    showGroup(failGroup)
                                    Toast.makeText(activity, error ?: "未知错误", Toast.LENGTH_LONG).show()
                                    EventTracker.track("p_rw_f", listOf(this@PayDialogFragment.model?.from, errno.toString(), error, "ali"))
                                }

                                override fun onError(errno: Int, error: String?) {
                                    showGroup(failGroup)
                                    Toast.makeText(activity, "支付宝支付错误:" + (error
                                        ?: "未知错误"), Toast.LENGTH_LONG).show()
                                    EventTracker.track("p_rw_f", listOf(this@PayDialogFragment.model?.from, errno.toString(), error, "ali"))

                                }

                                override fun onCancel() {
                                }

                            }
                        )
                    }

                } else {
                    showGroup(failGroup)
                    Toast.makeText(activity, result?.msg ?: "未知错误", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Set when the server accepts an order with status 0 and read by the SDK success callbacks to
     * start the status query.
     */
    private var order: Order? = null
    /**
     * Copies the server's signing fields into the WeChat request; the timestamp is turned into a
     * string before it is set.
     */
    private fun invokeWeChatSdk(result: Order) {
        EventTracker.track("p_r", listOf(this@PayDialogFragment.model?.from, "", "", "wx"))
        WeChatPayRequest().run {
            this.setPackageValue(result.pack)
            this.setNonceStr(result.nonce_str)
            this.setPartnerId(result.partner_id)
            this.setPrepayId(result.prepay_id)
            this.setSign(result.sign)
            this.setTimeStamp(result.timestamp.toString())
            // An empty app_id from the server falls back to PaySdk.PAY_APP_ID.
            this.setAppId(if (result.app_id.isNotEmpty()) result.app_id else PaySdk.PAY_APP_ID)
            PayManager.pay(this, activity, object : PayCallback {
                override fun onSuccess(result: String?) {
                    EventTracker.track("p_rw_ss", listOf(this@PayDialogFragment.model?.from, "", "", "wx"))
                    // The SDK's success alone does not show the success screen; the screen stays
                    // on the in-progress state until queryOrderStatus has the server's answer.
                    this@PayDialogFragment.order?.let { queryOrderStatus(it) }
                }

                override fun onFail(errno: Int, error: String?) {
                    showGroup(failGroup)
                    Toast.makeText(activity, "微信支付失败:" + (error ?: "未知错误"), Toast.LENGTH_LONG).show()
                    EventTracker.track("p_rw_f", listOf(this@PayDialogFragment.model?.from, errno.toString(), "微信支付失败:" + (error ?: "未知错误"), "wx"))
                }

                override fun onError(errno: Int, error: String?) {
                    showGroup(failGroup)
                    Toast.makeText(activity, error ?: "未知错误", Toast.LENGTH_LONG).show()
                    EventTracker.track("p_rw_f", listOf(this@PayDialogFragment.model?.from, errno.toString(), error ?: "未知错误", "wx"))
                }

                override fun onCancel() {
                }
            })
        }
    }

    // Queries the order once after a delay; a data status of 3 means the payment went through.
    private fun queryOrderStatus(order: Order) {
        // As in onCreateView, the channel is used only for tracking: 3 maps to "ali", anything
        // else to "wx".
        var channel = "wx"
        if (model?.pay_way == 3) {
            channel = "ali"
        }
        // The query runs 5000 ms after the SDK reports success, on the main looper, and onDestroy
        // removes it if the dialog goes away first.
        handler.postDelayed(
            {
                PaySdk.payApi
                    .queryOrder(order)?.enqueue(
                        object : Callback<JSONObject> {
                            override fun onFailure(call: Call<JSONObject>, t: Throwable) {
                                showGroup(failGroup)
                                t.printStackTrace()
                                EventTracker.track("p_f", listOf(model?.from, "server -404", "网络错误", channel))
                            }

                            override fun onResponse(call: Call<JSONObject>, response: retrofit2.Response<JSONObject>) {
                                // optInt yields 0 when error_code is absent, so a body without
                                // that key counts as a success here, while a null body yields a
                                // null code and goes to the fail branch.
                                val code = response.body()?.optInt("error_code")
                                val msg = response.body()?.optString("error_message")
                                if (code != 0) {
                                    Toast.makeText(activity, "订单查询失败：" + code + " : " + msg, Toast.LENGTH_LONG).show()
                                    showGroup(failGroup)
                                    EventTracker.track("p_f", listOf(model?.from, "server $code", msg, channel))
                                } else {
                                    val result = response.body()?.optJSONObject("data")
                                    // A missing status gives -1 and a missing data object gives
                                    // null; either way it differs from 3, so, for example, data
                                    // {"status":1} tracks "1" and shows fail, and no data tracks
                                    // "null".
                                    val dataCode: Int? = result?.optInt("status", -1)
                                    val paramMsg = result?.optString("msg", "") ?: ""

                                    if (dataCode != 3) {
                                        showGroup(failGroup)
                                        EventTracker.track("p_f", listOf(model?.from, dataCode.toString(), paramMsg, channel))
                                    } else {
                                        showGroup(successGroup)
                                        EventTracker.track("p_ss", listOf(model?.from, "", "", channel))
                                        // The price is reported only on the success path, after
                                        // the server has confirmed status 3.
                                        model?.let { FloatBus.report(it.price) }
                                    }
                                }
                            }
                        }
                    )
            }, 5000
        )
    }

    // Shows only the given group; the back key is swallowed while the success state is visible.
    private fun showGroup(group: Group) {
        for (item in groups) {
            item.visibility = if (item == group) View.VISIBLE else View.GONE
        }
        // The listener is replaced on every call and captures the group just shown, so
        // group.visibility is normally VISIBLE and a key press cancels the pending order call.
        // Returning false leaves the key to the dialog's default handling.
        dialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (successGroup.visibility == View.VISIBLE) return true
                if (group.visibility == View.VISIBLE) {
                    call?.cancel()
                }
                return false
            }
        })
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
    }

    /**
     * super.show throws IllegalStateException once the host's state has been saved; the fallback
     * commits the same add with state loss allowed so the dialog still appears.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        }
    }

    companion object Factory {
        private const val VALUE_ONE = 1

        /**
         * Stores the model under the "model" key that onCreate reads; passing null is allowed and
         * ends in the invalid-argument toast and dismiss.
         */
        fun newInstance(model: PayModel?): PayDialogFragment {
            return PayDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("model", model)
                }
            }
        }
    }
}
