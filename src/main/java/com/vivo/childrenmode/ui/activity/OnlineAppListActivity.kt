/*
 * Lists the presenter's apps in OnlineAppListItemView rows. A row tap flips the row's check and
 * reports it to the presenter, and the title's right button commits and closes the screen. The
 * presenter is read right after OnlineAppListPresenter is constructed without its result being
 * stored, so that constructor must set it.
 */
package com.vivo.childrenmode.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.contract.OnlineAppListContract
import com.vivo.childrenmode.presenter.OnlineAppListPresenter
import com.vivo.childrenmode.ui.activity.view.OnlineAppListItemView
import com.vivo.childrenmode.util.image.AppIconLoader

/**
 * The online-study app list, opened after the parent check: the parent ticks the child's apps the
 * online classroom shows, and Done saves them.
 */
class OnlineAppListActivity : BaseActivity<OnlineAppListContract.Presenter>(), OnlineAppListContract.View {

    override fun initData(savedInstanceState: Bundle?) {
        OnlineAppListPresenter(this, this)
        setContentView(R.layout.online_app_list)
        setTitle(R.string.online_app_list_title)
        showTitleRightButton()
        setTitleRightButtonText(getString(R.string.online_app_list_done))
        setTitleRightButtonClickListener {
            presenter!!.commit()
            finish()
        }
        // Read once: the adapter keeps this list and never asks the presenter for it again.
        val apps = presenter!!.getApps()
        val list = findViewById<ListView>(R.id.online_app_list)
        list.adapter = object : BaseAdapter() {
            override fun getCount(): Int = apps.size

            override fun getItem(position: Int): AppInfoBean = apps[position]

            override fun getItemId(position: Int): Long = position.toLong()

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val item = (convertView ?: layoutInflater.inflate(R.layout.online_app_list_item, parent, false)) as OnlineAppListItemView
                item.setPresenter(presenter)
                item.bindInfo(apps[position])
                // The item keeps its state; setChecked shows it on the box.
                item.isChecked = item.isChecked
                item.setIconBitmap(AppIconLoader.getIconBitmap(apps[position]))
                return item
            }
        }
        list.setOnItemClickListener { _, view, _, _ ->
            val item = view as OnlineAppListItemView
            // toggle flips the row's state, reassigning isChecked redraws the box as in getView,
            // and the presenter gets the new value with the row's app. appInfo must already be set
            // by bindInfo, or the !! throws.
            item.toggle()
            item.isChecked = item.isChecked
            presenter!!.onAppToggled(item.appInfo!!, item.isChecked)
        }
    }
}
