/*
 * Adapter that shows TabEntityItem entries in fixed-size cells, loading each image URL through
 * Glide and showing the name. A click reads the item from the view tag and reports it to
 * clickListener.
 */
package app.recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView

import com.mx.common.BaseApplication
import com.mx.welrorio.data.TabEntityItem
import com.mx.welrorio.mine.R

import com.mx.common.utils.ScreenUtils

import com.bumptech.glide.Glide

class TabAdapter(_data: List<TabEntityItem>) : RecyclerView.Adapter<TabAdapter.TabViewHolder>() {

    var items = _data
    lateinit var itemData: TabEntityItem
    /**
     * Each cell is a quarter of the screen width after 24dp is removed. For example, if
     * dpToPx(24f) gave 72 on a 1080px-wide screen, each cell would be (1080 - 72) / 4 = 252 wide.
     */
    val itemWidth =
        (ScreenUtils.getScreenWidth(BaseApplication.getContext()) - ScreenUtils.dpToPx(24f)) / 4
    val itemHeight = ScreenUtils.dpToPxInt(80f)

    var clickListener: OnItemClickListener<TabEntityItem>? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        // itemData is shared adapter state that each bind overwrites, so it only holds the most
        // recently bound item.
        itemData = items[position]
        itemData?.run {
            //加载到imageview
            Glide.with(holder.itemView.context)
                .load(itemData.url)
                .into(holder.imageView)
            holder.titleView.text = "${itemData.name}"
            // The tag carries the item, so the click handler reads it from the view instead of
            // from itemData.
            holder.itemView.setTag(itemData)
        }

        // Assigning the holder's listener also installs ItemViewHolder's own click handler. The
        // setOnClickListener call below replaces it, so clicks go through onTabItemClick instead.
        holder.clickListener = clickListener
        holder.itemView.setOnClickListener {
            // The position passed here is the one captured at bind time, not the holder's current
            // position.
            onTabItemClick(holder, position, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        val layout =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item, parent, false) as LinearLayoutCompat
        layout.layoutParams =
            LinearLayoutCompat.LayoutParams(itemWidth.toInt(), itemHeight)
        return TabViewHolder(layout)
    }


    class TabViewHolder(item: View) : ItemViewHolder<TabEntityItem>(item) {

        var imageView: ImageView = item.findViewById<AppCompatImageView>(R.id.image)
        var titleView: AppCompatTextView = item.findViewById<AppCompatTextView>(R.id.title)

    }

    companion object {

        private fun onTabItemClick(holder: TabViewHolder, position: Int, v: View) {
            // Views whose tag is not a TabEntityItem produce no callback.
            val tab = (v.tag as? TabEntityItem)
            if (tab != null) {

                holder?.clickListener?.onItemClick(tab, holder.itemView, position)
            }
        }
    }
}
