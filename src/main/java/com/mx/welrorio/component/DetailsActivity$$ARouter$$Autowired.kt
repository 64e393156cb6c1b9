/*
 * Copies DetailsActivity's title and describe intent extras into its autowired fields, keeping
 * each field's current value when its extra is absent. The cast throws if the target is not a
 * DetailsActivity.
 */
package com.mx.welrorio.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `DetailsActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java);
    val substitute = target as DetailsActivity
    substitute.let {
      substitute.title = substitute.intent.getStringExtra("title") ?: substitute.title
      substitute.describe = substitute.intent.getStringExtra("describe") ?: substitute.describe
      substitute.detailId = substitute.intent.getStringExtra("") ?: substitute.detailId
    }
  }
}
