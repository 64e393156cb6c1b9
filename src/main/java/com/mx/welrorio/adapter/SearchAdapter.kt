/*
 * Fills each item_search row from a SearchBean, showing its poiFieId and poiValueId in two text
 * views, with no click handling.
 */
package com.mx.welrorio.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mx.welrorio.R
import com.mx.welrorio.data.SearchBean

class SearchAdapter : BaseQuickAdapter<SearchBean, BaseViewHolder>(R.layout.item_search) {

    override fun convert(helper: BaseViewHolder, item: SearchBean) {

        helper.getView<TextView>(R.id.poi_field_id).setText(item.poiFieId)
        helper.getView<TextView>(R.id.poi_value_id).setText(item.poiValueId)

    }
}
