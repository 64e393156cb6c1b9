package com.agile.frame.base.router

import com.alibaba.android.arouter.facade.template.IProvider

/** A service reached through KueRouter.getService (an ARouter provider). */
interface KueRouterService : IProvider
