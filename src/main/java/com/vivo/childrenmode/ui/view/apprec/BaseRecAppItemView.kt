/*
 * Binds one recommended app from a category list to a list item and wires its action button and
 * whole-item click according to the app's state (0 not installed, 1 installing, 2 installed).
 * bindData stores the category, app and position, settles the state, then calls updateButton,
 * which sets the button label and attaches listeners. Clicks start installs, open detail pages,
 * add the app or launch it, then report through ExposureTracker. Views are found once through
 * findCachedView.
 */
package com.vivo.childrenmode.ui.view.apprec

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelStoreOwner
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.RecommendApp
import com.vivo.childrenmode.bean.apprec.CategoryItemEntity
import com.vivo.childrenmode.common.report.tracker.ExposureTracker
import com.vivo.childrenmode.manager.InstallManager
import com.vivo.childrenmode.model.AppRecViewModel
import com.vivo.childrenmode.net.AppActionHelper
import kotlin.jvm.JvmOverloads

/**
 * @Class BaseRecAppItemView
 *
 * @Desc 应用推荐基类,封装了应用点击事件处理
 * */
open class BaseRecAppItemView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {


    var mAppItem: RecommendApp? = null  //当前的应用

    var mPosition: Int = 0  //当前的位置

    var mCateItem: CategoryItemEntity? = null //当前的分类

    // Created on first lookup; maps view ids to found views.
    private var viewCache: HashMap<Int, View?>? = null

    fun bindData(cateItem: CategoryItemEntity, showLists: List<RecommendApp>, position: Int) {
        this.mCateItem = cateItem
        // Throws if position is outside showLists.
        this.mAppItem = showLists[position]
        this.mPosition = position

        // Landscape items record the index in position; every other subclass records it in
        // filterPosition.
        if (this is LandScropeRecAppItemView) {
            mAppItem!!.position = mPosition
        } else {
            mAppItem!!.filterPosition = mPosition
        }
        mAppItem!!.isInstalled()
        mAppItem!!.checkPmsExistAndAdd()
        // 已安装的应用状态为2，否则保持原状态
        mAppItem!!.appState = if (mAppItem!!.isInstalled()) {
            2
        } else {
            mAppItem!!.appState
        }
        updateButton()
    }

    /**
     * @Description 根据应用状态设置控件属性
     * */
    open fun updateButton() {
        // With no bound app, the label and listeners are left as they were.
        mAppItem ?: return
        //获取推荐页面类型，竖屏为1，横屏为2
        val pageType = if (this is PortraitRecAppItemView) {
            "1"
        } else {
            "2"
        }

        // Throws if the layout has no mItemBtn, since a null result cannot be cast to TextView.
        val btn = findCachedView(R.id.mItemBtn) as TextView

        // 应用状态：0 未安装，1 安装中，2 已安装
        when (mAppItem!!.appState) {
            0 -> btn.setText(R.string.install)
            1 -> btn.setText(R.string.look_over)
            // An installed app reads "add" while needAdd() is true, otherwise "open".
            2 -> {
                if (mAppItem!!.needAdd()) {
                    btn.setText(R.string.add)
                } else {
                    btn.setText(R.string.open)
                }
            }
            else -> {

            }
        }

        // The state is read at click time, so changes made after binding decide what a click does.
        btn.setOnClickListener {
            when (mAppItem!!.appState) {
                0 -> {
                    //安装
                    InstallManager.getInstance().addApp(mAppItem!!)

                    /* 延迟后将应用状态置为安装中并刷新分类 */
                    val btn = findCachedView(R.id.mItemBtn) as TextView
                    // After 500 ms the app is set to state 1 and the view model is asked to update
                    // this category.
                    btn.postDelayed({
                        mAppItem!!.appState = 1
                        AppRecViewModel.getAppRecViewModel(context as ViewModelStoreOwner).updateCategoryItem(mCateItem!!)
                    }, 500)
                    // The context must be an Activity here and a ViewModelStoreOwner above, or the
                    // cast throws.
                    AppActionHelper.openAppDetail(context as Activity, true, mAppItem, mPosition, null, pageType)
                    // Click type "1" marks an install click; every other click reports "2".
                    reportClickEvent("1", pageType)
                }

                1 -> {
                    //查看
                    AppActionHelper.openAppDetail(context as Activity, false, mAppItem, mPosition, null, pageType)
                    reportClickEvent("2", pageType)
                }

                2 -> {
                    if (mAppItem!!.needAdd()) {
                        mAppItem!!.setMyAvailable()
                        Toast.makeText(context, R.string.recommend_add_to_screen, Toast.LENGTH_SHORT).show()
                        (findCachedView(R.id.mItemBtn) as TextView).post {
                            AppRecViewModel.getAppRecViewModel(context as ViewModelStoreOwner).updateCategoryItem(mCateItem!!)
                        }
                    } else {
                        //直接拉起
                        AppActionHelper.launchApp(mAppItem!!)
                    }
                    reportClickEvent("2", pageType)
                }
            }
        }

        val all = findCachedView(R.id.mRecAppItem) as RelativeLayout
        // A click anywhere on the item also hands the app to InstallManager but opens the detail
        // page with the flag false.
        all.setOnClickListener {
            InstallManager.getInstance().addApp(mAppItem!!)

            AppActionHelper.openAppDetail(context as Activity, false, mAppItem, mPosition, null, pageType)
            reportClickEvent("2", pageType)
        }
    }

    /** 上报点击事件 **/
    private fun reportClickEvent(clickType: String, pageType: String) {
        ExposureTracker.getInstance().report(mCateItem, mAppItem, ExposureTracker.getPageSource(),
            pageType,
            clickType)
    }

    // A null lookup is stored but counts as a miss, so the id is searched again on the next call.
    open fun findCachedView(viewId: Int): View? {
        if (null == viewCache) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(viewId)
        if (null == view) {
            view = findViewById(viewId)
            viewCache?.put(viewId, view)
        }
        return view
    }

}
