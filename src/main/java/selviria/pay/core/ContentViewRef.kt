/*
 * Wraps one PayDialogFragment's contentView as a bound mutable property reference, so get and set
 * act on that fragment and the metadata describes its getter.
 */
package selviria.pay.core

import android.view.View
import app.pay.webview.PayDialogFragment
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class ContentViewRef(receiver: PayDialogFragment) : MutablePropertyReference0(receiver) {
	override fun get(): Any? = (receiver as PayDialogFragment).contentView
	override val name: String get() = "contentView"
	override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(PayDialogFragment::class.java)
	override fun getSignature(): String = "getContentView()Landroid/view/View;"
	/**
	 * The value is cast to a non-null View, so passing null throws.
	 */
	override fun set(value: Any?) { (receiver as PayDialogFragment).contentView = value as View }
}
