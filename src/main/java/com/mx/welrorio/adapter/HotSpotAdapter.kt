/*
 * Binds each RecommendEntity to a row showing its name, its description and its first image with
 * rounded corners. A tap reports a tracking event and then opens either the VIP page or the
 * scenery page.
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
import com.mx.welrorio.R
import com.mx.welrorio.data.RecommendEntity
import com.bumptech.glide.Glide
import com.alibaba.android.arouter.launcher.ARouter
import tracking.EventTracker

class HotSpotAdapter : BaseQuickAdapter<RecommendEntity, BaseViewHolder>(R.layout.item_hot_spot) {
    override fun convert(helper: BaseViewHolder, item: RecommendEntity) {
        val picture = helper.getView<ImageView>(R.id.picture)
        helper.getView<TextView>(R.id.name).text = item.name
        helper.getView<TextView>(com.mx.user.R.id.content).text = item.describe
        // The placeholder and the error image are the same default picture, and the corner radius
        // of 20 is in pixels.
        val options = RequestOptions.bitmapTransform(RoundedCorners(20)).placeholder(
            R.mipmap.picture_default
        ).error(R.mipmap.picture_default)
        // Items without images start no Glide load.
        if (item.images.isNotEmpty()) {
            Glide.with(picture.context).load(item.images[0].url)
                .apply(options)
                .into(picture)
        }
        helper.itemView.setOnClickListener {
            var state = ""
            // The user is read at tap time, so a login after binding is seen.
            val userInfo = UserManager.getInstance().loadUserInfo()
            if (userInfo != null && userInfo.isIs_svip) {
                state = ""
            }
            // The event carries "2", the item's id and the state, in that order.
            EventTracker.trackWithSource("", "", listOf("2", "${item.id}", state))
            if (state == "0" && item.is_free == 2) {
                ARouter.getInstance().build("/module_mine/vip")
                    .withString("from", "2")
                    .navigation(FullScreenBaseActivity.currentContext())
            } else {
                // Passes the item's h5_url as "url" and its name as "title". The page is navigated
                // from the resumed activity, or from the application when none is known.
                ARouter.getInstance().build("/app/scenery")
                    .withString("url", item.h5_url)
                    .withString("title", item.name)
                    .navigation(FullScreenBaseActivity.currentContext())
            }
        }
    }
}
