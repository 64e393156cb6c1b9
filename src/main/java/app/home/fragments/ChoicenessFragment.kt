/*
 * Shows HotSpotEntity items from HomeViewModel in a vertical RecyclerView that pages with
 * load-more. initView attaches the adapter, issues the first request through loadData and then
 * subscribes through observeData. Each result arrives as LiveData in onDataChanged, which ends the
 * refresh or load-more state and either replaces or appends the adapter data. page and loadingMore
 * are shared by the request side and the result side, so loadingMore is set in loadData before
 * each request goes out.
 */
package app.home.fragments

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import com.mx.welrorio.R
import com.mx.welrorio.adapter.ChoicenessAdapter
import com.mx.welrorio.data.HotSpotEntity
import com.mx.welrorio.viewmodel.HomeViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

class ChoicenessFragment : BaseFragment<HomeViewModel>() {

    private var adapter: ChoicenessAdapter? = null
    private var page = 1
    private var pageSize = 8
    private var items = mutableListOf<HotSpotEntity>()
    /**
     * The list observer is bound to viewLifecycleOwner, so it stops when the fragment's view is
     * destroyed rather than when the fragment itself is.
     */
    private fun observeData() {
        getViewModel().getHotSpotList().observe(viewLifecycleOwner) {
            onDataChanged(it)
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).setOnLoadMoreListener {
            onLoadMore(it)
        }
    }


    /**
     * Example: on page 2, a result of 5 items turns load-more off because 5 is not 8, then
     * finishes load-more and appends the items. An empty list leaves the adapter untouched and
     * also disables load-more.
     */
    private fun onDataChanged(list: List<HotSpotEntity>) {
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

    private fun onLoadMore(it: RefreshLayout) {
        page++
        loadData()
    }

    /**
     * True while the pending request is for any page after the first. It tells onDataChanged
     * whether to append or to replace.
     */
    private var loadingMore = false
    private fun loadData() {
        loadingMore = page > 1
        getViewModel().loadHotSpot("$page")
    }


    fun setAdapter(adapter: ChoicenessAdapter?) {
        this.adapter = adapter
    }

    fun getAdapter(): ChoicenessAdapter? {
        return adapter
    }

    override fun onVisible() {
    }

    override fun onHidden() {
    }

    override fun initView(state: Bundle?) {
        val rv = requireView().findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(context)
        rv.addItemDecoration(HotSpotDialog.SpaceDecoration(20))
        // An adapter given through setAdapter before the view is built is kept instead of creating
        // a new one.
        if (this.adapter == null) {
            this.adapter = ChoicenessAdapter()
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
}
