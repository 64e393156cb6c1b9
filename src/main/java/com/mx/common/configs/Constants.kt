/*
 * Gathers the app-wide values: the request ids read fresh on every access, the privacy flag in
 * default MMKV, fixed answers for the splash and consent flow, and texts for a debug display.
 */
package com.mx.common.configs

import android.content.Context
import android.content.SharedPreferences
import com.mx.common.BaseApplication
import com.tencent.mmkv.MMKV
import device.DeviceInfo
import token.TokenStore
import util.SpUtils

/** The app's shared settings: ids sent with requests, the privacy consent and the debug texts. */
object Constants {
    val qid: String get() = DeviceInfo.getQid()
    val ver: String get() = DeviceInfo.getVersionName()
    val token: String get() = TokenStore.getToken()

    /**
     * Anything other than a String stored under USER_ID, null included, gives "".
     */
    fun getUserId(): String = SpUtils.get(BaseApplication.application, "USER_ID", "") as? String ?: ""

    /** No host posts PrivacyEvents here, so the splash never waits for one. */
    fun needWaitPrivacy(): Boolean = false

    fun setPrivacyAgreed(agreed: Boolean) {
        MMKV.defaultMMKV()?.putBoolean(PRIVACY_KEY, agreed)
    }

    /** "Not agree" first shows the un-agree dialog. */
    fun isShowUnAgreeDialog(): Boolean = true

    fun debugHeader(): String = "qid:${DeviceInfo.getQid()}\n"
    fun debugDetail(): String = "udi:${DeviceInfo.getUdi()}\nver:${DeviceInfo.getVersionName()}\n"
    fun debugName(): String = DeviceInfo.getVersionName()

    private const val PRIVACY_KEY = "privacy_agreed"
}

/**
 * Opens the private "app_config" preferences through whatever context the caller passes in.
 */
fun getSp(context: Context): SharedPreferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE)
