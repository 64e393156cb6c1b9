// Stand-in for the X5 engine's com.tencent.smtt.sdk.WebSettings: only the cache-mode constant its callers read.
package com.tencent.smtt.sdk

abstract class WebSettings {
    companion object {
        const val LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT
    }
}
