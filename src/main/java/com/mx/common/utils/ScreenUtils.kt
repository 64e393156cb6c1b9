/*
 * Converts dp to pixels and reads the screen width, using the given context's resources or the
 * system's when it is null. For example, 10 dp at density 2.75 is 27.5, and adding 0.5 then
 * truncating gives 28.
 */
package com.mx.common.utils

import android.content.Context
import android.content.res.Resources

class ScreenUtils {
    companion object {
        private fun metrics(ctx: Context?) = (ctx?.resources ?: Resources.getSystem()).displayMetrics

        private fun density(ctx: Context?) = metrics(ctx).density

        fun dp2px(dp: Float): Float = dp * density(null)

        fun dpToPx(dp: Float): Int = (dp2px(dp) + 0.5f).toInt()

        fun dpToPxInt(dp: Float): Int = dpToPx(dp)

        fun getScreenWidth(ctx: Context?): Int = metrics(ctx).widthPixels

        fun dpToPx(ctx: Context?, dp: Float): Int = (dp * density(ctx) + 0.5f).toInt()

        fun dp2px(ctx: Context, dp: Float): Int = dpToPx(ctx, dp)
    }
}
