/*
 * Tracks the resumed page through a static weak reference that is refreshed in every onResume.
 * currentContext reads it and falls back to the application when no page has resumed or the last
 * one has been collected.
 */
package com.mx.common

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.agile.frame.base.viewmodel.BaseViewModel
import com.alibaba.android.arouter.launcher.ARouter
import java.lang.ref.WeakReference
import java.lang.reflect.ParameterizedType

/**
 * Base of the full-screen pages: injects the route extras, sets layoutId() as the content view,
 * creates the VM named by the subclass's type argument, then runs initView and createObserver.
 */
abstract class FullScreenBaseActivity<VM : BaseViewModel> : AppCompatActivity() {

    lateinit var mViewModel: VM

    abstract fun layoutId(): Int

    open fun initView(savedInstanceState: Bundle?) {}

    open fun createObserver() {}

    open fun showLoading(message: String) {}

    open fun dismissLoading() {}

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the hooks, so route extras are already in their fields when initView reads
        // them.
        ARouter.getInstance().inject(this)
        setContentView(layoutId())
        // Takes the first type argument of the nearest generic superclass. For MainActivity :
        // FullScreenBaseActivity<BaseViewModel>, that gives BaseViewModel. For a subclass of
        // BaseActivity<X>, it gives X.
        var type = javaClass.genericSuperclass
        while (type !is ParameterizedType) type = (type as Class<*>).genericSuperclass
        mViewModel = ViewModelProvider(this).get(type.actualTypeArguments[0] as Class<VM>)
        initView(savedInstanceState)
        createObserver()
    }

    override fun onResume() {
        super.onResume()
        // Held weakly, so a finished page is not kept alive by this static reference.
        top = WeakReference(this)
    }

    companion object {
        private var top: WeakReference<Activity>? = null

        @JvmStatic
        fun getTopActivity(): Activity? = top?.get()

        @JvmStatic
        fun currentContext(): Context? = getTopActivity() ?: BaseApplication.currentApplication

        @JvmStatic
        fun appContext(): Context = BaseApplication.application
    }
}
