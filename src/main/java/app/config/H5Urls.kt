package app.config

/**
 * H5 / WebView 页面地址配置
 */
object H5Urls {
    val h5BaseUrl get() = localServer()?.plus("/h5") ?: "https://h5.appsite.example"
    val worldBaseUrl get() = localServer()?.plus("/pages") ?: "http://pages.docsite.example"
    /**
     * Built from h5BaseUrl on every read, so the localServer() setting also changes vipUrl.
     */
    val vipUrl get() = "$h5BaseUrl/Vip"
    // 用户协议
    val userPageUrl get() = "$worldBaseUrl/user.html"
    // 隐私协议
    val secretPageUrl get() = "$worldBaseUrl/secret.html"

    /**
     * These hold the same addresses as userPageUrl and secretPageUrl.
     */
    val userPageAltUrl get() = "$worldBaseUrl/user.html"
    val secretPageAltUrl get() = "$worldBaseUrl/secret.html"

    // 联系我们(在线客服)
    val chatServiceUrl = "https://ykf-webchat.7moor.com/wapchat.html?accessId=YOUR_ACCESS_ID&fromUrl=&urlTitle=&language=ZHCN"
}
