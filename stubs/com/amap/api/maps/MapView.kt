// Stand-in for the AMap 3D map SDK's MapView (com.amap.api:3dmap): an empty FrameLayout holding
// one AMap controller; the lifecycle calls have nothing to draw.
package com.amap.api.maps

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    val map = AMap()

    fun onCreate(savedInstanceState: Bundle?) {}
    fun onSaveInstanceState(outState: Bundle) {}
    fun onResume() {}
    fun onPause() {}
    fun onDestroy() {}
}
