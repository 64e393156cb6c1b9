// Stand-in for the synthetic view properties the kotlin-android-extensions plugin (Kotlin <= 1.7) generated for activity_scenery.
package kotlinx.android.synthetic.main.activity_scenery

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.mx.common.view.X5WebView
import com.mx.welrorio.R

/**
 * Each property searches the activity's content view by id on every read and caches nothing, so it
 * finds its view only after activity_scenery has been set as the content.
 */
val Activity.name_toolbar: TextView get() = findViewById(R.id.name_toolbar)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.webview: X5WebView get() = findViewById(R.id.webview)
val Activity.clNetError: ConstraintLayout get() = findViewById(R.id.clNetError)
