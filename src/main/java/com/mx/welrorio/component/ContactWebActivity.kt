/*
 * Hosts a WVJBWebView page reached through the /app/contact route, with the toolbar showing the
 * autowired title and the view loading the autowired url. The WebChromeClient drives the progress
 * bar and answers page file inputs by launching a chooser, whose result comes back in
 * onActivityResult. The WebViewClient turns a failed main-page load into the net-error view.
 * Tapping that view reloads when the network is up, and the web view is shown again once the
 * reload reaches 100 percent. onPause takes transient audio focus, onResume gives it back, and
 * both pause or resume the web view alongside.
 */
package com.mx.welrorio.component

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.agile.frame.base.viewmodel.BaseViewModel
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.common.FullScreenBaseActivity
import com.mx.common.view.ProgressView
import com.mx.welrorio.R
import com.mx.welrorio.view.RetainVipPop
import app.config.isNetworkAvailable
import util.ToastUtils
import dialog.LoadingDialog
import wendu.webviewjavascriptbridge.WVJBWebView

@Route(path = "/app/contact")
class ContactWebActivity : FullScreenBaseActivity<BaseViewModel>(){

    @JvmField
    @Autowired
    var title: String =""

    @JvmField
    @Autowired
    var url: String =""

    @JvmField
    @Autowired
    var newState: Int = 0

    /**
     * Read only when showVipPop builds the RetainVipPop.
     */
    @JvmField
    @Autowired
    var popSource: Int = 0

    /**
     * Assigned only in showVipPop, so calling dismissVipPop before any showVipPop throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var vipPop: RetainVipPop
    /**
     * Created in onPause and released and nulled in onResume, so they are non-null only while the
     * activity is paused.
     */
    private var audioFocusListener: AudioManager.OnAudioFocusChangeListener? = null
    private var audioManager: AudioManager? = null
    /**
     * Holds the page's pending file-input callback until onActivityResult answers it once and
     * clears it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var retryCount = 0
    private var pageIndex = 0
    private var pendingUrl = ""
    private var loadingDialog: LoadingDialog? = null
    override fun layoutId(): Int = R.layout.activity_contact


    override fun initView(savedInstanceState: Bundle?) {
        val name=findViewById<TextView>(R.id.name_toolbar)
        val toolbar=findViewById<Toolbar>(R.id.toolbar)
        name.setText(title)
        //初始化WebView的对象
        val mWebView=findViewById<WVJBWebView>(R.id.webview)
        //设置监听
        toolbar.setOnClickListener {
            // A tap anywhere on the toolbar, not just a navigation icon, finishes the activity.
            onBackClick(it)
        }

        mWebView!!.webChromeClient =object :WebChromeClient(){
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                val progressView=findViewById<ProgressView>(R.id.progressView)
                // The bar is hidden at 100 but never shown again here; refreshWebView makes it
                // visible before a reload.
                if(newProgress==100){
                    progressView?.visibility=View.GONE
                }else{
                    progressView?.setProgress(newProgress)
                }
                val netErrView = findViewById<ConstraintLayout>(R.id.clNetError)
                // This brings the page back after a retry. showNetError hides the web view,
                // refreshWebView then hides the error view, and when the reload reaches 100 with
                // no new error, both conditions hold and the web view is shown.
                if(findViewById<WVJBWebView>(R.id.webview)!=null && findViewById<WVJBWebView>(R.id.webview).visibility==View.GONE&&netErrView.visibility==View.GONE && newProgress == 100){
                    findViewById<WVJBWebView>(R.id.webview).visibility=View.VISIBLE
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Returning true tells the WebView the app will invoke this callback, so it is
                // kept for onActivityResult.
                this@ContactWebActivity.filePathCallback = filePathCallback
                var intent = fileChooserParams?.createIntent()
                // When the page's params supply no intent, the code falls back to an openable
                // image-only picker.
                if (intent == null) {
                    intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.type = "image/*"
                }
                this@ContactWebActivity.startActivityForResult(
                    Intent.createChooser(intent, "Image Chooser"), FILE_CHOOSER_REQUEST_CODE
                )
                return true
            }

        }
        // Links open inside the view; a failed load of the page itself shows the net-error view.
        mWebView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Failures of sub-resources such as images or scripts are ignored; only the page
                // itself switches to the error view.
                if (request?.isForMainFrame == true) showNetError()
            }
        }
        val settings: WebSettings = mWebView.getSettings()
        settings.allowFileAccess = true

        // LOAD_DEFAULT uses cached copies as their HTTP cache headers allow.
        settings.cacheMode = WebSettings.LOAD_DEFAULT


        mWebView!!.loadUrl(url);
        bindNetErrorRetry()

    }

    private fun bindNetErrorRetry() {
        val netErrView = findViewById<ConstraintLayout>(R.id.clNetError)
        netErrView.setOnClickListener {
            onRetryClick(it)
        }
    }

    /**
     * The error view is hidden before reload so that onProgressChanged can make the web view
     * visible again at 100.
     */
    fun refreshWebView() {
        findViewById<ConstraintLayout>(R.id.clNetError).visibility = View.GONE

        val progressView=findViewById<ProgressView>(R.id.progressView)
        progressView?.visibility = View.VISIBLE
        findViewById<WVJBWebView>(R.id.webview).reload()
    }
    override fun dismissLoading() {

    }

    override fun showLoading(message: String) {

    }

    override fun createObserver() {

    }

    /**
     * This drops the focus taken in onPause, then resumes the view; resumeTimers acts on every
     * WebView in the process.
     */
    override fun onResume() {
        if (audioManager != null) {
            audioManager!!.abandonAudioFocus(audioFocusListener)
            audioManager = null
        }
        findViewById<WVJBWebView>(R.id.webview).onResume()
        findViewById<WVJBWebView>(R.id.webview).resumeTimers()
        super.onResume()
    }

    /**
     * Each pause requests AUDIOFOCUS_GAIN_TRANSIENT on the music stream with a new listener, which
     * tells other players to pause for a while.
     */
    override fun onPause() {

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        audioFocusListener = AudioManager.OnAudioFocusChangeListener {
            onAudioFocusChange(it)
        }

        audioManager?.requestAudioFocus(
            audioFocusListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        )
        findViewById<WVJBWebView>(R.id.webview).onPause()
        super.onPause()
    }
    private fun onAudioFocusChange(focusChange: Int) {
    }


    override fun onDestroy() {
        super.onDestroy()
        // Child views are removed before destroy, because the view must not be used after destroy.
        findViewById<WVJBWebView>(R.id.webview).removeAllViews()
        findViewById<WVJBWebView>(R.id.webview).destroy()
    }




    private fun onRetryClick(view: View?) {
        // Offline taps only show a toast and leave the error view in place.
        if (isNetworkAvailable()) {
            refreshWebView()
        } else {
            ToastUtils.show(this, getString(R.string.tip_net_error))
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // For resultCode -1 the selection is parsed, and a null parse becomes an empty array. Any
        // other code sends null, so the page still gets exactly one answer, and the callback is
        // cleared afterwards.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && this.filePathCallback != null) {
            var result: Array<Uri>?
            if (resultCode == -1) {
                result = WebChromeClient.FileChooserParams.parseResult(resultCode, intent)
                if (result == null) {
                    result = emptyArray()
                }
                this.filePathCallback!!.onReceiveValue(result)
            } else {
                this.filePathCallback!!.onReceiveValue(null)
            }
            this.filePathCallback = null
        }

    }
    private fun showNetError() {
        Log.e("---------->", "---------->showErrorView")
        // The error view and the web view are swapped, which is what the visibility check in
        // onProgressChanged relies on.
        findViewById<ConstraintLayout>(R.id.clNetError).visibility = View.VISIBLE
        findViewById<WVJBWebView>(R.id.webview).visibility = View.GONE
    }
    private  fun showVipPop(){
            vipPop= RetainVipPop(popSource)
            vipPop.show(supportFragmentManager,"retainpop")
            vipPop.setDialogCallback {
                // Only a callback value of 0 closes the dialog.
                if(it==0){
                    dismissVipPop()
                }

            }
        }
    private  fun dismissVipPop(){
        // The dialog is dismissed, and newState reset to 0, only while it is attached to the
        // fragment manager.
        if (vipPop.isAdded){
            vipPop.dismiss()
            newState = 0
        }

    }

    companion object {
        /**
         * The chooser launch and onActivityResult use this code to recognize each other.
         */
        private const val FILE_CHOOSER_REQUEST_CODE = 10000
    }

}
