/*
 * Runs a home map screen that shows either a native AMap view or a web map in a WebView, keeps the
 * two in step, and lists paged recommendations below them. Location comes from an
 * AMapLocationClient that starts when AMap activates this location source. Each successful fix
 * moves the native camera and sends the coordinates to the web map through callHandler. Zoom
 * buttons, the "scale" event bus, camera callbacks and the page's JsApi all write the shared zoom
 * field, and users without svip are held at zoomLimit with a VIP popup. The style popup sets type,
 * and applyMapType shows one map, hides the other and records currentType.
 */
package com.mx.welrorio.component

import app.login.UserManager
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseFragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mx.common.FullScreenBaseActivity
import com.mx.common.utils.ScreenUtils
import com.mx.welrorio.R
import com.mx.welrorio.adapter.RecommendAdapter
import com.mx.welrorio.data.LocationData
import com.mx.welrorio.data.MapScaleData
import com.mx.welrorio.data.RecommendEntity
import com.mx.welrorio.view.NewPop
import com.mx.welrorio.viewmodel.HomeViewModel
import com.tencent.mmkv.MMKV
import app.config.H5Urls
import app.home.fragments.HotSpotDialog
import kotlinx.android.synthetic.main.fragment_home.*
import util.ToastUtils
import tracking.EventTracker

/**
 * Implements LocationSource so AMap calls activate and deactivate, and AMapLocationListener so
 * this fragment's own client can deliver fixes to it.
 */
@Route(path = "/app/home")
class HomeFragment : BaseFragment<HomeViewModel>(), LocationSource, AMapLocationListener {
    /**
     * AMap hands this listener to activate. onLocationChanged, applyMapType, locateCurrent and
     * onActivityResult push locations through it. Most of those calls use !!, so they depend on
     * activate having run first.
     */
    private var listener: LocationSource.OnLocationChangedListener? = null
    /**
     * Created lazily in activate. deactivate destroys it and sets it to null, so the next activate
     * builds a new client.
     */
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null
    /**
     * longitude and latitude hold the last successful fix. Both are 0.0 until a fix arrives, and
     * locateCurrent treats that pair as having no location.
     */
    var longitude = 0.0
    var latitude = 0.0

    /**
     * Assigned when the map is set up, and again in applyMapType. getLocation reads it.
     */
    lateinit var cameraPos: CameraPosition

    /**
     * 缩放级别
     */
    var zoom = 0f

    /**
     * 地图模式 0：高德原生地图  1：网页地图
     */
    var mapMode = 0

    /**
     * 地图风格 0~2：高德地图  3~5：网页地图
     */
    var type = 0

    /**
     * Holds the last object the client delivered, even one with a nonzero errorCode. locateCurrent
     * and onActivityResult overwrite its coordinates before sending it to the listener again.
     */
    var location: AMapLocation? = null

    private var newPop: NewPop? = null

    var adapter: RecommendAdapter? = null

    /**
     * Built on the first showVipPopup call and shown again on later calls.
     */
    var vipPopup: PopupWindow? = null

    var stylePopup: PopupWindow? = null

    /**
     * Index of the style currently applied. It is -1 until the first applyMapType, so that first
     * call passes the equality check and has no earlier highlight to clear.
     */
    var  currentType=-1
    /**
     * Zoom level at which users without svip get the VIP popup and are pulled back. A level of
     * exactly 15 already triggers this.
     */
    var zoomLimit =15

    /**
     * Holds the six highlight views from the style popup in the order 0..5, so the value of type
     * indexes it directly.
     */
    var styleViews = ArrayList<View>()

    private var recommendList: MutableList<RecommendEntity> = mutableListOf()

    /**
     * loadingMore is true whenever page > 1. The recommendation observer reads it to decide
     * whether to append or replace the list.
     */
    private var loadingMore = false
    private var page = 1
    /**
     * A page that returns exactly pageSize items leaves load-more enabled. For example, 8 results
     * keep it on and 5 results turn it off.
     */
    private var pageSize = 8

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun onError(message: String) {

    }

    override fun initData() {

    }

    /**
     * Handles each fix. With errorCode 0 it stores the coordinates, moves the camera to the fix at
     * zoom 7, clears the map, hands the fix to AMap's listener and sends it to the web map. On an
     * error it restarts the client to try again. Nothing happens before activate has supplied a
     * listener.
     */
    override fun onLocationChanged(location: AMapLocation?) {
        Log.e("--------->", "------->onLocationChanged  long=" + location?.longitude)
        this.location = location
        if (listener != null && location != null) {
            if (location.errorCode == 0) {
                Log.e("--------->", "------->定位成功")
                longitude = location.longitude
                latitude = location.latitude

                val latLng = LatLng(location.latitude, location.longitude)
                map.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 7f))

                map.map.clear()
                listener!!.onLocationChanged(location)
                // Coordinates are sent as strings. The zoom sent is the zoom field, not the 7 just
                // used for the native camera.
                val localData = LocationData("" + location.longitude, "" + location.latitude, zoom)
                val message = Gson().toJson(localData)
                map_webview.callHandler("location", arrayOf(message))
            } else {
                Log.e("AmapErr", "定位失败," + location.errorCode + ": " + location.errorInfo)
                locationClient?.startLocation() //主动调用一次定位方法
            }
        }
    }

    /**
     * AMap calls this after isMyLocationEnabled is set in initView. A client is built only when
     * none exists, so repeated calls don't start a second one. The client runs in high-accuracy,
     * one-shot mode. After the first fix, further fixes come only from the explicit startLocation
     * calls in onLocationChanged and locateCurrent.
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener?) {
        Log.e("--------->", "----------->activate")
        this.listener = listener
        if (locationClient == null) {
            locationClient = AMapLocationClient(activity)
            locationOption = AMapLocationClientOption()
            //设置定位监听
            locationClient?.run {
                setLocationListener(this@HomeFragment)
                //设置定位模式为高精度模式
                locationOption!!.setLocationMode(
                    AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                )
                //单位是毫秒，5分钟
                locationOption!!.setInterval(5 * 60 * 1000L)
                //只定位一次。
                locationOption!!.setOnceLocation(true)
                //设置定位参数
                setLocationOption(locationOption)
                //启动定位
                startLocation()
            }
        }
    }

    /**
     * Stops and destroys the client, then clears the field so a later activate starts again.
     */
    override fun deactivate() {
        Log.e("--------->", "----------->deactivate")
        locationClient?.run {
            stopLocation()
            onDestroy()
        }
        locationClient = null
    }

    /**
     * Each value posted to "scale" first overwrites zoom and is then passed to adjustZoom as its
     * delta. In native mode, posting 1 sets zoom to 1 and steps it to 2. Posting 5 sets zoom to 5
     * and steps it down to 4. The work runs on the UI thread because it touches the map.
     */
    override fun initObserve() {
        LiveEventBus.get("scale", Int::class.java).observe(this) {
            Log.e("sax", "scale: $it")
            activity?.runOnUiThread {
                zoom = it.toFloat()
                adjustZoom(zoom.toInt())
            }
        }
    }

    /**
     * A delta of 1 zooms in and any other value zooms out. In native mode zoom moves one step and
     * is clamped to 3..18, the same limits set in initView. For example, 17.6 + 1 gives 18.6,
     * which is clamped to 18. In web mode the page's zoomIn or zoomOut handler is called and the
     * zoom field is left unchanged.
     */
    private fun adjustZoom(delta: Int) {
        if (mapMode == 0) {
            if (delta == 1) {
                zoom += 1f
                if (zoom >= 18f) {
                    zoom = 18f
                    map.map.moveCamera(CameraUpdateFactory.zoomTo(zoom))
                    return
                }
            } else {
                zoom += -1f
                if (zoom <= 3f) {
                    zoom = 3f
                    map.map.moveCamera(CameraUpdateFactory.zoomTo(zoom))
                    return
                }
            }
            map.map.moveCamera(CameraUpdateFactory.zoomTo(zoom))
        } else {
            if (delta == 1) {
                map_webview.callHandler("zoomIn", arrayOf(""))
            } else {
                map_webview.callHandler("zoomOut", arrayOf(""))
            }

        }
    }

    /**
     * 缩放级别不超过18
     */
    private fun limitZoom(level: Int) {
        // Only caps the level at 18. Levels below 18 change nothing in either mode.
        val levelValue = level.toFloat()
        if (mapMode == 0) {
            if (levelValue >= 18f) {
                zoom = 18f
                map.map.moveCamera(CameraUpdateFactory.zoomTo(zoom))
                return
            }
        } else if (levelValue >= 18f) {
            zoom = 18f
            map_webview.callHandler("setZoom", arrayOf(zoom))
        }
    }


    @SuppressLint("MissingPermission")
    override fun initView(savedInstanceState: Bundle?) {
        val mmkv = MMKV.defaultMMKV()
        // A missing key reads as false and shows the popup. A null MMKV instance yields null and
        // skips it.
        val isNewUser = mmkv?.getBoolean("isNew", false)
        if (isNewUser == false) {
            showNewPop()
        }
        map_add.setOnClickListener {
            EventTracker.onEvent("sy_j")
            adjustZoom(1)
        }

        map_mius.setOnClickListener {
            EventTracker.onEvent("sy_ji")
            adjustZoom(0)
        }
        position.setOnClickListener {
            EventTracker.onEvent("sy_d")
            locateCurrent()
        }
        /***************************** 地图初始化 **********************************/
        map.map.setLocationSource(this) // 设置定位监听
        // Enabling the location layer is what makes AMap call activate.
        map.map.isMyLocationEnabled = true // 显示定位层并可触发定位

        map.map.minZoomLevel = 3f
        map.map.maxZoomLevel = 18f
        // Gives getLocation a target before any style switch has refreshed cameraPos.
        cameraPos = map.map.cameraPosition
        map.map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition) {

            }

            // Every finished camera move updates zoom. svip users have that zoom re-applied and
            // sent to the web map. Other users at zoomLimit or above get the popup and the camera
            // is moved back to zoomLimit; below that, the zoom goes to the web map. For example,
            // 16.2 triggers the popup and snaps to 15, while 14.3 is sent as setZoom.
            override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
                zoom = cameraPosition.zoom
                Log.e("--------->", "------->scale000=$zoom")
                val strUser = UserManager.getInstance().loadUserInfo()
                val fromVip =
                    if (strUser != null && strUser.isIs_svip) "1" else "0"
                val isVip = fromVip == "1"
                if (isVip) {
                    map.map.moveCamera(CameraUpdateFactory.zoomTo(zoom))
                    map_webview.callHandler("setZoom", arrayOf(zoom))
                } else if (fromVip == "0") {
                    if (zoom >= zoomLimit) {
                        showVipPopup()
                        map.map.moveCamera(CameraUpdateFactory.zoomTo(zoomLimit.toFloat()))
                    } else {
                        map_webview.callHandler("setZoom", arrayOf(zoom))
                    }
                }
                // The label uses the zoom field, which still holds the pre-snap value such as 16.2
                // until the next callback.
                distance.text = formatDistance(zoom)
            }
        })
        /***************************** webView初始化 **********************************/
        map_webview.loadUrl(H5Urls.h5BaseUrl + "/Map")

        /***************************** 添加风格模式 **********************************/
        map_style.setOnClickListener {
            EventTracker.onEvent("sy_dt")
            showStylePopup()
        }
        /***************************** 添加热度标签 **********************************/
        hot_spots.setOnClickListener {
            EventTracker.onEvent("sy_rm")
            HotSpotDialog().show(childFragmentManager, "dialog")
        }
        /***************************** 添加搜索按钮 **********************************/
        search_layout.setOnClickListener {
            EventTracker.onEvent("sy_sn")
            // onActivityResult matches request code 1000 to read the chosen coordinates.
            startActivityForResult(Intent(context, SearchActivity::class.java), 1000)
        }
        /**************************** 推荐列表初始化 *********************************/
        with(recommend_rv) {
            layoutManager = LinearLayoutManager(this@HomeFragment.context)
            addItemDecoration(HotSpotDialog.SpaceDecoration(20))
            if (this@HomeFragment.adapter == null) {
                this@HomeFragment.adapter = RecommendAdapter()
            }
            this@HomeFragment.adapter?.replaceData(recommendList)
            this.adapter = this@HomeFragment.adapter
        }

        // Requests page 1, so loadingMore starts out false.
        loadData()
        setupJsBridge()
        // 监听推荐数据
        viewModel.getRecommendList().observe(this@HomeFragment) { result: List<RecommendEntity> ->
            refreshView.finishRefresh()
            refreshView.setEnableLoadMore(result.size == pageSize)
            if (loadingMore) {
                refreshView.finishLoadMore()
            } else {
                refreshView.finishRefresh()
            }
            if (result.isEmpty()) {
                return@observe
            }
            if (loadingMore) {
                adapter?.addData(result)
            } else {
                adapter?.replaceData(result)
            }
        }
        // Increments page before loading, so loadData sees page > 1 and marks this load as
        // load-more.
        refreshView.setOnLoadMoreListener {
            page++
            loadData()
        }
    }

    private fun loadData() {
        loadingMore = page > 1
        // The page number is passed to the view model as a string.
        viewModel.loadRecommend("$page")
    }

    /**
     * 注册供web端调用的接口（缩放值与位置）
     */
    private fun setupJsBridge() {
        // Exposes JsApi to the page loaded in initView.
        map_webview.addJavascriptObject(JsApi(), null)
    }


    inner class JsApi {
        @JavascriptInterface
        fun getZoom(msg: Any): Int {
            // msg must be an Int, otherwise the cast throws. For example, if the page reports 16
            // for a user without svip, the popup opens, setZoom 15 is sent back, and the label
            // reads "200m". The incoming value is returned unchanged.
            zoom = (msg as Int).toFloat()
            val strUser = UserManager.getInstance().loadUserInfo()
            val fromVip = if (strUser != null && strUser.isIs_svip) "1" else "0"
            val notVip = fromVip == "0"
            if (notVip && zoom >= zoomLimit) {
                activity?.runOnUiThread {
                    showVipPopup()
                    map_webview.callHandler("setZoom", arrayOf(zoomLimit))
                }
            }
            activity?.runOnUiThread { distance.text = formatDistance(zoom) }
            Log.e("--------->", "------->scale:$zoom")
            return msg
        }

        @JavascriptInterface
        fun getLocation(msg: Any): String {
            Log.e(
                "--------->",
                "------->longitude:" + cameraPos.target.longitude + ", latitude=" + cameraPos.target.latitude + ", scale=" + zoom
            )
            val localData = LocationData(
                "" + cameraPos.target.longitude,
                "" + cameraPos.target.latitude,
                zoom
            )
            return Gson().toJson(localData)
        }
    }

    /**
     * The first call inflates a full-screen popup, shows it, and wires the close and upgrade
     * buttons. Later calls show the same instance again.
     */
    private fun showVipPopup() {
        EventTracker.onEvent("sy_t")
        if (vipPopup == null) {
            val inflater = layoutInflater
            val contentView = inflater.inflate(R.layout.pop_to_vip, null, false)
            vipPopup = PopupWindow(
                contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true
            ).apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                // Disables clipping on API 23 and API 28 and up, so the window can extend past the
                // screen bounds.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    isClippingEnabled = false
                }
                showAtLocation(home_layout, Gravity.CENTER, 0, 0)
                contentView.findViewById<ImageView>(R.id.quit).setOnClickListener {
                    EventTracker.onEvent("sy_n")
                    vipPopup!!.dismiss()
                }
                contentView.findViewById<RelativeLayout>(R.id.to_vip_layout).setOnClickListener {
                    EventTracker.onEvent("sy_l")
                    vipPopup!!.dismiss()
                    // Opens the VIP page with from set to "1", navigating from the top activity.
                    ARouter.getInstance().build("/module_mine/vip")
                        .withString("from","1")
                        .navigation(FullScreenBaseActivity.getTopActivity())
                }
            }
        } else {
            vipPopup!!.showAtLocation(
                home_layout,
                Gravity.CENTER,
                0,
                0
            )
        }
    }

    /**
     * The first call builds a popup 255 dp wide anchored left and collects the highlight views. It
     * then wires each row to a type value and calls applyMapType to highlight the current type.
     * Later calls just show the popup again.
     */
    private fun showStylePopup() {
        EventTracker.logEvent("dt_s")
        if (stylePopup == null) {
            val inflater = layoutInflater
            val contentView = inflater.inflate(R.layout.map_style_pop, null, false)
            stylePopup = PopupWindow(
                contentView,
                ScreenUtils.dp2px(255f).toInt(),
                ViewGroup.LayoutParams.MATCH_PARENT, true
            ).apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                contentView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    isClippingEnabled = false
                }
                showAtLocation(home_layout, Gravity.LEFT, 0, 0)
                // The order in which views are added must match the type values 0..5 assigned
                // below.
                styleViews.add(contentView.findViewById<ImageView>(R.id.gd_bz2))
                styleViews.add(contentView.findViewById<ImageView>(R.id.gd_wx2))
                styleViews.add(contentView.findViewById<ImageView>(R.id.gd_yj2))
                styleViews.add(contentView.findViewById<ImageView>(R.id.td_wx2))
                styleViews.add(contentView.findViewById<ImageView>(R.id.td_dz2))
                styleViews.add(contentView.findViewById<ImageView>(R.id.td_dx2))

                contentView.findViewById<RelativeLayout>(R.id.gd_bz).setOnClickListener {
                    type = 0
                    applyMapType()
                }
                contentView.findViewById<RelativeLayout>(R.id.gd_wx).setOnClickListener {
                    type = 1
                    applyMapType()
                }
                contentView.findViewById<RelativeLayout>(R.id.gd_yj).setOnClickListener {
                    type = 2
                    applyMapType()
                }
                contentView.findViewById<RelativeLayout>(R.id.td_wx).setOnClickListener {
                    type = 3
                    applyMapType()
                }
                contentView.findViewById<RelativeLayout>(R.id.td_dz).setOnClickListener {
                    type = 4
                    applyMapType()
                }
                contentView.findViewById<RelativeLayout>(R.id.td_dx).setOnClickListener {
                    type = 5
                    applyMapType()
                }
                // On the first build, currentType is -1, so this always applies the default type
                // and highlights it.
                applyMapType()
            }
        } else {
            stylePopup!!.showAtLocation(
                home_layout,
                Gravity.LEFT,
                0,
                0
            )
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun applyMapType() {
        Log.e("--------->", "------->type=$type, current=$currentType")
        cameraPos = map.map.cameraPosition
        if (type == currentType) {
            return
        }
        if (currentType == -1) {
            // Only the new highlight is set on the first call, since no earlier index exists to
            // clear.
            styleViews[type].background = context?.getDrawable(R.mipmap.map_style_bg)
        } else {
            styleViews[type].background = context?.getDrawable(R.mipmap.map_style_bg)
            styleViews[currentType].background = null
        }
        when (type) {
            0 -> {
                EventTracker.logEvent("dt_g")
                mapMode = 0
                map_webview.visibility = View.INVISIBLE
                map.visibility = View.VISIBLE
                map.map.mapType = AMap.MAP_TYPE_NORMAL
                val latLng = LatLng(cameraPos.target.latitude, cameraPos.target.longitude)
                map.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
            }
            1 -> {
                EventTracker.logEvent("dt_w")
                mapMode = 0
                map_webview.visibility = View.INVISIBLE
                map.visibility = View.VISIBLE
                map.map.mapType = AMap.MAP_TYPE_SATELLITE
                val latLng = LatLng(cameraPos.target.latitude, cameraPos.target.longitude)
                map.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
            }
            2 -> {
                EventTracker.logEvent("dt_y")
                mapMode = 0
                map_webview.visibility = View.INVISIBLE
                map.visibility = View.VISIBLE
                map.map.mapType = AMap.MAP_TYPE_NIGHT
                val latLng = LatLng(cameraPos.target.latitude, cameraPos.target.longitude)
                map.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
            }
            3 -> {
                EventTracker.logEvent("dt_t")
                mapMode = 1
                map.visibility = View.INVISIBLE
                map_webview.visibility = View.VISIBLE
                Log.e("--------->", "------->long=" + cameraPos.target.longitude + ", lat=" + cameraPos.target.latitude)
                val scaleData = MapScaleData("satellite", zoom, cameraPos.target.longitude, cameraPos.target.latitude)
                map_webview.callHandler("setMapType", arrayOf(Gson().toJson(scaleData)))
            }
            4 -> {
                EventTracker.logEvent("dt_td")
                mapMode = 1
                map.visibility = View.INVISIBLE
                map_webview.visibility = View.VISIBLE
                val scaleData = MapScaleData("normal", zoom, cameraPos.target.longitude, cameraPos.target.latitude)
                map_webview.callHandler("setMapType", arrayOf(Gson().toJson(scaleData)))
            }
            5 -> {
                EventTracker.logEvent("dt_dx")
                mapMode = 1
                map.visibility = View.INVISIBLE
                map_webview.visibility = View.VISIBLE
                val scaleData = MapScaleData("terrain", zoom, cameraPos.target.longitude, cameraPos.target.latitude)
                map_webview.callHandler("setMapType", arrayOf(Gson().toJson(scaleData)))
            }
        }
        // 切回高德地图时同步当前定位
        if (type in 0..2 && location != null) {
            Log.e("--------->", "------->long=" + location!!.latitude + ", lat=" + location!!.longitude)
            listener!!.onLocationChanged(location)
        }
        currentType = type
    }

    /**
     * Each bucket's upper bound is inclusive, so fractional zooms fall into the next bucket. For
     * example, 12.4 is not <= 12 but is <= 13, giving "3000m". A zoom above 18 falls to the else
     * branch.
     */
    fun formatDistance(zoom: Float): String {
        return when {
            zoom <= 3 -> "3000km"
            zoom <= 4 -> "1000km"
            zoom <= 5 -> "500km"
            zoom <= 6 -> "300km"
            zoom <= 7 -> "200km"
            zoom <= 8 -> "100km"
            zoom <= 9 -> "50km"
            zoom <= 10 -> "20km"
            zoom <= 11 -> "10km"
            zoom <= 12 -> "5000m"
            zoom <= 13 -> "3000m"
            zoom <= 14 -> "1000m"
            zoom <= 15 -> "500m"
            zoom <= 16 -> "200m"
            zoom <= 17 -> "100m"
            zoom <= 18 -> "50m"
            else -> "200km"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The map view must save its own state along with the fragment's.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        map.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The map view is created here from the saved state, after initView has already configured
        // map.map.
        map.onCreate(savedInstanceState)
    }

    override fun lazyLoad() {


    }

    private fun onLatLngPicked(lng: LatLng) {

    }

    /**
     * With no fix yet (both 0.0), it shows a toast, restarts the client and stops. Otherwise
     * native mode moves to the fix at 18 for svip users and 13 for others, then re-sends the
     * location to AMap's listener. Web mode sends the same zoom choice to the page's location
     * handler. The zoom field itself is not changed in either mode.
     */
    private fun locateCurrent() {
        if (longitude == 0.0 && latitude == 0.0) {
            Log.e("--------->", "-------->startLocation1111")
            // Showing the toast only inside context?.run keeps requireContext from running while
            // the fragment is detached.
            context?.run {
                ToastUtils.show(requireContext(), "获取定位信息失败，请确认是否已开启系统定位功能")
            }
            locationClient?.startLocation()
            return
        }
        Log.e("--------->", "-------->startLocation2222")
        if (mapMode == 0) {
            val latLng = LatLng(latitude, longitude)
            val strUser = UserManager.getInstance().loadUserInfo()
            val fromVip = if (strUser != null && strUser.isIs_svip) "1" else "0"
            if (fromVip == "1") {
                map.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18f))
            } else {
                map.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13f))
            }

            location?.longitude = longitude
            location?.latitude = latitude
            listener!!.onLocationChanged(location)
        } else {
            val strUser = UserManager.getInstance().loadUserInfo()
            val fromVip = if (strUser != null && strUser.isIs_svip) "1" else "0"
            val localData =
                if (fromVip == "1") LocationData(
                    longitude.toString() + "",
                    latitude.toString() + "", 18f
                ) else LocationData(longitude.toString() + "", latitude.toString() + "", 13f)
            location?.longitude = longitude
            location?.latitude = latitude
            map_webview.callHandler("location", arrayOf(Gson().toJson(localData)))
        }


    }

    private fun showNewPop() {
        newPop = NewPop()
        newPop?.show(childFragmentManager, "newpop")
    }

    /**
     * The result from search uses 0.0 for any missing extra. zoom becomes 18 for svip users and 14
     * for others, which is below zoomLimit. When a stored location exists, its coordinates are
     * replaced and sent to AMap's listener. Then whichever map is active is moved to the result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 && data != null) {
            val longitude = data.getDoubleExtra("longitude", 0.0)
            val latitude = data.getDoubleExtra("latitude", 0.0)
            Log.e("--------->", "------->longitude=" + longitude + ", latitude=" + latitude)
            val strUser = UserManager.getInstance().loadUserInfo()
            val fromVip = if (strUser != null && strUser.isIs_svip) "1" else "0"
            val isVip = fromVip == "1"
            zoom = if (isVip) {
                18f
            } else {
                14f
            }
            if (location != null) {
                location!!.longitude = longitude
                location!!.latitude = latitude
                listener!!.onLocationChanged(location)
            }
            if (mapMode == 0) {
                val latLng = LatLng(latitude, longitude)
                map.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
            } else {
                val localData = LocationData(longitude.toString() + "", latitude.toString() + "", zoom)
                map_webview.callHandler("location", arrayOf(Gson().toJson(localData)))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Forwards pause to the map view.
        map.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Forwards resume to the map view and resumes the WebView's JavaScript timers.
        map.onResume()
        map_webview.resumeTimers()
    }

    override fun onStop() {
        super.onStop()


    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The map view is destroyed along with the fragment's view.
        map.onDestroy()
    }
}
