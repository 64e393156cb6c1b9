/*
 * Starts the page load once the fragment's views are set up, adding the source to the given
 * address as a query parameter.
 */
package com.mx.welrorio.mine.vip

import android.net.Uri
import app.pay.webview.PayWebFragment

/** The VIP web page: loads "__url__" with the "FROM" source as its from parameter. */
class WebFragment : PayWebFragment() {

    override fun initViews() {
        super.initViews()
        // Without a url argument the fragment loads nothing.
        val url = arguments?.getString("__url__") ?: return
        // A missing source still adds an empty from, e.g. page?a=1 becomes page?a=1&from=.
        val from = arguments?.getString("FROM") ?: ""
        getWebView()?.loadUrl(Uri.parse(url).buildUpon().appendQueryParameter("from", from).build().toString())
    }
}
