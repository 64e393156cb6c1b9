package app.config

/**
 * App 内部使用的一些 key / 参数常量
 */
object StayAppKeys {
    /**
     * Compile-time constant; code reading or writing this key must use this exact string.
     */
    const val stayAppKey = "stay_app"
}
