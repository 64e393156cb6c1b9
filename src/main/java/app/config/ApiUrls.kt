package app.config

/**
 * 网络请求地址配置
 */
object ApiUrls {
    val backhaulUrl get() = localServer() ?: "https://api.relaysite.example"
    /**
     * apiEndpoint appends "api" directly to this value, so how this string ends matters.
     */
    val apiBaseUrl get() = localServer() ?: "https://api.appsite.example"
    // 直接拼接，中间没有 "/"
    val apiEndpoint = "${apiBaseUrl}api"
}

/**
 * Points ApiUrls and H5Urls at a server on this machine: system property "app.server" (or the
 * environment variable APP_SERVER), e.g. http://127.0.0.1:8080. Unset, the given addresses apply.
 */
fun localServer(): String? = System.getProperty("app.server") ?: System.getenv("APP_SERVER")
