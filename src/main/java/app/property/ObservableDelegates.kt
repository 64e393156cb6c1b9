/*
 * Factory functions for property delegates. notNull returns a NotNullProperty. observable and
 * vetoable subclass ChangeHandlerProperty and route the caller's lambda into afterChange or
 * beforeChange.
 */
package app.property

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object ObservableDelegates {

    /** 返回一个ReadWriteProperty,它的值必须是非空的. */
    fun <T : Any> notNull(): ReadWriteProperty<Any?, T> = NotNullProperty()

    /** 返回一个观察值更改的ReadWriteProperty。在给定的初始值被指定后调用onChange回调. */
    inline fun <T> observable(
        initialValue: T,
        crossinline onChange: (property: KProperty<*>, oldValue: T, newValue: T) -> Unit
    ): ReadWriteProperty<Any?, T> {
        return object : ChangeHandlerProperty<T>(initialValue) {
            /**
             * onChange runs only after the new value is stored, so it sees both the old and new
             * values but cannot stop the write.
             */
            override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) =
                onChange(property, oldValue, newValue)
        }
    }

    /**
     * 返回一个ReadWriteProperty，它允许通过一个回调调用来控制值的更改。
     */
    inline fun <T> vetoable(
        initialValue: T,
        crossinline onChange: (property: KProperty<*>, oldValue: T, newValue: T) -> Boolean
    ): ReadWriteProperty<Any?, T> {
        return object : ChangeHandlerProperty<T>(initialValue) {
            /**
             * If onChange returns false, setValue returns early, keeping the old value and
             * skipping afterChange.
             */
            override fun beforeChange(property: KProperty<*>, oldValue: T, newValue: T): Boolean =
                onChange(property, oldValue, newValue)
        }
    }
}
