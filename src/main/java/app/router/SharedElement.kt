/*
 * Pairs a view with the name it uses as a shared element.
 */
package app.router

import android.view.View

data class SharedElement(
    var view: View,
    var transitionName: String,
)
