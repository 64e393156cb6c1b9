/*
 * Hands router code the application context, read from BaseApplication, which is set only once the
 * application's onCreate has run.
 */
package com.agile.frame.base.router

import android.content.Context
import com.mx.common.BaseApplication

object Kue {
    @JvmStatic
    fun getContext(): Context = BaseApplication.getContext()
}
