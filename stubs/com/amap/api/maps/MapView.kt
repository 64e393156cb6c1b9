// Stand-in for the AMap 3D map SDK's MapView (com.amap.api:3dmap): an empty FrameLayout holding
// one AMap controller; the lifecycle calls have nothing to draw. On its first resume (the map's first
// draw) it reports the starting camera to the camera listener, as the map does.
package com.amap.api.maps

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    val map = AMap()
    private var shown = false

    fun onCreate(savedInstanceState: Bundle?) {}
    fun onSaveInstanceState(outState: Bundle) {}
    fun onResume() {
        if (!shown) map.reportCamera()
        shown = true
    }
    fun onPause() {}
    fun onDestroy() {}
}
