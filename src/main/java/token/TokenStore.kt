/*
 * Reads and writes one string under the key token in the private token preferences file; a missing
 * token reads as empty, and setToken saves asynchronously through apply.
 */
package token

import android.content.Context
import com.mx.common.BaseApplication

/** The signed-in user's token, kept in the app's SharedPreferences. */
object TokenStore {
    private fun prefs() = BaseApplication.application.getSharedPreferences("token", Context.MODE_PRIVATE)

    @JvmStatic
    fun getToken(): String = prefs().getString("token", "") ?: ""

    @JvmStatic
    fun setToken(token: String) {
        prefs().edit().putString("token", token).apply()
    }
}
