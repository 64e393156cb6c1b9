/*
 * Binds RecommendEntity items shown inside a NewPop, with the name and the first image cropped to
 * a circle. A click logs a popup click and opens /app/scenery with the id, h5_url, name and
 * newState 1. If the popup is still added, it then stores isNew as true in the default MMKV and
 * dismisses the popup.
 */
package com.mx.welrorio.adapter

import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mx.common.FullScreenBaseActivity
import com.mx.welrorio.R
import com.mx.welrorio.data.RecommendEntity
import com.mx.welrorio.view.NewPop
import com.tencent.mmkv.MMKV
import com.bumptech.glide.Glide
import com.alibaba.android.arouter.launcher.ARouter
import tracking.EventTracker
import com.bumptech.glide.load.resource.bitmap.CircleCrop

/**
 * The popup is kept so a row click can check isAdded and dismiss it.
 */
class NewPopAdapter(var pop: NewPop) :
    BaseQuickAdapter<RecommendEntity, BaseViewHolder>(R.layout.item_new_pop) {
    override fun convert(helper: BaseViewHolder, item: RecommendEntity) {
        Log.e("---------->", "------>${item.name}")
        val picture = helper.getView<ImageView>(R.id.picture)
        helper.getView<TextView>(R.id.name).text = item.name
        // CircleCrop crops each image to a circle, and the same default picture covers loading and
        // failure.
        val options = RequestOptions.bitmapTransform(CircleCrop())
            .placeholder(R.mipmap.picture_default)
            .error(R.mipmap.picture_default)
        if (item.images.isNotEmpty()) {
            Glide.with(picture.context).load(item.images[0].url).apply(options)
                .into(picture)
        }
        helper.itemView.setOnClickListener {
            EventTracker.trackPopClick("")
            // The id is passed with withInt as an int, and newState is always 1.
            ARouter.getInstance().build("/app/scenery")
                .withInt("", item.id)
                .withString("url", item.h5_url)
                .withString("title",item.name)
                .withInt("newState", 1)
                .navigation(FullScreenBaseActivity.currentContext())
            // Store the isNew flag and close the popup if it is still shown
            if (pop.isAdded) {
                // With the ?. call, the write is skipped when defaultMMKV() returns null, but
                // dismiss still runs.
                MMKV.defaultMMKV()?.putBoolean("isNew",true)
                // The page is requested before dismiss, so the popup closes after navigation has
                // started.
                pop.dismiss()
            }
        }
    }
}
