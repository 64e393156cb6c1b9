// Stand-in for the OAID provider (MSA OAID SDK, a device service): this device has none, so the id is empty.
package oaid

import android.content.Context

object OaidHelper {
    @JvmStatic
    fun getOaid(context: Context?): String = ""
}
