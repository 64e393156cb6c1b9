package app.config

/**
 * 网络请求地址配置
 */
object ApiUrls {
    val backhaulUrl = "https://api.relaysite.example"
    /**
     * apiEndpoint appends "api" directly to this value, so how this string ends matters.
     */
    val apiBaseUrl = "https://api.appsite.example"
    // 直接拼接，中间没有 "/"
    val apiEndpoint = "${apiBaseUrl}api"
}
