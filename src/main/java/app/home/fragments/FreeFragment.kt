/*
 * Shows topic RecommendEntity items from HomeViewModel in a two-column staggered grid that
 * supports both pull-to-refresh and load-more. initView builds the grid and its spacing, attaches
 * the adapter, requests page 1 and then subscribes in observeData. Refresh resets page to 1 and
 * load-more advances it. Both go through loadData, which sets loadingMore so that onDataChanged
 * replaces the list on page 1 and appends on later pages.
 */
package app.home.fragments

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.base.BaseFragment
import com.mx.common.utils.ScreenUtils
import com.mx.welrorio.R
import com.mx.welrorio.adapter.FreeAdapter
import com.mx.welrorio.data.RecommendEntity
import com.mx.welrorio.viewmodel.HomeViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

class FreeFragment : BaseFragment<HomeViewModel>() {
    private var adapter: FreeAdapter? = null
    private var page = 1
    private var pageSize = 8
    private var items = mutableListOf<RecommendEntity>()

    /**
     * Both listeners share one page counter. A refresh after several load-mores restarts from page
     * 1, and its result replaces the whole list.
     */
    private fun observeData() {
        getViewModel().getTopicList().observe(viewLifecycleOwner) {
            onDataChanged(it)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).setOnRefreshListener {
            onRefresh(it)
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).setOnLoadMoreListener {
            onLoadMore(it)
        }
    }


    /**
     * Example: a refresh that returns 8 items replaces the data and keeps load-more on. A
     * following page of 2 items is appended and turns load-more off. An empty result changes no
     * data.
     */
    private fun onDataChanged(list: List<RecommendEntity>) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh()
        // Only a full page means more items may follow
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView)
            .setEnableLoadMore(list.size == pageSize)
        if (loadingMore) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh()
        }

        if (list.isNotEmpty()) {
            if (loadingMore) {
                getAdapter()?.addData(list)
            } else {
                getAdapter()?.replaceData(list)
            }
        }
    }

    /**
     * Assigned only in initView. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var staggeredLayoutManager: StaggeredGridLayoutManager

    /**
     * Setting page to 1 makes loadData clear loadingMore, so the result replaces rather than
     * appends.
     */
    private fun onRefresh(it: RefreshLayout) {
        page = 1
        loadData()
    }

    private fun onLoadMore(it: RefreshLayout) {
        page++
        loadData()
    }

    /**
     * Derived from page on every loadData call and read when the matching LiveData result arrives.
     */
    private var loadingMore = false
    private fun loadData() {
        loadingMore = page > 1
        getViewModel().loadTopic("$page")
    }


    fun setAdapter(adapter: FreeAdapter?) {
        this.adapter = adapter
    }

    fun getAdapter(): FreeAdapter? {
        return adapter
    }

    override fun onVisible() {
    }

    override fun onHidden() {
    }

    override fun initView(state: Bundle?) {
        val rv = requireView().findViewById<RecyclerView>(R.id.rv)
        staggeredLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rv.layoutManager = staggeredLayoutManager
        rv.addItemDecoration(
            SpacingDecoration(
                ScreenUtils.dpToPx(context, 15f),
                ScreenUtils.dpToPx(context, 10f)
            )
        )
        // An adapter supplied by setAdapter before this point is reused.
        if (this.adapter == null) {
            this.adapter = FreeAdapter()
        }
        this.adapter?.replaceData(items)
        rv.adapter = this.adapter

        loadData()
        observeData()
    }

    override fun initData() {
    }

    override fun showMessage(message: String) {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_free_choiceness
    }

    /**
     * Gives every grid item the same left and right inset plus a bottom inset, in pixels. Because
     * each neighbouring item adds its own inset, two columns end up twice horizontalSpacing apart.
     * With 15dp that is 30dp between columns and 15dp at each outer edge.
     */
    class SpacingDecoration(
        private val horizontalSpacing: Int,
        private val bottomSpacing: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.right = horizontalSpacing
            outRect.left = horizontalSpacing
            outRect.bottom = bottomSpacing
        }
    }
}
