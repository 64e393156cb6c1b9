/*
 * Shows a dialog with a vertical list filled from HomeViewModel's featured list. The view is
 * inflated, and the list gets its layout manager, spacing and adapter. The dialog then observes
 * the featured LiveData and asks the model to load, and each list it emits replaces the adapter's
 * data.
 */
package app.home.fragments

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mx.welrorio.R
import com.mx.welrorio.adapter.HotSpotAdapter
import com.mx.welrorio.viewmodel.HomeViewModel

/**
 * The home screen's hot-spots dialog: a list of featured places.
 */
class HotSpotDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_hot_spot, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = HotSpotAdapter()
        view.findViewById<RecyclerView>(R.id.hot_spot_rv).apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(SpaceDecoration(20))
            this.adapter = adapter
        }
        // The model is scoped to this dialog, so each new dialog gets its own model and loads
        // again.
        val viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        // Tied to the view's lifecycle, so updates stop once the dialog's view is destroyed.
        viewModel.getFeaturedList().observe(viewLifecycleOwner) { adapter.replaceData(it) }
        viewModel.loadFeatured()
    }

    /** Puts space pixels below every item. */
    class SpaceDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Only the bottom edge is set, and 20 is in pixels rather than dp, so the gap looks
            // smaller on denser screens.
            outRect.bottom = space
        }
    }
}
