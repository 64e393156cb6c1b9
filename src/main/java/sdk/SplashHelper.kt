/*
 * Drives UserManager for the splash: preload reads the stored user and refreshes it, while
 * requestId installs a one-shot login listener before starting the device-id login.
 */
package sdk

import app.login.UserManager
import callback.LoginCallback
import com.mx.user.data.UserInfo
import device.DeviceInfo

/** The splash's account steps: the device-id login on a first start, the stored user (refreshed from the server) on the next. */
object SplashHelper {
    private var resultListener: ((Int, String?) -> Unit)? = null

    fun preload() {
        UserManager.getInstance().loadUserInfo()
        // A null callback means the refresh result is not reported here.
        UserManager.getInstance().quickLogin(null)
    }

    /** Logs in with the device id; [callback] runs once the answer has stored the user. */
    fun requestId(callback: () -> Unit) {
        val manager = UserManager.getInstance()
        manager.setLoginListener(object : LoginCallback {
            override fun onSuccess(userInfo: UserInfo?) {
                // The listener removes itself on either answer, so a later login elsewhere does
                // not rerun callback; failure continues the same way, so the splash goes on even
                // without a user.
                manager.setLoginListener(null)
                callback()
            }

            override fun onFailure(message: String?) {
                manager.setLoginListener(null)
                callback()
            }
        })
        // getUdi first makes the udi when none is stored yet.
        manager.loginWithDeviceId(DeviceInfo.getUdi())
    }

    fun setResultListener(listener: (Int, String?) -> Unit) {
        resultListener = listener
    }
}
