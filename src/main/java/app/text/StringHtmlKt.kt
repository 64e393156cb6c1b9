package app.text

import android.text.TextUtils

/** HTML 转义（等价于 TextUtils.htmlEncode） */
fun String.htmlEncode(): String = TextUtils.htmlEncode(this)
