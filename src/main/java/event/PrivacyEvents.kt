/*
 * A plain LiveData keeps the last answer, so an observer added later still receives it.
 */
package event

import androidx.lifecycle.MutableLiveData

/** The privacy answer a host posts when the splash waits for it (Constants.needWaitPrivacy). */
object PrivacyEvents {
    val agreePrivacy = MutableLiveData<Boolean>()
}
