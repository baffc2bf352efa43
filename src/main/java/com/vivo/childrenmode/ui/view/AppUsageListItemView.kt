/*
 * A row that shows an app's name, icon and usage duration, reusing the parent row's layout fields.
 * bindUsageInfo looks the package up in MainModel's app list. It loads the icon on a worker thread
 * and posts it back through the given handler. init and resetTextColor switch the duration text
 * between a highlight colour and the normal colour.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.AppUsageInfoBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.util.image.AppIconLoader
import com.vivo.childrenmode.util.ThreadUtils

class AppUsageListItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : AppListItemView(context, attrs, defStyleAttr, defStyleRes)  {

    override fun onFinishInflate() {
        super.onFinishInflate()
        nameView = findViewById<TextView>(R.id.app_name)
        iconView = findViewById<ImageView>(R.id.app_icon)
        limitTimeView = findViewById<TextView>(R.id.app_limit_time)
        dividerView = findViewById<View>(R.id.list_divider)
    }

    fun bindUsageInfo(info:AppUsageInfoBean?, handler: Handler) {
        // A null bean leaves whatever the row showed before.
        if (info == null){
            return
        }
        nameView!!.text = info.appName
        val mainModel = MainModel.getInstance()
        // If the package is not in the list, neither the icon nor the duration text is updated.
        val appInfo = mainModel.appList!!.getAddible(info.packageName)
        appInfo?.let {
            // Load the icon off the main thread, then apply it through the handler
            ThreadUtils.execute(Runnable {
                val bitmap = AppIconLoader.getIconBitmap(it)
                // setIconBitmap touches a view, so the bitmap is applied on the handler's thread,
                // not on the worker thread.
                handler.post({setIconBitmap(bitmap)})
            })
            limitTimeView!!.text = info.getDurationStr(context)
        }
    }

    /**
     * This is separate from the parent's private init and the constructor does not call it. It
     * reads limitTimeView, so it needs inflation first.
     */
    fun init() {
        // On an OS version below 9 it picks the older highlight colour, and on 9 or higher the
        // other one.
        if (DeviceUtils.getOsVersion() < 9) {
            limitTimeView!!.setTextColor(resources.getColor(R.color.list_item_description_text_color_highlight))
        } else {
            limitTimeView!!.setTextColor(resources.getColor(R.color.list_item_description_text_color_highlight_osnine))
        }
    }

    fun resetTextColor() {
        limitTimeView!!.setTextColor(resources.getColor(R.color.list_item_description_text_color))
    }
}
