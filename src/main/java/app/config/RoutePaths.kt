/*
 * Holds the route path strings for pages in two groups, each page path extending its group's root
 * constant.
 */
package app.config

/**
 * ARouter 路由路径配置
 */
object RoutePaths {
    const val appRoot = "/app"
    const val appMain = "/app/main"
    const val appSearch = "/app/search"
    const val appDetails = "/app/details"
    const val appSecrets = "/app/secrets"
    const val appScenery = "/app/scenery"
    const val appContact = "/app/contact"
    const val appHome = "/app/home"
    const val appVr = "/app/vr"

    /**
     * Paths from here on sit under the /module_mine root, not /app.
     */
    const val mineRoot = "/module_mine"
    const val mineAbout = "/module_mine/about"
    const val mineLogin = "/module_mine/login"
    const val mineSet = "/module_mine/set"
    const val mineVip = "/module_mine/vip"
}
