/*
 * Shows a category detail screen on the /app/details route: the autowired title and describe fill
 * two text views, above a two-column staggered grid of RecommendEntity rows. Rows come in pages
 * from HomeViewModel.loadCategory using detailId and a page number. Pull-to-refresh resets the
 * page to 1 and load-more advances it. The LiveData observer then either replaces or appends rows,
 * depending on the flag loadPage set, and enables load-more only when a page comes back full.
 */
package com.mx.welrorio.component

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.common.FullScreenBaseActivity
import com.mx.welrorio.R
import com.mx.welrorio.adapter.DetailAdapter
import com.mx.welrorio.data.RecommendEntity
import com.mx.welrorio.viewmodel.HomeViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.mx.common.utils.ScreenUtils

@Route(path = "/app/details")
class DetailsActivity: FullScreenBaseActivity<HomeViewModel>() {
    @JvmField
    @Autowired
    var title: String =""

    @JvmField
    @Autowired
    var describe: String = ""

    @JvmField
    @Autowired
    var detailId: String = ""

    lateinit var staggeredLayoutManager: StaggeredGridLayoutManager
    private var items: MutableList<RecommendEntity> = mutableListOf()
    private var adapter: DetailAdapter? = null
    /**
     * loadPage derives this from pageNumber, and onDataChanged reads it to choose between
     * appending rows and replacing them.
     */
    private var isLoadingMore = false
    private var pageNumber: Int = 1
    /**
     * Not sent with the request; it is only compared with the size of each returned page.
     */
    private var pageSize: Int = 8

    override fun layoutId(): Int = R.layout.activity_details

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val toolbar=findViewById<Toolbar>(R.id.toolbar)
        if (toolbar!=null){
            toolbar.setNavigationOnClickListener {
                onBackClick(it)
            }
        }
        findViewById<TextView>(R.id.name_toolbar).setText(title)
        findViewById<TextView>(R.id.content).setText(describe)
        // 1 双列
        val rv =findViewById<RecyclerView>(R.id.rv)
        staggeredLayoutManager = StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
        rv.layoutManager = staggeredLayoutManager
        // Every item gets 6 dp on both sides and 20 dp below, so adjacent columns sit 12 dp apart
        // while the outer edges get 6 dp.
        var spaceItemDecoration = SpaceItemDecoration(ScreenUtils.dp2px(this,6f), ScreenUtils.dp2px(this,20f));
        rv.addItemDecoration(spaceItemDecoration)
        // An adapter already supplied through setMAdapter is kept; items is still empty here, so
        // the grid starts blank.
        if (adapter == null)
            adapter = DetailAdapter()
        adapter!!.replaceData(items)
        rv.adapter = adapter
        //请求接口
        loadPage();
        //添加数据
        observeData()
    }

    /**
     * 占位
     */
    private fun initPlaceholder() {

    }

    fun getMAdapter(): DetailAdapter? {
        return adapter
    }

    fun setMAdapter(adapter: DetailAdapter?) {
        this.adapter = adapter
    }

    /**
     * 页面加载
     */
    private fun loadPage() {
        // Page 1 means a refresh and any later page means an append; for example, after two
        // load-mores pageNumber is 3 and the flag is true.
        isLoadingMore = pageNumber > 1
        mViewModel.loadCategory(detailId ,"${pageNumber}")
    }

    private fun observeData() {
        mViewModel.getCategoryList().observe(this) { entity ->
            onDataChanged(entity)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshView).setOnRefreshListener{
            onRefresh(it)
        }
        //加载更多
        findViewById<SmartRefreshLayout>(R.id.refreshView).setOnLoadMoreListener{
            onLoadMore(it)
        }
    }

    //数据变更
    private fun onDataChanged(entity: List<RecommendEntity>) {
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh()
        //设置是否可以通过上拉刷新
        findViewById<SmartRefreshLayout>(R.id.refreshView).setEnableLoadMore(entity.size == pageSize)
        findViewById<SmartRefreshLayout>(R.id.refreshView).apply {
            if (isLoadingMore)
                finishLoadMore()
            else
                finishRefresh()
        }
        // An empty page changes nothing, so a refresh that returns no rows keeps the rows already
        // shown.
        if (entity?.isNotEmpty() == true) {
            if (isLoadingMore) {
                //更多
                getMAdapter()?.addData(entity)
            }
            //刷新
            else {
                getMAdapter()?.replaceData(entity)
            }
        }
    }

    //加载更多
    private fun onLoadMore(it: RefreshLayout) {
        // The page number advances before loading, so the first load-more asks for page 2.
        ++pageNumber
        loadPage()
    }

    //下拉刷新
    private fun onRefresh(it: RefreshLayout) {
        pageNumber = 1
        loadPage()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Applies the same offsets to every item, including those on the outer columns and the last
     * row.
     */
    class SpaceItemDecoration(spaceHorizontal: Int, spaceBottom: Int) : RecyclerView.ItemDecoration() {
        private val spaceBottom = spaceBottom
        private val spaceHorizontal = spaceHorizontal

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.right = spaceHorizontal
            outRect.left = spaceHorizontal
            outRect.bottom = spaceBottom
        }
    }
}
