/*
 * Shows the take-off tip layout under a title bar whose back button finishes the host activity.
 */
package com.vivo.childrenmode.ui.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.common.BbkTitleView

class VideoTakeOffView : LinearLayout {
    private lateinit var mContext: Context
    lateinit var mBbkTitleView: BbkTitleView

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0) {}
    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(context, attr, defStyle) {
        // Stored before initViews, which inflates from this context and later casts it.
        mContext = context
        initViews()
    }

    private fun initViews() {
        val v = LayoutInflater.from(mContext).inflate(R.layout.video_take_off_tip, this)
        mBbkTitleView = v.findViewById(R.id.mBbkTitleView)
        mBbkTitleView.showLeftButton()
        mBbkTitleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
        // This only works when the view is created with an Activity context; any other context
        // makes this cast throw on tap.
        mBbkTitleView.setLeftButtonClickListener { (mContext as Activity).finish() }
        // The tip image is handed to DeviceUtils.adjustImage once the layout is inflated.
        DeviceUtils.adjustImage(v.findViewById<View>(R.id.video_take_off_image))
    }
}
