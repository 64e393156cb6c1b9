// Stand-in for the pay SDK wrapper's result callback (billing service, not served).
package paycallback

interface PayCallback {
    fun onSuccess(result: String?)
    fun onFail(errno: Int, error: String?)
    fun onError(errno: Int, error: String?)
    fun onCancel()
}
