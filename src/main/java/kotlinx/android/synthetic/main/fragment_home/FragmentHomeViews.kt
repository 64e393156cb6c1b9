/*
 * The accessors extend every Fragment, so they compile anywhere but find these views only in a
 * fragment whose view holds fragment_home's ids. Nothing is cached: each read searches the view
 * tree again.
 */
package kotlinx.android.synthetic.main.fragment_home

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.MapView
import com.mx.welrorio.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import wendu.dsbridge.DWebView

// The views of layout fragment_home, looked up by id in the fragment's view (what the
// kotlin-android-extensions plugin generated for `kotlinx.android.synthetic.main.fragment_home.*`).
val Fragment.map: MapView get() = requireView().findViewById(R.id.map)
/**
 * requireView throws IllegalStateException when any of these is read before the fragment's view
 * exists or after it is destroyed, e.g. from a late callback.
 */
val Fragment.map_webview: DWebView get() = requireView().findViewById(R.id.map_webview)
val Fragment.map_add: View get() = requireView().findViewById(R.id.map_add)
val Fragment.map_mius: View get() = requireView().findViewById(R.id.map_mius)
val Fragment.position: View get() = requireView().findViewById(R.id.position)
val Fragment.distance: TextView get() = requireView().findViewById(R.id.distance)
val Fragment.map_style: View get() = requireView().findViewById(R.id.map_style)
val Fragment.hot_spots: View get() = requireView().findViewById(R.id.hot_spots)
val Fragment.search_layout: View get() = requireView().findViewById(R.id.search_layout)
val Fragment.recommend_rv: RecyclerView get() = requireView().findViewById(R.id.recommend_rv)
val Fragment.refreshView: SmartRefreshLayout get() = requireView().findViewById(R.id.refreshView)
val Fragment.home_layout: View get() = requireView().findViewById(R.id.home_layout)
