/*
 * Portrait grid cell that CategoryItemView's adapter creates. It inflates its layout once. Each
 * updateButton call runs the base class's work first and then, when an app item is set, loads the
 * icon and shows the title and size.
 */
package com.vivo.childrenmode.ui.view.apprec

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.vivo.childrenmode.R
import com.vivo.childrenmode.util.ImageLoader
import kotlinx.android.synthetic.main.portrait_rec_app_item.view.*

class PortraitRecAppItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseRecAppItemView(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.portrait_rec_app_item, this)
    }

    override fun updateButton() {
        super.updateButton()

        // With no app item the icon, title and size keep their previous content.
        if (mAppItem == null) return
        ImageLoader.loadAppIcon(
            mAppItem!!.pkgName,
            mAppItem!!.iconUrl,
            mItemIcon!!,
            R.drawable.app_icon_mask,
            R.drawable.app_icon_mask,
            true
        )

        mItemTitle!!.text = mAppItem!!.titleZh
        mItemSize!!.text = mAppItem!!.sizeStr
    }
}
