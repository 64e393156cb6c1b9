package app.config

/**
 * H5 / WebView 页面地址配置
 */
object H5Urls {
    val h5BaseUrl = "https://h5.appsite.example"
    val worldBaseUrl = "http://pages.docsite.example"
    /**
     * Built from h5BaseUrl when the object initializes, so changing h5BaseUrl also changes vipUrl.
     */
    val vipUrl = "$h5BaseUrl/Vip"
    // 用户协议
    val userPageUrl = "$worldBaseUrl/user.html"
    // 隐私协议
    val secretPageUrl = "$worldBaseUrl/secret.html"

    /**
     * These hold the same addresses as userPageUrl and secretPageUrl.
     */
    val userPageAltUrl = "$worldBaseUrl/user.html"
    val secretPageAltUrl = "$worldBaseUrl/secret.html"

    // 联系我们(在线客服)
    val chatServiceUrl = "https://ykf-webchat.7moor.com/wapchat.html?accessId=YOUR_ACCESS_ID&fromUrl=&urlTitle=&language=ZHCN"
}
