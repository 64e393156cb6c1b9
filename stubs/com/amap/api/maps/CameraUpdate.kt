// Stand-in for the AMap 3D map SDK's CameraUpdate (com.amap.api:3dmap): a new target and/or zoom.
package com.amap.api.maps

import com.amap.api.maps.model.LatLng

class CameraUpdate internal constructor(val target: LatLng?, val zoom: Float?)
