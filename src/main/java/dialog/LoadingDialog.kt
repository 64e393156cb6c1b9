package dialog

import android.app.Dialog
import android.content.Context

/** A plain loading dialog (ContactWebActivity only declares a field of this type). */
class LoadingDialog(context: Context) : Dialog(context)
