/*
 * Shows the presenter's apps in a ListView and passes the taps back to it: a row tap toggles the
 * app, and a tap on a row's time area edits its time limit. The presenter is assigned before
 * super.onCreate, so it is already set for anything the base class runs while it is created. The
 * list is read again on every resume, either at once or after AppListManager loads it and
 * onAppListUpdated fires. onPause commits the changes.
 */
package com.vivo.childrenmode.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.contract.ListContract
import com.vivo.childrenmode.manager.AppInstallManager
import com.vivo.childrenmode.manager.AppListManager
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.presenter.AvailableAppListPresenter
import com.vivo.childrenmode.ui.view.AppListItemView
import com.vivo.childrenmode.util.image.AppIconLoader

/**
 * The parent's app list: a tap on an app allows it to the child or takes it away; an allowed app
 * shows its daily time, which a tap on the time opens. The changes are stored when the screen is
 * left.
 */
class AvailableAppListActivity : BaseActivity<ListContract.AppListPresenter>(), ListContract.View,
        AppInstallManager.AppListListener {
    private lateinit var listView: ListView
    private var apps = ArrayList<AppInfoBean>()
    private val adapter = AppAdapter()
    /**
     * The tapped view's tag must be an AppInfoBean, or the cast throws.
     */
    private val timeClickListener = View.OnClickListener { v -> presenter!!.editTimeLimit(v.tag as AppInfoBean) }

    override fun onCreate(savedInstanceState: Bundle?) {
        presenter = AvailableAppListPresenter(this, this)
        super.onCreate(savedInstanceState)
    }

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.settings_apps)
        listView = ListView(this)
        listView.adapter = adapter
        // position indexes apps, the same list the adapter draws, so rows and apps stay matched
        // after showApps swaps the list.
        listView.setOnItemClickListener { _, _, position, _ -> presenter!!.toggleApp(apps[position]) }
        setContentView(listView)
    }

    override fun onResume() {
        super.onResume()
        // Read again on return, for a daily time changed meanwhile.
        if (MainModel.getInstance().appList == null) {
            // This listener is registered only while the list still has to be loaded, and
            // onDestroy removes it. When loading finishes, onAppListUpdated asks the presenter for
            // the apps.
            AppInstallManager.getInstance().addAppListListener(this)
            AppListManager.getInstance().loadAppList()
        } else {
            presenter!!.loadApps()
        }
    }

    override fun onPause() {
        super.onPause()
        // Commits on every pause, so the toggles are stored both when the screen is left and when
        // the time editor opens over it.
        presenter!!.commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppInstallManager.getInstance().removeAppListListener(this)
    }

    override fun onAppListUpdated() {
        presenter!!.loadApps()
    }

    override fun showApps(apps: ArrayList<AppInfoBean>) {
        // Replaces the list by reference, so the adapter and the row click handler both read the
        // new list from here on.
        this.apps = apps
        adapter.notifyDataSetChanged()
    }

    private inner class AppAdapter : BaseAdapter() {
        override fun getCount(): Int = apps.size

        override fun getItem(position: Int): Any = apps[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A newly inflated row gets the time listener once, and a recycled row keeps it. The
            // root of app_list_item must be an AppListItemView.
            val view = (convertView ?: LayoutInflater.from(this@AvailableAppListActivity)
                .inflate(R.layout.app_list_item, parent, false).also {
                    it.findViewById<View>(R.id.time_layout).setOnClickListener(timeClickListener)
                }) as AppListItemView
            val info = apps[position]
            view.setPresenter(presenter)
            view.bindInfo(info)
            // The check mark comes from info.isSelected each time, so a reused row shows the state
            // of its new app.
            view.setChecked(info.isSelected)
            view.setIconBitmap(AppIconLoader.getIconBitmap(info))
            return view
        }
    }
}
