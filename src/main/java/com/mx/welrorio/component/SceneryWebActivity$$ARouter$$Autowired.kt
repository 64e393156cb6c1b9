/*
 * Copies the routed intent extras into SceneryWebActivity's fields: a missing title or url becomes
 * an empty string, while a missing newState or id extra leaves newState or sourceId at its current
 * value.
 */
package com.mx.welrorio.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

import com.alibaba.android.arouter.launcher.ARouter

class `SceneryWebActivity$$ARouter$$Autowired` : ISyringe{
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Any other target type throws ClassCastException.
        val substitute = `object` as SceneryWebActivity
        substitute.title = substitute.intent.getStringExtra("title") ?: ""
        substitute.url = substitute.intent.getStringExtra("url") ?: ""
        substitute.newState = substitute.intent.getIntExtra("newState", substitute.newState)
        substitute.sourceId = substitute.intent.getIntExtra("id", substitute.sourceId)
    }
}
