/*
 * Keeps one Gson instance that every caller shares, for example UserInfo.toJSON.
 */
package com.agile.frame.utils

import com.google.gson.Gson

class GsonUtils {
    companion object {
        private val gson = Gson()

        fun getGson(): Gson = gson
    }
}
