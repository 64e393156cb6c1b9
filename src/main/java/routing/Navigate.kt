/*
 * Builds one postcard, adds every map entry as a string extra, then navigates; an empty map opens
 * the route with no extras.
 */
package routing

import com.alibaba.android.arouter.launcher.ARouter

/** Opens the route [path] with each entry of [params] as a string extra. */
fun ARouter.navigate(path: String, params: Map<String, String>) {
    val postcard = build(path)
    params.forEach { (key, value) -> postcard.withString(key, value) }
    postcard.navigation()
}
