// Stand-in for the AMap 3D map SDK's LatLng (com.amap.api:3dmap); a plain coordinate pair.
package com.amap.api.maps.model

/**
 * The SDK's LatLng clamps latitude and wraps longitude, while this one keeps them as given.
 */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
