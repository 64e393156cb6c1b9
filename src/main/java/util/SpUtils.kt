/*
 * Stores values in the private user_data preferences file, choosing the typed put or get by the
 * runtime type of the value or of the default. Any type other than Int, Boolean, Long and Float is
 * kept as its toString text, e.g. a Double 1.5 is stored as "1.5" and can be read back only with a
 * String default.
 */
package util

import android.content.Context

/** Small SharedPreferences store (the signed-in user: USER_ID, USERINFO); get answers in the default's type. */
object SpUtils {
    private const val FILE = "user_data"

    private fun sp(context: Context) = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun put(context: Context, key: String, value: Any) {
        val editor = sp(context).edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun get(context: Context, key: String, default: Any): Any? {
        val sp = sp(context)
        return when (default) {
            is Int -> sp.getInt(key, default)
            is Boolean -> sp.getBoolean(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            else -> sp.getString(key, default.toString())
        }
    }

    fun clear(context: Context) {
        sp(context).edit().clear().apply()
    }
}
