/*
 * Retrofit calls that post a model as the request body, one creating an order and one querying it
 * back; the query answer is left as a raw JSONObject.
 */
package payment

import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import selviria.pay.core.extra.BaseModel
import selviria.pay.core.extra.Order
import selviria.pay.core.extra.PayModel

interface PayApi {
    @POST("api/pay/create_order")
    fun createOrder(@Body model: PayModel): Call<BaseModel<Order>>

    @POST("api/pay/query_order")
    fun queryOrder(@Body order: Order): Call<JSONObject>?
}
