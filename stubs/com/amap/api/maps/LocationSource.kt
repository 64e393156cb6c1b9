// Stand-in for the AMap 3D map SDK's LocationSource (com.amap.api:3dmap): the app feeds the map's location layer.
package com.amap.api.maps

import android.location.Location

interface LocationSource {
    fun activate(listener: OnLocationChangedListener?)
    fun deactivate()

    interface OnLocationChangedListener {
        fun onLocationChanged(location: Location?)
    }
}
