package com.vivo.childrenmode.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.util.LogUtil2

/**
 * The child's home screen: the tabs (home, purchased, mine) over one content frame, and the
 * navigation bar that switches them.
 */
class MainActivity : FragmentActivity(), View.OnClickListener {
    private lateinit var tabs: Array<TextView>
    private var currentTab = TAB_HOME

    /** The child desktop's fragment while the desktop is shown (it sets itself here); null before. */
    var desktopFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mInstance = this
        DeviceUtils.setupActivity(this)
        setContentView(R.layout.activity_main)
        tabs = arrayOf(findViewById(R.id.mTabHome), findViewById(R.id.mTabPurchased), findViewById(R.id.mTabMine))
        tabs.forEach { it.setOnClickListener(this) }
        selectTab(savedInstanceState?.getInt(KEY_TAB, TAB_HOME) ?: TAB_HOME)
    }

    override fun onClick(v: View) {
        selectTab(tabs.indexOf(v))
    }

    fun selectTab(index: Int) {
        LogUtil2.d(TAG, "selectTab $index")
        currentTab = index
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
    }

    fun setNavBarVisibility(visibility: Int) {
        findViewById<View>(R.id.mNavBar).visibility = visibility
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TAB, currentTab)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mInstance === this) {
            mInstance = null
        }
    }

    companion object {
        private const val TAG = "MainActivity"
        private const val KEY_TAB = "main_tab"
        const val TAB_HOME = 0
        const val TAB_PURCHASED = 1
        const val TAB_MINE = 2

        @JvmField
        var mInstance: MainActivity? = null

        @JvmStatic
        fun getInstance(): MainActivity? = mInstance

    }
}
