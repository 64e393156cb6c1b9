package app.recycler

import android.view.View

/**
 * The default implementation returns true, consuming every long press.
 */
interface OnItemLongClickListener<T> {

    /**
     * item 被长按了
     *
     * @param data  列表项
     * @param view 事件源
     * @param position 列表项索引
     * @return true 长按事件被消费 ，false 长按事件没有被消费
     */
    fun onItemLongClick(data:T?, view: View, position: Int): Boolean = true
}
