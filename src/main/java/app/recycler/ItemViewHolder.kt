/*
 * Base RecyclerView holder that keeps its bound item behind a soft reference. Setting a listener
 * installs a handler on itemView that forwards clicks with that item and the layout position. The
 * item may be null if setItem was never called or the reference was cleared.
 */
package app.recycler

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import java.lang.ref.SoftReference

abstract class ItemViewHolder<T>(
        itemView: View
) : RecyclerView.ViewHolder(itemView) {

    var itemRef: SoftReference<T>? = null
    open var clickListener: OnItemClickListener<T>? = null
        set(value) {
            itemView.setOnClickListener { dispatchClick(value, it) }
            field = value
        }

    var longClickListener: OnItemLongClickListener<T>? = null
        set(value) {
            itemView.setOnLongClickListener { dispatchLongClick(value, it) }
            field = value
        }

    open fun setItem(item: T) {
        itemRef = SoftReference(item)
    }

    private fun dispatchClick(listener: OnItemClickListener<T>?, v: View) {
        val li = listener ?: return
        li.onItemClick(itemRef?.get(), itemView, layoutPosition)
    }

    private fun dispatchLongClick(listener: OnItemLongClickListener<T>?, v: View): Boolean {
        // With no long-click listener set, the long press is still reported as consumed.
        val li = listener ?: return true
        return li.onItemLongClick(itemRef?.get(), itemView, layoutPosition)
    }
}
