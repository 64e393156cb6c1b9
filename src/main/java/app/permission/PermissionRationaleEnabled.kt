/*
 * Mirrors PermissionRationaleDisabled, showing rationales through custom dialogs, dialog fragments
 * or a message with button texts. The only difference is the flag, which is fixed at true in every
 * call to PermissionBuilder.showHandlePermissionDialog.
 */
package app.permission

import com.permissionx.guolindev.dialog.RationaleDialog
import com.permissionx.guolindev.dialog.RationaleDialogFragment
import com.permissionx.guolindev.request.ChainTask
import com.permissionx.guolindev.request.PermissionBuilder

/**
 * 权限理由对话框的调用入口，向 [PermissionBuilder] 传入的标志为 true
 */
class PermissionRationaleEnabled(
    private val permissionBuilder: PermissionBuilder,
    private val chainTask: ChainTask
) {

    /**
     * 用自定义的对话框显示权限理由。
     *
     * @param dialog 要显示的自定义解释权限理由的对话框
     */
    fun showRationaleDialog(dialog: RationaleDialog) {
        // Uses the chainTask given at construction, so every dialog shown here belongs to that one
        // task.
        permissionBuilder.showHandlePermissionDialog(chainTask, true, dialog)
    }

    /**
     * 用自定义的对话框显示权限理由。
     *
     * @param dialogFragment 要显示的自定义解释权限理由的对话框
     */
    fun showRationaleDialogFragment(dialogFragment: RationaleDialogFragment) {
        // Same as showRationaleDialog, but passes a RationaleDialogFragment to the builder.
        permissionBuilder.showHandlePermissionDialog(chainTask, true, dialogFragment)
    }

    /**
     * 弹窗告诉用户申请这些权限的理由
     *
     */
    fun showRationale(permissions: List<String>, message: String, positiveText: String) {
        // The omitted negativeText takes its null default, so the builder receives null for it.
        showRationaleWithNegative(permissions, message, positiveText)
    }

    /**
     * 同[showRationale]，增加可选的[negativeText]。
     */
    fun showRationaleWithNegative(
        permissions: List<String>,
        message: String,
        positiveText: String,
        negativeText: String? = null
    ) {
        // The caller's arguments pass through unchanged and in order; only the true flag is fixed
        // here.
        permissionBuilder.showHandlePermissionDialog(
            chainTask,
            true,
            permissions,
            message,
            positiveText,
            negativeText
        )
    }
}
