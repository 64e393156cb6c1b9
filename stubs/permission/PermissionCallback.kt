// Stand-in for XXPermissions' OnPermissionCallback (JitPack only, not served): onGranted(granted, all), onDenied(denied, never).
package permission

interface PermissionCallback {
    fun onGranted(permissions: MutableList<String?>?, all: Boolean)

    fun onDenied(permissions: MutableList<String?>?, never: Boolean) {}
}
