package app.recycler

import android.view.View

/**
 * data may be null once the holder's soft item reference is cleared.
 */
interface OnItemClickListener<T> {

    /**
     * item 被点击时回调
     *
     * @param data  列表项
     * @param view  事件源
     * @param position 列表项索引
     */
    fun onItemClick(data:T?, view: View, position: Int)
}
