/*
 * Binds each HotSpotEntity to an item_choiceness row. It sets the name and went_num texts and
 * loads up to three images with rounded corners, using the same default picture as placeholder and
 * error image. A row click logs an event with the item id. It then routes through ARouter to
 * /app/details with the id, name and describe, starting from
 * FullScreenBaseActivity.currentContext().
 */
package com.mx.welrorio.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mx.common.FullScreenBaseActivity
import com.mx.welrorio.data.HotSpotEntity
import com.bumptech.glide.Glide
import com.alibaba.android.arouter.launcher.ARouter
import tracking.EventTracker

class ChoicenessAdapter :
    BaseQuickAdapter<HotSpotEntity, BaseViewHolder>(com.mx.welrorio.R.layout.item_choiceness) {
    /**
     * BaseQuickAdapter calls this on every bind, including rebinds of recycled rows. That is why
     * the texts are overwritten and all three pictures are cleared before new loads start.
     */
    override fun convert(helper: BaseViewHolder, item: HotSpotEntity) {
        val picture = helper.getView<ImageView>(com.mx.welrorio.R.id.picture)
        val picture2 = helper.getView<ImageView>(com.mx.welrorio.R.id.picture2)
        val picture3 = helper.getView<ImageView>(com.mx.welrorio.R.id.picture3)
        helper.getView<TextView>(com.mx.welrorio.R.id.name).text = item.name
        // went_num goes through a string template, so 12 shows as "12". Passing an Int straight to
        // TextView.setText would be read as a string resource id.
        helper.getView<TextView>(com.mx.welrorio.R.id.num).text = "${item.went_num}"
        // RoundedCorners(20) rounds each corner by 20 pixels, and the default mipmap shows both
        // while an image loads and after a load fails.
        val options = RequestOptions.bitmapTransform(RoundedCorners(20)).placeholder(
            com.mx.welrorio.R.mipmap.picture_default
        ).error(com.mx.welrorio.R.mipmap.picture_default)
        // A recycled row may still show the pictures of the item it showed before.
        listOf(picture, picture2, picture3).forEach { Glide.with(it.context).clear(it) }
        // Fill up to three picture slots from the item's images
        if (item.images.isNotEmpty()) {
            // Image counts map to slots: 1 fills picture only, 2 fills picture and picture2, and 3
            // or more fills all three and skips anything past index 2. With an empty list, all
            // three slots stay cleared.
            if (item.images.size == 1) {
                Glide.with(picture.context).load(item.images[0]).apply(options)
                    .into(picture)
            } else if (item.images.size == 2) {
                Glide.with(picture.context).load(item.images[0]).apply(options)
                    .into(picture)
                Glide.with(picture.context).load(item.images[1]).apply(options)
                    .into(picture2)
            } else {
                Glide.with(picture.context).load(item.images[0]).apply(options)
                    .into(picture)
                Glide.with(picture.context).load(item.images[1]).apply(options)
                    .into(picture2)
                Glide.with(picture.context).load(item.images[2]).apply(options)
                    .into(picture3)
            }
        }
        // The listener is replaced on each bind, so a click always acts on the item currently
        // bound to this row.
        helper.itemView.setOnClickListener {
            EventTracker.track("", listOf(null, "${item.id}"))
            // Every extra is sent as a string, so the id is turned into text with a template.
            ARouter.getInstance().build("/app/details")
                .withString("", "${item.id}")
                .withString("title", item.name)
                .withString("describe", item.describe)
                .navigation(FullScreenBaseActivity.currentContext())
        }
    }
}
