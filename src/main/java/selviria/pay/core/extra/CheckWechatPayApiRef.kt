/*
 * Exposes one PayUtils instance's api field of type IWXAPI as a bound mutable property reference,
 * with getter metadata for reflection.
 */
package selviria.pay.core.extra

import app.pay.PayUtils
import com.tencent.mm.opensdk.openapi.IWXAPI
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class CheckWechatPayApiRef(receiver: PayUtils) : MutablePropertyReference0(receiver) {
	override fun get(): Any? = (receiver as PayUtils).api
	override val name: String get() = "api"
	override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(PayUtils::class.java)
	override fun getSignature(): String = "getApi()Lcom/tencent/mm/opensdk/openapi/IWXAPI;"
	/**
	 * The cast is nullable, so null is stored while any non-IWXAPI value throws.
	 */
	override fun set(value: Any?) { (receiver as PayUtils).api = value as IWXAPI? }
}
