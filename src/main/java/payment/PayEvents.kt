/*
 * Two keyed channels on LiveEventBus carry payment outcomes; each access looks its channel up by
 * key again, so every post and every observer meets the same channel.
 */
package payment

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.Observable

/** A paid order was closed by the user; the VIP page then finishes. */
class OrderReadyEvent

/** Order-ready events on the app's event bus (non-sticky for observeForever). */
object EventBus {
    val orderReady: Observable<OrderReadyEvent>
        get() = LiveEventBus.get("pay_order_ready", OrderReadyEvent::class.java)

    fun post(event: OrderReadyEvent) = orderReady.post(event)
}

/** Price of a confirmed payment on the app's event bus; the VIP page tells the web page. */
object FloatBus {
    /**
     * javaObjectType asks for the boxed java.lang.Float, the type the bus holds.
     */
    fun liveData(): Observable<Float> = LiveEventBus.get("pay_price", Float::class.javaObjectType)

    fun report(price: Float) = liveData().post(price)
}
