/*
 * Shows a gesture hint overlay over video playback and records in PreferenceModel which hint has
 * been shown. showGuide makes it visible: type 1 keeps the inflated layout and sets the
 * first-enter flag, type 2 hides video_play_guide_group, swaps in the double-tap image and text
 * and sets the second-enter flag, and any other type only shows it.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.vivo.childrenmode.R
import com.vivo.childrenmode.model.PreferenceModel
import kotlinx.android.synthetic.main.layout_video_play_guide.view.*

class VideoPlayGuideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    val TAG = " VideoPlayGuideView "
    val videoPlayGuideScroll = 1
    val videoPlayGuideDoubleTap = 2

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_video_play_guide, this)
        // Returns true for every touch so views underneath do not react while the hint is up, and
        // hides the hint on the first ACTION_UP.
        setOnTouchListener { _, ev ->
            when(ev.action){
                MotionEvent.ACTION_UP->{
                    if (visibility == View.VISIBLE) {
                        hideGuide()
                    }
                }
            }
            true
        }

    }


    fun showGuide(type:Int) {
        if(type == videoPlayGuideScroll)
        {
            PreferenceModel.getInstance().setBooleanValue(
                "is_first_enter_video_play_landscape", true
            )
        }
        else if(type == videoPlayGuideDoubleTap){
            video_play_guide_group.visibility = View.GONE
            video_play_guide_group.requestLayout()
            guide_video_progress_iv.setImageResource(R.drawable.guide_double_click);
            guide_video_progress_describe.setText(R.string.double_tap_play_or_pause);
            PreferenceModel.getInstance().setBooleanValue(
                "is_second_enter_video_play_landscape", true
            )
        }
        visibility=View.VISIBLE
    }

    fun hideGuide() {
        visibility = View.GONE
    }




    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }
}
