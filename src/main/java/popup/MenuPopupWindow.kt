/*
 * Inflates the menu layout without a parent and passes true for focusable, so the popup takes
 * input focus while it is shown.
 */
package popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.mx.welrorio.R

/** A small focusable popup holding the image menu; [menuType] is the menu kind its caller passes (only this one exists). */
class MenuPopupWindow(context: Context, val menuType: Int, width: Int, height: Int) :
    PopupWindow(LayoutInflater.from(context).inflate(R.layout.popup_image_menu, null), width, height, true) {

    fun findView(id: Int): View = contentView.findViewById(id)
}
