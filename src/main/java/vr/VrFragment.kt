/*
 * Switches between two child fragments inside vr_pager by hiding and showing them, so each keeps
 * its state once it has been added. lastfragment records which one is visible, and the two tab
 * views mirror it through isSelected.
 */
package vr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.home.fragments.ChoicenessFragment
import app.home.fragments.FreeFragment
import com.mx.welrorio.R

/** The VR tab: the free topics and the choiceness hot spots as two tabs. */
class VrFragment : Fragment() {
    private val fragmentList: List<Fragment> = listOf(FreeFragment(), ChoicenessFragment())
    private var lastfragment = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_vr, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The free tab is shown first, matching lastfragment's starting value of 0.
        childFragmentManager.beginTransaction().replace(R.id.vr_pager, fragmentList[0]).commit()
        view.findViewById<TextView>(R.id.tab_free).isSelected = true
        view.findViewById<TextView>(R.id.tab_free).setOnClickListener { switchFragment(0) }
        view.findViewById<TextView>(R.id.tab_choiceness).setOnClickListener { switchFragment(1) }
    }

    private fun switchFragment(to: Int) {
        // A tap on the tab already shown does nothing.
        if (to == lastfragment) return
        val transaction = childFragmentManager.beginTransaction().hide(fragmentList[lastfragment])
        // A child is added only on its first visit; later switches just show it again.
        if (!fragmentList[to].isAdded) transaction.add(R.id.vr_pager, fragmentList[to])
        // commitAllowingStateLoss lets a tap after state saving still switch, though the change
        // may be lost on restore.
        transaction.show(fragmentList[to]).commitAllowingStateLoss()
        requireView().findViewById<TextView>(R.id.tab_free).isSelected = to == 0
        requireView().findViewById<TextView>(R.id.tab_choiceness).isSelected = to == 1
        lastfragment = to
    }
}
