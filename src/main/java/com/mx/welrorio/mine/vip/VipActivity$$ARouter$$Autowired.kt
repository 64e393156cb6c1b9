/*
 * Fills a VipActivity's from field out of its launching intent when ARouter injects that activity.
 */
package com.mx.welrorio.mine.vip

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `VipActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java);
    // A null target, or one of any other type, throws at this cast.
    val substitute = target as VipActivity
    substitute.let {
      // An absent extra leaves the field's existing value in place.
      substitute.from = substitute.intent.getStringExtra("from") ?: substitute.from
    }
  }
}
