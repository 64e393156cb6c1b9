/*
 * Returns null when nothing was set, when null was set, or after the referent has been collected.
 * Setting null drops the reference instead of wrapping it.
 */
package com.agile.frame.base.router

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** Property delegate that holds its value weakly. */
class WeakRef<T> : ReadWriteProperty<Any?, T?> {
    private var ref: WeakReference<T>? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = ref?.get()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        ref = value?.let { WeakReference(it) }
    }
}
