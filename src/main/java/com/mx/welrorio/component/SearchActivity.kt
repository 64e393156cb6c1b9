/*
 * Lets the user type a place name, sends each trimmed text change as an input-tips query, and
 * lists the returned tips that carry coordinates in a RecyclerView. Tapping a row returns its
 * longitude and latitude with result code 1001 and closes the activity. Above the results, two tab
 * views swap a domestic and a global fragment inside R.id.main_pager, with lastfragment holding
 * the shown index so switchFragment knows which one to hide. The activity registers itself as the
 * text, key and focus listener on the input and as layout listener on the decor view, and the
 * focus and layout callbacks only log.
 */
package com.mx.welrorio.component

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.agile.frame.base.viewmodel.BaseViewModel
import com.alibaba.android.arouter.facade.annotation.Route
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.mx.common.FullScreenBaseActivity
import com.mx.welrorio.R
import com.mx.welrorio.adapter.SearchAdapter
import com.mx.welrorio.data.SearchBean

import tracking.EventTracker
import app.home.fragments.DomesticFragment
import app.home.fragments.GlobalFragment
import app.home.fragments.HotSpotDialog

@Route(path = "/app/search")
class SearchActivity :FullScreenBaseActivity<BaseViewModel>(),TextWatcher,Inputtips.InputtipsListener,
View.OnFocusChangeListener,
View.OnLayoutChangeListener,
View.OnKeyListener{
     /**
      * Rebuilt on every tips callback and cleared before filling, so old results never mix with
      * new ones.
      */
     private var searchBeans:MutableList<SearchBean> = ArrayList()
    /**
     * Created lazily in onGetInputtips on the first callback and reused afterwards.
     */
    var mAdapter: SearchAdapter? = null


    private fun initData() {

    }

    private fun initListeners() {

    }

    /**
     * Index 0 is the domestic fragment and 1 the global one; lastfragment and both tab handlers
     * rely on these positions.
     */
    val fragmentList: List<Fragment> =
        listOf(
            DomesticFragment(), GlobalFragment()
        )

    /**
     * Index into fragmentList of the fragment now shown; it starts at 0 to match the fragment
     * placed in onCreate.
     */
    var lastfragment = 0
    /**
     * Hides the current fragment and shows the target in one transaction, adding the target to
     * main_pager only the first time so it keeps its state between switches.
     * commitAllowingStateLoss lets the switch go through even after the activity state has been
     * saved.
     */
    private fun switchFragment(
        from: Int,
        to: Int
    ) {
        val transaction =
            supportFragmentManager.beginTransaction()
        transaction.hide(fragmentList[from])
        if (!fragmentList[to].isAdded) {
            transaction.add(R.id.main_pager, fragmentList[to])
        }
        transaction
            .show(fragmentList[to])
            .commitAllowingStateLoss()
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setNavigationOnClickListener { finish() }
        // Taps on the already selected tab do nothing; otherwise it logs an event, shows fragment
        // 0 and restyles the tabs, with the selected text at 16 and the other at 14, and view1
        // shown in place of view2.
        findViewById<TextView>(R.id.guonei).setOnClickListener {
            if (lastfragment!=0){
                EventTracker.onEvent("ss_gn", listOf(null, null))
                switchFragment(lastfragment,0)
                lastfragment = 0
                findViewById<TextView>(R.id.guonei).isSelected = true
                findViewById<TextView>(R.id.guonei).textSize = 16.0f
                findViewById<TextView>(R.id.quanqiu).isSelected = false
                findViewById<TextView>(R.id.quanqiu).textSize = 14.0f
                findViewById<View>(R.id.view1).visibility = View.VISIBLE
                findViewById<View>(R.id.view2).visibility = View.GONE
            }

        }
        // Mirror of the handler above for index 1, showing view2 in place of view1.
        findViewById<TextView>(R.id.quanqiu).setOnClickListener {
            if (lastfragment!=1){
                EventTracker.onEvent("ss_qq", listOf(null, null))
                switchFragment(lastfragment,1)
                lastfragment = 1
                findViewById<TextView>(R.id.guonei).isSelected = false
                findViewById<TextView>(R.id.guonei).textSize = 14.0f
                findViewById<TextView>(R.id.quanqiu).isSelected = true
                findViewById<TextView>(R.id.quanqiu).textSize = 16.0f
                findViewById<View>(R.id.view2).visibility = View.VISIBLE
                findViewById<View>(R.id.view1).visibility = View.GONE
            }

        }
        initData()
        initListeners()
    }

    override fun layoutId(): Int {
      return R.layout.activity_search
    }


    /**
     * The view lookups below assume the content view is in place once super.onCreate returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventTracker.onEvent("ss_s", listOf(null, null))
        findViewById<TextView>(R.id.guonei).isSelected = true
        findViewById<TextView>(R.id.guonei).textSize = 16.0f
        findViewById<View>(R.id.view2).visibility = View.GONE

        // Places fragment 0 with replace, so it is already added when switchFragment later shows
        // it again.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.main_pager, fragmentList[0])
            .show(fragmentList[0])
            .commit()
        findViewById<AutoCompleteTextView>(R.id.input_edittext).addTextChangedListener(this)
        findViewById<AutoCompleteTextView>(R.id.input_edittext).setOnKeyListener(this)
        findViewById<AutoCompleteTextView>(R.id.input_edittext).onFocusChangeListener = this
        window.decorView.addOnLayoutChangeListener(this)

        // Local flag captured by the click handler below; each tap flips it and swaps the label
        // between two texts.
        var isChina =true
        findViewById<TextView>(R.id.country).setOnClickListener {
            EventTracker.onEvent("ss_n", listOf(null, null))
            isChina = !isChina
            findViewById<TextView>(R.id.country).text = if (isChina)"境内" else "境外"
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
         if (hasFocus){
            Log.e("---------->","----------->$hasFocus")
         }else{
             Log.e("---------->","----------->$hasFocus")
         }
    }

    override fun onGetInputtips(tipList: List<Tip>?, rCode: Int) {
     // Only code 1000 fills the list; any other code, or a null list, ends with an emptied
     // adapter.
     if (rCode == 1000) {
         tipList?.let {
             searchBeans.clear()
         val seachSize = it.size
         if (seachSize > 0){
             for (i in 0 until seachSize){
                 val tip = it[i]
                 val bean = SearchBean()
                 bean.poiFieId= tip.name
                 bean.poiValueId = tip.address
                 val latLonPoint = tip.point
                 // Tips without a point are dropped, so three tips with one lacking coordinates
                 // give two rows.
                 if (latLonPoint!=null){
                     bean.poiLong = latLonPoint.longitude
                     bean.poiLat = latLonPoint.latitude
                     searchBeans.add(bean)
                 }
             }
         }
         if (mAdapter==null){
             mAdapter = SearchAdapter()
         }
             mAdapter?.replaceData(searchBeans)
             // This RecyclerView setup runs again on every successful callback, not once.
             findViewById<RecyclerView>(R.id.search_rv).layoutManager = LinearLayoutManager(FullScreenBaseActivity.appContext())
             findViewById<RecyclerView>(R.id.search_rv).addItemDecoration(HotSpotDialog.SpaceDecoration(0))
             findViewById<RecyclerView>(R.id.search_rv).adapter = mAdapter
             // Hands the chosen tip's coordinates back to the caller under result code 1001 and
             // closes the activity.
             mAdapter?.setOnItemClickListener { adapter, view, position ->
                 val  item = adapter.getItem(position) as SearchBean
                 val intent = Intent()
                 intent.putExtra("longitude", item.poiLong)
                 intent.putExtra("latitude",item.poiLat)
                 setResult(1001,intent)
                 finish()
             }
         return
        }
         searchBeans.clear()
         if (mAdapter==null){
             mAdapter = SearchAdapter()
         }
         mAdapter?.replaceData(searchBeans)
         return
     }else{
         searchBeans.clear()
         if (mAdapter==null){
             mAdapter = SearchAdapter()
         }
         mAdapter?.replaceData(searchBeans)
         return
     }
    }

    /**
     * Consumes only the ENTER key-up event; returning false lets every other key, ENTER key-down
     * included, reach the text field.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
       Log.e("---------->","----------->onKey")
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event!!.action == KeyEvent.ACTION_UP) {
                return true
            }
        }
        return false
    }

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {

        // Compares decor view bottoms to spot the keyboard: oldBottom 2000 and bottom 1200 takes
        // the first branch, 1200 to 2000 the second. A zero on either side skips both branches.
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > 0) {
            Log.e("---------->","----------->键盘弹起")
        } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > 0) {
            Log.e("---------->","----------->键盘收起")

        }
    }



    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
        if (s!=null&&s.isEmpty()){
        }
        findViewById<RecyclerView>(R.id.search_rv).visibility
        var keyword = s.toString()
        if (keyword!=null) {
            // Trimming removes leading and trailing characters up to and including space, so
            // control characters go too.
            keyword = keyword.trim { it <= ' ' }
        }
        val newText: String = keyword
        // An empty city with the city limit off leaves the search without a city restriction. Each
        // text change starts a new asynchronous request, and its results arrive in onGetInputtips
        // because this activity is the listener.
        val inputquery = InputtipsQuery(newText, "")
        inputquery.setCityLimit(false)
        val inputTips = Inputtips(this, inputquery)
        inputTips.setInputtipsListener(this)
        inputTips.requestInputtipsAsyn()
    }
}
