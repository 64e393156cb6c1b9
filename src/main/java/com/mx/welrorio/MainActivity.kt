/*
 * Switches between two router-made fragments with hide and show rather than replace, so each keeps
 * its state once it has been displayed. Home is placed at start, and VR is added the first time
 * its tab is picked. lastfragment records the shown index, and the tabs' selected flags follow it.
 */
package com.mx.welrorio

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.agile.frame.base.viewmodel.BaseViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.mx.common.FullScreenBaseActivity
import com.mx.welrorio.mine.component.AboutActivity
import com.mx.welrorio.mine.component.SettingActivity

/** The main screen: the home map and VR tabs, and the entries to settings and about. */
class MainActivity : FullScreenBaseActivity<BaseViewModel>() {
    /**
     * Built as the activity is constructed, so ARouter must already be initialised and both routes
     * must resolve to fragments, or the cast throws.
     */
    private val fragmentList: List<Fragment> = listOf(
        ARouter.getInstance().build("/app/home").navigation() as Fragment,
        ARouter.getInstance().build("/app/vr").navigation() as Fragment
    )
    private var lastfragment = 0

    override fun layoutId(): Int = R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {
        supportFragmentManager.beginTransaction().replace(R.id.main_pager, fragmentList[0]).commit()
        findViewById<TextView>(R.id.tab_home).isSelected = true
        findViewById<TextView>(R.id.tab_home).setOnClickListener { select(0) }
        findViewById<TextView>(R.id.tab_vr).setOnClickListener { select(1) }
        findViewById<View>(R.id.tab_setting).setOnClickListener { startActivity(Intent(this, SettingActivity::class.java)) }
        findViewById<View>(R.id.tab_about).setOnClickListener { startActivity(Intent(this, AboutActivity::class.java)) }
    }

    private fun select(index: Int) {
        // Tapping the tab that is already shown does nothing.
        if (index == lastfragment) return
        val transaction = supportFragmentManager.beginTransaction().hide(fragmentList[lastfragment])
        // On the first VR tap, home is hidden and VR is added and shown. Tapping back to home
        // hides VR and only shows home, which is already added.
        if (!fragmentList[index].isAdded) transaction.add(R.id.main_pager, fragmentList[index])
        // Commits even after the state has been saved, accepting that such a switch can be lost on
        // restore.
        transaction.show(fragmentList[index]).commitAllowingStateLoss()
        findViewById<TextView>(R.id.tab_home).isSelected = index == 0
        findViewById<TextView>(R.id.tab_vr).isSelected = index == 1
        lastfragment = index
    }
}
