/*
 * Navigates between fragments that ARouter builds from paths, showing each one in the content
 * container of a weakly held activity. pushUri splits a URI into a path and typed parameters for
 * push. push hides the visible fragments, adds the new one and records it on the back stack under
 * its path. replace either swaps the root or pops back to a path and then pushes, and forward pops
 * back to a named entry. currPath and lastPushTime are shared state, and lastPushTime lets push
 * drop calls that come within DEBOUNCE_INTERVAL_MS of each other.
 */
package app.router

import android.os.Bundle
import android.transition.TransitionInflater
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE
import androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE
import androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN

import com.agile.frame.base.R
import com.agile.frame.base.router.Animations
import com.agile.frame.base.router.KueRouterService
import com.agile.frame.base.router.WeakRef
import com.alibaba.android.arouter.launcher.ARouter

import util.Logger

import java.io.Serializable
import java.net.URLDecoder

import kotlin.math.abs

object KueRouter {
    private val TAG = KueRouter::class.java.simpleName
    /**
     * Held through WeakRef; push, replace, forward and popBackStack do nothing while it is null,
     * so it must be set before navigating.
     */
    var context: AppCompatActivity? by WeakRef()

    /**
     * Set by push, by the empty-back-stack case of replace and by setCurrentPath; forward and
     * popBackStack leave it unchanged.
     */
    private var currPath = ""
    /**
     * Milliseconds of the last push that passed the debounce check.
     */
    private var lastPushTime = 0L
    private const val SHARED_TRANSITION_VIEWS = "SHARED_TRANSITION_VIEWS"
    const val DEBOUNCE_INTERVAL_MS = 500

    /**
     * Builds and navigates each path once and discards whatever navigation returns.
     */
    fun preloadPaths(vararg paths: String) {
        for (p in paths) {
            ARouter.getInstance().build(p).navigation()
        }
    }

    fun getCurrentPath(): String {
        return currPath
    }

    /**
     * For example "/a/b?id_int=3" becomes push("/a/b", {id=3}); any exception, such as a
     * non-numeric int value, is printed and swallowed.
     */
    fun pushUri(uri: String) {
        kotlin.runCatching {
            push(path = stripQuery(uri), params = parseParams(uri))
        }.onFailure { it.printStackTrace() }
    }

    /**
     * For example "/a?x=1" gives "/a", and a URI without "?" comes back unchanged.
     */
    private fun stripQuery(uri: String): String {
        var result = uri
        if (result.contains("?")) {
            result = result.substring(0, result.indexOf("?"))
        }
        return result
    }

    /**
     * Parses the query items of [uri] written as `key_type=value`.
     * A type of `str` is URL-decoded, `int` is parsed as an Int, anything else is kept as text.
     * Items without both "_" and "=", or whose key has no "_", are skipped.
     */
    fun parseParams(uri: String): Map<String, Any> {
        // With no "?", indexOf returns -1, so the whole URI is treated as the query.
        val query = uri.substring(uri.indexOf("?") + 1)
        val map = LinkedHashMap<String, Any>()
        for (item in query.split("&")) {
            // The first "_" must come before "=": "id_int=3" passes, "a=b_c" fails, and a missing
            // "=" makes the range empty.
            if (item.indexOf("_") in 0 until item.indexOf("=")) {
                val type = item.substring(item.indexOf("_") + 1, item.indexOf("="))
                // The key ends at the first "_", so "user_id_str=x" gives key "user" and type
                // "id_str", which falls to the plain-text branch; a later duplicate key overwrites
                // an earlier one.
                map[item.substring(0, item.indexOf("_"))] = when (type) {
                    "str" -> URLDecoder.decode(item.substring(item.indexOf("=") + 1))
                    "int" -> item.substring(item.indexOf("=") + 1).toInt()
                    else -> item.substring(item.indexOf("=") + 1)
                }
            }
        }
        return map
    }

    /**
     * Fragment navigation
     */

    fun push(
        path: String,
        params: Map<String, Any> = mapOf(),
        animation: Animations = Animations.DEFAULT,
        needPushToBackStack: Boolean = true
    ) {
        Logger.info(TAG, "push path = $path")
        context?.also {
            // Because of abs, a stored time in the future also counts as recent; a push within 500
            // ms of the last one is dropped.
            if (abs(System.currentTimeMillis() - lastPushTime) < DEBOUNCE_INTERVAL_MS) return
            val tree = it.supportFragmentManager.beginTransaction()
            // The time is stamped before the fragment is created, so a failed lookup still starts
            // a new debounce window.
            lastPushTime = System.currentTimeMillis()
            val fragment = createFragment(path, params = params)
            if (fragment == null) return
            // Hidden fragments stay added, so popping this entry shows them again.
            it.supportFragmentManager.fragments.forEach { item ->
                if (item.isVisible) {
                    tree.hide(item)
                }
            }

            tree.add(android.R.id.content, fragment)
            if (needPushToBackStack) {
                // The entry is named by path, which forward matches by name.
                tree.addToBackStack(path)
            }
            applyAnimation(animation, tree)
            tree.commit()

            currPath = path
        }
    }

    fun replace(
        path: String,
        params: Map<String, Any> = mapOf(),
        replacePath: String = ""
    ) {
        Logger.info(TAG, "replace path = $path")
        context?.also {
            val fragment = createFragment(path, params) ?: return

            // With an empty back stack the fragment becomes the root without a back-stack entry.
            if (it.supportFragmentManager.backStackEntryCount == 0) {
                val tree = it.supportFragmentManager.beginTransaction()
                tree.replace(android.R.id.content, fragment)
                tree.commit()

                currPath = path
                return
            }

            // Otherwise the back stack is popped through replacePath inclusively and the new
            // fragment is pushed with no animation, still subject to push's debounce; an empty
            // replacePath does nothing.
            if (replacePath.isNotEmpty()) {
                forward(replacePath, 1)
                push(path, params, animation = Animations.NONE)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun applySharedElement(
        fragment: Fragment?,
        tree: FragmentTransaction,
        view: Any,
    ) {
        fragment?.sharedElementEnterTransition =
            TransitionInflater.from(context).inflateTransition(R.transition.change_image_trans)

        fragment?.enterTransition =
            TransitionInflater.from(context).inflateTransition(android.R.transition.fade)

        if (view is Array<*>) {
            for (v in view) {
                v as View
                tree.addSharedElement(v, v.transitionName)
            }
        } else if (view is View) {
            tree.addSharedElement(view, view.transitionName)
        }
    }

    fun getLastPushTime(): Long {
        return lastPushTime
    }

    fun popBackStack() {
        context?.supportFragmentManager?.popBackStack()
    }

    fun popBackStackTo(index: Int) {
        // No-op.
    }

    /**
     * @param flags passed to popBackStack; becomes 1 when [path] is not found in the back stack
     */
    fun forward(path: String?, flags: Int = 0) {
        Logger.info(TAG, "forward path = $path")
        RuntimeException().fillInStackTrace()
        Logger.trace(TAG, "forward path")
        context?.also {
            val fm = it.supportFragmentManager
            //防止 forward 的回退栈中不存在该节点造成的异常
            var targetHasFound = false
            // Every entry is checked; only whether any name matches matters.
            for (i in 0 until fm.backStackEntryCount) {
                val targetState = fm.getBackStackEntryAt(i)
                if (targetState.name == path) {
                    targetHasFound = true
                }
            }
            var finalPath = path
            var finalFlags = flags
            // A missing path pops to the first entry inclusively and clears the stack, e.g. stack
            // [home, detail] with path "x" calls popBackStack("home", 1); an empty stack passes
            // the arguments unchanged.
            if (!targetHasFound) {
                if (fm.backStackEntryCount > 0) {
                    val mainState = fm.getBackStackEntryAt(0)
                    finalPath = mainState.name
                    finalFlags = 1
                }
            }
            // A flag of 0 keeps the named entry and 1 pops it too; FragmentManager carries out
            // this pop asynchronously.
            fm.popBackStack(finalPath, finalFlags)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun createFragment(
        path: String,
        params: Map<String, Any> = mapOf(),
    ): Fragment? {
        // Any exception, including a result that is not a Fragment, makes this return null.
        return kotlin.runCatching {
            val postcard = ARouter.getInstance().build(path)
            // Types are checked in order, so String and List are matched before the Serializable
            // fallback; lists are cast to strings unchecked, and values of other types are
            // dropped.
            params.forEach { (key, value) ->
                when (value) {
                    is String -> postcard.withString(key, value)
                    is List<*> -> postcard.withStringArrayList(key, ArrayList(value as List<String>))
                    is Int -> postcard.withInt(key, value)
                    is Long -> postcard.withLong(key, value)
                    is Double -> postcard.withDouble(key, value)
                    is Short -> postcard.withShort(key, value)
                    is Bundle -> postcard.withBundle(key, value)
                    is Float -> postcard.withFloat(key, value)
                    is Boolean -> postcard.withBoolean(key, value)
                    is Serializable -> postcard.withSerializable(key, value)
                    else -> {}
                }
            }

            postcard.navigation() as Fragment
        }.getOrNull()
    }

    private fun applyAnimation(nav: Animations, transaction: FragmentTransaction) {
        // DEFAULT and any other unlisted value use the slide animators for enter, exit, pop enter
        // and pop exit.
        when (nav) {
            Animations.FADE -> transaction.setTransition(TRANSIT_FRAGMENT_FADE)
            Animations.OPEN -> transaction.setTransition(TRANSIT_FRAGMENT_OPEN)
            Animations.CLOSE -> transaction.setTransition(TRANSIT_FRAGMENT_CLOSE)
            Animations.NONE -> return
            else -> transaction.setCustomAnimations(
                R.animator.fragment_slide_left_enter,
                R.animator.fragment_slide_left_exit,
                R.animator.fragment_slide_right_enter,
                R.animator.fragment_slide_right_exit
            )
        }
    }

    /**
     * Setting 0 lets the next push pass the debounce check.
     */
    fun setLastPushTime(time: Long) {
        lastPushTime = time
    }

    fun setCurrentPath(path: String) {
        currPath = path
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : KueRouterService> getService(path: String): T {
        // T is only checked unchecked here, so a wrong type fails where the caller uses the
        // result.
        return ARouter.getInstance().build(path).navigation() as T
    }
}
