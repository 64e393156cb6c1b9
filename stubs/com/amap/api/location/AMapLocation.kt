// Stand-in for the AMap location SDK's AMapLocation (com.amap.api:location): a Location with an
// error code (0 = success) and error text.
package com.amap.api.location

import android.location.Location

class AMapLocation(provider: String) : Location(provider) {
    var errorCode = 0
    var errorInfo = "success"
}
