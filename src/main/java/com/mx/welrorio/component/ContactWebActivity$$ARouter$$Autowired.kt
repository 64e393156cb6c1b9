/*
 * Copies ContactWebActivity's autowired fields from its launch intent. For title and url the
 * current value is kept when the extra is absent, and the int fields use their current value as
 * the default. The cast throws if inject is handed any other object.
 */
package com.mx.welrorio.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ContactWebActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java);
    val substitute = target as ContactWebActivity
    substitute.let {
        it.title = substitute.intent.getStringExtra("title") ?: substitute.title
        it.url = substitute.intent.getStringExtra("url") ?: substitute.url
        it.newState = substitute.intent.getIntExtra("newState", substitute.newState)
       it.popSource = substitute.intent.getIntExtra("", substitute.popSource)
    }
  }
}
