// Stand-in for the AMap 3D map SDK's CameraUpdateFactory (com.amap.api:3dmap).
package com.amap.api.maps

import com.amap.api.maps.model.LatLng

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)

    @JvmStatic
    fun zoomTo(zoom: Float) = CameraUpdate(null, zoom)
}
