/*
 * Switches a bottom panel between network error, loading and episode content by setting each
 * child's visibility by its type. A separate anchor view is shown only with the content.
 * setAnchorView must run before applyMode, and isNetErrorShown reads the resulting state back.
 */
package com.vivo.childrenmode.ui.view.media

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.vivo.childrenmode.ui.view.LoadingView
import com.vivo.childrenmode.ui.view.NetErrorView

class VideoPlaySeriBottomLayout : RelativeLayout {
    private var anchorView: View? = null

    constructor(context: Context?) : super(context) {}

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {}

    // mode 0: network error, 1: loading, 2: episode content
    fun applyMode(mode: Int) {
        // Hidden for every mode except 2, unknown modes included, which leave the children
        // untouched; this throws if setAnchorView was never called or was given null.
        anchorView!!.visibility = if (mode == 2) View.VISIBLE else View.GONE
        val childCount = this.childCount
        for (i in 0 until childCount) {
            val v = this.getChildAt(i)
            when (mode) {
                0 -> if (v is NetErrorView) {
                    v.visibility = View.VISIBLE
                } else {
                    v.visibility = View.GONE
                }
                1 -> if (v is LoadingView) {
                    v.visibility = View.VISIBLE
                } else {
                    v.visibility = View.GONE
                }
                // Any ImageView child also counts as episode content, so it shows in mode 2 and is
                // hidden in modes 0 and 1.
                2 -> if (v is VideoPlaySerialListView || v is VideoPlaySeriHorizView
                        || v is ImageView) {
                    v.visibility = View.VISIBLE
                } else {
                    v.visibility = View.GONE
                }
                else -> {
                }
            }
        }
    }

    /**
     * Looks only at the first NetErrorView child and returns false when there is none.
     */
    val isNetErrorShown: Boolean
        get() {
            val childCount = this.childCount
            for (i in 0 until childCount) {
                val v = this.getChildAt(i)
                if (v is NetErrorView) {
                    return v.visibility == View.VISIBLE
                }
            }
            return false
        }

    fun setAnchorView(view: RelativeLayout?) {
        anchorView = view
    }

    companion object
}
