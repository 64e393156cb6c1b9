// Stand-in for the AMap 3D map SDK's AMap controller (com.amap.api:3dmap). No renderer: it keeps
// the camera (target, zoom within min/max), map type, listeners and location source, and reports
// every moveCamera that changes the camera (and the first draw, through MapView) to the camera listener.
package com.amap.api.maps

import android.location.Location
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng

class AMap internal constructor() {
    var cameraPosition = CameraPosition(LatLng(39.90923, 116.397428), 10f)
        private set
    var minZoomLevel = 3f
    var maxZoomLevel = 20f
    var mapType = MAP_TYPE_NORMAL
    private var cameraListener: OnCameraChangeListener? = null
    private var locationSource: LocationSource? = null

    /** The last location handed to the location layer (the blue dot). */
    var myLocation: Location? = null
        private set

    private val layerListener = object : LocationSource.OnLocationChangedListener {
        override fun onLocationChanged(location: Location?) {
            myLocation = location
        }
    }

    var isMyLocationEnabled = false
        set(value) {
            if (field == value) return
            field = value
            if (value) locationSource?.activate(layerListener) else locationSource?.deactivate()
        }

    fun setLocationSource(source: LocationSource?) {
        locationSource = source
    }

    fun setOnCameraChangeListener(listener: OnCameraChangeListener?) {
        cameraListener = listener
    }

    fun moveCamera(update: CameraUpdate) {
        val zoom = (update.zoom ?: cameraPosition.zoom).coerceIn(minZoomLevel, maxZoomLevel)
        val next = CameraPosition(update.target ?: cameraPosition.target, zoom)
        if (next == cameraPosition) return
        cameraPosition = next
        reportCamera()
    }

    internal fun reportCamera() {
        cameraListener?.onCameraChange(cameraPosition)
        cameraListener?.onCameraChangeFinish(cameraPosition)
    }

    fun clear() {
        myLocation = null
    }

    interface OnCameraChangeListener {
        fun onCameraChange(cameraPosition: CameraPosition)
        fun onCameraChangeFinish(cameraPosition: CameraPosition)
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_NIGHT = 3
    }
}
