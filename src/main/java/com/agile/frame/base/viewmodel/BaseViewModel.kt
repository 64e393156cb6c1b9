package com.agile.frame.base.viewmodel

import androidx.lifecycle.ViewModel

/** Common parent of the screens' view models. */
open class BaseViewModel : ViewModel()
