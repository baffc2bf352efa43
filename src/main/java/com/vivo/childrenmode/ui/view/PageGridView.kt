/*
 * A GridView that shows the app entries in mData through the inner AppGridAdapter. Each cell is an
 * AppIcon inflated from home_app_item, and the presenter binds a bean to it. The presenter is
 * dereferenced with !! in getView, so setPresenter must receive a non-null value before the grid
 * lays out any items.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.contract.HomeContract
import com.vivo.childrenmode.ui.activity.view.AppIcon

class PageGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
): GridView(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * The adapter reads this list directly on each call, so its contents are what the grid shows.
     */
    var mData: ArrayList<AppInfoBean> = ArrayList()
    private var inflater: LayoutInflater? = null
    private var adapter: AppGridAdapter
    private var presenter: HomeContract.Presenter? = null

    /**
     * Property initializers run before this block, so mData exists before the adapter that reads
     * it is created and attached.
     */
    init {
        initView(context)
        adapter = AppGridAdapter()
        setAdapter(adapter)
    }

    private fun initView(context: Context) {
        inflater = LayoutInflater.from(context)
    }

    fun setPresenter(presenter: HomeContract.Presenter?) {
        this.presenter = presenter
    }

    inner class AppGridAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return mData.size
        }

        override fun getItem(position: Int): Any {
            return mData[position]
        }

        override fun getItemId(position: Int): Long {
            // Item ids are the positions themselves, so they are not stable when the list changes.
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            // The presenter is given to an icon only when it is first inflated, so recycled views
            // keep the presenter they got at creation.
            if (view == null) {
                view = inflater!!.inflate(R.layout.home_app_item, parent, false)
                (view as AppIcon).setPresenter(presenter!!)
            }
            val icon = view as AppIcon
            val bean = mData[position]
            // Binding runs on every call, including for recycled views, so each reused icon is
            // refreshed with the bean at its current position.
            presenter!!.bindIcon(icon, bean)
            return view
        }
    }

    companion object
}
