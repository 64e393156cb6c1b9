/*
 * Shows a web page in a full-screen activity whose title, url, newState and sourceId come from the
 * launching route. initView sets up the toolbar, configures the web view and then loads the url.
 * Page progress drives the progress bar, and a failed main-frame load swaps the page for a
 * tap-to-retry error panel. While newState is 1 and the user is not SVIP, back and toolbar taps
 * show a retention dialog instead of closing. Long-pressing an image offers a save menu that
 * enqueues a DownloadManager job, and file-chooser requests from the page are answered in
 * onActivityResult.
 */
package com.mx.welrorio.component

import android.Manifest
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest

import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider

import com.agile.frame.base.viewmodel.BaseViewModel
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.common.FullScreenBaseActivity
import com.mx.common.utils.ScreenUtils
import com.mx.common.view.ProgressView
import com.mx.common.view.X5WebView
import com.mx.welrorio.R
import com.mx.welrorio.view.RetainVipPop
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

import kotlinx.android.synthetic.main.activity_scenery.*

import util.ToastUtils

import app.config.isNetworkAvailable
import app.login.UserManager

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream

import permission.PermissionCallback
import permission.PermissionRequester
import popup.MenuPopupWindow

/**
 * web页面
 */
@Route(path = "/app/scenery")
class SceneryWebActivity : FullScreenBaseActivity<BaseViewModel>(), View.OnTouchListener, View.OnLongClickListener {
    @JvmField @Autowired
    var title = ""

    @JvmField @Autowired
    var url = ""

    /**
     * A value of 1 turns on the retention dialog for non-SVIP users; dismissRetainVipPop resets it
     * to 0, so the next back or toolbar tap closes the activity.
     */
    @JvmField @Autowired
    var newState = 0

    /**
     * Filled from the "id" extra and passed to each RetainVipPop that showVipPop builds.
     */
    @JvmField @Autowired
    var sourceId = 0

    private var audioManager: AudioManager? = null
    private var audioFocusListener: AudioManager.OnAudioFocusChangeListener? = null
    private var longClickPopup: MenuPopupWindow? = null
    /**
     * Last touch position in the web view's own coordinates, written by onTouch and used as the
     * long-press menu's offset.
     */
    private var touchX = 0
    private var touchY = 0
    /**
     * Assigned in showVipPop before its callback can reach dismissRetainVipPop, which reads it.
     */
    private lateinit var retainVipPop: RetainVipPop
    /**
     * Pending callback from the page's file chooser; set in onShowFileChooser, then answered and
     * cleared in onActivityResult.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Image URL captured at long-press time and read later, once the storage permission callback
     * fires.
     */
    private var longClickedImageUrl = ""

    companion object {
        /**
         * Ties onActivityResult back to the chooser started in onShowFileChooser.
         */
        private const val FILE_CHOOSER_REQUEST_CODE = 10000
    }

    /**
     * setupWebView must run before loadUrl so the clients and listeners are in place for the first
     * load.
     */
    override fun initView(savedInstanceState: Bundle?) {
        name_toolbar.text = title
        toolbar.setOnClickListener {
            val user = UserManager.getInstance().loadUserInfo()
            // A missing user counts as non-SVIP, the same as in onBackPressed.
            val isSvip = if (user != null) {
                if (user!!.isIs_svip) "1" else "0"
            } else "0"
            //阻拦弹窗且不是vip
            if (newState == 1 && isSvip == "0") {
                showVipPop()
            } else {
                this@SceneryWebActivity.finish()
            }
        }
        //初始化配置webview
        setupWebView()
        webview.loadUrl(url)
        //刷新webview点击
        setupNetErrorClick()
    }

    private fun dismissRetainVipPop() {
        // The isAdded check means newState drops to 0 only when an attached dialog was actually
        // dismissed.
        if (retainVipPop.isAdded) {
            retainVipPop.dismiss()
            newState = 0
        }
    }

    private fun setupNetErrorClick() {
        // Retries only when a network is available; otherwise the error panel stays and a warning
        // toast is shown.
        clNetError.setOnClickListener {
            if (isNetworkAvailable()) {
                refreshWebView()
            } else {
                ToastUtils.Companion.showWarning(this, getString(R.string.tip_net_error))
            }
        }
    }

    /**
     * Handles progress for a platform web view: below 100 it forwards the value to the progress
     * bar; at 100 it hides the bar and shows the web view if it was hidden and the error panel is
     * not visible.
     */
    inner class ProgressChromeClient : android.webkit.WebChromeClient() {
        override fun onProgressChanged(webView: android.webkit.WebView, progress: Int) {
            Log.e("---------->", "---------->" + progress)
            val progressView = findViewById<ProgressView>(R.id.progressView)
            if(progress == 100){
                if(progressView != null){
                    progressView.visibility = View.GONE
                }
            }else{
                if(progressView != null){
                    progressView.setProgress(progress)
                }
            }
            if (findViewById<X5WebView>(R.id.webview) != null && findViewById<X5WebView>(R.id.webview).visibility == View.GONE && clNetError.visibility == View.GONE && progress == 100) {
                findViewById<X5WebView>(R.id.webview).visibility = View.VISIBLE
            }
            super.onProgressChanged(webView, progress)
        }

    }

    private fun setupWebView() {
        webview.setOnTouchListener(this)
        webview.setOnLongClickListener(this)
        webview.webChromeClient =  object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                val progressView = findViewById<ProgressView>(R.id.progressView)
                if(newProgress == 100){
                    if(progressView != null){
                        progressView.visibility = View.GONE
                    }
                }else{
                    if(progressView != null){
                        progressView.setProgress(newProgress)
                    }
                }
                // Reveals the page only after the load completes and while the error panel is
                // hidden. For example, refreshWebView hides clNetError, and progress 100 then
                // makes the web view visible again.
                if (webview != null && webview!!.visibility == View.GONE && clNetError.visibility == View.GONE && newProgress == 100) {
                    webview!!.visibility = View.VISIBLE
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: com.tencent.smtt.sdk.ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {
                Log.e("------------>", "----------->$filePathCallback")
                // Stored on the activity so onActivityResult can deliver the chosen files.
                this@SceneryWebActivity.filePathCallback = filePathCallback
                // Falls back to an openable image picker when the page supplies no params or they
                // yield no intent.
                var intent = fileChooserParams?.createIntent()
                if (intent == null) {
                    intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.type = "image/*"
                }
                Log.e("------------>", "----------->000")
                startActivityForResult(
                    Intent.createChooser(intent, "Image Chooser"),
                    FILE_CHOOSER_REQUEST_CODE
                )
                Log.e("------------>", "----------->111")
                // Returning true tells the web view that the callback will be answered, here by
                // onActivityResult.
                return true
            }
        }
        // Links open inside the view; a failed load of the page itself shows the net-error view.
        webview.webViewClient = object : android.webkit.WebViewClient() {
            override fun onReceivedError(view: android.webkit.WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                if (request?.isForMainFrame == true) showNetErrorView()
            }
        }
        val webSettings = webview!!.settings
        // Lets the page load file URLs; LOAD_DEFAULT uses cached copies according to their HTTP
        // cache headers.
        webSettings.allowFileAccess = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
    }

    /**
     * Copies the file into the system image store, then broadcasts a media scan of its original
     * path. A null or missing file does nothing. A FileNotFoundException from the insert is
     * logged, and the scan broadcast is still sent.
     */
    fun displayToGallery(context: Context, photoFile: File?) {
        if(photoFile == null || !photoFile.exists()){
            return
        }
        val photoPath = photoFile!!.getAbsolutePath()
        val photoName = photoFile!!.getName()
        try {
            MediaStore.Images.Media.insertImage(context.contentResolver,photoPath,photoName,null)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        //发送广播通知更新图库
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+photoPath))
        context.sendBroadcast(intent)
    }


    @RequiresApi(Build.VERSION_CODES.Q)
    private fun insertImageViaMediaStore(context: Context, file: File) {
        val values = ContentValues().apply {
            put(MediaStore.Images.ImageColumns.DESCRIPTION, file.name)
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.MediaColumns.TITLE, "Image.jpg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/")
        }
        val external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver = context.contentResolver
        val insertUri = resolver.insert(external,values)
        var inputStream: BufferedInputStream? = null
        var os: OutputStream?= null
        try {
            inputStream = BufferedInputStream(FileInputStream(file))
            if(insertUri != null){
                os = resolver.openOutputStream(insertUri)
            }
            if(os != null){
                val buffer = ByteArray(1024 shl 2)
                var len = 0
                // read returns -1 at end of file, and each pass writes exactly the len bytes just
                // read.
                while (inputStream.read(buffer).also { len = it } != -1){
                    os?.write(buffer,0,len)
                }
                os?.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            os?.close()
        }
    }

    private fun onAudioFocusChanged(focusChange: Int) {
    }

    /**
     * 下载完成广播接收器
     */
    var broadcastReceiver: BroadcastReceiver? = null
    /**
     * Each call unregisters the previous receiver and registers a new one. onDestroy unregisters
     * the one held at that time.
     */
    private fun listenerDownload(downloadId: Long) {
        val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        broadcastReceiver?.let { unregisterReceiver(it) }
        broadcastReceiver = object: BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                //检查下载广播
                val downloadId2 = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                // ACTION_DOWNLOAD_COMPLETE fires for every DownloadManager job, so only the id
                // enqueued by this call shows the toast. A missing id extra reads as -1.
                if(downloadId2 != null && downloadId2 == downloadId){
                    ToastUtils.Companion.showMessage(this@SceneryWebActivity, "下载成功，相册中可查看～")
                }
            }
        }
        registerReceiver(broadcastReceiver, intentFilter)
    }

    /**
     * Below Q, the file's absolute path is registered in the image store. A scan is then broadcast
     * for a FileProvider content URI on API 24 and later, or a file URI below that. The
     * FileProvider authority must match a declared provider, or getUriForFile throws.
     */
    private fun saveImageToGallery(context: Context, file: File){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            insertImageViaMediaStore(context, file)
        }else{
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                put(MediaStore.Images.Media.DATA, file.absolutePath)
            }
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            val newFile = if(Build.VERSION.SDK_INT >= 24){
                FileProvider.getUriForFile(context, "${context.packageName}.fileProvider", file)
            }else{
                Uri.fromFile(File(file.getPath()))
            }
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFile))
        }
    }

    /**
     * Enqueues a download into the public Downloads folder. The request carries the android.webkit
     * cookies stored for the URL, and the activity then listens for the job's completion. Any
     * exception while building or enqueuing the request shows the failure toast. For example,
     * DownloadManager.Request rejects a URL whose scheme is not http or https.
     */
    private fun downloadImage(imageUrl: String, fileName: String){
        ToastUtils.Companion.showMessage(this, "正在下载中，通知栏可查看状态~")
        try {
            val uri = Uri.parse(imageUrl)
            val request = DownloadManager.Request(uri)
            val cookie = CookieManager.getInstance().getCookie(imageUrl)
            request.addRequestHeader("Cookie", cookie)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            val manager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            val downloadId = manager.enqueue(request)
            listenerDownload(downloadId)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.Companion.showMessage(this, "下载失败，请稍后重试~")
        }
    }

    /**
     * Only image hits open the menu and consume the long press by returning true. Other hits
     * return false, so the web view keeps its default handling. The menu is placed at the last
     * onTouch position, shifted 10 px down.
     */
    override fun onLongClick(v: View?): Boolean {
        val htr = findViewById<X5WebView>(R.id.webview).hitTestResult
        //展示
        if(htr.type == WebView.HitTestResult.IMAGE_TYPE){
            val model= htr.getExtra()
            Log.e("--------->","------>url=${model}");
            val width = ScreenUtils.Companion.dpToPx(120f)
            val height = ScreenUtils.Companion.dpToPx(45f)
            longClickPopup = MenuPopupWindow(this, 5, width, height)
            longClickedImageUrl = model
            longClickPopup?.let {
                it.showAtLocation(v,Gravity.TOP or Gravity.LEFT, touchX, touchY+10)
                it.findView(R.id.item_longclicked_saveImage).setOnClickListener {
                    longClickPopup!!.dismiss()
                    // Saving asks for both storage permissions first. downloadImage runs only when
                    // onGranted's second argument is true; otherwise a warning toast is shown.
                    PermissionRequester.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).permission(Manifest.permission.READ_EXTERNAL_STORAGE).request(object: PermissionCallback{
                        override fun onDenied(permissions: MutableList<String?>?, all: Boolean) {
                            super.onDenied(permissions, all)
                        }

                        override fun onGranted(permissions: MutableList<String?>?, never: Boolean) {
                            if(never){
                                // Names the file after the current epoch milliseconds plus ".jpg".
                                downloadImage(longClickedImageUrl, "${System.currentTimeMillis()}"+".jpg")
                            }else{
                                ToastUtils.Companion.showWarning(this@SceneryWebActivity,"请先打开存储权限~")
                            }
                        }
                    })


                }
            }
            return true
        }
        return false
    }

    override fun createObserver() {}

    override fun layoutId(): Int {
        return R.layout.activity_scenery
    }


    override fun showLoading(message: String) {}

    override fun dismissLoading() {}

    /**
     * Uses the same SVIP guard as the toolbar: with newState 1 and no SVIP user, the dialog is
     * shown and the activity stays open.
     */
    override fun onBackPressed() {
        val user = UserManager.getInstance().loadUserInfo()
        val isSvip = if (user != null) {
            if (user!!.isIs_svip) "1" else "0"
        } else "0"
        //阻拦弹窗且不是vip
        if ( newState == 1 && isSvip == "0") {
            showVipPop()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Called for main-frame load errors; refreshWebView reverses it.
     */
    private fun showNetErrorView() {
        Log.e("---------->", "---------->showErrorView")
        findViewById<ConstraintLayout>(R.id.clNetError).visibility = View.VISIBLE
        findViewById<X5WebView>(R.id.webview).visibility = View.GONE
    }

    private fun showVipPop() {
        // Each call builds a new dialog and replaces the reference that dismissRetainVipPop
        // checks.
        retainVipPop = RetainVipPop(sourceId)
        retainVipPop.show(supportFragmentManager, "retainpop")
        // Only callback value 0 dismisses the dialog and clears newState; any other value leaves
        // both unchanged.
        retainVipPop.setDialogCallback {currentNumber ->
            when (currentNumber) {
                0 -> {
                    dismissRetainVipPop()
                }
                else -> {
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            // A cancelled result, or no pending callback, gives null. A success with no parsable
            // data gives an empty array, so RESULT_OK with null data delivers arrayOf() rather
            // than null.
            val result =
                if (filePathCallback == null || resultCode != RESULT_OK) null else android.webkit.WebChromeClient.FileChooserParams.parseResult(
                    resultCode,
                    data
                ) ?: arrayOf<Uri>()
            if (result != null) {
                filePathCallback?.onReceiveValue(result)
            } else {
                filePathCallback?.onReceiveValue(null)
            }
            // Cleared so that each chooser request is answered at most once.
            filePathCallback = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        with(findViewById<X5WebView>(R.id.webview)){
            removeAllViews()
            destroy()
        }
        if (broadcastReceiver != null) {
            this.unregisterReceiver(broadcastReceiver)
        }
    }

    /**
     * While paused, the activity holds transient audio focus, which asks other players to pause. A
     * fresh listener is made on each pause, and onResume abandons that same instance.
     */
    override fun onPause() {
        audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            onAudioFocusChanged(focusChange)
        }
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager?
        audioManager?.requestAudioFocus(
            audioFocusListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        )
        findViewById<X5WebView>(R.id.webview).onPause()
        super.onPause()
    }

    override fun onResume() {
        // audioManager is null until a pause has requested focus, so the first resume skips
        // abandoning focus.
        if (audioManager != null) {
            audioManager!!.abandonAudioFocus(audioFocusListener)
            audioManager = null
        }
        findViewById<X5WebView>(R.id.webview).onResume()
        findViewById<X5WebView>(R.id.webview).resumeTimers()
        super.onResume()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        touchX = event.x.toInt()
        touchY = event.y.toInt()
        return false
    }

    /**
     * Hides the error panel and shows the progress bar before reloading, so that the chrome client
     * can reveal the web view at progress 100.
     */
    fun refreshWebView() {
        findViewById<ConstraintLayout>(R.id.clNetError).visibility = View.GONE
        val progressView = findViewById<ProgressView>(R.id.progressView)
        if(progressView != null){
            progressView.visibility = View.VISIBLE
        }
        findViewById<X5WebView>(R.id.webview).reload()
    }
}
