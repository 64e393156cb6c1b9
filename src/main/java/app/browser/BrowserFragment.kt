/*
 * Hosts a DWebView built in code as the fragment's whole view. onCreateView creates it, stores it
 * and lets initWebView configure it before returning it, and initViews runs once the view is in
 * place. getWebView is null before creation and after onDestroy, which destroys the view.
 */
package app.browser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import wendu.dsbridge.DWebView

/** A fragment whose view is one DWebView; subclasses set it up in initWebView and initViews. */
open class BrowserFragment : Fragment() {

    private var webView: DWebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val web = DWebView(requireContext())
        webView = web
        initWebView(web)
        return web
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * The default keeps page loads inside the view; an override that does not call super loses
     * this client.
     */
    open fun initWebView(it: DWebView) {
        it.webViewClient = WebViewClient()
    }

    open fun initViews() {
    }

    fun getWebView(): DWebView? = webView

    override fun onDestroy() {
        super.onDestroy()
        webView?.destroy()
        webView = null
    }
}
