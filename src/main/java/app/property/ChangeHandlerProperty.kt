package app.property

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 在值更改之前或之后调用自定义例程的抽象属性
 *
 *@param initialValue该属性的初始值 
 */
abstract class ChangeHandlerProperty<V>(initialValue: V) : ReadWriteProperty<Any?, V> {
    private var value: V = initialValue

    override fun getValue(thisRef: Any?, property: KProperty<*>): V = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        // Captured first so afterChange still gets the previous value.
        val oldValue = this.value
        // No equality check: assigning an equal value still runs both hooks.
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        this.value = value
        // Runs only when beforeChange allowed the change, after the new value is stored.
        afterChange(property, oldValue, value)
    }

    /**
     * 在属性值更改之前调用。
     * 返回true时新值才会赋给[property]属性，返回false则放弃本次更改。
     * 默认返回true。
     * @param property 正在修改的自定义类成员的描述
     * @param oldValue 属性参照值
     * @param newValue 要分配给属性的value值
     *
     */
    open fun beforeChange(property: KProperty<*>, oldValue: V, newValue: V): Boolean =
        true


    /**
     * 在新值分配给属性之后调用，默认不执行任何操作。
     *@param property 正在修改的自定义类成员的描述
     * @param oldValue 属性的参照值
     * @param newValue 已分配给属性的新值
     *
     */
    open fun afterChange(property: KProperty<*>, oldValue: V, newValue: V) {
    }
}
