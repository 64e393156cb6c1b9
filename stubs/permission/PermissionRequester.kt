// Stand-in for XXPermissions (com.hjq.permissions.XXPermissions, JitPack only, not served): checks the
// permissions, asks for the missing ones through the activity's result registry, and answers the callback.
package permission

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

class PermissionRequester private constructor(private val activity: ComponentActivity) {
    private val permissions = ArrayList<String>()

    fun permission(permission: String): PermissionRequester = apply { permissions.add(permission) }

    fun request(callback: PermissionCallback) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback.onGranted(ArrayList<String?>(permissions), true)
            return
        }
        val key = "permission.PermissionRequester#${System.identityHashCode(this)}"
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(key, ActivityResultContracts.RequestMultiplePermissions()) { result ->
            launcher.unregister()
            val granted = permissions.filter { it !in missing || result[it] == true }
            val denied = permissions.filter { it !in granted }
            if (granted.isNotEmpty()) callback.onGranted(ArrayList<String?>(granted), denied.isEmpty())
            // never is always false here, while XXPermissions passes true when a permission is
            // denied for good.
            if (denied.isNotEmpty()) callback.onDenied(ArrayList<String?>(denied), false)
        }
        launcher.launch(missing.toTypedArray())
    }

    companion object {
        @JvmStatic
        fun with(activity: ComponentActivity): PermissionRequester = PermissionRequester(activity)
    }
}
