/*
 * Fills SecretsActivity's url field from the launching intent when ARouter injects it.
 */
package com.mx.welrorio.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SecretsActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = `object` as SecretsActivity
        // If the "url" extra is missing, the existing value is kept.
        substitute.url = substitute.intent.getStringExtra("url") ?: substitute.url
    }
}
