/*
 * Handles a back tap on the video screen: in landscape it asks the host VideoPlayActivity to leave
 * landscape, and otherwise it finishes that activity.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.view.View
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.ui.activity.VideoPlayActivity

class BackClickListener internal constructor(private val context: Context) : View.OnClickListener {
    override fun onClick(v: View) {
        // The context must be a VideoPlayActivity, or this cast throws on the first tap.
        val activity = context as VideoPlayActivity
        if (DeviceUtils.isLandscape(context)) {
            activity.exitLandscape()
        } else {
            activity.finish()
        }
    }
}
