package com.agile.frame.base.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.agile.frame.base.viewmodel.BaseViewModel
import com.alibaba.android.arouter.launcher.ARouter
import java.lang.reflect.ParameterizedType

/** Base screen: injects route extras, sets layoutId(), makes the view-model, then initView and createObserver. */
abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity() {

    lateinit var mViewModel: VM

    /** What subclasses navigate with (routing.navigate). */
    val router: ARouter get() = ARouter.getInstance()

    abstract fun layoutId(): Int

    open fun initView(savedInstanceState: Bundle?) {}

    open fun createObserver() {}

    open fun showLoading(message: String) {}

    open fun dismissLoading() {}

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
        setContentView(layoutId())
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        mViewModel = ViewModelProvider(this).get(type as Class<VM>)
        initView(savedInstanceState)
        createObserver()
    }
}
