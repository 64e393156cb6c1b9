/*
 * Functional interface that maps a property's value and its KProperty to a D.
 */
package app.property

import kotlin.SinceKotlin
import kotlin.reflect.KProperty

@SinceKotlin("1.4")
fun interface PropertyMapper<T, D> {
    fun map(value: T, property: KProperty<*>): D
}
