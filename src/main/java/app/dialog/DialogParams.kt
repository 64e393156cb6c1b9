/*
 * Open, mutable holder for a nullable integer code and text label.
 */
package app.dialog

open class DialogParams {
    var code: Int? = 0
    var label: String? = ""

}
