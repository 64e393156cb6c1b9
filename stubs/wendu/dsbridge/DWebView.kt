// Stand-in for DSBridge-Android's wendu.dsbridge.DWebView (JitPack only, not served): a WebView whose
// page calls methods of registered objects by name, and which builds the JavaScript call for page handlers.
package wendu.dsbridge

import android.content.Context
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONArray
import org.json.JSONObject

open class DWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    private val objects = HashMap<String, Any>()
    private var callbackId = 0

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(PageBridge(), "_dsbridge")
    }

    fun addJavascriptObject(obj: Any?, namespace: String?) {
        if (obj != null) objects[namespace ?: ""] = obj
    }

    /** Calls the one-argument @JavascriptInterface method "method" (or "namespace.method") of a registered object. */
    fun call(name: String, arg: Any?): Any? {
        val dot = name.lastIndexOf('.')
        val target = objects[if (dot < 0) "" else name.substring(0, dot)] ?: return null
        val method = target.javaClass.methods.firstOrNull {
            it.name == name.substring(dot + 1) && it.parameterTypes.size == 1 && it.isAnnotationPresent(JavascriptInterface::class.java)
        } ?: return null
        return method.invoke(target, arg)
    }

    fun callHandler(method: String, args: Array<out Any?>?) {
        val data = JSONArray()
        args?.forEach { data.put(it) }
        val message = JSONObject().put("method", method).put("callbackId", ++callbackId).put("data", data.toString())
        // The message is sent at once, while DSBridge queues calls until the page has loaded.
        evaluateJavascript("window._handleMessageFromNative($message)", null)
    }

    /** What the page's dsBridge.call(name, {data: arg}) reaches. */
    inner class PageBridge {
        @JavascriptInterface
        fun call(name: String, argJson: String?): String {
            val arg = if (argJson.isNullOrEmpty()) null else JSONObject(argJson).opt("data")
            // A missing object or method still answers code 0, where DSBridge answers code -1.
            return JSONObject().put("code", 0).put("data", this@DWebView.call(name, arg)).toString()
        }
    }
}
