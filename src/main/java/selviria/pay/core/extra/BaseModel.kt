package selviria.pay.core.extra

import com.google.gson.annotations.SerializedName

// 请求的基础返回参数
data class BaseModel<T>(
    @SerializedName("error_code")
    val code : Int,
    @SerializedName("error_message")
    val msg: String = "",
    val data: T)
