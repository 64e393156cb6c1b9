/*
 * Base class for dialog fragments. Subclasses supply a layout id and a view setup hook; the base
 * applies a style in onCreate, inflates the layout and calls initView once the view exists.
 * Lifecycle callbacks log the concrete class name to the ActivityLifecycleCall channel. show falls
 * back to a state-loss-tolerant transaction when the normal path throws IllegalStateException.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import util.Logger
import com.mx.common.R

abstract class BaseDialogFragment : DialogFragment() {

    /**
     * Override to change the theme; it is read only once, from onCreate.
     */
    open fun getDialogStyle(): Int = R.style.DialogCommon

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built, which happens after onCreate, so the
        // style takes effect here.
        setStyle(STYLE_NORMAL, getDialogStyle())
        Logger.instance.channel("ActivityLifecycleCall").log("${this::class.java.simpleName} onCreate")

    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Logger.instance.channel("ActivityLifecycleCall").log("${this::class.java.simpleName} onCreateView")
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(getLayoutId(), container, false)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.instance.channel("ActivityLifecycleCall").log("${this::class.java.simpleName} onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Logger.instance.channel("ActivityLifecycleCall").log("${this::class.java.simpleName} onDestroyView")
    }

    override fun onPause() {
        super.onPause()
        Logger.instance.channel("ActivityLifecycleCall").log("${this::class.java.simpleName} onPause")
    }

    override fun onResume() {
        super.onResume()
        Logger.instance.channel("ActivityLifecycleCall").log("${this::class.java.simpleName} onResume")
    }

    override fun onStart() {
        super.onStart()
        Logger.instance.channel("ActivityLifecycleCall").log("${this::class.java.simpleName} onStart")
    }

    override fun onStop() {
        super.onStop()
        Logger.instance.channel("ActivityLifecycleCall").log("${this::class.java.simpleName} onStop")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.instance.channel("ActivityLifecycleCall").log("${this::class.java.simpleName} onViewCreated")
        // initView runs only after the view from getLayoutId has been inflated and returned, so
        // child views can be looked up there.
        initView(view)
    }

    abstract fun getLayoutId(): Int
    abstract fun initView(view: View)

    /**
     * super.show commits normally, which throws IllegalStateException once the manager has saved
     * its state.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            // Fall back to adding the dialog through a manual transaction
            val transaction = manager.beginTransaction()
            transaction.add(this, tag)
            // This lets the add go through after state is saved, but the dialog may be lost if the
            // host is later restored.
            transaction.commitAllowingStateLoss()
        }
    }

}
