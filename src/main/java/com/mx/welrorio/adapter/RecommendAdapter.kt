/*
 * Binds each RecommendEntity to an item_recommend row. The name goes into a text view, and up to
 * three of the item's image URLs are loaded through Glide into three picture slots, with rounded
 * corners and a default picture. Each bind first clears all three slots. Tapping a row records a
 * tracking event carrying the item id. It then uses ARouter on the top activity to open either the
 * VIP page or the scenery page, which gets the item's h5_url and name.
 */
package com.mx.welrorio.adapter

import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mx.common.FullScreenBaseActivity
import com.mx.welrorio.R
import com.mx.welrorio.data.RecommendEntity
import com.bumptech.glide.Glide
import tracking.EventTracker
import app.login.UserManager

class RecommendAdapter : BaseQuickAdapter<RecommendEntity, BaseViewHolder>(
    R.layout.item_recommend
) {

    override fun convert(helper: BaseViewHolder, item: RecommendEntity) {


        val mPicture = helper.getView<ImageView>(R.id.picture)
        val mPicture2 = helper.getView<ImageView>(R.id.picture2)
        val mPicture3 = helper.getView<ImageView>(R.id.picture3)

        helper.getView<TextView>(R.id.name).setText(item.name)
        // RoundedCorners takes its radius in pixels, so the corners are 20 px at any screen
        // density; the same options serve all three slots.
        var options = RequestOptions.bitmapTransform(RoundedCorners(20))
            .placeholder(R.mipmap.picture_default)
            .error(R.mipmap.picture_default)
        // A recycled row may still show the pictures of the item it showed before.
        listOf(mPicture, mPicture2, mPicture3).forEach { Glide.with(it.context).clear(it) }
        // An empty list leaves every slot cleared. Size 2 fills picture and picture2, and size 1
        // fills only picture. Any other size, for example 5, fills the three slots from indices 0
        // to 2 and ignores the rest.
        if (item.images.isNotEmpty()){
            if (item.images.size == 2){
                Glide.with(mPicture.context)
                    .load(item.images[0].url).apply(options).into(mPicture)

                Glide.with(mPicture.context)
                    .load(item.images[1].url).apply(options).into(mPicture2)
            }
            else if (item.images.size == 1){
                Glide.with(mPicture.context)
                    .load(item.images[0].url).apply(options).into(mPicture)
            }
            else{
                Glide.with(mPicture.context)
                    .load(item.images[0].url).apply(options).into(mPicture)

                Glide.with(mPicture.context)
                    .load(item.images[1].url).apply(options).into(mPicture2)

                Glide.with(mPicture.context)
                    .load(item.images[2].url).apply(options).into(mPicture3)
            }
        }

        helper.itemView.setOnClickListener {
            // A missing user info or a null svip flag counts as not svip.
            var isVip = UserManager.getInstance().loadUserInfo()?.isIs_svip?:false
            var vipStat = if (isVip)  "" else ""
            EventTracker.track("", "", listOf("6", "${item.id}", vipStat))
            if(vipStat =="0" && item.is_free ==2){
                // The from value 6 is the same as the first value sent with the tracking event
                // above.
                ARouter.getInstance().build("/module_mine/vip").
                withString("from","6").
                    navigation(FullScreenBaseActivity.getTopActivity())
            }
            else
                ARouter.getInstance().build("/app/scenery").withString("url",item.h5_url).
            withString("title",item.name).
            navigation(FullScreenBaseActivity.getTopActivity())
        }
    }
}
