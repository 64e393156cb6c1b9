/*
 * Binds RecommendEntity items to item_quanqiu rows with a name, a rank number and up to three
 * rounded images taken from each image's url. A row click works out the SVIP state from the stored
 * user info and logs it through trackItem with tag "7" and the id. A non-SVIP user on an item with
 * is_free == 2 is sent to the VIP page; every other click opens /app/scenery with h5_url and the
 * name.
 */
package com.mx.welrorio.adapter

import app.login.UserManager
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mx.common.FullScreenBaseActivity
import com.mx.welrorio.data.RecommendEntity
import com.bumptech.glide.Glide
import com.alibaba.android.arouter.launcher.ARouter
import tracking.EventTracker

class DomesticAdapter :
    BaseQuickAdapter<RecommendEntity, BaseViewHolder>(com.mx.welrorio.R.layout.item_quanqiu) {
    override fun convert(helper: BaseViewHolder, item: RecommendEntity) {
        val picture = helper.getView<ImageView>(com.mx.welrorio.R.id.picture)
        val picture2 = helper.getView<ImageView>(com.mx.welrorio.R.id.picture2)
        val picture3 = helper.getView<ImageView>(com.mx.welrorio.R.id.picture3)
        helper.getView<TextView>(com.mx.welrorio.R.id.name).text = item.name
        // adapterPosition is zero-based, so the row at position 0 shows rank 1 and position 4
        // shows 5.
        helper.getView<TextView>(com.mx.welrorio.R.id.rank).text = "${helper.adapterPosition + 1}"
        val options = RequestOptions.bitmapTransform(RoundedCorners(20)).placeholder(
            com.mx.welrorio.R.mipmap.picture_default
        ).error(com.mx.welrorio.R.mipmap.picture_default)
        // A recycled row may still show the pictures of the item it showed before.
        listOf(picture, picture2, picture3).forEach { Glide.with(it.context).clear(it) }
        if (item.images.isNotEmpty()) {
            // With 1 image only picture is filled, with 2 picture and picture2 are filled, and
            // with 3 or more all three are filled from indexes 0 to 2.
            if (item.images.size == 1) {
                Glide.with(picture.context).load(item.images[0].url).apply(options)
                    .into(picture)
            } else if (item.images.size == 2) {
                Glide.with(picture.context).load(item.images[0].url).apply(options)
                    .into(picture)
                Glide.with(picture.context).load(item.images[1].url).apply(options)
                    .into(picture2)
            } else {
                Glide.with(picture.context).load(item.images[0].url).apply(options)
                    .into(picture)
                Glide.with(picture.context).load(item.images[1].url).apply(options)
                    .into(picture2)
                Glide.with(picture.context).load(item.images[2].url).apply(options)
                    .into(picture3)
            }
        }
        // The listener is set again on every bind, so it always captures the current item.
        helper.itemView.setOnClickListener {
            var state = "0"
            // User info is read when the row is clicked, not when it is bound, so the state
            // follows the latest stored login.
            val userInfo = UserManager.getInstance().loadUserInfo()
            if (userInfo != null && userInfo.isIs_svip) {
                state = "1"
            }
            // The event list holds tag "7", the id as text and the state "0" or "1".
            EventTracker.trackItem("", listOf("7", "${item.id}", state))
            // Only the pair of non-SVIP and is_free == 2 leads to the VIP page. Any other is_free
            // value, or any SVIP user, goes to the scenery page.
            if (state == "0" && item.is_free == 2) {
                // The from extra carries the same "7" as the event tag.
                ARouter.getInstance().build("/module_mine/vip")
                    .withString("from", "7")
                    .navigation(FullScreenBaseActivity.currentContext())
            } else {
                ARouter.getInstance().build("/app/scenery")
                    .withString("url", item.h5_url)
                    .withString("title", item.name)
                    .navigation(FullScreenBaseActivity.currentContext())
            }
        }
    }
}
