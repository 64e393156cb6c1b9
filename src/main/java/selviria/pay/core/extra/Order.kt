package selviria.pay.core.extra

import com.google.gson.annotations.SerializedName

// 返回的订单数据
data class Order(
    val status: Int = 1,
    val msg: String = "",
    val app_id:String = "",
    val partner_id: String = "",
    val prepay_id: String = "",
    @SerializedName("package")
    val pack: String = "",
    val timestamp: Long = 0,
    val sign: String = "",
    val order_no: String = "",
    val nonce_str: String = "")
