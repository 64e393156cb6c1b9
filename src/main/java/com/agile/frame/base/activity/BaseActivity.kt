/*
 * Extends the full-screen base with a router getter. Each read returns ARouter's shared instance,
 * so ARouter.init must have run before it is used.
 */
package com.agile.frame.base.activity

import com.agile.frame.base.viewmodel.BaseViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.mx.common.FullScreenBaseActivity

/** Base screen of the mine pages: the common screen base plus the router they navigate with (routing.navigate). */
abstract class BaseActivity<VM : BaseViewModel> : FullScreenBaseActivity<VM>() {

    val router: ARouter get() = ARouter.getInstance()
}
