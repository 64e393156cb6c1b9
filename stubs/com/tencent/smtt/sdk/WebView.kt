// Stand-in for the Tencent TBS/X5 browser engine's com.tencent.smtt.sdk.WebView (the served tbssdk loads
// native code and cannot run under Robolectric): the system WebView with the members its callers use.
package com.tencent.smtt.sdk

import android.content.Context
import android.util.AttributeSet

/**
 * X5's WebView extends FrameLayout, not the system WebView.
 */
open class WebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : android.webkit.WebView(context, attrs) {
    class HitTestResult private constructor() {
        companion object {
            const val IMAGE_TYPE = android.webkit.WebView.HitTestResult.IMAGE_TYPE
        }
    }
}
