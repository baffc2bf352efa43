/*
 * Landscape item view for one recommended app, inflating its own layout once. Each updateButton
 * call runs the base class's work first and then, if an app item is set, tags the icon with the
 * package name and loads the icon with app_icon_mask for both drawable arguments. It also fills
 * the title, the remark and a one-line detail text.
 */
package com.vivo.childrenmode.ui.view.apprec

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.vivo.childrenmode.R
import com.vivo.childrenmode.util.ImageLoader
import kotlinx.android.synthetic.main.landscrope_rec_app_item.view.*

class LandScropeRecAppItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseRecAppItemView(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.landscrope_rec_app_item, this)
    }

    override fun updateButton() {
        super.updateButton()

        // With no app item the views keep whatever they showed before.
        if (mAppItem == null) return
        mItemIcon!!.tag = mAppItem!!.pkgName
        ImageLoader.loadAppIcon(
            mAppItem!!.pkgName,
            mAppItem!!.iconUrl,
            mItemIcon!!,
            R.drawable.app_icon_mask,
            R.drawable.app_icon_mask,
            true
        )

        mItemTitle!!.text = mAppItem!!.titleZh
        mItemDescription!!.text = mAppItem!!.getAppRemark()
        // Detail text is the score followed by the score label, then the size and then the
        // download count, separated by single spaces.
        val sb = StringBuilder()
        sb.append(mAppItem!!.score).append(this@LandScropeRecAppItemView.resources.getString(R.string.score))
            .append(" ")
        sb.append(mAppItem!!.sizeStr).append(" ")
        sb.append(mAppItem!!.downloadCountStr)
        mItemDetail!!.text = sb.toString()
    }
}
