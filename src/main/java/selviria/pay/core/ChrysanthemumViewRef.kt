/*
 * Exposes one PayDialogFragment's chrysanthemumView as a bound mutable property reference. get and
 * set read and write that fragment's field, while name, owner and signature describe the property
 * for reflection.
 */
package selviria.pay.core

import app.pay.webview.PayDialogFragment
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import selviria.pay.core.extra.ChrysanthemumView

class ChrysanthemumViewRef(receiver: PayDialogFragment) : MutablePropertyReference0(receiver) {
	override fun get(): Any? = (receiver as PayDialogFragment).chrysanthemumView
	override val name: String get() = "chrysanthemumView"
	override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(PayDialogFragment::class.java)
	/**
	 * The getter's JVM name with its return type descriptor.
	 */
	override fun getSignature(): String = "getChrysanthemumView()Lselviria/pay/core/extra/ChrysanthemumView;"
	/**
	 * Accepts a ChrysanthemumView; null or any other type throws.
	 */
	override fun set(value: Any?) { (receiver as PayDialogFragment).chrysanthemumView = value as ChrysanthemumView }
}
