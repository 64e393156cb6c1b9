package popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

/** A small focusable popup menu inflated from a layout. */
class MenuPopupWindow(context: Context, layoutRes: Int, width: Int, height: Int) :
    PopupWindow(LayoutInflater.from(context).inflate(layoutRes, null), width, height, true) {

    fun findView(id: Int): View = contentView.findViewById(id)
}
