// Stand-in for the AMap 3D map SDK's CameraPosition (com.amap.api:3dmap): camera target and zoom.
package com.amap.api.maps.model

/**
 * The SDK's CameraPosition also carries tilt and bearing.
 */
data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)
