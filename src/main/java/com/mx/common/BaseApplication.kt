/*
 * Boots the process in onCreate: it stores itself in three static references, initializes MMKV,
 * registers the route roots by reflection before ARouter.init, and calls initSDK only when MMKV's
 * "isShowedUserAgreement" flag is already true. The companion's getters read lateinit fields, so
 * calling getInstance or getContext before onCreate throws UninitializedPropertyAccessException.
 */
package com.mx.common

import android.app.Application
import android.content.Context
import app.bootstrap.MmkvInitializer
import app.config.ApiUrls
import app.login.UserManager
import app.pay.webview.PaySdk
import com.agile.frame.network.NetworkApi
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.mx.common.configs.Constants
import com.mx.user.data.KeyPage
import com.tencent.mmkv.MMKV
import device.DeviceInfo
import settings.StatsConfig
import settings.StatsUserInfo
import stats.StatsReporter

/**
 * The application: sets the app references, MMKV, logging and the router at start; initSDK()
 * starts what needs the user's consent (account, pay, statistics).
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        application = this
        currentApplication = this
        MmkvInitializer.initialize(this, false)
        // Must run before ARouter.init so the route roots are already registered when init runs.
        registerRoutes()
        ARouter.init(this)
        // A missing flag reads as false, so on a first launch initSDK is not called here.
        if (MMKV.defaultMMKV()?.getBoolean("isShowedUserAgreement", false) == true) initSDK()
    }

    /**
     * What ARouter's build-time register plugin would write: the route roots are registered by
     * name, so init needs no dex scan.
     */
    private fun registerRoutes() {
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        // Each name is appended to the ARouter$$ prefix, so Root$$app gives
        // com.alibaba.android.arouter.routes.ARouter$$Root$$app. register is static, hence the
        // null receiver.
        for (name in ROUTE_INDEXES) register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$$name")
    }

    fun initSDK() {
        UserManager.getInstance().init(this, KeyPage("", "", "", ""), ApiUrls.apiBaseUrl, DeviceInfo.getQid())
        PaySdk.initialize(this, "", NetworkApi.instance, ApiUrls.apiBaseUrl)
        StatsReporter.getInstance(this, StatsConfig(), object : StatsUserInfo() { override fun getUid() = Constants.getUserId() })
    }

    companion object {
        private val ROUTE_INDEXES = listOf("Root\$\$arouterapi", "Providers\$\$arouterapi", "Root\$\$app", "Root\$\$module_mine")
        private lateinit var instance: BaseApplication

        @JvmStatic
        lateinit var application: Application

        @JvmStatic
        var currentApplication: Application? = null

        @JvmStatic
        fun getInstance(): BaseApplication = instance

        @JvmStatic
        fun getContext(): Context = application
    }
}
