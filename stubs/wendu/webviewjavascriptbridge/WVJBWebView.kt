// Stand-in for wendu's WebViewJavascriptBridge WVJBWebView (JitPack only, not served); its callers use only WebView members.
package wendu.webviewjavascriptbridge

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

open class WVJBWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    init {
        settings.javaScriptEnabled = true
    }
}
